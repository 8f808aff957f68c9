/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database (a
 * server that can't be had here): a small working replacement, one JSON-like tree in memory per
 * process, that is per running Application (Robolectric starts a new one for each test). Inner nodes are maps ordered as the service orders keys (32-bit integer keys first,
 * by value, then the others as text); leaves are String, Long, Double or Boolean. A node left
 * without children is gone, as on the server.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asInt(a);
            Integer intB = asInt(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            }
            if (intA != null || intB != null) {
                return intA != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final Application application;
    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** A copy of the value at the path, or null when there is none. */
    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        // only the root can be an empty node
        return node == root && root.isEmpty() ? null : ValueMapper.copy(node);
    }

    /** Puts the tree value at the path (null removes it), making or pruning the nodes on the way. */
    @SuppressWarnings("unchecked")
    synchronized void write(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        Map<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object child = node.get(path[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null) {
            node.remove(path[path.length - 1]);
        } else {
            node.put(path[path.length - 1], value);
        }
        prune(root, path, 0);
    }

    @SuppressWarnings("unchecked")
    private static void prune(Map<String, Object> node, String[] path, int index) {
        Object child = node.get(path[index]);
        if (child instanceof Map) {
            if (index + 1 < path.length) {
                prune((Map<String, Object>) child, path, index + 1);
            }
            if (((Map<?, ?>) child).isEmpty()) {
                node.remove(path[index]);
            }
        }
    }

    private static Integer asInt(String key) {
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

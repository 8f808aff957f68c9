/*
 * Runs on the IntentService worker thread only until it has read the local favourites and
 * registered a one-time listener on user-points/<user>/<appId>; the rest happens later in
 * onDataChange, on the main thread where the realtime database delivers callbacks, after
 * onHandleIntent has returned. Points are matched on both sides by server_id alone. The user table
 * is closed before the listener is set, so the callback works on that snapshot of rows and opens
 * its own table handles.
 */
package com.beldario.cityguides118.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.FavoriteHelper;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Syncs the signed-in user's favourites of the current region: the points kept in the user
 * database go up to the realtime database (favorites and user-points), the points kept in
 * user-points that the user database lacks come down into it, with the category (map_id) the
 * region database gives them, and are marked there. A removal takes the point out of both sides
 * where it happens (FavoriteHelper), so this union does not bring it back. The main screen starts
 * it when it opens and on pull to refresh.
 */
public class SyncService extends IntentService {

    static final String TAG = "SyncService";

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String userId = FirebaseUtil.getUserId();
        // No signed-in user means no user-points path to read or write, so nothing is synced.
        if (userId == null) {
            return;
        }
        final String appId = new Settings().getAppId(this);
        final Context context = getApplicationContext();

        UserTable userTable = new UserTable(context);
        final SparseArray<HashMap<String, String>> rows = userTable.select(UserTable.allUserColumns,
                "favorite=? AND app_id=?", new String[]{"1", appId});
        userTable.closeDatabase();

        FirebaseDatabase.getInstance().getReference().child(FavoriteHelper.USER_POINTS).child(userId).child(appId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        HashSet<String> localIds = new HashSet<>();
                        // rows.get(i) looks up by key, so these loops rely on select keying its
                        // rows 0 to size-1.
                        for (int i = 0; i < rows.size(); i++) {
                            localIds.add(rows.get(i).get("server_id"));
                        }
                        HashSet<String> remoteIds = new HashSet<>();
                        UserTable userTable = new UserTable(context);
                        MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context, appId, TAG));
                        // The snapshot has one child per favourite kind, each holding its points
                        // keyed by server id; every key goes into remoteIds, including those
                        // already local, so the upload pass below can tell which local rows the
                        // server lacks.
                        for (DataSnapshot type : snapshot.getChildren()) {
                            for (DataSnapshot point : type.getChildren()) {
                                remoteIds.add(point.getKey());
                                if (localIds.contains(point.getKey())) {
                                    continue;
                                }
                                // The kind key decides the class the point is rebuilt as: the
                                // attractions key gives Attraction, any other key Marker.
                                Class<? extends Favorite> kind = type.getKey().equals(FavoriteHelper.FAV_ATTRACTIONS)
                                        ? Attraction.class : Marker.class;
                                Favorite favorite = point.getValue(kind);
                                ContentValues values = new ContentValues();
                                // toMap supplies only name, latitude, longitude, server_id and
                                // type, all as strings; favorite and app_id are added so the row
                                // matches the select at the top of onHandleIntent on the next run.
                                for (Map.Entry<String, String> entry : favorite.toMap().entrySet()) {
                                    values.put(entry.getKey(), entry.getValue());
                                }
                                values.put("favorite", 1);
                                values.put("app_id", appId);
                                SparseArray<HashMap<String, String>> regionRow = markersTable.select(new String[]{"map_id"},
                                        "server_id=?", new String[]{point.getKey()});
                                // A point missing from the region database gets no map_id, and the
                                // update below then matches no row and changes nothing.
                                if (regionRow.size() > 0) {
                                    values.put("map_id", regionRow.get(0).get("map_id"));
                                }
                                userTable.insert(values);
                                ContentValues flag = new ContentValues();
                                flag.put("favorite", 1);
                                markersTable.update(flag, "server_id=?", new String[]{point.getKey()});
                            }
                        }
                        userTable.closeDatabase();
                        markersTable.closeDatabase();

                        // Example: local A and B, remote B and C: C was inserted above, A is
                        // uploaded here, and B is left as it is.
                        FavoriteHelper favoriteHelper = new FavoriteHelper(context, 0, 0);
                        for (int i = 0; i < rows.size(); i++) {
                            if (!remoteIds.contains(rows.get(i).get("server_id"))) {
                                favoriteHelper.setPoiStatus(userId, new Marker(rows.get(i)), true);
                            }
                        }
                    }

                    // A failed or denied read does nothing, so neither direction is synced until
                    // the service runs again.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}

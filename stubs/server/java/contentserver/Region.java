/*
 * Part of the content-server stand-in (see ContentServer): one sample region of the app's content
 * server. Its plain-text sources are a directory stubs/server/region<appId>/ with main.json (the
 * region's settings, the main JSON without the database fields) and data.sql (the rows of its
 * database); at start the region database is built from ../schema.sql and data.sql, and the main
 * JSON is answered with the database's URL, hash, build time and size added.
 */
package contentserver;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class Region {

    final String appId;
    private final File sources;
    private final File workDir;
    private final byte[] database;
    private final String hash;
    private final long buildSeconds;
    private OfflineMap offlineMap;
    /** Added to the announced build time: a test may announce a newer database than the one served. */
    long newerDatabaseSeconds;

    Region(File sources, File workDir) throws Exception {
        this.sources = sources;
        this.workDir = workDir;
        this.appId = sources.getName().substring("region".length());
        File schema = new File(sources.getParentFile(), "schema.sql");
        File data = new File(sources, "data.sql");
        File built = new File(workDir, "main_" + appId + ".sqlite");
        built.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(built, null);
        for (File sql : new File[]{schema, data}) {
            for (String statement : read(sql).replaceAll("(?m)^\\s*--.*$", "").split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
        db.close();
        database = readBytes(built);
        hash = md5(database);
        buildSeconds = Math.max(schema.lastModified(), data.lastModified()) / 1000;
        offlineMap = OfflineMap.of(sources, appId, workDir, 0);
    }

    /** From a test: a map built the seconds after the extract is announced and served from then on. */
    void announceNewerMap(long seconds) throws Exception {
        offlineMap = OfflineMap.of(sources, appId, workDir, seconds);
    }

    /** The main JSON at Settings.getCenterMenuUrl, and the database file that it names. */
    ContentServer.Reply answer(ContentServer.Request r) throws IOException {
        if (r.host.equals("mt.cityguide.example") && r.path.startsWith("/api/mainjson/appId/" + appId + "/")) {
            return ContentServer.Reply.text(200, "application/json", mainJson());
        }
        if (r.host.equals("files.example") && r.path.equals(databasePath())) {
            return new ContentServer.Reply(200, "application/octet-stream", database);
        }
        return offlineMap == null ? null : offlineMap.answer(r, appId);
    }

    String mainJson() throws IOException {
        String settings = read(new File(sources, "main.json")).trim();
        return settings.substring(0, settings.lastIndexOf('}')).trim()
                + ",\n  \"sqlite\": \"http://files.example" + databasePath() + "\""
                + ",\n  \"sqlite_hash\": \"" + hash + "\""
                + ",\n  \"sqlite_time\": \"" + (buildSeconds + newerDatabaseSeconds) + "\""
                + ",\n  \"sqlite_size\": \"" + database.length + "\""
                + (offlineMap == null ? "" : offlineMap.mainJsonMember(appId)) + "\n}\n";
    }

    int databaseSize() {
        return database.length;
    }

    String getHash() {
        return hash;
    }

    private String databasePath() {
        return "/files/" + appId + "/sqlite/" + hash.substring(0, 8) + "/en/main.sqlite";
    }

    static String read(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return ContentServer.readAll(in);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

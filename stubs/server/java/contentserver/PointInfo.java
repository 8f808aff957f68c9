/*
 * Part of the content-server stand-in (see ContentServer): the additional info of a point, the
 * JSON at its more_info_url (mt.guide-host.example/files/moreinfo/<appId>/<server_id>.json): its
 * "gallery" of pictures, computed from the markers row's gallery (URLs, comma-separated) and
 * gallery_author.
 */
package contentserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

class PointInfo {

    static ContentServer.Reply answer(ContentServer.Request r, List<Region> regions) {
        String[] parts = r.path.split("/");
        if (!r.host.equals("mt.guide-host.example") || parts.length != 5 || !parts[2].equals("moreinfo")
                || !parts[4].endsWith(".json")) {
            return null;
        }
        for (Region region : regions) {
            if (!region.appId.equals(parts[3])) {
                continue;
            }
            File file = new File("target/content-server", "main_" + region.appId + ".sqlite");
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT gallery, gallery_author FROM markers WHERE server_id=?",
                    new String[]{parts[4].substring(0, parts[4].length() - ".json".length())})) {
                if (!c.moveToFirst()) {
                    break;
                }
                JsonArray gallery = new JsonArray();
                for (String url : (c.isNull(0) ? "" : c.getString(0)).split(",")) {
                    if (!url.trim().isEmpty()) {
                        JsonObject picture = new JsonObject();
                        picture.addProperty("picture_url", url.trim());
                        picture.addProperty("author", c.isNull(1) ? "" : c.getString(1));
                        picture.addProperty("picLink", "");
                        picture.addProperty("authorLink", "");
                        picture.addProperty("pictureLicense", "");
                        gallery.add(picture);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("gallery", gallery);
                return ContentServer.Reply.text(200, "application/json", info.toString());
            } finally {
                db.close();
            }
        }
        return ContentServer.Reply.text(404, "text/plain", "not found");
    }
}

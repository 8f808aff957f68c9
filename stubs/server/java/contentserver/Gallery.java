/*
 * Part of the content-server stand-in (see ContentServer): the gallery service
 * (api.gallery-service.example/api.php?action=getPics&lang=..&appId=..), the pictures of a sample
 * region's points computed from its database: each point's gallery picture, else its icon picture.
 * A language the region is not served in has no pictures.
 */
package contentserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;

class Gallery {

    static ContentServer.Reply answer(ContentServer.Request r, List<Region> regions) throws IOException {
        if (!r.host.equals("api.gallery-service.example") || !"getPics".equals(r.query.get("action"))) {
            return null;
        }
        JSONArray gallery = new JSONArray();
        for (Region region : regions) {
            if (region.appId.equals(r.query.get("appId")) && languages(region).contains(r.query.get("lang"))) {
                addPictures(region, gallery);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("gallery", gallery);
        return ContentServer.Reply.text(200, "application/json", reply.toJSONString());
    }

    private static JSONArray languages(Region region) throws IOException {
        try {
            Object languages = ((JSONObject) new JSONParser().parse(region.mainJson())).get("default_languages");
            return languages == null ? new JSONArray() : (JSONArray) languages;
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void addPictures(Region region, JSONArray gallery) {
        // the database Region built in ContentServer's work folder
        File built = new File("target/content-server", "main_" + region.appId + ".sqlite");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(built.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT m.server_id, m.gallery, m.gallery_author, m.icon_url, m.author, l.license"
                + " FROM markers m LEFT JOIN markers_license l ON l.authorId = m.descriptionAuthor ORDER BY m.id", null)) {
            while (c.moveToNext()) {
                boolean ownPicture = c.getString(1) != null && !c.getString(1).isEmpty();
                JSONObject picture = new JSONObject();
                picture.put("picture_url", ownPicture ? c.getString(1) : c.getString(3));
                picture.put("author", ownPicture ? c.getString(2) : c.getString(4));
                picture.put("pictureLicense", c.isNull(5) ? "" : c.getString(5));
                picture.put("picLink", picture.get("picture_url"));
                picture.put("server_id", c.getString(0));
                gallery.add(picture);
            }
        } finally {
            db.close();
        }
    }
}

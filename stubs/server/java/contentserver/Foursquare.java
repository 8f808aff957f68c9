/*
 * Part of the content-server stand-in (see ContentServer): the Foursquare venues API
 * (api.foursquare.com/v2/venues/<id>/photos and /tips) for the sample restaurants. A venue is a
 * row of a region's restaurants table; its photos and tips are the lines of the region's
 * foursquare.txt. An unknown venue gets Foursquare's 400 answer.
 */
package contentserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

class Foursquare {

    static ContentServer.Reply answer(ContentServer.Request r, List<Region> regions) throws IOException {
        String[] parts = r.path.split("/");
        // Client credentials or tokens in the query are ignored here, while the Foursquare v2 API
        // answers a request that lacks them with an error.
        if (!r.host.equals("api.foursquare.com") || parts.length != 5 || !parts[2].equals("venues")) {
            return null;
        }
        String venueId = parts[3];
        for (Region region : regions) {
            if (isVenue(region, venueId)) {
                // Any fifth path segment other than photos is answered as tips here, while
                // Foursquare serves other venue resources, such as hours or menu, under those
                // names.
                JsonArray items = parts[4].equals("photos") ? photos(region, venueId) : tips(region, venueId);
                JsonObject list = new JsonObject();
                list.addProperty("count", items.size());
                list.add("items", items);
                JsonObject response = new JsonObject();
                response.add(parts[4], list);
                JsonObject reply = new JsonObject();
                reply.add("meta", meta(200));
                reply.add("response", response);
                return ContentServer.Reply.text(200, "application/json", reply.toString());
            }
        }
        JsonObject reply = new JsonObject();
        // The error meta here carries only the code, while Foursquare also sends errorType and
        // errorDetail.
        reply.add("meta", meta(400));
        return ContentServer.Reply.text(400, "application/json", reply.toString());
    }

    private static JsonObject meta(int code) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        return meta;
    }

    private static boolean isVenue(Region region, String venueId) {
        File file = new File("target/content-server", "main_" + region.appId + ".sqlite");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT 1 FROM restaurants WHERE server_id=?", new String[]{venueId})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    /** Lines "photo <venue> <n>": picture n of the venue, prefix + size + suffix as Foursquare gives. */
    private static JsonArray photos(Region region, String venueId) throws IOException {
        JsonArray items = new JsonArray();
        for (String[] line : lines(region, "photo", venueId)) {
            JsonObject photo = new JsonObject();
            photo.addProperty("id", venueId + "_" + line[2]);
            photo.addProperty("prefix", "http://images.example/files/imgfor/" + region.appId + "/foursquare/");
            photo.addProperty("suffix", "/" + venueId + "_" + line[2] + ".jpg");
            items.add(photo);
        }
        return items;
    }

    /** Lines "tip <venue> <first name> <text>". */
    private static JsonArray tips(Region region, String venueId) throws IOException {
        JsonArray items = new JsonArray();
        for (String[] line : lines(region, "tip", venueId)) {
            JsonObject user = new JsonObject();
            user.addProperty("firstName", line[2]);
            JsonObject tip = new JsonObject();
            tip.addProperty("text", line[3]);
            tip.add("user", user);
            items.add(tip);
        }
        return items;
    }

    private static List<String[]> lines(Region region, String kind, String venueId) throws IOException {
        List<String[]> found = new java.util.ArrayList<>();
        File file = new File("stubs/server/region" + region.appId, "foursquare.txt");
        if (!file.exists()) {
            return found;
        }
        for (String line : Region.read(file).split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length >= 3 && fields[0].equals(kind) && fields[1].equals(venueId)) {
                found.add(fields);
            }
        }
        return found;
    }
}

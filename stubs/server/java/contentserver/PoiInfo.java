/*
 * Stands in for the content server's point information, the JSON each point's more_info_url names
 * (the point page downloads it): {"gallery": [{"picture_url", "author", "picLink", "authorLink",
 * "pictureLicense"}, ...]} of the asked point, read from stubs/server/region<appId>/poi_gallery.txt
 * (one picture a line, tab-separated: server_id, picture_url, author, picLink, authorLink,
 * pictureLicense). Path: /api/poiinfo/appId/<appId>/serverId/<server_id>.
 */
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

class PoiInfo {

    private static final String PATH = "/api/poiinfo/appId/";
    private static final String[] FIELDS = {"picture_url", "author", "picLink", "authorLink", "pictureLicense"};

    static boolean matches(ContentServer.Request r) {
        return r.host.equals("mt.cityguide.example") && r.path.startsWith(PATH);
    }

    static ContentServer.Reply answer(ContentServer.Request r) throws IOException {
        String[] parts = r.path.substring(PATH.length()).split("/");
        File pictures = new File("stubs/server/region" + parts[0], "poi_gallery.txt");
        if (parts.length != 3 || !parts[1].equals("serverId") || !pictures.exists()) {
            return ContentServer.Reply.text(404, "text/plain", "no such point");
        }
        JsonArray gallery = new JsonArray();
        for (String line : Region.read(pictures).split("\n")) {
            String[] values = line.split("\t", -1);
            if (values.length == FIELDS.length + 1 && values[0].equals(parts[2])) {
                JsonObject picture = new JsonObject();
                for (int i = 0; i < FIELDS.length; i++) {
                    picture.addProperty(FIELDS[i], values[i + 1]);
                }
                gallery.add(picture);
            }
        }
        JsonObject info = new JsonObject();
        info.add("gallery", gallery);
        return ContentServer.Reply.text(200, "application/json", info.toString());
    }
}

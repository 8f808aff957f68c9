/*
 * Part of the content-server stand-in (see ContentServer): the ready-made routes server
 * (mt.routes.example/gid/api/getList/lang/<lang>/appId/<appId>), answering a region's list of
 * ready-made day routes, built from the region's routes.txt.
 */
package contentserver;

import java.io.File;
import java.io.IOException;

class ReadyRoutes {

    static final String PREFIX = "/gid/api/getList/lang/";

    /** The JSON array [{title, description, points: [[serverId...] per day]}], or null. */
    static ContentServer.Reply answer(ContentServer.Request r) throws IOException {
        if (!r.host.equals("mt.routes.example") || !r.path.startsWith(PREFIX)) {
            return null;
        }
        String appId = r.path.substring(r.path.lastIndexOf('/') + 1);
        File routes = new File("stubs/server/region" + appId, "routes.txt");
        return ContentServer.Reply.text(200, "application/json", routes.exists() ? toJson(Region.read(routes)) : "[]");
    }

    static String toJson(String text) {
        StringBuilder json = new StringBuilder("[");
        String days = null;
        for (String line : (text + "\ntitle:").split("\n")) {
            line = line.trim();
            if (line.startsWith("title:")) {
                if (days != null) {
                    json.append(",\"points\":[").append(days).append("]}");
                }
                if (line.length() > "title:".length()) {
                    json.append(days == null ? "" : ",").append("{\"title\":").append(quote(line.substring(6)));
                    days = "";
                }
            } else if (line.startsWith("description:")) {
                json.append(",\"description\":").append(quote(line.substring(12)));
            } else if (line.startsWith("day:")) {
                StringBuilder ids = new StringBuilder();
                for (String id : line.substring(4).trim().split("\\s+")) {
                    ids.append(ids.length() == 0 ? "" : ",").append(quote(id));
                }
                days += (days.isEmpty() ? "[" : ",[") + ids + "]";
            }
        }
        return json.append("]").toString();
    }

    private static String quote(String s) {
        return "\"" + s.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Part of the content-server stand-in (see ContentServer): the guide JSON of the app's content
 * server (mt.cityguide.example/api/guide/lang/<lang>/id/<pageId>), built from a region's plain-text
 * guide stubs/server/region<appId>/guide_<lang>.txt for the page id its main.json "guide" gives that
 * language. Text format: "= title" starts a section of level 1, "== title" one of level 2 and so on;
 * "picture: url | owner | licence | original" adds a picture to the section; any other line is a
 * paragraph (HTML); lines starting with "#" are comments.
 */
package contentserver;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Guide {

    private static final Pattern PATH = Pattern.compile("/api/guide/lang/([a-z]+)/id/([^/]+)");

    static ContentServer.Reply answer(ContentServer.Request r, List<Region> regions) throws IOException {
        Matcher m = PATH.matcher(r.path);
        if (!r.host.equals("mt.cityguide.example") || !m.matches()) {
            return null;
        }
        for (Region region : regions) {
            File text = new File("stubs/server/region" + region.appId, "guide_" + m.group(1) + ".txt");
            if (m.group(2).equals(pageIds(region).get(m.group(1))) && text.exists()) {
                return ContentServer.Reply.text(200, "application/json", toJson(Region.read(text)));
            }
        }
        return ContentServer.Reply.text(404, "application/json", "{\"error\":\"no such guide\"}");
    }

    private static JSONObject pageIds(Region region) throws IOException {
        try {
            Object guide = ((JSONObject) new JSONParser().parse(region.mainJson())).get("guide");
            return guide == null ? new JSONObject() : (JSONObject) guide;
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    /** The sections as [{title, level, data: [{text: [..], images: [{url, owner, licence, original}]}]}]. */
    @SuppressWarnings("unchecked")
    static String toJson(String text) {
        JSONArray sections = new JSONArray();
        JSONArray texts = null;
        JSONArray images = null;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("=")) {
                int level = line.indexOf(' ');
                JSONObject block = new JSONObject();
                texts = new JSONArray();
                images = new JSONArray();
                block.put("text", texts);
                block.put("images", images);
                JSONArray data = new JSONArray();
                data.add(block);
                JSONObject section = new JSONObject();
                section.put("title", line.substring(level + 1).trim());
                section.put("level", (long) level);
                section.put("data", data);
                sections.add(section);
            } else if (line.startsWith("picture:")) {
                String[] parts = line.substring("picture:".length()).split("\\|");
                JSONObject picture = new JSONObject();
                String[] keys = {"url", "owner", "licence", "original"};
                for (int i = 0; i < keys.length; i++) {
                    picture.put(keys[i], i < parts.length ? parts[i].trim() : "");
                }
                images.add(picture);
            } else {
                texts.add(line);
            }
        }
        return sections.toJSONString();
    }
}

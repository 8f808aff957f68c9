/*
 * Part of the content-server stand-in (see ContentServer): the region service of the region
 * picker, the guide catalogue and the guide relations of the map's other-guide card, computed from
 * stubs/server/regions.tsv and the sample regions.
 */
package contentserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Relations {

    private Relations() {
    }

    static ContentServer.Reply answer(ContentServer.Request r, List<Region> regions) throws IOException {
        boolean relation = r.path.equals("/api.php") && "getRelation".equals(r.query.get("action"));
        if (r.host.equals("api.regions.example") && relation && "3".equals(r.query.get("relationVersion"))) {
            return json(regionList(regions));
        }
        if (r.host.equals("api.mt.appmaker.example") && relation && "4".equals(r.query.get("relationVersion"))) {
            return json(catalogue());
        }
        if (r.host.equals("mt.appmaker.example") && r.path.startsWith("/appsRelations/api/getList/module/35561/")) {
            return json(relations());
        }
        return null;
    }

    private static ContentServer.Reply json(String body) {
        return ContentServer.Reply.text(200, "application/json", body);
    }

    /** The regions with content: name, country, box (c1..c4) and database size in MB. */
    static String regionList(List<Region> regions) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String[] guide : guides()) {
            for (Region region : regions) {
                if (region.appId.equals(guide[0])) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(guide[0])
                            .append("\",\"name\":\"").append(guide[1]).append("\",\"country\":\"").append(guide[2])
                            .append("\",\"c1\":").append(guide[3]).append(",\"c2\":").append(guide[4])
                            .append(",\"c3\":").append(guide[5]).append(",\"c4\":").append(guide[6])
                            .append(",\"s_mb\":").append(Math.max(1, region.databaseSize() / 1048576)).append("}");
                }
            }
        }
        return "[" + list + "]";
    }

    /** Every guide, by country, with its app's package. */
    static String catalogue() throws IOException {
        Map<String, StringBuilder> countries = new LinkedHashMap<>();
        for (String[] guide : guides()) {
            StringBuilder cities = countries.computeIfAbsent(guide[2], c -> new StringBuilder());
            cities.append(cities.length() == 0 ? "" : ",").append("{\"n\":\"").append(guide[1])
                    .append("\",\"p\":\"com.beldario.cityguides").append(guide[0]).append("\"}");
        }
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, StringBuilder> country : countries.entrySet()) {
            list.append(list.length() == 0 ? "" : ",").append("{\"c_n\":\"").append(country.getKey())
                    .append("\",\"c_a\":[").append(country.getValue()).append("]}");
        }
        return "[" + list + "]";
    }

    /** Every guide's app package with its box. */
    static String relations() throws IOException {
        StringBuilder list = new StringBuilder();
        for (String[] guide : guides()) {
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"com.beldario.cityguides").append(guide[0])
                    .append("\",\"name\":\"").append(guide[1]).append("\",\"coordinate_1\":\"").append(guide[3])
                    .append("\",\"coordinate_2\":\"").append(guide[4]).append("\",\"coordinate_3\":\"").append(guide[5])
                    .append("\",\"coordinate_4\":\"").append(guide[6]).append("\"}");
        }
        return "[" + list + "]";
    }

    private static List<String[]> guides() throws IOException {
        List<String[]> guides = new ArrayList<>();
        for (String line : Region.read(new File("stubs/server/regions.tsv")).split("\n")) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                guides.add(line.split("\t"));
            }
        }
        return guides;
    }
}

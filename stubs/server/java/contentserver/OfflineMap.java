/*
 * Part of the content-server stand-in: the region's offline vector map archive, built when the
 * server starts from the OSM extract region<appId>/offline_map.osm. The archive "offlineMap<appId>.zip"
 * holds, as the app unpacks it into its map folder:
 *   offlineMap<appId>-gh/offlineMap<appId>.map   mapsforge map (MapsforgeMapWriter)
 *   offlineMap<appId>-gh/offlineMap<appId>/      graphhopper 0.7 graph, foot first (foot routing)
 *   offlineMap<appId>/                            graphhopper 0.7 graph, car first (car routing)
 * Both graphs are imported from the extract by graphhopper itself. The main JSON's "offlineMap"
 * names it; it is served at its URL and at the "-v3" URL the settings screen asks for.
 */
package contentserver;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.util.EncodingManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

class OfflineMap {

    private static final Map<String, OfflineMap> BUILT = new HashMap<>();

    final String name;
    final byte[] zip;
    final long mapSeconds;

    private OfflineMap(String name, byte[] zip, long mapSeconds) {
        this.name = name;
        this.zip = zip;
        this.mapSeconds = mapSeconds;
    }

    /**
     * The region's archive, its map dated newerSeconds after the extract (0, or a newer map a test
     * announces), built once a JVM; null when the region has no extract.
     */
    static synchronized OfflineMap of(File sources, String appId, File workDir, long newerSeconds) throws Exception {
        File osm = new File(sources, "offline_map.osm");
        if (!osm.exists()) {
            return null;
        }
        String key = osm.getAbsolutePath() + osm.lastModified() + "+" + newerSeconds;
        if (!BUILT.containsKey(key)) {
            BUILT.put(key, build(osm, "offlineMap" + appId, new File(workDir, "offlineMap" + appId), newerSeconds));
        }
        return BUILT.get(key);
    }

    private static OfflineMap build(File osm, String name, File dir, long newerSeconds) throws Exception {
        deleteRecursive(dir);
        File ghDir = new File(dir, "zip/" + name + "-gh");
        ghDir.mkdirs();
        // graphhopper takes a folder path without a dot as "<path>-gh": the graphs are imported
        // under "graph.<vehicle>/" and moved into place
        importGraph(osm, new File(dir, "graph.foot"), "foot,car", new File(ghDir, name));
        importGraph(osm, new File(dir, "graph.car"), "car,foot", new File(dir, "zip/" + name));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(osm);
        Element bounds = (Element) doc.getElementsByTagName("bounds").item(0);
        Map<String, double[]> nodes = new HashMap<>();
        List<MapsforgeMapWriter.Element> pois = new ArrayList<>();
        NodeList nodeList = doc.getElementsByTagName("node");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            double[] latLon = {Double.parseDouble(node.getAttribute("lat")), Double.parseDouble(node.getAttribute("lon"))};
            nodes.put(node.getAttribute("id"), latLon);
            MapsforgeMapWriter.Element poi = element(node);
            if (!poi.tags.isEmpty()) {
                poi.latLons.add(latLon);
                pois.add(poi);
            }
        }
        List<MapsforgeMapWriter.Element> ways = new ArrayList<>();
        NodeList wayList = doc.getElementsByTagName("way");
        for (int i = 0; i < wayList.getLength(); i++) {
            Element wayNode = (Element) wayList.item(i);
            MapsforgeMapWriter.Element way = element(wayNode);
            NodeList refs = wayNode.getElementsByTagName("nd");
            for (int j = 0; j < refs.getLength(); j++) {
                way.latLons.add(nodes.get(((Element) refs.item(j)).getAttribute("ref")));
            }
            ways.add(way);
        }
        long mapMillis = (osm.lastModified() / 1000 + newerSeconds) * 1000;
        byte[] map = MapsforgeMapWriter.write(Double.parseDouble(bounds.getAttribute("minlat")),
                Double.parseDouble(bounds.getAttribute("minlon")), Double.parseDouble(bounds.getAttribute("maxlat")),
                Double.parseDouble(bounds.getAttribute("maxlon")), mapMillis, pois, ways);
        Files.write(new File(ghDir, name + ".map").toPath(), map);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, new File(dir, "zip"), "");
        }
        return new OfflineMap(name, bytes.toByteArray(), mapMillis / 1000);
    }

    private static void importGraph(File osm, File graphDir, String encoders, File target) throws IOException {
        GraphHopper hopper = new GraphHopper();
        hopper.setOSMFile(osm.getAbsolutePath());
        hopper.setGraphHopperLocation(graphDir.getAbsolutePath());
        hopper.setEncodingManager(new EncodingManager(encoders));
        hopper.importOrLoad();
        hopper.close();
        new File(graphDir, "gh.lock").delete();
        Files.move(graphDir.toPath(), target.toPath());
    }

    private static MapsforgeMapWriter.Element element(Element osmElement) {
        MapsforgeMapWriter.Element element = new MapsforgeMapWriter.Element();
        NodeList tags = osmElement.getElementsByTagName("tag");
        for (int i = 0; i < tags.getLength(); i++) {
            Element tag = (Element) tags.item(i);
            element.tags.put(tag.getAttribute("k"), tag.getAttribute("v"));
        }
        return element;
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** The main JSON's "offlineMap" member, to be appended after the region's own members. */
    String mainJsonMember(String appId) {
        return ",\n  \"offlineMap\": {\"url\": \"" + url(appId, "") + "\", \"name\": \"" + name + ".zip\""
                + ", \"fileSize\": \"" + zip.length + "\", \"fileSize_v2\": \"" + zip.length + "\""
                + ", \"fileSize_v3\": \"" + zip.length + "\", \"fileTime_v3\": \"" + mapSeconds + "\"}";
    }

    ContentServer.Reply answer(ContentServer.Request r, String appId) {
        String url = "http://" + r.host + r.path;
        if (url.equals(url(appId, "")) || url.equals(url(appId, "-v3"))) {
            return new ContentServer.Reply(200, "application/zip", zip);
        }
        return null;
    }

    private String url(String appId, String version) {
        return "http://files.example/files/" + appId + "/maps/" + name + version + ".zip";
    }
}

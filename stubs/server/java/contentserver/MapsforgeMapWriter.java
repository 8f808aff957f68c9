/*
 * Part of the content-server stand-in: writes a mapsforge binary map file (format version 3, the
 * plainest form: one sub-file at base zoom 14 for zoom levels 0-21, no debug signatures, no
 * clipping) from the nodes and ways of an OSM extract. No served writer makes this file (the
 * mapsforge map writer is an Osmosis plugin that is not on Maven Central), so it is written here.
 */
package contentserver;

import org.mapsforge.core.util.MercatorProjection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MapsforgeMapWriter {

    private static final byte BASE_ZOOM = 14;
    private static final byte MIN_ZOOM = 0;
    private static final byte MAX_ZOOM = 21;
    private static final int LAYER = 5; // OSM layer 0

    /** A tagged point or a way of the extract; a point has one coordinate. */
    static class Element {
        final Map<String, String> tags = new LinkedHashMap<>();
        final List<double[]> latLons = new ArrayList<>();
    }

    static byte[] write(double minLat, double minLon, double maxLat, double maxLon, long dateMillis,
                        List<Element> pois, List<Element> ways) throws IOException {
        List<String> poiTags = tagList(pois);
        List<String> wayTags = tagList(ways);

        long left = MercatorProjection.longitudeToTileX(minLon, BASE_ZOOM);
        long right = MercatorProjection.longitudeToTileX(maxLon, BASE_ZOOM);
        long top = MercatorProjection.latitudeToTileY(maxLat, BASE_ZOOM);
        long bottom = MercatorProjection.latitudeToTileY(minLat, BASE_ZOOM);
        List<byte[]> blocks = new ArrayList<>();
        for (long y = top; y <= bottom; y++) {
            for (long x = left; x <= right; x++) {
                blocks.add(block(x, y, pois, ways, poiTags, wayTags));
            }
        }
        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        long pointer = blocks.size() * 5L;
        for (byte[] block : blocks) {
            // The water flag, the top bit of each five-byte index entry, is never set, so no tile
            // is filled as sea, unlike the mapsforge writer's output for tiles covered by water.
            for (int shift = 32; shift >= 0; shift -= 8) {
                subFile.write((int) (pointer >>> shift));
            }
            pointer += block.length;
        }
        for (byte[] block : blocks) {
            subFile.write(block);
        }

        ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
        DataOutputStream header = new DataOutputStream(headerBytes);
        header.writeInt(3);
        header.writeLong(0); // file size, set below
        header.writeLong(dateMillis);
        header.writeInt(micro(minLat));
        header.writeInt(micro(minLon));
        header.writeInt(micro(maxLat));
        header.writeInt(micro(maxLon));
        header.writeShort(256);
        string(headerBytes, "Mercator");
        header.writeByte(0); // no optional fields
        header.writeShort(poiTags.size());
        for (String tag : poiTags) {
            string(headerBytes, tag);
        }
        header.writeShort(wayTags.size());
        for (String tag : wayTags) {
            string(headerBytes, tag);
        }
        header.writeByte(1);
        header.writeByte(BASE_ZOOM);
        header.writeByte(MIN_ZOOM);
        header.writeByte(MAX_ZOOM);
        int headerSize = headerBytes.size() + 16;
        long start = 20 + 4 + headerSize;
        header.writeLong(start);
        header.writeLong(subFile.size());

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(file);
        out.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(headerSize);
        byte[] h = headerBytes.toByteArray();
        long fileSize = start + subFile.size();
        for (int i = 0; i < 8; i++) {
            h[4 + i] = (byte) (fileSize >>> (56 - 8 * i));
        }
        out.write(h);
        out.write(subFile.toByteArray());
        return file.toByteArray();
    }

    /** One base-zoom tile: zoom table (all elements from the lowest zoom on), points, then ways. */
    private static byte[] block(long x, long y, List<Element> pois, List<Element> ways,
                                List<String> poiTags, List<String> wayTags) throws IOException {
        double north = MercatorProjection.tileYToLatitude(y, BASE_ZOOM);
        double south = MercatorProjection.tileYToLatitude(y + 1, BASE_ZOOM);
        double west = MercatorProjection.tileXToLongitude(x, BASE_ZOOM);
        double east = MercatorProjection.tileXToLongitude(x + 1, BASE_ZOOM);
        int tileLat = micro(north);
        int tileLon = micro(west);

        ByteArrayOutputStream poiData = new ByteArrayOutputStream();
        int poiCount = 0;
        for (Element poi : pois) {
            double[] p = poi.latLons.get(0);
            if (p[0] > north || p[0] <= south || p[1] < west || p[1] >= east) {
                continue;
            }
            poiCount++;
            signed(poiData, micro(p[0]) - tileLat);
            signed(poiData, micro(p[1]) - tileLon);
            features(poiData, poi, poiTags);
        }
        ByteArrayOutputStream wayData = new ByteArrayOutputStream();
        int wayCount = 0;
        for (Element way : ways) {
            if (!intersects(way, north, south, west, east)) {
                continue;
            }
            wayCount++;
            ByteArrayOutputStream w = new ByteArrayOutputStream();
            // Every sub-tile bit is set, so the reader never skips a way because of its sub-tile,
            // while the mapsforge writer sets only the sub-tiles the way crosses.
            w.write(0xff); // sub-tile bitmap: all 16
            w.write(0xff);
            features(w, way, wayTags);
            unsigned(w, 1); // one coordinate block
            unsigned(w, way.latLons.size());
            int lastLat = tileLat;
            int lastLon = tileLon;
            for (double[] node : way.latLons) {
                signed(w, micro(node[0]) - lastLat);
                signed(w, micro(node[1]) - lastLon);
                lastLat = micro(node[0]);
                lastLon = micro(node[1]);
            }
            unsigned(wayData, w.size());
            wayData.write(w.toByteArray());
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        for (int zoom = MIN_ZOOM; zoom <= MAX_ZOOM; zoom++) {
            // Every element is counted at zoom 0, and the reader sums this table up to the
            // requested zoom, so every element shows at every zoom; the mapsforge writer spreads
            // elements over zoom levels by their tags.
            unsigned(block, zoom == MIN_ZOOM ? poiCount : 0);
            unsigned(block, zoom == MIN_ZOOM ? wayCount : 0);
        }
        unsigned(block, poiData.size());
        block.write(poiData.toByteArray());
        block.write(wayData.toByteArray());
        return block.toByteArray();
    }

    /** Layer and tag count, tag ids, then the name when there is one. */
    private static void features(ByteArrayOutputStream out, Element element, List<String> tagList) throws IOException {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<String, String> tag : element.tags.entrySet()) {
            if (!tag.getKey().equals("name")) {
                ids.add(tagList.indexOf(tag.getKey() + "=" + tag.getValue()));
            }
        }
        out.write(LAYER << 4 | ids.size());
        for (int id : ids) {
            unsigned(out, id);
        }
        String name = element.tags.get("name");
        out.write(name != null ? 0x80 : 0);
        if (name != null) {
            string(out, name);
        }
    }

    private static boolean intersects(Element way, double north, double south, double west, double east) {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (double[] node : way.latLons) {
            minLat = Math.min(minLat, node[0]);
            maxLat = Math.max(maxLat, node[0]);
            minLon = Math.min(minLon, node[1]);
            maxLon = Math.max(maxLon, node[1]);
        }
        return minLat <= north && maxLat >= south && minLon <= east && maxLon >= west;
    }

    private static List<String> tagList(List<Element> elements) {
        List<String> tags = new ArrayList<>();
        for (Element element : elements) {
            for (Map.Entry<String, String> tag : element.tags.entrySet()) {
                String t = tag.getKey() + "=" + tag.getValue();
                if (!tag.getKey().equals("name") && !tags.contains(t)) {
                    tags.add(t);
                }
            }
        }
        return tags;
    }

    private static int micro(double degrees) {
        return (int) Math.round(degrees * 1e6);
    }

    /** Variable-byte unsigned: 7 bits a byte, low bits first, high bit = more follows. */
    private static void unsigned(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7f) != 0) {
            out.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    /** Variable-byte signed: as unsigned, the last byte has 6 bits and the sign at 0x40. */
    private static void signed(ByteArrayOutputStream out, int value) {
        int rest = Math.abs(value);
        while ((rest & ~0x3f) != 0) {
            out.write(rest & 0x7f | 0x80);
            rest >>>= 7;
        }
        out.write(rest | (value < 0 ? 0x40 : 0));
    }

    private static void string(ByteArrayOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        unsigned(out, bytes.length);
        out.write(bytes);
    }
}

/*
 * Part of the content-server stand-in (see ContentServer): what each host and path of the app's
 * servers and of the third-party APIs answers, computed from the request and the sample region.
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Routes {

    final List<Region> regions;
    private final Guides guides = new Guides(new java.io.File("stubs/server"));

    Routes(List<Region> regions) {
        this.regions = regions;
    }

    ContentServer.Reply answer(ContentServer.Request r) throws IOException {
        // The real OpenWeatherMap forecast refuses a request without a valid appid key and returns
        // measured forecasts whose entries also carry weather, wind and humidity. This stub
        // ignores the key and the units, builds every entry from lat, lon and the clock alone, and
        // gives only dt and main.temp.
        if (r.host.equals("api.openweathermap.org") && r.path.equals("/data/2.5/forecast")) {
            return ContentServer.Reply.text(200, "application/json", forecast(
                    Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lon")),
                    System.currentTimeMillis() / 1000));
        }
        if (r.method.equals("POST") && (r.path.equals("/api/installeventguide") || r.path.equals("/api/paidbuyadsguide"))) {
            // reports: recorded by ContentServer, acknowledged here
            return ContentServer.Reply.text(200, "application/json", "{\"status\":\"ok\",\"id\":\""
                    + r.form().get("id") + "\"}");
        }
        ContentServer.Reply relations = Relations.answer(r, regions);
        if (relations != null) {
            return relations;
        }
        ContentServer.Reply hotelsReply = Hotels.answer(r);
        if (hotelsReply != null) {
            return hotelsReply;
        }
        ContentServer.Reply galleryOrGuide = Gallery.answer(r, regions);
        galleryOrGuide = galleryOrGuide != null ? galleryOrGuide : Guide.answer(r, regions);
        if (galleryOrGuide != null) {
            return galleryOrGuide;
        }
        ContentServer.Reply areaReply = Foursquare.answer(r, regions);
        if (areaReply != null) {
            return areaReply;
        }
        if (r.host.equals("files.example") && r.path.contains("/zim/")) {
            return guides.answer(r);
        }
        if (PoiInfo.matches(r)) {
            return PoiInfo.answer(r);
        }
        ContentServer.Reply readyRoutes = ReadyRoutes.answer(r);
        if (readyRoutes != null) {
            return readyRoutes;
        }
        for (Region region : regions) {
            ContentServer.Reply regionReply = region.answer(r);
            if (regionReply != null) {
                return regionReply;
            }
        }
        if (isPicture(r.path)) {
            return new ContentServer.Reply(200, "image/png", picture(r.host + r.path, 256, 192));
        }
        return null;
    }

    static boolean isPicture(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp")
                || p.contains("/imgfor/") || p.contains("/image_v2/") || p.contains("/thumb/");
    }

    /**
     * An OpenWeatherMap-shaped 5-day forecast in 3-hour steps, temperatures in Kelvin (the app sends
     * no units): a mean that falls with the latitude, a daily swing by local solar time.
     */
    static String forecast(double lat, double lon, long nowSeconds) {
        long start = (nowSeconds / 10800 + 1) * 10800;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            long dt = start + i * 10800L;
            double localHour = ((dt % 86400) / 3600.0 + lon / 15.0 + 24) % 24;
            double celsius = 27 - 0.45 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + (i / 8) * 0.8;
            double kelvin = Math.round((celsius + 273.15) * 100) / 100.0;
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append(dt).append(",\"main\":{\"temp\":")
                    .append(kelvin).append("}}");
        }
        // OpenWeatherMap's city object also names the city, its country and its time zone, with
        // that city's own coordinates. Here it holds only coord, which echoes the lat and lon that
        // were asked for.
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "],\"city\":{\"coord\":{\"lat\":" + lat
                + ",\"lon\":" + lon + "}}}";
    }

    /** A plain placeholder picture: one solid colour that the name picks, as a PNG. */
    static byte[] picture(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater(9);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

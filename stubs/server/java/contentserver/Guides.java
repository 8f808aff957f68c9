/*
 * Part of the content-server stand-in (see ContentServer): the file host's offline guide files, one
 * ZIM file per region and language at http://files.example/files/<appId>/zim/<lang>.zim. They are
 * built at start from the plain-text sources stubs/server/region<appId>/guide/<lang>/: each
 * <Url>.html is an article (namespace A, titled by its <title>), metadata.txt gives the M/ entries
 * (key=value) and MainPage; every picture an article shows as ../I/<name>.png becomes a
 * placeholder PNG (namespace I). Articles are stored xz-compressed, pictures plain.
 */
package contentserver;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Guides {

    private final Map<String, byte[]> files = new HashMap<>();

    Guides(File serverDir) {
        File[] regions = serverDir.listFiles((dir, name) -> name.startsWith("region"));
        for (File region : regions == null ? new File[0] : regions) {
            File[] langs = new File(region, "guide").listFiles(File::isDirectory);
            for (File lang : langs == null ? new File[0] : langs) {
                try {
                    files.put("/files/" + region.getName().substring("region".length()) + "/zim/" + lang.getName() + ".zim",
                            build(lang));
                } catch (Exception e) {
                    throw new IllegalStateException("guide " + lang, e);
                }
            }
        }
    }

    ContentServer.Reply answer(ContentServer.Request r) {
        byte[] zim = files.get(r.path);
        return zim == null ? null : new ContentServer.Reply(200, "application/octet-stream", zim);
    }

    private static class Item {
        char ns;
        String url;
        String title = "";
        int mime;
        int cluster;
        int blob;
        byte[] data;
    }

    static byte[] build(File dir) throws Exception {
        List<String> mimes = Arrays.asList("text/html", "image/png", "text/plain");
        TreeMap<String, Item> items = new TreeMap<>();
        String mainPage = null;
        for (String line : Region.read(new File(dir, "metadata.txt")).split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("MainPage")) {
                mainPage = value;
            } else {
                add(items, 'M', key, "", 2, value.getBytes(StandardCharsets.UTF_8));
            }
        }
        Pattern picture = Pattern.compile("src=\"\\.\\./I/([^\"]+\\.png)\"");
        File[] articles = dir.listFiles((d, name) -> name.endsWith(".html"));
        Arrays.sort(articles);
        for (File article : articles) {
            String url = article.getName().substring(0, article.getName().length() - ".html".length());
            String html = Region.read(article);
            Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
            add(items, 'A', url, title.find() ? title.group(1) : url.replace('_', ' '), 0,
                    html.getBytes(StandardCharsets.UTF_8));
            Matcher m = picture.matcher(html);
            while (m.find()) {
                add(items, 'I', m.group(1), "", 1, Routes.picture(m.group(1), 320, 200));
            }
        }
        List<Item> byUrl = new ArrayList<>(items.values());
        List<Item> byTitle = new ArrayList<>(byUrl);
        byTitle.sort((a, b) -> (a.ns + (a.title.isEmpty() ? a.url : a.title))
                .compareTo(b.ns + (b.title.isEmpty() ? b.url : b.title)));

        // cluster 0: the texts, xz; cluster 1: the pictures, stored
        List<List<Item>> clusters = Arrays.asList(new ArrayList<>(), new ArrayList<>());
        for (Item item : byUrl) {
            // Entries are split into clusters only by kind, with all texts in one xz cluster and
            // all pictures in one uncompressed cluster however many there are, while libzim starts
            // a new cluster once one reaches its size limit.
            item.cluster = item.mime == 1 ? 1 : 0;
            item.blob = clusters.get(item.cluster).size();
            clusters.get(item.cluster).add(item);
        }
        byte[][] clusterBytes = {cluster(clusters.get(0), true), cluster(clusters.get(1), false)};

        ByteArrayOutputStream mimeList = new ByteArrayOutputStream();
        for (String mime : mimes) {
            mimeList.write(mime.getBytes(StandardCharsets.US_ASCII));
            mimeList.write(0);
        }
        mimeList.write(0);
        List<byte[]> dirents = new ArrayList<>();
        // No redirect entries are written, so every dirent here is a content entry with an empty
        // parameter and revision 0.
        for (Item item : byUrl) {
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            d.write(le(2, item.mime), 0, 2);
            d.write(0);
            d.write(item.ns);
            d.write(le(4, 0), 0, 4);
            d.write(le(4, item.cluster), 0, 4);
            d.write(le(4, item.blob), 0, 4);
            d.write(item.url.getBytes(StandardCharsets.UTF_8));
            d.write(0);
            d.write(item.title.getBytes(StandardCharsets.UTF_8));
            d.write(0);
            dirents.add(d.toByteArray());
        }

        long mimePos = 80;
        long urlPtrPos = mimePos + mimeList.size();
        long titlePtrPos = urlPtrPos + 8L * byUrl.size();
        long direntPos = titlePtrPos + 4L * byUrl.size();
        long clusterPtrPos = direntPos;
        for (byte[] d : dirents) {
            clusterPtrPos += d.length;
        }
        long checksumPos = clusterPtrPos + 8L * clusterBytes.length;
        for (byte[] c : clusterBytes) {
            checksumPos += c.length;
        }

        ByteBuffer out = ByteBuffer.allocate((int) checksumPos + 16).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(72173914).putShort((short) 5).putShort((short) 0);
        // The UUID is the MD5 of the source folder path, so it stays the same from build to build,
        // while libzim generates a new one for each file it writes.
        out.put(MessageDigest.getInstance("MD5").digest(dir.getPath().getBytes(StandardCharsets.UTF_8)));
        out.putInt(byUrl.size()).putInt(clusterBytes.length);
        out.putLong(urlPtrPos).putLong(titlePtrPos).putLong(clusterPtrPos).putLong(mimePos);
        out.putInt(mainPage == null ? -1 : byUrl.indexOf(items.get("A" + mainPage))).putInt(-1);
        out.putLong(checksumPos);
        out.put(mimeList.toByteArray());
        long pos = direntPos;
        for (byte[] d : dirents) {
            out.putLong(pos);
            pos += d.length;
        }
        for (Item item : byTitle) {
            out.putInt(byUrl.indexOf(item));
        }
        for (byte[] d : dirents) {
            out.put(d);
        }
        pos = clusterPtrPos + 8L * clusterBytes.length;
        for (byte[] c : clusterBytes) {
            out.putLong(pos);
            pos += c.length;
        }
        for (byte[] c : clusterBytes) {
            out.put(c);
        }
        out.put(MessageDigest.getInstance("MD5").digest(Arrays.copyOf(out.array(), (int) checksumPos)));
        return out.array();
    }

    private static void add(TreeMap<String, Item> items, char ns, String url, String title, int mime, byte[] data) {
        Item item = new Item();
        item.ns = ns;
        item.url = url;
        item.title = title;
        item.mime = mime;
        item.data = data;
        items.put(ns + url, item);
    }

    /** The compression byte, then the blob offsets (from the start of the offset list) and blobs. */
    private static byte[] cluster(List<Item> blobs, boolean xz) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int offset = 4 * (blobs.size() + 1);
        body.write(le(4, offset), 0, 4);
        for (Item item : blobs) {
            offset += item.data.length;
            body.write(le(4, offset), 0, 4);
        }
        for (Item item : blobs) {
            body.write(item.data);
        }
        ByteArrayOutputStream cluster = new ByteArrayOutputStream();
        cluster.write(xz ? 4 : 1);
        if (xz) {
            try (XZOutputStream x = new XZOutputStream(cluster, new LZMA2Options())) {
                x.write(body.toByteArray());
            }
        } else {
            body.writeTo(cluster);
        }
        return cluster.toByteArray();
    }

    private static byte[] le(int size, long value) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }
}

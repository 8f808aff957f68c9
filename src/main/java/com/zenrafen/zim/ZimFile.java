/*
 * Reads a ZIM file through one RandomAccessFile. The constructor checks the first int, reads the
 * little-endian header fields and the MIME list. Lookups run a binary search over the url or title
 * pointer list, decoding each probe with entryAt; resolve follows redirects; getContent loads the
 * entry's cluster into a one-cluster cache and slices the blob out. entryAt, find, getContent and
 * close synchronize on the instance, because each read depends on the file position that the
 * preceding seek set.
 */
package com.zenrafen.zim;

import org.tukaani.xz.XZInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a ZIM file: the header, the MIME list, directory entries through the URL and title
 * pointer lists (both sorted, searched by halves), and blobs from clusters, stored or xz.
 */
public class ZimFile implements Closeable {
    /**
     * The constructor closes the file and throws when the first int differs from this.
     */
    private static final int MAGIC = 72173914;
    /**
     * The mimeType value that marks an entry as a redirect.
     */
    private static final int REDIRECT = 0xffff;

    private final RandomAccessFile file;
    private final int articleCount;
    private final int clusterCount;
    private final long urlPtrPos;
    private final long titlePtrPos;
    private final long clusterPtrPos;
    /**
     * End of the last cluster: the checksum position when the header gives one, else the file
     * length.
     */
    private final long clusterEnd;
    private final int mainPage;
    private final List<String> mimeTypes = new ArrayList<>();
    /**
     * One decompressed cluster is cached, with -1 meaning none, so reading further blobs from the
     * same cluster skips the reread and the decompression.
     */
    private int cachedCluster = -1;
    private byte[] cachedData;

    /**
     * A directory entry; a redirect's target is the entry at redirectIndex.
     */
    public static class Entry {
        public int mimeType;
        public char namespace;
        public int cluster;
        public int blob;
        public int redirectIndex;
        public String url;
        public String title;

        public boolean isRedirect() {
            return mimeType == REDIRECT;
        }

        /** The title, which is the url when the entry has none. */
        public String getTitle() {
            return title.isEmpty() ? url : title;
        }
    }

    public ZimFile(File path) throws IOException {
        file = new RandomAccessFile(path, "r");
        // Header numbers are little-endian, which is why readInt and readLong reverse the bytes.
        if (readInt(0) != MAGIC) {
            file.close();
            throw new IOException("Not a zim file: " + path);
        }
        articleCount = readInt(24);
        clusterCount = readInt(28);
        urlPtrPos = readLong(32);
        titlePtrPos = readLong(40);
        clusterPtrPos = readLong(48);
        long mimeListPos = readLong(56);
        mainPage = readInt(64);
        long checksumPos = readLong(72);
        clusterEnd = checksumPos > 0 ? checksumPos : file.length();
        file.seek(mimeListPos);
        // The MIME list is consecutive zero-terminated strings ending with an empty one; an
        // entry's mimeType is an index into this list.
        for (String mime = readString(); !mime.isEmpty(); mime = readString()) {
            mimeTypes.add(mime);
        }
    }

    public synchronized Entry entryAt(int urlIndex) throws IOException {
        // The url pointer list holds 8-byte offsets, so entry i's offset is at urlPtrPos + 8i.
        file.seek(readLong(urlPtrPos + 8L * urlIndex));
        byte[] fixed = new byte[8];
        file.readFully(fixed);
        Entry entry = new Entry();
        // Two little-endian bytes; ff ff gives 0xffff, a redirect.
        entry.mimeType = (fixed[0] & 0xff) | (fixed[1] & 0xff) << 8;
        int parameterLen = fixed[2] & 0xff;
        entry.namespace = (char) fixed[3];
        // A redirect stores one 4-byte target index where other entries store cluster and blob;
        // the url and title strings follow, then parameterLen bytes that are skipped.
        if (entry.isRedirect()) {
            entry.redirectIndex = readIntHere();
        } else {
            entry.cluster = readIntHere();
            entry.blob = readIntHere();
        }
        entry.url = readString();
        entry.title = readString();
        file.skipBytes(parameterLen);
        return entry;
    }

    /** The entry of namespace and url, or null. */
    public Entry findByUrl(char namespace, String url) throws IOException {
        // The key puts the namespace char in front, e.g. 'A' and "Old_Town" give "AOld_Town",
        // matching how find builds each probe's key.
        return find(namespace + url, false);
    }

    /** The entry of namespace and title, or null. */
    public Entry findByTitle(char namespace, String title) throws IOException {
        return find(namespace + title, true);
    }

    private synchronized Entry find(String key, boolean byTitle) throws IOException {
        int low = 0;
        int high = articleCount - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            // The title pointer list holds 4-byte url indexes, so a title probe takes one extra
            // read to reach its entry.
            Entry entry = entryAt(byTitle ? readInt(titlePtrPos + 4L * middle) : middle);
            // The halving only finds an entry when the list is sorted in the order
            // String.compareTo uses on these namespace-prefixed keys.
            int order = (entry.namespace + (byTitle ? entry.getTitle() : entry.url)).compareTo(key);
            if (order == 0) {
                return entry;
            } else if (order < 0) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return null;
    }

    /** The entry a redirect leads to (through at most 10 redirects), or the entry itself. */
    public Entry resolve(Entry entry) throws IOException {
        // Gives up after 10 hops, returning whatever entry it reached, even if that is still a
        // redirect.
        for (int i = 0; i < 10 && entry.isRedirect(); i++) {
            entry = entryAt(entry.redirectIndex);
        }
        return entry;
    }

    /** The main page's entry, or null when the file names none. */
    public Entry getMainPage() throws IOException {
        // An index outside the entry count is taken to mean the file has no main page.
        return mainPage < 0 || mainPage >= articleCount ? null : resolve(entryAt(mainPage));
    }

    public String getMimeType(Entry entry) {
        // A redirect's mimeType is the marker, not a list index, so it has no MIME type.
        return entry.isRedirect() ? null : mimeTypes.get(entry.mimeType);
    }

    /** M/name as text, "" when the file has none. */
    public String getMetadata(String name) throws IOException {
        Entry entry = findByUrl('M', name);
        return entry == null ? "" : new String(getContent(entry), StandardCharsets.UTF_8);
    }

    public synchronized byte[] getContent(Entry entry) throws IOException {
        entry = resolve(entry);
        // Example with 4-byte offsets: blob 2 reads offsets at bytes 8 and 12 of the cluster data,
        // and the blob is the bytes between those two values.
        int offsetSize = loadCluster(entry.cluster) ? 8 : 4;
        byte[] data = cachedData;
        long start = offset(data, entry.blob * offsetSize, offsetSize);
        long end = offset(data, (entry.blob + 1) * offsetSize, offsetSize);
        return Arrays.copyOfRange(data, (int) start, (int) end);
    }

    /** Loads the cluster into cachedData; true when its blob offsets are 8 bytes wide. */
    private boolean loadCluster(int cluster) throws IOException {
        long start = readLong(clusterPtrPos + 8L * cluster);
        // The last cluster has no next pointer, so clusterEnd bounds it.
        long end = cluster + 1 < clusterCount ? readLong(clusterPtrPos + 8L * (cluster + 1)) : clusterEnd;
        file.seek(start);
        // The info byte is read even on a cache hit, because the offset width comes from it: the
        // low four bits give the compression and bit 0x10 the wide offsets.
        int info = file.read();
        if (cluster != cachedCluster) {
            // The length leaves out the info byte already read.
            byte[] raw = new byte[(int) (end - start - 1)];
            file.readFully(raw);
            int compression = info & 0x0f;
            if (compression == 4) {
                // Compression 4 is read through XZInputStream; 0 and 1 are kept as stored.
                cachedData = readAll(new XZInputStream(new ByteArrayInputStream(raw)));
            } else if (compression <= 1) {
                cachedData = raw;
            } else {
                throw new IOException("Cluster compression " + compression + " is not supported");
            }
            cachedCluster = cluster;
        }
        return (info & 0x10) != 0;
    }

    private static long offset(byte[] data, int at, int size) {
        long value = 0;
        // Little-endian: bytes 10 00 00 00 give 16.
        for (int i = size - 1; i >= 0; i--) {
            value = value << 8 | (data[at + i] & 0xff);
        }
        return value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private int readInt(long position) throws IOException {
        file.seek(position);
        return readIntHere();
    }

    private int readIntHere() throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    private long readLong(long position) throws IOException {
        file.seek(position);
        return Long.reverseBytes(file.readLong());
    }

    private String readString() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stops at the zero terminator, and at end of file, where read returns -1.
        for (int b = file.read(); b > 0; b = file.read()) {
            out.write(b);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public synchronized void close() throws IOException {
        file.close();
    }
}

package com.zenrafen.zim;

import java.io.File;
import java.io.IOException;

/**
 * One guide file (.zim), in one language: its name ends with the two-letter code, as in en.zim.
 */
public class Compilation {
    private File file;
    private ZimFile zim;

    public Compilation(File file) {
        this.file = file;
    }

    public String path() {
        return file.getAbsolutePath();
    }

    public long size() {
        return file.length();
    }

    /**
     * The file's reader, opened at the first call.
     */
    public synchronized ZimFile zim() throws IOException {
        if (zim == null) {
            zim = new ZimFile(file);
        }
        return zim;
    }

    synchronized void close() {
        if (zim != null) {
            try {
                zim.close();
            } catch (IOException e) {
                L.e(e);
            }
            zim = null;
        }
    }
}

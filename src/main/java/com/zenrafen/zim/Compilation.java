package com.zenrafen.zim;

import java.io.File;

/**
 * One guide file (.zim), in one language: its name ends with the two-letter code, as in en.zim.
 */
public class Compilation {
    private File file;

    public Compilation(File file) {
        this.file = file;
    }

    public String path() {
        return file.getAbsolutePath();
    }

    public long size() {
        return file.length();
    }
}

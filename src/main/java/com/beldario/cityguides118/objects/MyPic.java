/*
 * Pairs a URL with a File in two public, mutable fields.
 */
package com.beldario.cityguides118.objects;

import java.io.File;

public class MyPic {
    public String url;
    public File file;

    public MyPic(String url, File file){
        this.url = url;
        this.file = file;
    }
}

package com.beldario.cityguides118.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.beldario.cityguides118.map_module.UnZipService;
import com.beldario.cityguides118.menu.DownloadButton;

import java.io.File;

/**
 * Unzips a downloaded offline map archive "<name>.zip" of the external files folder through
 * UnZipService.
 */
public class UnZipHelper {

    /**
     * progressBar and downloadButton are the screen's download views; they are not touched here,
     * as the screen updates them on the broadcast UnZipService sends when it is done.
     */
    public void unzipFile(Context context, File zipFile, ProgressBar progressBar, DownloadButton downloadButton) {
        Intent intent = new Intent(context, UnZipService.class);
        intent.putExtra("mapFileName", zipFile.getName().replace(".zip", ""));
        // From Android O the service runs in the foreground, as it starts itself there.
        ContextCompat.startForegroundService(context, intent);
    }
}

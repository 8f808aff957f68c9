/*
 * Rounded, coloured tile holding a full-size image loaded from path. On click it passes
 * button_type and button_url to IntentChooser with an empty title. The shared Universal Image
 * Loader singleton is set up with its default configuration on first use and then loads the image
 * asynchronously into the tile.
 */
package com.beldario.cityguides118.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.IntentChooser;
import com.beldario.cityguides118.helper.RoundedDrawble;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MenuButton extends LinearLayout {
    final String LOG_TAG ="MenuButton";
    ShapeDrawable fon_bg;
    DisplayImageOptions options;
    @SuppressLint("NewApi")
    public MenuButton(final Context context, int bgColor, int weight, int id_button, String path, final String button_type, final String button_url) {
        super(context);
        ImageView imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        this.addView(imageView, params);
        if (!path.equals("")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            int corner = (int) Helper.dipToPixels(context, 10);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // ImageLoader must be initialised before displayImage. This init only runs for a tile
            // created while the singleton is still uninitialised.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            // The bitmap is cached on disc and drawn with its corners rounded by the same 10 dp
            // pixel value used for the background. FIT_XY stretches it to the tile's size.
            imageLoader.displayImage(path, imageView, new DisplayImageOptions.Builder()
                            .cacheOnDisc(true)
                            .displayer(new RoundedBitmapDisplayer(corner))
                            .build()
            );
        }
        this.setBackgroundDrawable(new RoundedDrawble(Helper.dipToPixels(context, 10), bgColor));
        // Нажатие на кнопку
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (context != null) {
                    new IntentChooser(context, button_type, button_url, "");
                }
            }
        });
    }
}

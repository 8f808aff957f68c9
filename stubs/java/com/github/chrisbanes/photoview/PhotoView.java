/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView of PhotoView 2 (not served): an image
 * view that zooms, through the PhotoViewAttacher it makes for itself. Its scale type is the one
 * the attacher fits the image with.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        ScaleType scaleType = getScaleType();
        attacher = new PhotoViewAttacher(this);
        attacher.setScaleType(scaleType);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the attacher does not exist yet while the image view is being built
        if (attacher == null) {
            super.setScaleType(scaleType);
        } else {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}

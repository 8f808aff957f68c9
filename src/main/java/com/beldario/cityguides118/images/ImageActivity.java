/*
 * Shows one picture full screen with pinch zoom. On create it asks the ad helper to check for and
 * show an interstitial, telling it whether the internet is reachable. The URL comes from the "url"
 * extra; when that is missing or empty, the URL last saved in preferences is used instead, so
 * relaunching without the extra shows the previous picture. Universal Image Loader fetches the
 * picture into a PhotoView with disk caching while a progress bar is shown. A PhotoViewAttacher
 * provides zoom and is refreshed whenever loading ends. The action bar is tinted, and its Up
 * button closes the screen.
 */
package com.beldario.cityguides118.images;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.AdsInterstitialHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.utils.ColorsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImageActivity extends AppCompatActivity {
    private static final String TAG = "ImageActivity";
    final String LOG_TAG = "ImageActivity";
    /**
     * The loading callbacks call update on this attacher so its zoom matrix matches the drawable
     * that now fills the PhotoView.
     */
    PhotoViewAttacher mAttacher;
    ProgressBar progressBar;

    private MyPreferencesManager myPreferencesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.image);

        myPreferencesManager = new MyPreferencesManager(this);

        AdsInterstitialHelper adsInterstitialHelper = new AdsInterstitialHelper(this, myPreferencesManager);
        boolean isInternetAvailable = new Helper(this).isInternetAvailable();
        adsInterstitialHelper.checkAdAndShow(isInternetAvailable);

        PhotoView photoView = (PhotoView) findViewById(R.id.image_image);
        String picUrl = getIntent().getStringExtra("url");
        // A usable extra is stored under "image_activity_pic_url", so a later launch without the
        // extra, for example after recreation from a bare intent, can fall back to it.
        if (picUrl == null || picUrl.equals("")) {
            picUrl = myPreferencesManager.loadStringPreferences("image_activity_pic_url");
        } else {
            myPreferencesManager.saveStringPreferences("image_activity_pic_url", picUrl);
        }
        progressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
        Log.d(TAG, "pic url= " + picUrl);
        // When neither the extra nor preferences give a URL, no load is started and the PhotoView
        // keeps what the layout put in it.
        if (picUrl != null && !picUrl.equals("")) {
            ImageLoader imageLoader=ImageLoader.getInstance();

            // ImageLoader is a process-wide singleton that must be initialised before
            // displayImage, and only once, hence the isInited check.
            if(!imageLoader.isInited()){
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            }
            // cacheOnDisc(true) keeps the downloaded file on disk, so reopening the same URL can
            // skip the download.
            imageLoader.displayImage(picUrl, photoView, new DisplayImageOptions.Builder()
                    .cacheOnDisc(true).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    // After a failure, the attacher is updated too, so zoom bounds follow whatever
                    // drawable the view now shows.
                    mAttacher.update();

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    progressBar.setVisibility(View.GONE);
                    mAttacher.update();

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    progressBar.setVisibility(View.GONE);
                    mAttacher.update();

                }
            });

        }
        // The attacher starts at CENTER_CROP, and update recomputes its matrix for the drawable
        // present at this point.
        mAttacher = new PhotoViewAttacher(photoView);
        mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttacher.update();
        setBarParams();
    }


    /**
     * Relies on myPreferencesManager, which onCreate sets before calling this. The title is always
     * the metro string, and the colour comes from ColorsManager using the saved preferences.
     */
    public void setBarParams() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);

            ColorsManager colorsManager = new ColorsManager(this);
            ab.setBackgroundDrawable(new ColorDrawable(colorsManager.getTitleColor(myPreferencesManager)));
            ab.setTitle(getString(R.string.metro));
            // An elevation of 0 removes the action bar's shadow.
            ab.setElevation(0);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

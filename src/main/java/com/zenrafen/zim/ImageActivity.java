/*
 * Shows one image full-screen in a zoomable PhotoView, opened through newIntent with a uri, a
 * title and an action bar colour. onCreate takes the file name from the end of the uri and hashes
 * it with MD5. It builds a Wikimedia Commons 1024-pixel thumbnail URL from the first one and two
 * hex digits of that hash, then asks Picasso to load the URL into target. The target toggles the
 * progress bar, and on failure it loads the original uri straight into the view.
 */
package com.zenrafen.zim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.github.chrisbanes.photoview.PhotoView;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageActivity extends AppCompatActivity {
    private static final String TAG = "ImageActivity";
    final String LOG_TAG = "ImageActivity";

    private PhotoView photoView;
    /**
     * Kept as a field because the failure callback in target reuses it as a fallback source.
     */
    private String uri;
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_COLOR = "color";
    private ProgressBar pb;
    private Picasso picasso;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.zim_image);

        photoView = (PhotoView) findViewById(R.id.photo_view);
        pb = (ProgressBar) findViewById(R.id.zim_image_pb);

        uri = getIntent().getStringExtra(EXTRA_URI);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setBarParams(title);

        // file name is the last path segment of the uri
        Matcher m = Pattern.compile("[^\\/]+$").matcher(uri);
        String name = "";
        // The pattern is anchored at the end, so the loop keeps the single trailing segment: for
        // a/b/Cat.jpg the name becomes Cat.jpg. A uri ending in a slash matches nothing and leaves
        // name empty.
        while (m.find()) {
            name = uri.substring(m.start(), m.end());
        }

        // Names of rasterised SVGs lose their .png suffix, so Map.svg.png becomes Map.svg; replace
        // removes every occurrence of .png, not just the last one.
        if (name.contains(".svg.png")) {
            name = name.replace(".png", "");
        }

        Log.d(TAG, "name = " + name);
        // The hash is taken on the raw name, before URL encoding. If the hex digest starts with
        // 3f, A is 3 and AB is 3f, which gives the directory pair 3/3f.
        String md5 = getMD5EncryptedString(name);
        String A = md5.substring(0, 1);
        String AB = md5.substring(0, 2);
        Log.d(TAG, "A: " + A);
        Log.d(TAG, "AB: " + AB);
        Log.d(TAG, "uri = " + uri);

        // If encoding fails the method returns before any load starts, so the view stays empty.
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        String fullurl = "https://upload.wikimedia.org/wikipedia/commons/thumb/" +
                A + "/" + AB + "/" + name + "/1024px-" + name;

        Log.d(TAG, "fullurl: " + fullurl);

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.loggingEnabled(true);
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Log.d(TAG, "onImageLoadFailed: " + exception.getMessage());
            }
        });
        builder.downloader(new OkHttp3Downloader(this));

        picasso = builder.build();
        // Picasso holds targets only weakly, so target lives in a field to stay reachable until a
        // callback fires.
        picasso.load(fullurl).into(target);
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as exactly 32 lowercase hex digits.
     */
    private String getMD5EncryptedString(String encTarget) {

        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        byte[] bytes = encTarget.getBytes();
        mdEnc.update(bytes, 0, bytes.length);

        // A signum of 1 keeps the value positive, and toString(16) drops leading zeros. A digest
        // whose first byte is 0x0a therefore prints as 31 digits, and the loop pads it back with
        // one 0.
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }

        return md5;
    }

    public void setBarParams(String title) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            // A missing colour extra falls back to transparent; none of this runs when there is no
            // support action bar.
            int color = getIntent().getIntExtra(EXTRA_COLOR, Color.TRANSPARENT);
            actionbar.setBackgroundDrawable(new ColorDrawable(color));
            actionbar.setTitle(title);
            actionbar.setElevation(0);
        }
    }

    @NonNull
    public static Intent newIntent(@NonNull Context context,
                                   @NonNull String uri,
                                   @NonNull String title,
                                   int titleBackgroundColor) {
        return new Intent()
                .setClass(context, ImageActivity.class)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_COLOR, titleBackgroundColor);
    }

    /**
     * onPrepareLoad shows the spinner and both outcomes hide it; on failure the unmodified uri is
     * handed to the view instead of the thumbnail URL.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d(TAG, "onBitmapLoaded");
            photoView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d(TAG, "onBitmapFailed");
            pb.setVisibility(View.GONE);
            photoView.setImageURI(Uri.parse(uri));
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d(TAG, "onPrepareLoad");
            pb.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        // This screen's own loader: its threads and cache go with the screen.
        if (picasso != null) {
            picasso.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setBarParams arrives as android.R.id.home and simply closes
            // the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

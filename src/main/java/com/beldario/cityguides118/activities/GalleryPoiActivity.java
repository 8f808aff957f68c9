/*
 * Shows a swipeable pager of pictures passed in the launching intent as a serialized array, with
 * one fragment per picture, a "current/total" counter and an optional banner ad. onCreate copies
 * the array into picPois, which the counter text and the pager adapter both read, so it has to be
 * filled before either runs. The counter is set once for the first page and then kept in step by
 * the pager's page-change listener. loadAds decides whether the ad container is shown.
 */
package com.beldario.cityguides118.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.fragments.PicPoiFragment;
import com.beldario.cityguides118.helper.AdmobUtil;
import com.beldario.cityguides118.objects.PicPoi;

import java.util.Arrays;

public class GalleryPoiActivity extends AppCompatActivity {

    static final String TAG = "GalleryPoiActivity";
    /**
     * Filled once in onCreate; the adapter's page count, each page's arguments and the counter's
     * total all come from this array.
     */
    PicPoi[] picPois;
    TextView textView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_poi_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gallery_poi_activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        textView = (TextView) findViewById(R.id.gallery_poi_activity_text);
        // The extra arrives as a plain Object array, so it is copied into a typed PicPoi array;
        // Arrays.copyOf with a target type casts each element and throws ArrayStoreException if
        // one is not a PicPoi.
        Object[] objectArray = (Object[]) getIntent().getSerializableExtra("picPois");
        picPois = Arrays.copyOf(objectArray, objectArray.length, PicPoi[].class);
        // The counter is set here for the first page, so it has text before any page-change event
        // arrives; with three pictures it reads 1/3.
        setNewText(0);
        initPager();
        loadAds();
    }

    private void initPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_poi_activity_pager);
        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based; setNewText turns it into the one-based text.
                setNewText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
    }

    private void setNewText(int pageIndex) {

        // Example: pageIndex 2 with five pictures gives "3/5".
        String countString = ((pageIndex + 1) + "/" + picPois.length);
        textView.setText(countString);
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages' fragments and saves the state of others,
     * so getItem can be called again for a position when the user swipes back; each call builds a
     * new fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // The values go in as fragment arguments, which the framework restores when it
            // recreates the fragment, unlike constructor parameters; note that the author is
            // stored under "owner" and the link under "original".
            Bundle bundle = new Bundle();
            String pic_url = picPois[position].getPicture_url();
            String author = picPois[position].getAuthor();
            String license = picPois[position].getPictureLicense();
            String original = picPois[position].getPicLink();
            bundle.putString("pic_url", pic_url);
            bundle.putString("owner", author);
            bundle.putString("license", license);
            bundle.putString("original", original);

            PicPoiFragment picPoiFragment = new PicPoiFragment();
            picPoiFragment.setArguments(bundle);
            return picPoiFragment;
        }

        @Override
        public int getCount() {
            // One page per picture, so swiping and the counter share the same total.
            return picPois.length;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //////////////////////////////////////////////ads//////////////////////////////////////////////

    private void loadAds() {
        // The container is hidden in every branch that adds no ad view; it is shown only when ads
        // are wanted and setAdViewId returns true, and a missing container skips all view changes.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.gallery_poi_activity_ads);
        AdsHelper adsHelper = new AdsHelper(false, false, this);
        if (adsHelper.isNeedShowAds(this)) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            // The ad view is added and its request sent only after its id is set; a false result
            // leaves it unloaded and the container gone.
            boolean ad_shown = adsHelper.setAdViewId(adView, AdsHelper.BANNER_AD_TYPE.GALLERY);
            if (frameLayout != null) {
                if (ad_shown) {
                    frameLayout.setVisibility(View.VISIBLE);
                    frameLayout.addView(adView);
                    adView.loadAd(AdmobUtil.getRequest());
                } else {
                    frameLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (frameLayout != null) {
                frameLayout.setVisibility(View.GONE);
            }
        }
    }

    //////////////////////////////////////////////menu//////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}

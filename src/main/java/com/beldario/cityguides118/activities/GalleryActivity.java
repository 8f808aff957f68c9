/*
 * Shows the pictures passed as the "pics" extra in a swipeable pager, one PicPoiFragment a page,
 * with a counter text kept in step with the selected page. The pager adapter builds each page's
 * fragment on demand from the pics array, handing it the picture's URL, owner, licence and
 * original link as arguments, and the page-change listener rewrites the counter. pics is filled
 * once in onCreate and read by both the adapter and setNewText.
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
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.fragments.PicPoiFragment;
import com.beldario.cityguides118.objects.Pic;

import java.util.Arrays;

/**
 * The pictures of a guide page ("pics", Pic[]), one a page with its owner and licence, and an
 * "n/N" counter.
 */
public class GalleryActivity extends AppCompatActivity {
    private Pic[] pics;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_poi_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.gallery_poi_activity_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        textView = (TextView) findViewById(R.id.gallery_poi_activity_text);
        // A serialized Pic[] extra comes back as Object[].
        Object[] objectArray = (Object[]) getIntent().getSerializableExtra("pics");
        // Copies into a typed Pic[] so the adapter can call Pic getters; an element that is not a
        // Pic makes copyOf throw ArrayStoreException.
        pics = Arrays.copyOf(objectArray, objectArray.length, Pic[].class);
        // The counter is set for the first page before the pager exists, since the listener only
        // fires on later page changes.
        setNewText(0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_poi_activity_pager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // The bundle keys are what PicPoiFragment receives for the picture's URL, owner,
                // licence and original link.
                bundle.putString("pic_url", pics[position].getUrl());
                bundle.putString("owner", pics[position].getOwner());
                bundle.putString("license", pics[position].getLicence());
                bundle.putString("original", pics[position].getOriginPic());
                PicPoiFragment picPoiFragment = new PicPoiFragment();
                picPoiFragment.setArguments(bundle);
                return picPoiFragment;
            }

            @Override
            public int getCount() {
                return pics.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setNewText(position);
            }
        });
    }

    private void setNewText(int pageIndex) {
        // The zero-based page index is shown one-based, e.g. index 2 of 5 pictures shows "3/5".
        textView.setText((pageIndex + 1) + "/" + pics.length);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

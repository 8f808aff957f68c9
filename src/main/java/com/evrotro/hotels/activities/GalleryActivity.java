/*
 * Shows a hotel's photos in a full-screen pager on black, one image per page, starting on the
 * photo picked. Pages are plain ImageViews created on demand; each loads its photo from a URL
 * built from the hotel id and the page index, so page n shows photo n. Up in the action bar closes
 * the screen.
 */
package com.evrotro.hotels.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotro.hotels.R;
import com.squareup.picasso.Picasso;

/**
 * The hotel's photos one per page, opened on the one chosen. Extras: hotelLookId, photoCount and
 * selectedPosition (the photo's index, as in the gallery grid).
 */
public class GalleryActivity extends AppCompatActivity {

    private long hotelLookId;
    private int photoCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hotelLookId = getIntent().getLongExtra("hotelLookId", 0);
        photoCount = getIntent().getIntExtra("photoCount", 0);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // photoCount comes straight from the extra; without it the count is 0 and the
                // pager shows no pages.
                return photoCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // check.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GalleryActivity.this);
                // Picasso loads asynchronously into the view and puts the no-signal drawable there
                // if the load fails.
                Picasso.with(GalleryActivity.this)
                        .load("https://photo.hotellook.com/image_v2/limit/h" + hotelLookId + "_" + position + "/600/390.auto")
                        .error(R.drawable.ic_signal_wifi_off_black_40dp)
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter, since the pager needs its pages to move to one; ViewPager clamps
        // an index past the last page.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedPosition", 0));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.gallery);
        }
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

/*
 * Shows one city guide in full, as swipeable tabs under a header picture that shifts with a
 * parallax effect while the visible page scrolls. onCreate reads the title colour and the action
 * bar height, then getInfoView reads the GuideSelectedArray extra, builds one GuidePageFragment
 * per tab through the inner PagerAdapter, and fills in the picture header and the tab strip. Only
 * the selected page's fragment reports its scroll offset to onScroll. onScroll moves the picture
 * and the tab strip up, fades in the toolbar colour and shows the title once the page is scrolled
 * far enough. The fields set in getInfoView must be ready before the adapter first asks for a
 * page.
 */
package com.beldario.cityguides118.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.fragments.GuidePageFragment;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.listeners.GuideFragmentScrollListener;
import com.beldario.cityguides118.objects.GuideSelectedArray;
import com.beldario.cityguides118.objects.Pic;
import com.beldario.cityguides118.utils.ColorsManager;
import com.astuetz.PagerSlidingTabStrip;
import com.beldario.cityguides118.views.PicDialog;
import com.squareup.picasso.Picasso;

public class GuideFullActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, GuideFragmentScrollListener {

    private final static String TAG = "GuideFullActivity";

    private Toolbar toolbar;

    /**
     * Last toolbar alpha, from 0 to 255, that onScroll applied.
     */
    private int saveAlpha = 0;
    private int titleColor;
    private String[] tabsArray;
    /**
     * Indexed by tab position and filled lazily by PagerAdapter.getItem, so a slot stays null
     * until that page has been built.
     */
    private GuidePageFragment[] fragments;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    /**
     * When false, the screen has no header picture: onScroll does nothing, and the toolbar and tab
     * strip keep fixed positions.
     */
    private boolean isContentHaveImage;

    private int toolBarHeight = 0;
    /**
     * Scroll distance, in pixels, after which the tab strip stops moving up and stays pinned under
     * the toolbar.
     */
    private int stripLimit;

    private FrameLayout picContainer;

    private GuideSelectedArray guideSelectedArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_full);

        MyPreferencesManager sp = new MyPreferencesManager(this);
        titleColor = new ColorsManager(this).getTitleColor(sp);

        toolbar = (Toolbar) findViewById(R.id.guide_full_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        setStripLimit();

        setArrowToBar();

        getInfoView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "Home !!!");
            this.finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isContentHaveImage) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setBackgroundDrawable(new ColorDrawable(titleColor));
            }
        }
    }

    /**
     * Called in onCreate before getInfoView sets the page title, so the null check sees whatever
     * title the action bar already holds.
     */
    public void setArrowToBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getTitle() != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    /**
     * toolBarHeight stays 0 if the theme does not resolve actionBarSize. Example: a dp200
     * dimension of 600 px and a 168 px toolbar give stripLimit 432.
     */
    public void setStripLimit() {
        TypedValue tv = new TypedValue();
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            toolBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        stripLimit = (int) getResources().getDimension(R.dimen.dp200) - toolBarHeight;
    }

    /**
     * Returns early when the intent has no guide extra, leaving the pager, tabs and picture header
     * unset. The title and isContentHaveImage must be set before the adapter is attached, because
     * getItem copies them into each fragment.
     */
    public void getInfoView() {
        Object tmp = getIntent().getSerializableExtra("guideSelectedArray");

        if (tmp == null) {
            return;
        }

        guideSelectedArray = (GuideSelectedArray) tmp;
        Log.d(TAG, "json = " + guideSelectedArray.getJsonArray());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(guideSelectedArray.getPageTitle());
        }
        setIsContentHaveImage();

        tabsArray = guideSelectedArray.getTabs();
        fragments = new GuidePageFragment[tabsArray.length];

        viewPager = (ViewPager)findViewById(R.id.guide_full_pager);

        // Registering the activity as scroll listener means every fragment built by the adapter
        // reports its scroll back to onScroll.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.setGuideFragmentScrollListener(this);
        viewPager.setAdapter(adapter);

        picContainer = (FrameLayout) findViewById(R.id.guide_full_pic_container);
        final TextView tvPicOwner = (TextView) findViewById(R.id.guide_full_pic_owner);
        final TextView tvPicCounter = (TextView) findViewById(R.id.guide_full_pic_counter);
        final ImageView imageView = (ImageView) findViewById(R.id.guide_full_iv);


        if (imageView != null) {
            // Tapping the header picture opens GalleryActivity with the whole picture array.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GuideFullActivity.this, GalleryActivity.class);
                    intent.putExtra("pics", guideSelectedArray.getPics());
                    startActivity(intent);
                }
            });
        }

        if (guideSelectedArray != null) {
            picContainer.setVisibility(View.VISIBLE);

            // setIsContentHaveImage allows getPics to be null, but this line reads its length
            // without a null check.
            final Pic[] pics = guideSelectedArray.getPics();
            Log.d(TAG, "pics.length: "  + pics.length);
            // With no pictures, or when either text view is missing, the picture container is
            // hidden.
            if (pics.length > 0 && tvPicOwner != null && tvPicCounter != null) {
                final String owner = pics[0].getOwner();
                final String licence = pics[0].getLicence();
                final String originPic = pics[0].getOriginPic();

                SpannableString content = new SpannableString("Photo: " + pics[0].getOwner());
                // The span starts at 7, the length of "Photo: ", so only the owner's name is
                // underlined.
                content.setSpan(new UnderlineSpan(), 7, content.length(), 0);
                tvPicOwner.setText(content);

                // The counter always starts at the first picture, for example "1/5" for five
                // pictures.
                tvPicCounter.setText(String.format("%d/%d", 1, pics.length));

                tvPicOwner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PicDialog(GuideFullActivity.this, owner, licence, originPic).show();
                    }
                });

                // Only the first picture is loaded into the header. If loading fails, the error
                // drawable is centred on a light grey background.
                Picasso.with(this).load(pics[0].getUrl())
                        .error(R.drawable.ic_signal_wifi_off_black_40dp)
                        .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    }
                });
            }
            else{
                picContainer.setVisibility(View.GONE);
            }
        }

        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.guide_full_tabs);

        if (pagerSlidingTabStrip != null) {

            pagerSlidingTabStrip.setIndicatorColor(titleColor);
            pagerSlidingTabStrip.setTextColor(titleColor);
            // The strip takes its tab titles from the adapter's getPageTitle. Page changes reach
            // onPageSelected through the strip's listener.
            pagerSlidingTabStrip.setViewPager(viewPager);
            pagerSlidingTabStrip.setOnPageChangeListener(this);
        }

        // Runs last because it needs both pagerSlidingTabStrip and isContentHaveImage to be set.
        checkTabStrip();
    }

    private void setIsContentHaveImage() {
        // Both a null array and an empty array count as having no picture.
        if (guideSelectedArray.getPics() == null || guideSelectedArray.getPics().length == 0) {
            isContentHaveImage = false;
        }else{
            isContentHaveImage = true;
        }
    }

    private void checkTabStrip() {
        if (!isContentHaveImage) {
            // Without a header image the tab strip sits right below the toolbar
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pagerSlidingTabStrip.getLayoutParams();
            // With a picture, no margin is set, so the strip keeps its layout position and
            // onScroll slides it upward instead.
            params.setMargins(0, toolBarHeight, 0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        GuidePageFragment fragment = fragments[position];
        if (fragment != null) {
            removeAllListeners();
            fragment.addListener();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private void removeAllListeners() {
        // Clearing each page's scroll means a page starts from the top when selected again,
        // matching the header reset that its next scroll report causes.
        for (GuidePageFragment fragment: fragments) {
            if (fragment != null) {
                fragment.removeListener();
                fragment.clearScroll();
            }
        }
    }

    @Override
    public void onScroll(int y) {
        if (!isContentHaveImage) {
            return;
        }

        if(y < 0){
            y = 0;
        }
        // Parallax: the picture moves slower than the content
        double multiplier = 0.7;
        int finalY = (int) (multiplier*y);

        picContainer.setTranslationY(-finalY);

        saveAlpha = getNormalizeAlpha(y);
        changeToolbarAlpha(saveAlpha);

        // The title appears once the scroll passes two thirds of stripLimit and is cleared again
        // below that.
        if(y > (double)stripLimit/1.5){
            setToolbarTitle(guideSelectedArray.getPageTitle());
        }else{
            setToolbarTitle("");
        }

        // The strip follows the content until stripLimit, then stays pinned at -stripLimit.
        if (y < stripLimit) {
            pagerSlidingTabStrip.setTranslationY(-y);
        }else {
            pagerSlidingTabStrip.setTranslationY(-stripLimit);
        }
    }

    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }

    private void changeToolbarAlpha(int alpha) {
        // Keeps the title colour's red, green and blue and replaces only its alpha.
        alpha = Color.argb(alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
        // setBackground exists only from API 16, so older versions use the older
        // setBackgroundDrawable call.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbar.setBackground(new ColorDrawable(alpha));
        }else{
            toolbar.setBackgroundDrawable(new ColorDrawable(alpha));
        }
    }

    // Maps the scroll offset (converted to dp) to a toolbar alpha in 0..255
    private int getNormalizeAlpha(int y) {
        // Converts pixels to dp with densityDpi / 160. The result reaches 255 at exactly 150 dp
        // (1.7 × 150), so the ramp joins the cap without a jump.
        float dp = (float)y / (getResources().getDisplayMetrics().densityDpi / 160f);

        if (dp > 150) {
            return 255;
        }

        return (int)(1.7*dp);
    }


    /**
     * Creates each tab's fragment, configured from the activity's fields, and records it in
     * fragments so page selection can find it.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        GuideFragmentScrollListener guideFragmentScrollListener;
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void setGuideFragmentScrollListener(GuideFragmentScrollListener guideFragmentScrollListener) {
            this.guideFragmentScrollListener = guideFragmentScrollListener;
        }
        @Override
        public Fragment getItem(int position) {
            // Every fragment receives the whole guide JSON and its own position, not only its
            // tab's slice.
            GuidePageFragment guidePageFragment = new GuidePageFragment();
            guidePageFragment.setToolBarHeight(toolBarHeight);
            guidePageFragment.setIsContentHaveImage(isContentHaveImage);
            guidePageFragment.setGuideFragmentScrollListener(guideFragmentScrollListener);
            Bundle args = new Bundle();
            if( guideSelectedArray != null) {
                guidePageFragment.setPageTitle(guideSelectedArray.getPageTitle());
                args.putString("json", guideSelectedArray.getJsonArray().toJSONString());
            }
            args.putInt("position", position);
            guidePageFragment.setArguments(args);

            // Only the first fragment built for position 0 gets the add_listener flag, so the
            // initial page reports its scroll without needing a selection event.
            if (fragments[0] == null && position == 0) {
                args.putBoolean("add_listener", true);
            }

            fragments[position] = guidePageFragment;

            return guidePageFragment;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsArray[position];
        }

        @Override
        public int getCount() {
            return tabsArray.length;
        }
    }


}

/*
 * Shows a hotel's detail screen: a header, which is either a map view or an image, a tab strip,
 * and a ViewPager with three child pages for prices, map and gallery. onCreateView reads the hotel
 * and search data from the arguments. PagerAdapter.getItem copies that data into each child page's
 * arguments and registers this fragment as the child's scroll listener. onScroll then turns the
 * child's list scroll into header parallax, toolbar alpha and title, and tab strip movement, all
 * through the host activity. onAttach requires the host to implement OnDetailHotelListener and
 * DesignActivityInterface. Taps on either header open GalleryActivity.
 */
package com.evrotro.hotels.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.activities.GalleryActivity;
import com.evrotro.hotels.interfaces.DesignActivityInterface;
import com.evrotro.hotels.interfaces.OnDetailHotelListener;
import com.evrotro.hotels.views.OnMyScrollListener;
import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HotelDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, OnMyScrollListener {

    static final String TAG = "HotelDetailFragment";
    /**
     * Tab strip indicator and text colour, also used as the score badge background.
     */
    int mainColor;
    /**
     * Scroll distance in pixels at which the tab strip stops moving: the placeholder height minus
     * the toolbar height.
     */
    int stripLimit;
    OnDetailHotelListener onDetailHotelListener;
    DesignActivityInterface toolbarAnimManager;
    PagerSlidingTabStrip pagerSlidingTabStrip;
    Hotel hotel;
    protected View view;
    /**
     * Whichever header onCreateView made visible; onScroll moves it and hideHeader hides it.
     */
    private View headerView = null;
    private boolean isFromGoogleMap;
    private int placeHolderHeight = 0;
    /**
     * Pixel value of dp240, added by getScrollY once the list's first row has scrolled past.
     */
    private int mHeaderHeight;
    private String currency = "";
    private ViewPager viewPager;
    /**
     * Set by setBitmapDrawable and applied to the header image only when updateHeader runs.
     */
    private BitmapDrawable bitmapDrawable;
    private boolean immFlag = false;
    private long toDate = 0;
    private long fromDate = 0;
    private String kidCount = "";
    private String adultCount = "";

    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {

        Log.d(TAG, "onAttach");

        super.onAttach(activity);

        resources = activity.getResources();

        // Both casts fail at attach time if the host is missing an interface, so later calls
        // through these fields never hit a wrong type.
        try {
            onDetailHotelListener = (OnDetailHotelListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onFragmentManager");
        }

        try {
            toolbarAnimManager = (DesignActivityInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DesignActivityInterface");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        setHasOptionsMenu(true);

        // Detaches the previously built view from its old parent before the field is replaced with
        // a fresh inflation.
        if (this.view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        view = inflater.inflate(R.layout.hotel_detail_2, container, false);

        // swallow clicks so they don't reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Bundle bundle = getArguments();

        if (null != bundle) {

            hotel = (Hotel) bundle.getSerializable("hotel");
            placeHolderHeight = bundle.getInt("placeHolderHeight", 0);
            // Missing keys default to the map header, immediate header fill and USD; kidCount and
            // adultCount become null if absent.
            isFromGoogleMap = bundle.getBoolean("isFromGoogleMap", true);
            currency = bundle.getString("currency", "USD");
            mainColor = bundle.getInt("titleColor", 0);
            immFlag = bundle.getBoolean("showHeaderImmediately", true);
            // Example: a placeholder of 600 and a toolbar of 168 give a strip limit of 432.
            stripLimit = placeHolderHeight - bundle.getInt("toolbarHeight", 0);
            toDate = bundle.getLong("toDate");
            fromDate = bundle.getLong("fromDate");
            kidCount = bundle.getString("kidCount");
            adultCount = bundle.getString("adultCount");
        }

        viewPager = (ViewPager) view.findViewById(R.id.hotel_detail_pager);
        PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());
        // The listener is set before the adapter is attached, so the first pages the pager creates
        // already receive it.
        pagerAdapter.setOnMyScrollListener(this);

        viewPager.setAdapter(pagerAdapter);

        pagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pagerSlidingTabStrip.setIndicatorColor(mainColor);
        pagerSlidingTabStrip.setTextColor(mainColor);
        pagerSlidingTabStrip.setViewPager(viewPager);
        // Page change events reach this fragment through the tab strip, which is bound to the
        // pager just above.
        pagerSlidingTabStrip.setOnPageChangeListener(this);

        mHeaderHeight = (int) getResources().getDimension(R.dimen.dp240);

        final View headerMapView = view.findViewById(R.id.hotel_detail_header_map);
        headerMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity();
            }
        });

        final ImageView headerImageView = (ImageView) view.findViewById(R.id.hotel_detail_header_iv);
        headerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryActivity();
            }
        });

        if (isFromGoogleMap) {
            headerView = headerMapView;
            headerMapView.setVisibility(View.VISIBLE);
            headerImageView.setVisibility(View.GONE);
        } else {
            headerView = headerImageView;
            headerMapView.setVisibility(View.GONE);
            headerImageView.setVisibility(View.VISIBLE);
        }

        // updateHeaderFroMapView reads child views of view, so it can only run once onCreateView
        // has inflated it. When immFlag is false, other code must call it later.
        if (immFlag) {

            updateHeaderFroMapView();
        }

        return view;
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("MyTabs", "onPageSelected");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("MyTabs", "onPageScrolled");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int loadState) {

        // Needs headerView and hotel, which onCreateView and the arguments set. Example: a scrollY
        // of 200 moves the header up 140 px. With a strip limit of 432, the title appears only
        // once scrollY passes 288.
        int scrollY = getScrollY(view);

        // parallax: header moves slower than the list
        headerView.setTranslationY(-(int) (scrollY * 0.7));

        toolbarAnimManager.changeToolbarAlpha(getNormalizeAlpha(scrollY));

        if (scrollY > (stripLimit / 1.5))
            toolbarAnimManager.setToolbarTitle(hotel.getName());
        else
            toolbarAnimManager.setToolbarTitle("");

        // tab strip follows the scroll until it reaches the toolbar
        if (scrollY < stripLimit)
            pagerSlidingTabStrip.setTranslationY(-scrollY);
        else
            pagerSlidingTabStrip.setTranslationY(-stripLimit);
    }

    @Override
    public void onHeaderClick() {

        openGalleryActivity();
    }

    /**
     * Converts pixels to dp by dividing by densityDpi/160, then scales by 1.7, so 150dp maps to
     * 255 and anything beyond is clamped to 255. Example: at 480 dpi, 300 px is 100dp, which gives
     * an alpha of 170.
     */
    private int getNormalizeAlpha(int scroll) {

        float scrollDp = scroll / (resources.getDisplayMetrics().densityDpi / 160f);

        if (scrollDp > 150)
            return 255;

        return (int) (scrollDp * 1.7);
    }

    /**
     * Estimates total scroll by assuming every row is as tall as the first visible child, and adds
     * the header height once row 0 has left the screen. Example: first position 2, top -30, row
     * height 300 gives 30 + 600 + mHeaderHeight. An empty list returns 0.
     */
    public int getScrollY(AbsListView view) {

        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    /**
     * Sends the hotel's raw photo count without a selected position.
     */
    public void openGalleryActivity() {

        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("hotelLookId", hotel.getHotelLookId());
        intent.putExtra("photoCount", hotel.getPhotoCount());
        startActivity(intent);
    }

    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {

        this.bitmapDrawable = bitmapDrawable;
    }

    public void updateHeaderFroMapView() {

        TextView title = (TextView) view.findViewById(R.id.hotels_adapter_title);
        final ImageView icon = (ImageView) view.findViewById(R.id.hotels_adapter_icon);
        TextView cite = (TextView) view.findViewById(R.id.hotels_adapter_cite);
        TextView price = (TextView) view.findViewById(R.id.hotels_adapter_price);
        TextView score = (TextView) view.findViewById(R.id.hotels_adapter_score);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.hotels_adapter_ratingBar);
        TextView agentName = (TextView) view.findViewById(R.id.hotels_adapter_agent);

        // A score of 0 shows "No review"; other scores are divided by ten, so 87 is shown as 8.7.
        if (hotel.getScore() == 0) {

            score.setBackgroundColor(mainColor);
            score.setText("No review");
        } else {

            score.setBackgroundColor(mainColor);
            score.setText(String.valueOf(hotel.getScore() / 10.0));
        }

        agentName.setText(hotel.getAgentName());
        cite.setText(String.valueOf(hotel.getDistance()) + " km");
        ratingBar.setRating(hotel.getStars());
        title.setText(hotel.getName());
        // Shows the price followed by the currency code, for example "120 USD".
        price.setText(String.format("%s %s", String.valueOf(hotel.getPrice()), currency));
        String iconUrl = hotel.getIconUrl();
        // When the icon URL is empty, the icon view is left untouched.
        if (!iconUrl.isEmpty()) {

            icon.setVisibility(View.VISIBLE);

            Picasso.with(getActivity()).load(iconUrl).error(R.drawable.ic_signal_wifi_off_black_40dp).into(icon, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                    // On a failed load, Picasso shows the error drawable, which is centred without
                    // scaling over a light grey background.
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    icon.setBackgroundColor(Color.parseColor("#D3D3D3"));
                }
            });
        }
    }

    public void updateHeader() {

        // Skipped before the first onCreateView. The drawable goes to the image header even when
        // the map header is the one shown.
        if (view != null) {

            ImageView headerImageView = (ImageView) view.findViewById(R.id.hotel_detail_header_iv);
            headerImageView.setImageDrawable(bitmapDrawable);
        }
    }

    public void hideHeader() {

        // INVISIBLE keeps the header's layout space, so the views below do not shift.
        if (headerView != null)
            headerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears the menu while this fragment is visible, so the host's menu items are not shown.
        if (!isHidden()) menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false leaves menu item handling to the host and to other fragments.
        return false;
    }

    /**
     * Inner, non-static class: it reads this fragment's hotel, currency, dates, counts and
     * listener when each page is built, so those must be set before the pager asks for pages.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The titles come from getResources(), so the adapter can only be created while the
         * fragment is attached. Title order matches the page order in getItem.
         */
        private final String[] TITLES = {getResources().getString(R.string.prices),
                getResources().getString(R.string.map),
                getResources().getString(R.string.gallery)};
        OnMyScrollListener onMyScrollListener;

        public PagerAdapter(FragmentManager fm) {

            super(fm);
        }


        public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {

            this.onMyScrollListener = onMyScrollListener;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }

        @Override
        public int getCount() {

            return TITLES.length;
        }

        /**
         * Returning null means the adapter saves no page state to restore.
         */
        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public Fragment getItem(int position) {

            Log.d(TAG, "position = " + position);

            switch (position) {

                case 0: {
                    PricesFragment pricesFragment = new PricesFragment();
                    pricesFragment.setOnDetailHotelListener(onDetailHotelListener);
                    pricesFragment.setOnMyScrollListener(onMyScrollListener);

                    Bundle bundle = new Bundle();
                    // The room list is passed as an array, which the prices page reads back under
                    // the "rooms" key.
                    bundle.putSerializable("rooms", hotel.getRooms().toArray());
                    bundle.putString("currency", currency);
                    bundle.putInt("main_color", mainColor);
                    bundle.putString("hotel_name", hotel.getName());
                    bundle.putLong("toDate", toDate);
                    bundle.putLong("fromDate", fromDate);
                    bundle.putString("adultCount", adultCount);
                    bundle.putString("kidCount", kidCount);
                    pricesFragment.setArguments(bundle);

                    return pricesFragment;
                }

                case 1: {
                    MapFragment mapFragment = new MapFragment();

                    Bundle args = new Bundle();

                    args.putDouble("latitude", hotel.getLatitude());

                    args.putDouble("longitude", hotel.getLongitude());

                    args.putString("name", hotel.getName());

                    args.putString("address", hotel.getAddress());

                    mapFragment.setArguments(args);

                    mapFragment.setOnMyScrollListener(onMyScrollListener);

                    return mapFragment;
                }

                case 2: {
                    GalleryFragment galleryFragment = new GalleryFragment();

                    Bundle args = new Bundle();

                    args.putLong("hotelLookId", hotel.getHotelLookId());

                    args.putInt("photoCount", hotel.getPhotoCount());

                    galleryFragment.setArguments(args);

                    galleryFragment.setOnMyScrollListener(onMyScrollListener);

                    return galleryFragment;
                }
            }

            // Only positions 0 to 2 build a page, which matches getCount of 3.
            return null;
        }

    }
}

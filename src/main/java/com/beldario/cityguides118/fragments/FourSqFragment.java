/*
 * Shows a venue's detail screen, with a header (map view or image), a strip with name, score,
 * price and icon, and a two-page pager of info and reviews under a tab strip. Each page reports
 * its list scrolling back through OnMyScrollListener.onScroll, which moves the header at parallax
 * speed, pins the tabs after stripLimit pixels and sets the host toolbar's alpha and title. In
 * parallel, loadGallery fetches up to four venue photos from the Foursquare API on an AsyncTask
 * and stores them in picPois, which header taps hand to GalleryPoiActivity. The header strip is
 * filled in onCreateView, or later when the host calls setBitmapDrawable and then updateHeader.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrotro.hotels.interfaces.DesignActivityInterface;
import com.evrotro.hotels.views.OnMyScrollListener;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.GalleryPoiActivity;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnMarkerFragment;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.objects.PicPoi;
import com.beldario.cityguides118.objects.Restaurant;
import com.astuetz.PagerSlidingTabStrip;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the scroll listener that the adapter gives to each page, and as the pager's page-change
 * listener, whose three callbacks do nothing.
 */
public class FourSqFragment  extends Fragment  implements  OnMyScrollListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "FourSqFragment";
    static final String LOG_TAG = "ContactPageFragment";
    /**
     * Read from the arguments under "foursquare"; onCreateView, the header code and the scroll
     * code dereference it without a null check, so the arguments must carry it.
     */
    private Restaurant restaurant;

    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    private OnEventSend onEventSend;

    private BitmapDrawable bitmapDrawable;

    private ScrollView scrollView;

    /**
     * Taken from the "position" argument in onAttach, or 0 when there are no arguments.
     */
    int position;
    TextView title;
    private Location currentLocation = null;
    private String dbFileName = "";
    private JsonElement additionalInfo  = null;
    private String userId = "";

    int mainColor;
    MyPreferencesManager myPreferencesManager;
    private OnMarkerFragment onMarkerFragment;
    private OnNoSignIn onNoSignIn;
    private DesignActivityInterface designActivityInterface;
    private View view;
    private View headerView = null;
    private ViewPager viewPager;
    private DesignActivityInterface toolbarAnimManager;
    /**
     * Null until the photo request finishes, then an array of zero to four photos; it is empty
     * when the request or parsing yields nothing.
     */
    private PicPoi [] picPois;
    /**
     * Scroll distance after which the tab strip stops moving: placeHolderHeight minus
     * toolbarHeight, e.g. 600 - 150 = 450 pixels.
     */
    private int stripLimit;
    private LinearLayout tabsContainer;
    /**
     * The 240dp dimension in pixels, which getScrollY adds once the first row has scrolled out of
     * view.
     */
    private int mHeaderHeight ;
    private boolean immFlag = false;
    private boolean isFromGoogleMap;
    private String appId = "";



    /**
     * OnEventSend and DesignActivityInterface are required and a missing one throws;
     * OnMarkerFragment and OnNoSignIn are optional and left null. Because the second
     * DesignActivityInterface cast of the same context throws on failure, a successful attach
     * always leaves designActivityInterface and toolbarAnimManager pointing at the same object.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onEventSend = (OnEventSend) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnEventSend");
        }
        try {
            designActivityInterface = (DesignActivityInterface) context;
        } catch (ClassCastException e) {
            designActivityInterface = null;
        }
        try {
            toolbarAnimManager = (DesignActivityInterface) context;
        } catch (ClassCastException e) {


            throw new ClassCastException(context.toString()
                    + " must implement DesignActivityInterface");

        }

        try {
            onMarkerFragment = (OnMarkerFragment) context;
        } catch (ClassCastException e) {
            onMarkerFragment = null;
        }

        try {
            onNoSignIn = (OnNoSignIn) context;
        } catch (ClassCastException e) {
            onNoSignIn = null;
        }

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("position");

        } else {
            position = 0;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        setHasOptionsMenu(true);
        // A view kept from an earlier creation may still sit in its old parent; it is detached
        // before the field is replaced.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // attachToRoot is false because the fragment manager adds the returned view itself.
        view = inflater.inflate(R.layout.foursquare_fragment,  container, false);
        // An empty listener makes the root clickable, so taps are absorbed here instead of
        // reaching views behind the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        myPreferencesManager = new MyPreferencesManager(getContext());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            restaurant = (Restaurant)bundle.getSerializable("foursquare");
            int toolbarHeight = bundle.getInt("toolbarHeight", 0);
            int placeHolderHeight = bundle.getInt("placeHolderHeight", 0);
            stripLimit = placeHolderHeight - toolbarHeight;
            // The header is filled right away only when asked. Otherwise updateHeader fills it
            // later, after the host's opening animation.
            immFlag = bundle.getBoolean("showHeaderImmediately", true);
            // Defaults to true, so without this argument the map header is used.
            isFromGoogleMap = bundle.getBoolean("isFromGoogleMap", true);
            mainColor = bundle.getInt("titleColor", 0);
            appId = bundle.getString("appId", "");
        }

        viewPager = (ViewPager) view.findViewById(R.id.foursquare_detail_pager);
        // The child fragment manager owns the pages, so they go when this fragment goes.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        // getItem hands this listener to each page, which routes page scrolling back to onScroll.
        adapter.setOnMyScrollListener(this);
        viewPager.setAdapter(adapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.foursquare_tabs);
        tabs.setIndicatorColor(mainColor);
        tabs.setTextColor(mainColor);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabsContainer = (LinearLayout) view.findViewById(R.id.foursquare_tabs_container);
        mHeaderHeight = (int)getResources().getDimension(R.dimen.dp240);

        TextView link = (TextView) view.findViewById(R.id.foursquare_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the venue's page in whatever app handles the URL.
                openLink("http://foursquare.com/v/" + restaurant.getServerId() + "?ref=YOUR_FOURSQUARE_CLIENT_ID");
            }
        });

        final View mapHeader = view.findViewById(R.id.foursquare_detail_header_map);
        mapHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryActivity();
            }
        });
        final ImageView headerImage = (ImageView) view.findViewById(R.id.foursquare_header_iv);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openGalleryActivity();

            }
        });


        // The chosen view goes into headerView, the one view onScroll moves; the other is hidden.
        if (isFromGoogleMap) {
            headerView = mapHeader;
            mapHeader.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.GONE);

        } else {
            headerView = headerImage;
            mapHeader.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
        }


        if (immFlag) {
            updateHeaderFroMapView();
        }


        // Starts the photo fetch; header taps before it completes are ignored by
        // openGalleryActivity.
        loadGallery(restaurant.getServerId());

        return view;
    }

    /**
     * Builds the offline map path from the "offline_map_name" preference. For example, "city.zip"
     * gives folder "<zenrafen>city-gh/" and file "city.map". The folder string is concatenated
     * directly, so it must end with a separator.
     */
    private File getMapFile() {
        String mapName = myPreferencesManager.loadStringPreferences("offline_map_name");

        String mapFullName = mapName.replaceAll(".zip", "");
        Helper helper = new Helper(getContext());
        String zenrafenFolder = helper.getZenrafenFolder();
        return new File(zenrafenFolder + mapFullName + "-gh/", mapFullName + ".map");
    }


    /**
     * Turns scroll pixels into a toolbar alpha of 0–255. The value is first converted to dp by
     * dividing by densityDpi/160, then multiplied by 1.7, and saturates at 255 above 150dp. At 480
     * dpi (ratio 3), scrollY 300 gives 100dp and an alpha of 170, while scrollY 480 gives 160dp
     * and an alpha of 255. At exactly 150dp, 150 × 1.7 is also 255, so the curve is continuous.
     * Without a context the result is fully opaque.
     */
    private int getNormalizeAlpha(int alpha) {

        if (getContext() != null) {
            int dpi = getContext().getResources().getDisplayMetrics().densityDpi;
            float ddpi = (float)dpi / DisplayMetrics.DENSITY_DEFAULT;
            float fAlpha = (float) alpha / ddpi;
            if (fAlpha > 150) {
                alpha = 255;
            } else {
                alpha = (int) (fAlpha * 1.7);
            }
        } else {
            alpha = 255;
        }

        return alpha;
    }






    private void openLink(String url) {
        // An empty URL does nothing rather than starting an intent with no data.
        if (!url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(intent);
        }
    }

    /**
     * Fills the header strip from restaurant. A rate of 0 shows "No review" instead of a number.
     * The price lights that many of the four indicators and dims the rest to 0.3 alpha. The icon
     * comes from a local cached file when one exists, otherwise from the image server. Both
     * branches use mainColor, so the score background always matches the tabs.
     */
    public void updateHeaderFroMapView() {
        Log.d(TAG, "updateHeaderFroMapView");
        TextView adapterTitle = (TextView) view.findViewById(R.id.foursquare_adapter_title);
        final ImageView adapterIcon = (ImageView) view.findViewById(R.id.foursquare_adapter_icon);
        TextView adapterScore = (TextView) view.findViewById(R.id.foursquare_adapter_score);
        final ImageView adapterD1 = (ImageView) view.findViewById(R.id.foursquare_adapter_d1);
        final ImageView adapterD2 = (ImageView) view.findViewById(R.id.foursquare_adapter_d2);
        final ImageView adapterD3 = (ImageView) view.findViewById(R.id.foursquare_adapter_d3);
        final ImageView adapterD4 = (ImageView) view.findViewById(R.id.foursquare_adapter_d4);
        if (restaurant.getRate() == 0) {
            adapterScore.setBackgroundColor(mainColor);
            adapterScore.setText("No review");
        } else {
            adapterScore.setBackgroundColor(mainColor);
            adapterScore.setText(String.valueOf(restaurant.getRate()) );
        }
        adapterTitle.setText(restaurant.getName());
        int price = restaurant.getPrice();
        // Price 2, for example, shows D1 and D2 at full alpha and D3 and D4 dimmed. Values outside
        // 0–4 match no case and leave the alphas unchanged.
        switch (price) {
            case 0:
                adapterD1.setAlpha(0.3f);
                adapterD2.setAlpha(0.3f);
                adapterD3.setAlpha(0.3f);
                adapterD4.setAlpha(0.3f);
                break;
            case 1:
                adapterD1.setAlpha(1f);
                adapterD2.setAlpha(0.3f);
                adapterD3.setAlpha(0.3f);
                adapterD4.setAlpha(0.3f);
                break;
            case 2:
                adapterD1.setAlpha(1f);
                adapterD2.setAlpha(1f);
                adapterD3.setAlpha(0.3f);
                adapterD4.setAlpha(0.3f);
                break;
            case 3:
                adapterD1.setAlpha(1f);
                adapterD2.setAlpha(1f);
                adapterD3.setAlpha(1f);
                adapterD4.setAlpha(0.3f);

                break;
            case 4:
                adapterD1.setAlpha(1f);
                adapterD2.setAlpha(1f);
                adapterD3.setAlpha(1f);
                adapterD4.setAlpha(1f);
                break;
        }


        Helper helper = new Helper(getContext());
        // The local cache lives under pics/<appId>/ and is named rest_<serverId>.jpg.
        File rootDir = new File(helper.getZenrafenFolder() + "pics/" + appId +  "/");
        File localFile = new File(rootDir, "rest_" + restaurant.getServerId() + ".jpg");

        String serverPath =  "http://images.example/files/imgfor/" + appId +  "/" + restaurant.getServerId() + ".jpg";

        if (!serverPath.isEmpty()) {
            adapterIcon.setVisibility(View.VISIBLE);
            // A cached file takes priority, so no network request is made for venues already
            // saved.
            if (localFile.exists()) {
                Picasso.with(getActivity())
                        .load(localFile)
                        .error(R.drawable.ic_signal_wifi_off_black_40dp)
                        .into(adapterIcon);

            } else {
                Picasso.with(getActivity())
                        .load(serverPath)
                        .error(R.drawable.ic_signal_wifi_off_black_40dp)
                        .into(adapterIcon, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                adapterIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                adapterIcon.setBackgroundColor(Color.parseColor("#D3D3D3"));

                            }
                        });
            }

        }


    }




    /**
     * Fetches the venue's photo list off the main thread. doInBackground returns the parsed JSON,
     * or null on a non-2xx response or IOException. onPostExecute runs on the main thread, so
     * picPois is only ever written there. A null result still becomes an empty array through
     * parseGallery.
     */
    private void loadGallery(String serverId ) {
        Log.d(TAG, "serverId: " + serverId);
        String url = "https://api.foursquare.com/v2/venues/" + serverId +  "/photos?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20170823";
        AsyncTask<String, Void,  JsonElement> task = new AsyncTask<String, Void,  JsonElement>(){
            @Override
            protected JsonElement doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(strings[0])
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    else {
                        String jsonData = response.body().string();
                        return new JsonParser().parse(jsonData);
                    }

                } catch (IOException e) {

                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonElement jsonElement) {
                super.onPostExecute(jsonElement);
                picPois = parseGallery(jsonElement);


            }
        };
        task.execute(url);
    }

    private PicPoi [] parseGallery(JsonElement jsonElement) {

        PicPoi[] result;
        List<PicPoi> list = new ArrayList<>();
        if (jsonElement != null) {
            JsonObject jsonResponse = jsonElement.getAsJsonObject();
            JsonElement responseElement = jsonResponse.get("response");
            if (responseElement != null) {
                JsonElement  photosElement = responseElement.getAsJsonObject().get("photos");
                if (photosElement != null) {
                    JsonObject photosObject = photosElement.getAsJsonObject();
                    if (photosObject != null) {
                        JsonArray itemsElements = photosObject.getAsJsonArray("items");
                        int count = itemsElements.size();
                        // Caps the gallery at four photos, e.g. ten items yield only indices 0–3.
                        if (count > 4) {
                            count = 4;
                        }
                        for (int i = 0; i < count; i++) {
                            JsonObject itemObject = itemsElements.get(i).getAsJsonObject();
                            Log.d(TAG, "itemObject: " + itemObject);
                            JsonElement prefixElement = itemObject.get("prefix");
                            String url = null;

                            if (prefixElement != null) {
                                url = prefixElement.getAsString();
                            }

                            JsonElement suffixElement = itemObject.get("suffix");
                            String suffix = null;
                            if (suffixElement != null) {
                                suffix = suffixElement.getAsString();
                            }

                            // Items missing either part are skipped, so the result can hold fewer
                            // photos than count.
                            if (url != null && suffix != null) {
                                Log.d(TAG, "Add poi");
                                PicPoi picPoi = new PicPoi();
                                String urlGallery = url + "600x390" + suffix;
                                picPoi.setPicture_url(urlGallery);
                                picPoi.setAuthor("Foursquare");
                                // Each photo carries an HTML link back to the venue page, built
                                // from the same server id as the header link.
                                String picLink = "<a href=" + "http://foursquare.com/v/" + restaurant.getServerId() + "?ref=YOUR_FOURSQUARE_CLIENT_ID>Open in Foursquare</a";
                                picPoi.setPicLink(picLink);
                                list.add(picPoi);

                            }

                        }

                    }
                }
            }
        }

        // A correctly sized array lets toArray fill it in place, with no second allocation.
        result = new PicPoi[list.size()];
        result = list.toArray(result);


        return result;
    }


    public void refreshText() {
        title.setText(restaurant.getName());
    }

    public void setAdditionalInfo(JsonElement additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setDbFileName(String dbFileName) {
        this.dbFileName = dbFileName;
    }

    /**
     * If the support library's Fragment class has no field with this name, or access is refused,
     * detaching crashes with a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the child fragment manager so it is not reused after detaching
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already placed in the menu before this callback, so none of them show
        // while this fragment is active.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG, "press!");
        // Below Honeycomb every selection is consumed here and nothing reaches the superclass.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }

        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }




    /**
     * Registers a listener only when both the host interface and scrollView exist. Scrolling maps
     * scrollY through getNormalizeAlpha. The title appears once alpha exceeds 125, and at the top
     * the toolbar goes fully transparent. At 160 dpi, scrollY 80 gives 80 × 1.7 = 136, so the
     * title is shown.
     */
    private void addScrollViewListener() {
        if (designActivityInterface != null && scrollView != null) {

            onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    if (designActivityInterface != null) {
                        if (scrollY > 0) {
                            int alpha = getNormalizeAlpha(scrollY);
                            if (alpha > 125) {
                                designActivityInterface.setToolbarTitle(restaurant.getName());
                            } else {
                                designActivityInterface.setToolbarTitle("");
                            }
                            designActivityInterface.changeToolbarAlpha(alpha);

                        } else {
                            designActivityInterface.changeToolbarAlpha(0);

                        }
                    }

                }
            };

            scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }

    }

    /**
     * Paired with onResume and onPause, so the listener is registered only while the fragment is
     * resumed and never twice.
     */
    private void removeScrollListener() {
        if (scrollView != null && onScrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
    }

    public void openGalleryActivity() {
        // The gallery is loaded asynchronously and may not be ready yet
        if (picPois == null) {
            return;
        }
        Log.d(TAG, "openGalleryActivity: " + picPois.length);
        // An empty array still opens the gallery; only a null array is refused.
        Intent intent = new Intent(getContext(), GalleryPoiActivity.class);
        intent.putExtra("picPois", picPois);
        getContext().startActivity(intent);

    }

    @Override
    public void onResume() {
        super.onResume();
        addScrollViewListener();

    }

    @Override
    public void onPause() {
        super.onPause();
        removeScrollListener();
    }

    /**
     * Must be called before updateHeader, which reads this field.
     */
    public void setBitmapDrawable(final BitmapDrawable bitmapDrawable) {
        this.bitmapDrawable = bitmapDrawable;

    }

    /**
     * Does nothing before onCreateView has created the view. A null drawable clears the header
     * image. The header strip is filled again as well.
     */
    public void updateHeader() {
        if (view != null) {
            final ImageView headerImage = (ImageView) view.findViewById(R.id.foursquare_header_iv);
            headerImage.setImageDrawable(bitmapDrawable);
            updateHeaderFroMapView();
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }




    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
        int scrollY = getScrollY(view);
        // The header moves at 70% of the scroll speed, giving the parallax effect.
        int headerTranslation = (int)(-scrollY * 0.7);
        headerView.setTranslationY(headerTranslation);


        // The toolbar alpha grows with the same scrollY that moves the header, so both change
        // together.
        toolbarAnimManager.changeToolbarAlpha(getNormalizeAlpha(scrollY));

        if (scrollY > stripLimit /  1.5) {
            toolbarAnimManager.setToolbarTitle(restaurant.getName());
        } else {
            toolbarAnimManager.setToolbarTitle("");

        }

        // The tab strip follows the scroll until it reaches stripLimit, then stays pinned just
        // under the toolbar.
        if (scrollY < stripLimit) {
            tabsContainer.setTranslationY(-scrollY);
        } else {
            tabsContainer.setTranslationY(-stripLimit);
        }

    }





    /**
     * Pages forward header taps here, so a tap opens the same gallery as the header views.
     */
    @Override
    public void onHeaderClick() {
        openGalleryActivity();
    }




    /**
     * Estimates list scroll from the first visible child alone, assuming every row is as tall as
     * that child. It adds mHeaderHeight whenever the first visible position is 1 or more. For
     * example, position 2, row height 100, top -30 and a 240-pixel header give 30 + 200 + 240 =
     * 470.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // With no children laid out yet, the list counts as unscrolled.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mHeaderHeight ;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }




    /**
     * Supplies the two pages, info and reviews. TITLES is filled with getString when the adapter
     * is constructed, so the adapter must be created while the fragment is attached.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        OnMyScrollListener onMyScrollListener;

        private final String[] TITLES = {getString(R.string.info), getString(R.string.reviews)  };



        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {
            this.onMyScrollListener = onMyScrollListener;
        }

        /**
         * Builds a fresh page on each call. Page 0 receives the whole restaurant and page 1 only
         * its server id; both get mainColor. The scroll listener is set on the instance rather
         * than passed in the arguments.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    MoreInfoFragment moreInfoFragment = new MoreInfoFragment();
                    moreInfoFragment.setOnMyScrollListener(onMyScrollListener);
                    Bundle bundle = new Bundle();
                    bundle.putInt("titleColor", mainColor);
                    bundle.putSerializable("restaurant", restaurant);

                    moreInfoFragment.setArguments(bundle);
                    return moreInfoFragment;
                case 1:
                    TipsFragment tipsFragment = new TipsFragment();
                    tipsFragment.setOnMyScrollListener(onMyScrollListener);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("titleColor", mainColor);
                    bundle1.putString("serverId", restaurant.getServerId());
                    tipsFragment.setArguments(bundle1);
                    return tipsFragment;
                default:

                    return null;
            }

        }

        /**
         * Returning null saves no page fragments or states, so after recreation every page is
         * rebuilt through getItem.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1, matching getCount.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

    }
}

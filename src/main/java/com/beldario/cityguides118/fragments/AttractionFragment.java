/*
 * Shows a details page for one attraction taken from the fragment arguments: its name, type,
 * address, coordinates, contact rows, description with license credit and a header image. It also
 * offers actions to show the place on a map, get directions, share it and mark it as a favourite.
 * onAttach binds the host activity's callback interfaces, and onCreateView reads the serialized
 * attraction and fills every view in one pass. The host can later call setAdditionalInfo and then
 * loadMyView to add a picture gallery; setDbFileName must come before onCreateView for the license
 * lookup to run. A scroll listener is added in onResume and removed in onPause, and it fades the
 * host toolbar and shows its title as the page scrolls.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.evrotro.hotels.interfaces.DesignActivityInterface;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.GalleryPoiActivity;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.ads.NativeAdsHelper;
import com.beldario.cityguides118.billing.AccessHelper;
import com.beldario.cityguides118.database.MarkersLicense;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.images.LicenseImageView;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnMarkerFragment;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.map_module.FavoriteHelper;
import com.beldario.cityguides118.map_module.MapHelper;
import com.beldario.cityguides118.map_module.OfflineMapActivity;
import com.beldario.cityguides118.map_module.contact_page.SimpleOfflineMapActivity;
import com.beldario.cityguides118.map_module.contact_page.SimpleOnlineMapActivity;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Direction;
import com.beldario.cityguides118.objects.PicPoi;
import com.beldario.cityguides118.utils.ColorsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

public class AttractionFragment extends Fragment {

    /**
     * Tag for the debug logs and for the error report sent from loadMyView.
     */
    static final String LOG_TAG = "ContactPageFragment";

    TextView addressTv;
    TextView title;
    LinearLayout addressBorder;
    LinearLayout contactContainer;

    TextView telephoneTitle;
    TextView telephoneData;

    TextView emailTitle;
    TextView emailData;

    TextView siteTitle;
    TextView siteData;

    TextView openingHoursTitle;
    TextView openingHoursData;

    LinearLayout descriptionContainer;
    TextView descriptionText;

    TextView coordinatesTextView;
    TextView distanceTextView;
    TextView pointTypeTv;
    private Attraction attraction;
    /**
     * Taken from the "position" argument in onAttach, or 0 when the fragment has no arguments.
     */
    int position;

    /**
     * The distance row is filled only while this is non-null, so with a null value the distance
     * view keeps its layout text.
     */
    private Location currentLocation = null;

    private View view;
    MyPreferencesManager myPreferencesManager;
    private OnEventSend onEventSend;
    /**
     * An empty name turns off the description license lookup in onCreateView; set it through
     * setDbFileName.
     */
    private String dbFileName = "";
    /**
     * JSON object whose "gallery" member holds the picture array; it is only read by loadMyView.
     */
    private JsonElement additionalInfo = null;
    /**
     * Null means no signed-in user; favourite saving and the favourite icon both depend on it.
     */
    @Nullable
    private String userId = null;
    LicenseImageView licenseImageView;
    private OnNoSignIn onNoSignIn;

    //design stuff
    private ScrollView scrollView;
    /**
     * Kept in a field so removeScrollListener can unregister the same instance that
     * addScrollViewListener added.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    /**
     * This host callback and the next one are optional; onAttach leaves them null when the host
     * does not implement them, and every use checks for null.
     */
    private DesignActivityInterface designActivityInterface;
    private OnMarkerFragment onMarkerFragment;
    int mainColor;
    /**
     * The attraction's server id, used as the event label, for the point type lookup, for the
     * favourite check and as the local image file name.
     */
    String serverId;



    NativeAdsHelper nativeAdsHelper;

    /**
     * The bundle should hold a Serializable Attraction under "attraction" and may hold an int
     * under "position".
     */
    public static AttractionFragment newInstance(Bundle data) {
        AttractionFragment fragment = new AttractionFragment();
        fragment.setArguments(data);
        return fragment;
    }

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
            onMarkerFragment = (OnMarkerFragment) context;
        } catch (ClassCastException e) {
            onMarkerFragment = null;
        }
        try {
            onNoSignIn = (OnNoSignIn) context;
        } catch (ClassCastException e) {
            onNoSignIn = null;
        }
        Bundle data = getArguments();
        if (data != null) {
            position = data.getInt("position");
        } else {
            position = 0;
        }
    }

    /**
     * Builds "<zenrafen folder><name>-gh/<name>.map" from the stored offline map name. For example,
     * "city.zip" becomes "city-gh/city.map". Because replaceAll takes a regex, the dot in ".zip"
     * matches any character.
     */
    private File getMapFile() {
        String offlineMapName = myPreferencesManager.loadStringPreferences("offline_map_name");
        offlineMapName = offlineMapName.replaceAll(".zip", "");
        return new File(new Helper(getContext()).getZenrafenFolder() + offlineMapName + "-gh/", offlineMapName + ".map");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        view = inflater.inflate(R.layout.contact_page_fragment, container, false);

        myPreferencesManager = new MyPreferencesManager(getContext());
        Bundle data = getArguments();
        if (data != null) {
            attraction = (Attraction) data.getSerializable("attraction");
        }

        addressTv = (TextView) view.findViewById(R.id.contact_page_address);
        title = (TextView) view.findViewById(R.id.contact_page_title);
        addressBorder = (LinearLayout) view.findViewById(R.id.contact_page_address_layout);
        scrollView = (ScrollView) view.findViewById(R.id.contact_page_fragment_sv);
        // Starts the page at the top; the scroll listener treats scrollY 0 as a fully transparent
        // toolbar.
        scrollView.smoothScrollTo(0, 0);

        // refreshText reads both title and attraction, so it must stay after the attraction is
        // read from the arguments and title is looked up above.
        refreshText();

        mainColor = new ColorsManager(getContext()).getTitleColor(myPreferencesManager);
        serverId = attraction.getServerId();

        LinearLayout nativeContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_ads);
        AdsHelper adsHelper = new AdsHelper(false, false, getContext());
        // The native ad container is filled and shown only when AdsHelper allows ads; otherwise it
        // is removed from the layout with GONE.
        boolean isNeedShowAds = adsHelper.isNeedShowAds(getContext());
        if (isNeedShowAds) {
            nativeAdsHelper = new NativeAdsHelper(getContext(), false, false);
            nativeAdsHelper.addNativeAd(nativeContainer, NativeAdsHelper.NATIVE_AD_TYPE.DETAIL_PAGE);
            nativeContainer.setVisibility(View.VISIBLE);
        } else {
            nativeContainer.setVisibility(View.GONE);
        }


        final String appID = new Settings().getAppId(getContext());
        // Logs the page opening with the app id and the attraction's server id.
        onEventSend.sendEvent("open page", appID, serverId);


        pointTypeTv = (TextView) view.findViewById(R.id.contact_page_type);
        Helper helper = new Helper(getContext());
        String lang = helper.getLang(new LangHelper(myPreferencesManager));
        // The type label is resolved from the server id in the user's chosen language for this app
        // id.
        pointTypeTv.setText(new MapHelper().getPointTypeByServerId(getContext(), serverId, lang, appID));

        if (onMarkerFragment != null) {
            onMarkerFragment.setActionBarTitle(attraction.getName());
        }
        String address = attraction.getAddress();
        // The address is expected to be non-null here; an empty address hides the whole address
        // row.
        if (!address.isEmpty()) {
            addressBorder.setVisibility(View.VISIBLE);
            addressTv.setText(address);
        } else {
            addressBorder.setVisibility(View.GONE);
        }

        distanceTextView = (TextView) view.findViewById(R.id.contact_page_location);
        if (currentLocation != null) {
            Location markerLocation = new Location(LocationManager.NETWORK_PROVIDER);
            markerLocation.setLatitude(attraction.getLatitude());
            markerLocation.setLongitude(attraction.getLongitude());
            // distanceTo returns metres, so dividing by 1000 gives kilometres; for example 2414 m
            // becomes 2.414 km.
            float distanceBetweenLocations = currentLocation.distanceTo(markerLocation) / 1000;
            // For US or UK locale countries the kilometres are divided by 1.609344, so 2.414 km is
            // shown as "1.50" followed by the miles label; other locales show two decimals of
            // kilometres.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("UK")) {
                float miles = (float) (distanceBetweenLocations / 1.609344);
                distanceTextView.setText(String.format("%s %s", String.format("%.2f", miles), getContext().getString(R.string.default_mills)));
            } else {
                distanceTextView.setText(String.format("%s %s", String.format("%.2f", distanceBetweenLocations), getContext().getString(R.string.default_kilometers)));
            }
            distanceTextView.setTextColor(mainColor);
        }

        coordinatesTextView = (TextView) view.findViewById(R.id.contact_page_coordinates);
        coordinatesTextView.setText(String.format("%s, %s", attraction.getLatitude(), attraction.getLongitude()));

        TextView authorTv = (TextView) view.findViewById(R.id.contact_page_author);
        authorTv.setMovementMethod(LinkMovementMethod.getInstance());
        String authorText = attraction.getAuthor();
        Log.d(LOG_TAG, "Author = " + authorText);
        // The author line is shown only for a non-null author that differs from the fixed source
        // string; otherwise it keeps its layout visibility.
        if (authorText != null && !authorText.equals("openstreetmap.org")) {
            authorTv.setVisibility(View.VISIBLE);
            authorTv.setText(authorText);
        }

        LinearLayout showOnMapContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_show_on_map);
        showOnMapContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                onEventSend.sendEvent("contact page", "routing", "show on map press");
                AccessHelper ah = new AccessHelper();
                // The online map opens when internet is available or no offline map file exists.
                // Otherwise, when a buy alert is due, each press is counted: if the value returned
                // by addCounter is under 5 and the user has not bought access, a toast shows the
                // remaining count (for example counter 3 shows "2") and the offline map opens; if
                // not, the online map opens. With no buy alert due, the offline map opens.
                if (new Helper(getContext()).isInternetAvailable() || !getMapFile().exists()) {
                    intent = new Intent(getContext(), SimpleOnlineMapActivity.class);
                } else if (ah.isNeedShowBuyAlert(myPreferencesManager)) {
                    int counter = ah.addCounter(myPreferencesManager);
                    boolean isAlreadyBought = ah.isAccessBlockThroughFile(getContext());
                    if (counter < 5 && !isAlreadyBought) {
                        Toast.makeText(getContext(), String.valueOf(5 - counter), Toast.LENGTH_LONG).show();
                        intent = new Intent(getContext(), SimpleOfflineMapActivity.class);
                    } else {
                        intent = new Intent(getContext(), SimpleOnlineMapActivity.class);
                    }
                } else {
                    intent = new Intent(getContext(), SimpleOfflineMapActivity.class);
                }

                intent.putExtra("server_id", attraction.getServerId());
                intent.putExtra("latitude", attraction.getLatitude());
                intent.putExtra("longitude", attraction.getLongitude());
                intent.putExtra("name", attraction.getName());
                // Both map activities receive the same extras: the id, position and name, plus a
                // request to centre on the point.
                intent.putExtra("is_need_map_center", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(intent);
            }
        });

        LinearLayout directionContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_direction);
        directionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDirections();
            }
        });

        final FavoriteHelper favoriteHelper = new FavoriteHelper(getContext(), R.drawable.ic_star_black_24dp, R.drawable.ic_star_border_black_24dp);
        // Read once when the view is built; the favourite click below uses this captured value, so
        // a sign-in made later is picked up only when the view is created again.
        userId = FirebaseUtil.getUserId();

        LinearLayout shareContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_share_container);
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventSend.sendEvent("contact page", "share press", "share press");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The shared text is the name followed by the coordinates, for example "Museum
                // (48.1, 11.5)".
                intent.putExtra(Intent.EXTRA_TEXT, attraction.getName() + " (" + attraction.getLatitude() + ", " + attraction.getLongitude() + ")");
                intent.setType("text/plain");
                getContext().startActivity(intent);
            }
        });

        LinearLayout favoriteContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_favorite_container);
        favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a user the click only asks the host to show its sign-in snackbar, and
                // does nothing if the host lacks that callback.
                if (userId != null) {
                    favoriteHelper.saveAttractionOnServer(attraction, userId, appID);
                } else if (onNoSignIn != null) {
                    onNoSignIn.showNoEnterSnackBar();
                }
            }
        });

        ImageView fav = (ImageView) view.findViewById(R.id.contact_page_fragment_favorite);
        // The favourite icon is bound and checked against the server only for a signed-in user, so
        // it keeps its layout icon otherwise.
        if (userId != null) {
            favoriteHelper.setFavBtn(fav);
            favoriteHelper.checkFavAttractionAndSetIcon(userId, serverId);
        }

        licenseImageView = (LicenseImageView) view.findViewById(R.id.contact_page_fragment_license_imageview);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The image height is the screen width divided by 1.5, a 3:2 box; a 1080 px wide display
        // gives 720 px.
        Double height = size.x / 1.5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height.intValue());
        licenseImageView.setLayoutParams(params);

        // A picture stored at <app folder>pics/<appID>/690/<serverId>.jpg is shown right away;
        // setPics may replace it later with a gallery picture.
        File folder = new File(helper.getZenrafenFolder() + "pics/" + appID + "/");
        File attractionImage = new File(folder, "690/" + serverId + ".jpg");
        if (attractionImage.exists()) {
            licenseImageView.setImageByFile(attractionImage);
        }


        contactContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_contact_container);
        telephoneTitle = (TextView) view.findViewById(R.id.contact_page_fragment_telephone_title);
        telephoneData = (TextView) view.findViewById(R.id.contact_page_fragment_telephone_data);
        emailTitle = (TextView) view.findViewById(R.id.contact_page_fragment_email_title);
        emailData = (TextView) view.findViewById(R.id.contact_page_fragment_email_data);
        siteTitle = (TextView) view.findViewById(R.id.contact_page_fragment_site_title);
        siteData = (TextView) view.findViewById(R.id.contact_page_fragment_site_data);
        openingHoursData = (TextView) view.findViewById(R.id.contact_page_fragment_opening_hours_data);
        openingHoursTitle = (TextView) view.findViewById(R.id.contact_page_fragment_opening_hours_title);

        String tel = attraction.getTelExt();
        String email = attraction.getEmail();
        String site = attraction.getWebsite();
        String workingHours = attraction.getOpeningHours();

        // The contact block is hidden when all four values are null or empty. Otherwise each title
        // and value pair is made visible only when its own value is non-empty, and the other rows
        // keep their layout visibility.
        if ((tel == null || tel.equals("")) && (email == null || email.equals("")) && (site == null || site.equals("")) && (workingHours == null || workingHours.equals(""))) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            if (tel != null && !tel.equals("")) {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneData.setVisibility(View.VISIBLE);
                telephoneData.setText(tel);
            }
            if (email != null && !email.equals("")) {
                emailTitle.setVisibility(View.VISIBLE);
                emailData.setVisibility(View.VISIBLE);
                emailData.setText(email);
            }
            if (site != null && !site.equals("")) {
                siteTitle.setVisibility(View.VISIBLE);
                siteData.setVisibility(View.VISIBLE);
                siteData.setText(site);
            }
            if (workingHours != null && !workingHours.equals("")) {
                // Each entry goes on its own line: "Mo-Fr 9-18; Sa 10-14" becomes two lines. The
                // second replacement handles separators written without a space.
                String visibleHours = workingHours.replaceAll("; ", "\n").replaceAll(";", "\n");
                openingHoursTitle.setVisibility(View.VISIBLE);
                openingHoursData.setVisibility(View.VISIBLE);
                openingHoursData.setText(visibleHours);
            }
        }

        descriptionContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_description_container);
        descriptionText = (TextView) view.findViewById(R.id.contact_page_fragment_description);
        String description = attraction.getDescription();
        if (description != null && !description.equals("")) {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        TextView descriptionAuthor = (TextView) view.findViewById(R.id.contact_page_fragment_description_author);
        TextView descriptionLicense = (TextView) view.findViewById(R.id.contact_page_fragment_description_license);
        String authorIdString = attraction.getDescriptionAuthor();
        String attrUrl = attraction.getDescriptionUrl();
        // The author and license lines need an author id, a description URL and a database name.
        // If any of them is missing both lines are hidden; if the query returns no rows they keep
        // their layout visibility.
        if ((authorIdString == null || authorIdString.equals("")) || (attrUrl == null || attrUrl.equals("")) || dbFileName.isEmpty()) {
            descriptionAuthor.setVisibility(View.GONE);
            descriptionLicense.setVisibility(View.GONE);
        } else {
            MarkersLicense markersLicense = new MarkersLicense(getContext(), dbFileName);
            // Looks up the author, author URL and license columns for this author id, and only the
            // first returned row is used.
            SparseArray<HashMap<String, String>> licenseData = markersLicense.select(new String[]{"author", "authorUrl", "license"}, "authorId" + "=?", new String[]{authorIdString});
            if (licenseData != null && licenseData.size() > 0) {
                HashMap<String, String> map = licenseData.get(0);
                descriptionAuthor.setMovementMethod(LinkMovementMethod.getInstance());
                // The author name becomes a link to the description URL, and the license column is
                // rendered as HTML so its own links stay clickable.
                descriptionAuthor.setText(Html.fromHtml("<a href=\"" + attrUrl + "\">" + map.get("author") + "</a>"));
                descriptionLicense.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLicense.setText(Html.fromHtml(map.get("license")));
                descriptionAuthor.setVisibility(View.VISIBLE);
                descriptionLicense.setVisibility(View.VISIBLE);
            }
        }

        // Lets onCreateOptionsMenu run for this fragment, where the menu is cleared.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Turns a scroll offset in pixels into a toolbar alpha of 0 to 255. The pixels are converted
     * to dp by dividing by densityDpi/160, and each dp counts as 1.7, capped at 255 beyond 150 dp.
     * For example, on a 480 dpi screen 300 px is 100 dp, which gives 170. When the fragment has no
     * context the alpha is fully opaque.
     */
    private int getNormalizeAlpha(int scrollY) {
        if (getContext() != null) {
            float normalScrollY = scrollY / ((float) getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
            if (normalScrollY > 150) {
                return 255;
            } else {
                return (int) (normalScrollY * 1.7);
            }
        } else {
            return 255;
        }
    }

    /**
     * Opens the offline map activity in directions mode, with the attraction as the end point of
     * the route.
     */
    private void openDirections() {

        Intent intent = new Intent(getContext(), OfflineMapActivity.class);
        Direction direction = new Direction();
        direction.setLatitude(attraction.getLatitude());
        direction.setLongitude(attraction.getLongitude());
        direction.setName(attraction.getName());

        intent.putExtra("endDirection", direction);
        intent.putExtra("map_trigger", "offline_map");
        intent.putExtra("open_directions", true);
        startActivity(intent);
    }

    /**
     * Public, but it can only run after onCreateView has assigned title and attraction.
     */
    public void refreshText() {
        title.setText(attraction.getName());
    }

    /**
     * Only stores the value; the gallery appears only after loadMyView is called.
     */
    public void setAdditionalInfo(JsonElement additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Does nothing unless the element is a non-empty JSON array. The first picture is loaded when
     * its URL is non-empty, while its credit info, a fixed scale type and the total picture count
     * are always set. A tap opens the gallery with the whole array.
     */
    private void setPics(JsonElement picPoi) {
        if (picPoi != null) {
            if (picPoi.isJsonArray()) {
                Gson gson = new Gson();
                final PicPoi[] picPois = gson.fromJson(picPoi, PicPoi[].class);
                if (picPois.length > 0) {
                    if (!picPois[0].getPicture_url().equals("")) {
                        licenseImageView.setImageByUrl(picPois[0].getPicture_url());
                    }
                    licenseImageView.setImageInfo(picPois[0].getAuthorLink(), picPois[0].getPicLink(), picPois[0].getPictureLicense());
                    licenseImageView.setImageScaleType(0);
                    licenseImageView.setPhotoAmount(picPois.length + "");
                    licenseImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), GalleryPoiActivity.class);
                            intent.putExtra("picPois", picPois);
                            getContext().startActivity(intent);

                        }
                    });
                }
            }
        }
    }

    /**
     * Runs only once both additionalInfo and the view exist, so call it after setAdditionalInfo
     * and after onCreateView. Errors from setPics are reported to FlurryUtil instead of being
     * thrown, but the getAsJsonObject call sits outside the try.
     */
    public void loadMyView() {
        if (additionalInfo != null) {
            if (view != null) {
                JsonElement picPoi = additionalInfo.getAsJsonObject().get("gallery");
                try {
                    setPics(picPoi);
                } catch (Exception e) {
                    FlurryUtil.onError(LOG_TAG, "loadMyView", e);
                }
            }
        }
    }

    /**
     * Has effect only if called before onCreateView, the one place where the name is read.
     */
    public void setDbFileName(String dbFileName) {
        this.dbFileName = dbFileName;
    }

    /**
     * Uses reflection to set the support Fragment's private mChildFragmentManager field to null
     * after detaching. If the field is missing or not accessible, the exception is rethrown as a
     * RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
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
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.d(LOG_TAG, "press!");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registers only when the host implements DesignActivityInterface and the scroll view exists.
     * At scroll 0 the toolbar is transparent. Above that, the alpha from getNormalizeAlpha is
     * applied, and the title appears once the alpha passes 125, about 73.5 dp of scroll.
     */
    private void addScrollViewListener() {
        if (designActivityInterface != null && scrollView != null) {
            onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    if (designActivityInterface != null) {
                        if (scrollY > 0) {
                            float alpha = getNormalizeAlpha(scrollY);
                            if (alpha > 125) {
                                designActivityInterface.setToolbarTitle(attraction.getName());
                            } else {
                                designActivityInterface.setToolbarTitle("");
                            }
                            designActivityInterface.changeToolbarAlpha((int) alpha);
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
     * Called from onPause to pair with onResume, so each resume adds exactly one listener and no
     * old listeners pile up.
     */
    private void removeScrollListener() {
        if (scrollView != null && onScrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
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
}

/*
 * Shows the detail page for one map point, taken from the serialized "marker" argument: its name,
 * type, address, distance, coordinates, contact data, description with license credit, an ad slot
 * and a picture preview. The host activity must implement OnEventSend; the design, marker-fragment
 * and no-sign-in callbacks are optional. setCurrentLocation and setDbFileName must run before
 * onCreateView, which reads their values once. setAdditionalInfo followed by loadMyView fills the
 * gallery after the view exists. Buttons send analytics events and start activities for the map,
 * directions, sharing and favorites, and while the page is resumed a scroll listener fades the
 * host toolbar in.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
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
import com.beldario.cityguides118.objects.Direction;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.objects.PicPoi;
import com.beldario.cityguides118.utils.ColorsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

public class ContactPageFragment extends Fragment {

    private View view;
    static final String LOG_TAG = "ContactPageFragment";
    private Marker marker;
    LinearLayout addressBorder;
    TextView addressTv;
    TextView title;
    /**
     * Stays null unless setCurrentLocation runs before onCreateView, and in that case the distance
     * line is left unfilled.
     */
    private Location currentLocation = null;
    TextView distanceTextView;
    TextView coordinatesTextView;
    private OnEventSend onEventSend;
    private OnMarkerFragment onMarkerFragment;
    NativeAdsHelper nativeAdsHelper;
    MyPreferencesManager myPreferencesManager;
    int mainColor;
    /**
     * Database name handed to MarkersLicense; while it is empty the description author and license
     * lines stay hidden.
     */
    private String dbFileName = "";
    TextView pointTypeTv;
    /**
     * Raw extra data whose "gallery" member loadMyView passes to setPics.
     */
    private JsonElement additionalInfo = null;
    private boolean isFavorite = false;
    private OnNoSignIn onNoSignIn;
    /**
     * Read once in onCreateView; null means no signed-in user, so a favorite tap shows the sign-in
     * prompt instead of saving.
     */
    @Nullable
    private String userId = null;
    LicenseImageView licenseImageView;
    LinearLayout contactContainer;
    LinearLayout descriptionContainer;
    TextView telephoneTitle;
    TextView telephoneData;
    TextView emailTitle;
    TextView emailData;
    TextView siteTitle;
    TextView siteData;
    TextView descriptionText;
    TextView openingHoursData;
    TextView openingHoursTitle;
    /**
     * Copied from the marker and used for the open-page event, the point type lookup and the
     * favorite check.
     */
    String serverId;
    private DesignActivityInterface designActivityInterface;
    /**
     * Kept in a field so onPause can unregister the same instance that onResume registered.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;
    private ScrollView scrollView;
    int position;

    /**
     * Casts the host context to each callback interface. A host lacking OnEventSend fails here
     * with a ClassCastException naming the context; the other three fall back to null, and every
     * use of them checks for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onEventSend = (OnEventSend) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnEventSend");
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
            // Optional: without it a favorite tap with no signed-in user does nothing.
            onNoSignIn = null;
        }

        // Bundle.getInt already returns 0 for a missing key, so position is 0 both with no bundle
        // and with no "position" entry.
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
        }else {
            position = 0;
        }
    }

    /**
     * Builds every section from the marker in one pass. Location and database name set after this
     * runs are not picked up; only the gallery is filled later, through loadMyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_page_fragment, container, false);
        myPreferencesManager = new MyPreferencesManager(getContext());

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Later sections dereference the marker directly, so the arguments must carry it.
            marker = (Marker) arguments.getSerializable("marker");
        }

        addressTv = (TextView) view.findViewById(R.id.contact_page_address);
        title = (TextView) view.findViewById(R.id.contact_page_title);
        addressBorder = (LinearLayout) view.findViewById(R.id.contact_page_address_layout);
        scrollView = (ScrollView) view.findViewById(R.id.contact_page_fragment_sv);

        // refreshText writes into title, which is why title is looked up just above this call.
        refreshText();

        // Title color from the color preferences, reused below to tint the distance text.
        mainColor = new ColorsManager(getContext()).getTitleColor(myPreferencesManager);

        if (marker != null) {
            serverId = marker.getServerId();
        }

        LinearLayout nativeContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_ads);
        AdsHelper adsHelper = new AdsHelper(false, false, getContext());
        // One native ad is added only when AdsHelper reports that ads are needed; otherwise the
        // slot is collapsed so it takes no space.
        if (adsHelper.isNeedShowAds(getContext())) {
            nativeAdsHelper = new NativeAdsHelper(getContext(), false, false);
            nativeAdsHelper.addNativeAd(nativeContainer, NativeAdsHelper.NATIVE_AD_TYPE.DETAIL_PAGE);
            nativeContainer.setVisibility(View.VISIBLE);
        }else {
            nativeContainer.setVisibility(View.GONE);
        }

        Settings settings = new Settings();
        final String appId = settings.getAppId(getContext());
        onEventSend.sendEvent("open page", appId, serverId);

        pointTypeTv = (TextView) view.findViewById(R.id.contact_page_type);

        Helper helper = new Helper(getContext());
        LangHelper langHelper = new LangHelper(myPreferencesManager);
        final String lang = helper.getLang(langHelper);

        MapHelper mapHelper = new MapHelper();
        // Resolves a readable type label from the server id, the current language and the app id.
        String pointType = mapHelper.getPointTypeByServerId(getContext(), serverId, lang, appId);
        pointTypeTv.setText(pointType);

        if (onMarkerFragment != null) {
            onMarkerFragment.setActionBarTitle (marker.getName());
        }

        String address = marker.getAddress();
        Log.d(LOG_TAG, "address: " + address);

        // The address row is hidden for both null and empty addresses.
        if (address != null && !address.isEmpty()) {
            addressBorder.setVisibility(View.VISIBLE);
            addressTv.setText(address);
        } else {
            addressBorder.setVisibility(View.GONE);
        }

        distanceTextView = (TextView) view.findViewById(R.id.contact_page_location);
        // distanceTo returns meters, divided by 1000 for kilometers. For example, 3218.688 m gives
        // 3.218688 km, shown as "3.22" with the kilometer label, or divided by 1.609344 and shown
        // as "2.00" with the miles label.
        if (currentLocation != null) {
            Location markerLocation = new Location("network");
            markerLocation.setLatitude(marker.getLatitude());
            markerLocation.setLongitude(marker.getLongitude());
            float distance = (currentLocation.distanceTo(markerLocation))/1000;

            // Only the US and GB default locale countries get miles; every other locale gets
            // kilometers.
            if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
                distance = ((float) (distance / 1.609344));
                distanceTextView.setText(String.format("%s %s", String.format("%.2f", distance), getContext().getString(R.string.default_mills)));
            } else {
                distanceTextView.setText(String.format("%s %s", String.format("%.2f", distance), getContext().getString(R.string.default_kilometers)));
            }

            distanceTextView.setTextColor(mainColor);
        }

        coordinatesTextView = (TextView) view.findViewById(R.id.contact_page_coordinates);
        // Coordinates are printed as "lat, lon" with no rounding applied.
        coordinatesTextView.setText(String.format("%s, %s", marker.getLatitude(), marker.getLongitude()));

        TextView authorTv = (TextView) view.findViewById(R.id.contact_page_author);
        authorTv.setMovementMethod(LinkMovementMethod.getInstance());
            String author = marker.getAuthor();
        Log.d(LOG_TAG, "Author = " + author);

        // The author line is shown only when an author is present and it is not
        // "openstreetmap.org"; its link movement method lets any links in the text be tapped.
        if (author != null && !author.equals("openstreetmap.org")){
            authorTv.setVisibility(View.VISIBLE);
            authorTv.setText(author);
        }

        LinearLayout showOnMap = (LinearLayout) view.findViewById(R.id.contact_page_fragment_show_on_map);
        showOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the offline or the online simple map activity, then passes the marker's
                // identity and position so the map can center on it.
                Intent intent;
                onEventSend.sendEvent("contact page", "routing", "show on map press");
                AccessHelper accessHelper = new AccessHelper();
                Helper helper = new Helper(getContext());
                // The offline map is considered only when there is no internet and the stored
                // offline map file exists; in every other case the online map opens.
                if (!helper.isInternetAvailable() && getMapFile().exists())
                {
                    if (accessHelper.isNeedShowBuyAlert(myPreferencesManager)) {
                        int counter = accessHelper.addCounter(myPreferencesManager);
                        boolean isAccessBlock = accessHelper.isAccessBlockThroughFile(getContext());
                        // Each tap while the buy alert applies increments a stored counter. With a
                        // counter of 3 and no file block, a toast shows "2" and the offline map
                        // opens; from 5 taps on, or when the file block is active, the online map
                        // opens instead.
                        if (counter < 5 && !isAccessBlock) {
                            Toast.makeText(getContext(), String.valueOf(5 - counter), Toast.LENGTH_LONG).show();
                            intent = new Intent(getContext(), SimpleOfflineMapActivity.class);
                        } else {
                            intent = new Intent(getContext(), SimpleOnlineMapActivity.class);
                        }
                    } else {
                        intent = new Intent(getContext(), SimpleOfflineMapActivity.class);
                    }

                } else {
                    intent = new Intent(getContext(), SimpleOnlineMapActivity.class);
                }
                intent.putExtra("server_id", marker.getServerId());
                intent.putExtra("url", marker.getMapId());
                intent.putExtra("user_point", marker.getUserPoint());
                intent.putExtra("latitude", marker.getLatitude());
                intent.putExtra("longitude", marker.getLongitude());
                intent.putExtra("name", marker.getName());
                intent.putExtra("is_need_map_center", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                startActivity(intent);
            }
        });

        LinearLayout direction = (LinearLayout) view.findViewById(R.id.contact_page_fragment_direction);
        direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirections();
            }
        });


        // The helper receives the filled and the outlined star drawables and swaps the icon
        // between them.
        final FavoriteHelper favoriteHelper = new FavoriteHelper(getContext(), R.drawable.ic_star_black_32dp, R.drawable.ic_star_border_black_32dp);
        userId = FirebaseUtil.getUserId();

        LinearLayout shareContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_share_container);
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventSend.sendEvent("contact page", "share press", "share press");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Shares plain text of the form "Name (lat, lon)" through the system chooser for
                // ACTION_SEND.
                intent.putExtra(Intent.EXTRA_TEXT, marker.getName() + " (" + marker.getLatitude() + ", " + marker.getLongitude() + ")");
                intent.setType("text/plain");
                getContext().startActivity(intent);
            }
        });
        LinearLayout favoriteContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_favorite_container);
        favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userId is captured at view creation, so signing in later does not enable saving
                // until the view is rebuilt.
                if (userId == null) {
                    if (onNoSignIn != null) {
                        onNoSignIn.showNoEnterSnackBar();
                    }
                } else {
                    favoriteHelper.saveMarkerOnServer(marker, userId, appId);
                }
            }
        });

        ImageView favoriteIv = (ImageView) view.findViewById(R.id.contact_page_fragment_favorite);
        // The favorite icon is bound and checked on the server only for a signed-in user;
        // otherwise it keeps its layout default.
        if (userId != null) {
            favoriteHelper.setFavBtn(favoriteIv);
            favoriteHelper.checkFavMarkerAndSetIcon(userId, serverId);
        }

        licenseImageView = (LicenseImageView) view.findViewById(R.id.contact_page_fragment_license_imageview);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The picture area is two thirds of the screen width in height; for example, a 1080 px
        // wide display gives 720 px. The params are RelativeLayout ones, set to full width.
        Double height = size.x / 1.5;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height.intValue());
        licenseImageView.setLayoutParams(params);


        contactContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_contact_container);
        telephoneTitle = (TextView) view.findViewById(R.id.contact_page_fragment_telephone_title);
        telephoneData = (TextView) view.findViewById(R.id.contact_page_fragment_telephone_data);
        emailTitle = (TextView) view.findViewById(R.id.contact_page_fragment_email_title);
        emailData = (TextView) view.findViewById(R.id.contact_page_fragment_email_data);
        siteTitle = (TextView) view.findViewById(R.id.contact_page_fragment_site_title);
        siteData = (TextView) view.findViewById(R.id.contact_page_fragment_site_data);
        openingHoursData = (TextView) view.findViewById(R.id.contact_page_fragment_opening_hours_data);
        openingHoursTitle = (TextView) view.findViewById(R.id.contact_page_fragment_opening_hours_title);

        String telExt = marker.getTelExt();
        String email = marker.getEmail();
        String site = marker.getWebsite();
        String openingHours = marker.getOpeningHours();

        // The whole contact block is hidden only when all four values are null or empty; otherwise
        // each row pair is made visible just when its own value is non-empty.
        if ((telExt == null || telExt.equals("")) &&
                (email == null || email.equals("")) &&
                (site == null || site.equals("")) &&
                (openingHours == null || openingHours.equals(""))
                ) {
            contactContainer.setVisibility(View.GONE);
        } else {
            contactContainer.setVisibility(View.VISIBLE);
            if (telExt != null && !telExt.equals("")) {
                telephoneTitle.setVisibility(View.VISIBLE);
                telephoneData.setVisibility(View.VISIBLE);
                telephoneData.setText(telExt);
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
            if (openingHours != null && !openingHours.equals("")) {
                // "; " is replaced before ";" so that "Mo 9-18; Sa 10-14" becomes two lines
                // without a leading space on the second.
                openingHours = openingHours.replaceAll("; ", "\n");
                openingHours = openingHours.replaceAll(";", "\n");
                openingHoursTitle.setVisibility(View.VISIBLE);
                openingHoursData.setVisibility(View.VISIBLE);
                openingHoursData.setText(openingHours);
            }
        }

        descriptionContainer = (LinearLayout) view.findViewById(R.id.contact_page_fragment_description_container);
        descriptionText = (TextView) view.findViewById(R.id.contact_page_fragment_description);

        String description = marker.getDescription();
        // The description block is hidden for null or empty text.
        if (description == null || description.equals("")) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }


        TextView descriptionAuthor = (TextView) view.findViewById(R.id.contact_page_fragment_description_author);
        TextView descriptionLicense = (TextView) view.findViewById(R.id.contact_page_fragment_description_license);
        String descriptionAuthorIds = marker.getDescriptionAuthor();
        String descriptionUrl = marker.getDescriptionUrl();
        // Credit lines need an author id, a description URL and a database name; if any of these
        // is missing, both lines stay hidden.
        if (descriptionAuthorIds == null || descriptionAuthorIds.equals("") || descriptionUrl == null || descriptionUrl.equals("") || dbFileName.isEmpty()) {
            descriptionAuthor.setVisibility(View.GONE);
            descriptionLicense.setVisibility(View.GONE);
        } else {
            MarkersLicense markersLicense = new MarkersLicense(getContext(), dbFileName);
            // Looks up author, author URL and license for the description's author id in the
            // markers license database.
            SparseArray<HashMap<String, String>> licenses = markersLicense.select(new String[]{"author", "authorUrl", "license"}, "authorId=?", new String[]{descriptionAuthorIds});

            if (licenses != null && licenses.size() > 0) {
                // SparseArray.get(0) reads the entry stored under key 0, not the first entry by
                // position.
                HashMap<String, String> licensesMap = licenses.get(0);
                descriptionAuthor.setMovementMethod(LinkMovementMethod.getInstance());
                // The author name becomes a link to the description URL, and the license text is
                // rendered as HTML so that any links in it can be tapped.
                descriptionAuthor.setText(Html.fromHtml("<a href=\"" + descriptionUrl + "\">" + licensesMap.get("author") + "</a>"));
                descriptionLicense.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionLicense.setText(Html.fromHtml(licensesMap.get("license")));

                descriptionAuthor.setVisibility(View.VISIBLE);
                descriptionLicense.setVisibility(View.VISIBLE);
            }
        }

        // Registers for options menu callbacks so that onCreateOptionsMenu can clear the menu.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Builds <zenrafen folder><name>-gh/<name>.map from the stored "offline_map_name" with ".zip"
     * removed. replaceAll takes a regex, so the "." matches any character.
     */
    private File getMapFile () {
        String fileName = myPreferencesManager.loadStringPreferences("offline_map_name");
        fileName = fileName.replaceAll(".zip", "");
        Helper helper = new Helper(getContext());
        return new File(helper.getZenrafenFolder() + fileName + "-gh/", fileName + ".map");
    }

    /**
     * Converts the pixel scroll offset to dp by dividing by densityDpi/160, then maps it to an
     * alpha of 1.7 per dp, capped at 255 above 150 dp. For example, at 320 dpi a 100 px scroll is
     * 50 dp and gives 85. Without a context, full opacity is returned.
     */
    private int getNormalizeAlpha (int scrollY) {
        if (getContext() != null) {
            float scrollDp = scrollY / (getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);

            if (scrollDp > 150) {

                return 255;
            } else {
                return (int) (1.7 * scrollDp);
            }
        } else {
            return 255;
        }
    }

    /**
     * Must be called before onCreateView to have any effect on the distance line.
     */
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * Re-applies the marker name to the title; it needs the view to exist, since title is found in
     * onCreateView.
     */
    public void refreshText() {
        if (marker != null) {
            title.setText(marker.getName());
        }
    }

    /**
     * Only stored here; nothing is shown until loadMyView runs.
     */
    public void setAdditionalInfo(JsonElement additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Accepts only a JSON array of PicPoi objects; null or non-array input leaves the image
     * untouched.
     */
    private void setPics(JsonElement picsJson) {

        if (picsJson != null) {
            if (picsJson.isJsonArray()) {
                final PicPoi[] picPois = new Gson().fromJson(picsJson, PicPoi[].class);
                Log.d("Test", "picPois.length = " + picPois.length);
                if (picPois.length > 0) {
                    // The first picture is loaded only when its URL is non-empty, but its author,
                    // link and license info are set either way.
                    if (!picPois[0].getPicture_url().equals("")){
                        licenseImageView.setImageByUrl(picPois[0].getPicture_url());
                    }
                    licenseImageView.setImageInfo(picPois[0].getAuthorLink(), picPois[0].getPicLink(), picPois[0].getPictureLicense());
                    licenseImageView.setImageScaleType(0);
                    // The label shows the total number of pictures, and a tap opens the gallery
                    // with the whole array.
                    licenseImageView.setPhotoAmount(picPois.length + "");
                    licenseImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Opens the offline map activity in directions mode, with the marker's name and position as
     * the route's end point.
     */
    private void openDirections() {
        Intent intent = new Intent(getContext(), OfflineMapActivity.class);
        Direction direction = new Direction();
        direction.setLatitude(marker.getLatitude());
        direction.setLongitude(marker.getLongitude());
        direction.setName(marker.getName());
        intent.putExtra("endDirection", direction);
        intent.putExtra("map_trigger", "offline_map");
        intent.putExtra("open_directions", true);
        startActivity(intent);
    }

    /**
     * Fills the gallery from additionalInfo once both the data and the view exist. Any exception
     * thrown while setting pictures is caught and dropped, so bad gallery data simply leaves the
     * image unset.
     */
    public void loadMyView () {
        if (additionalInfo != null && view != null) {
            JsonElement gallery = additionalInfo.getAsJsonObject().get("gallery");
            try {
                setPics(gallery);
            } catch (Exception ex) {}
        }
    }

    /**
     * Read only in onCreateView, so it has to be set before the view is created.
     */
    public void setDbFileName(String fileName) {
        dbFileName = fileName;
    }

    /**
     * After the normal detach, it sets the support Fragment's private mChildFragmentManager field
     * to null through reflection; a missing or inaccessible field surfaces as a RuntimeException.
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

    /**
     * While the fragment is visible, it removes every item already in the menu, so the page shows
     * no options of its own or of its host.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!isHidden()) {
            menu.clear();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(LOG_TAG, "press!");
        // if Android Version is lower than Honeycomb, always return true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Registers the toolbar fade listener only when the host implements the design interface and
     * the scroll view was found.
     */
    private void addScrollViewListener () {
        if (designActivityInterface != null) {
            if (scrollView != null) {
                onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int scrollY = scrollView.getScrollY();
                        if (designActivityInterface != null) {
                            // At the top the toolbar is fully transparent. Further down, the
                            // marker name is shown as the title once alpha passes 125, which is
                            // about 74 dp of scroll; below that the title is blank.
                            if (scrollY > 0) {
                                int normalizeAlpha = getNormalizeAlpha(scrollY);
                                if (normalizeAlpha > 125) {
                                    designActivityInterface.setToolbarTitle(marker.getName());
                                }else {
                                    designActivityInterface.setToolbarTitle("");
                                }
                                designActivityInterface.changeToolbarAlpha(normalizeAlpha);
                            }else {
                                designActivityInterface.changeToolbarAlpha(0);
                            }
                        }
                    }
                };
                scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
            }
        }
    }

    /**
     * Unregisters the stored listener; when nothing was registered this does nothing.
     */
    private void removeScrollListener () {
        if (scrollView != null && onScrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        }
    }

    /**
     * Pairs with onPause, so one listener is active per resumed period and none stays attached
     * while the page is paused.
     */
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

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }


}

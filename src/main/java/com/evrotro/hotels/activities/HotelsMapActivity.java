/*
 * Runs the hotel search screen over the inherited tabs: hotels come from the database through
 * super.getAllMarkers, and getAllMarkers then adds each hotel's distance from the region centre
 * and the room offers fetched for the current city, dates, guests and currency. The city search
 * box, the calendar and the currency dialog each change part of that search state and then call
 * startNewSearch, which reloads everything through getAllMarkersAsync. The detail and calendar
 * fragments are added over the tabs on the back stack, and an empty back stack brings the tabs and
 * toolbar back through showChrome. Blocking price requests run inside getAllMarkers, while city
 * and currency lookups go through fetch, which delivers results on the main thread.
 */
package com.evrotro.hotels.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotro.hotels.City;
import com.evrotro.hotels.Currency;
import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.Room;
import com.evrotro.hotels.adapters.SearchAdapter;
import com.evrotro.hotels.adapters.SettingsAdapter;
import com.evrotro.hotels.fragments.CalendarFragment;
import com.evrotro.hotels.fragments.FilterFragment;
import com.evrotro.hotels.fragments.HotelDetailFragment;
import com.evrotro.hotels.interfaces.OnDetailHotelListener;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The hotel screen: list, map and filter of the region's hotels, the detail of one, and the
 * search by city and dates. The app's subclass sets appId and singleApp before onCreate.
 */
public class HotelsMapActivity extends DbActivity implements DbActivity.OnDbListener,
        FragmentHelperActivity.OnActionListener, OnDetailHotelListener {

    static final String TAG = "HotelsMapActivity";
    /** The hotel search service: cities, currencies and the room prices of a city's hotels. */
    static final String HOTELS_API = "http://hotels-api.example/api/";

    /**
     * Sent with each request the subclass makes; empty until setAppId is called.
     */
    protected String appId = "";
    protected boolean singleApp;

    String city = "";
    /**
     * The stay being searched; onCreate starts it at tomorrow and the day after, both at midnight,
     * and the calendar replaces both at once.
     */
    Date checkIn, checkOut;
    /**
     * The first date tapped in the open calendar, waiting for a later second tap; null means no
     * check-in has been picked yet.
     */
    private Date pickedCheckIn;
    private String adultCount = "2";
    private String kidCount = "0";
    /**
     * A hotel passed in the intent, opened after the first load and then cleared.
     */
    private Hotel hotelToOpen;

    HotelDetailFragment hotelDetailFragment;
    CalendarFragment calendarFragment;
    ListView citiesListView;
    private SearchAdapter searchAdapter;
    /**
     * Backs searchAdapter, so it is cleared and refilled in place and never replaced.
     */
    private final ArrayList<City> cities = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSingleApp(boolean singleApp) {
        this.singleApp = singleApp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Midnight today plus one day gives tomorrow's check-in, and one more day gives the
        // check-out. For example, on the 14th the stay runs from the 15th at 00:00 to the 16th at
        // 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        checkIn = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        checkOut = calendar.getTime();
        // The dates, city and hotel to open are set before super.onCreate, so they already hold
        // values when the superclass's setup runs.
        city = firstRegionCity();
        hotelToOpen = (Hotel) getIntent().getSerializableExtra("hotel");

        super.onCreate(savedInstanceState);

        citiesListView = (ListView) findViewById(R.id.hotel_super_cities);
        searchAdapter = new SearchAdapter(this, cities);
        citiesListView.setAdapter(searchAdapter);
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion becomes the search city, and the list and the search box
                // close before the hotels reload.
                city = cities.get(position).getName();
                citiesListView.setVisibility(View.GONE);
                toolbarEditText.setVisibility(View.GONE);
                setDatesAndCityToBar(checkIn, checkOut, city);
                startNewSearch();
            }
        });
        toolbarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a lookup; searchCities drops answers that no longer match the
                // text.
                searchCities(s.toString().trim());
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The count reaches zero once the calendar or the detail has been popped, and that
                // is when the tabs and toolbar come back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showChrome();
                }
            }
        });
        openList();
        setDatesAndCityToBar(checkIn, checkOut, city);
    }

    /**
     * The first of the region's hotel cities (main JSON "hotel_city_names"), or "".
     */
    private String firstRegionCity() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The city list is a JSON array string kept in the default preferences; if it is
            // missing, empty or malformed, the city is "".
            JSONArray names = new JSONArray(preferences.getString("hotel_cities_array", "[]"));
            return names.length() > 0 ? names.getString(0) : "";
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The hotels the tabs show: the filtered ones once a filter is applied.
     */
    @Override
    public ArrayList<Hotel> getData() {
        // FilterFragment.isFilterApplied is a static flag, so every tab reading getData sees the
        // same list.
        return FilterFragment.isFilterApplied ? filteredHotels : originalHotels;
    }

    /**
     * After the database rows: the distance of each hotel from the region's centre and the room
     * offers of the search's city and dates; the price bounds follow the offers.
     */
    @Override
    protected void getAllMarkers() {
        // The database rows must be in originalHotels before the distances and offers below are
        // attached to them.
        super.getAllMarkers();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing or unparseable centre reads as 0, so distances are then measured from 0,0.
        double centreLat = parse(preferences.getString("latitude_center", ""));
        double centreLng = parse(preferences.getString("longitude_center", ""));
        // This is a blocking network call, so it ties up the calling thread until the service
        // answers or fails.
        HashMap<Long, ArrayList<Room>> offers = searchPrices();
        int min = Integer.MAX_VALUE, max = 0;
        for (Hotel hotel : originalHotels) {
            float[] metres = new float[1];
            Location.distanceBetween(centreLat, centreLng, hotel.getLatitude(), hotel.getLongitude(), metres);
            // Gives kilometres to one decimal: 1234 m / 100 = 12.34, rounded to 12, then / 10.0 =
            // 1.2 km.
            hotel.setDistance(Math.round(metres[0] / 100) / 10.0);
            ArrayList<Room> rooms = offers.get(hotel.getHotelLookId());
            if (rooms != null) {
                hotel.getRooms().addAll(rooms);
                // The first room sets the hotel's shown price and agent; searchPrices never stores
                // an empty list, so index 0 always exists here.
                hotel.setPrice(rooms.get(0).getPrice());
                hotel.setAgentName(rooms.get(0).getAgentName());
                min = Math.min(min, hotel.getPrice());
                max = Math.max(max, hotel.getPrice());
            }
        }
        // The price bounds change only when some offers came back; otherwise the previous bounds
        // stay.
        if (!offers.isEmpty()) {
            absoluteMinPrice = min;
            absoluteMaxPrice = max;
        }
    }

    /**
     * Returns 0 for "" or any other text that does not parse as a number.
     */
    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The room offers of the city for the dates, in the currency, by hotel id (cheapest first);
     * empty when the service cannot be reached.
     */
    private HashMap<Long, ArrayList<Room>> searchPrices() {
        HashMap<Long, ArrayList<Room>> offers = new HashMap<>();
        // Locale.US keeps the date digits ASCII whatever the device locale is, e.g. 2-digit months
        // such as 03.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // The city is URL-encoded because names may contain spaces or non-ASCII letters; the
            // counts and currency are put in as they are.
            String url = HOTELS_API + "prices?city=" + URLEncoder.encode(city, "UTF-8")
                    + "&checkIn=" + format.format(checkIn) + "&checkOut=" + format.format(checkOut)
                    + "&adults=" + adultCount + "&children=" + kidCount + "&currency=" + currency;
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            JSONArray hotels = new JSONArray(response.body().string());
            for (int i = 0; i < hotels.length(); i++) {
                JSONObject hotel = hotels.getJSONObject(i);
                JSONArray roomsJson = hotel.getJSONArray("rooms");
                ArrayList<Room> rooms = new ArrayList<>();
                for (int j = 0; j < roomsJson.length(); j++) {
                    JSONObject roomJson = roomsJson.getJSONObject(j);
                    Room room = new Room();
                    room.setAgentName(roomJson.getString("agent"));
                    room.setPrice(roomJson.getInt("price"));
                    room.setDescription(roomJson.getString("desc"));
                    room.setBreakfast(roomJson.getBoolean("breakfast"));
                    room.setWifi(roomJson.getBoolean("wifi"));
                    room.setFullBookingUrl(roomJson.getString("url"));
                    rooms.add(room);
                }
                // Hotels without rooms are left out, so later code can rely on each list having at
                // least one room.
                if (!rooms.isEmpty()) {
                    offers.put(hotel.getLong("hotelId"), rooms);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "price search: " + e);
        }
        return offers;
    }

    /**
     * City suggestions for a name of two letters or more.
     */
    private void searchCities(final String query) {
        // Fewer than two characters, including the empty box, hides the suggestions and sends no
        // request.
        if (query.length() < 2) {
            citiesListView.setVisibility(View.GONE);
            return;
        }
        String url;
        try {
            url = HOTELS_API + "cities?query=" + URLEncoder.encode(query, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage();
        } catch (IOException e) {
            return;
        }
        fetch(url, new JsonHandler() {
            @Override
            public void handle(JSONArray array) throws JSONException {
                // Answers can arrive out of order, so one whose query no longer matches the box's
                // text is dropped and cannot overwrite newer suggestions.
                if (!query.equals(toolbarEditText.getText().toString().trim())) {
                    return;
                }
                cities.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    cities.add(new City(json.getString("name"), json.getString("country"), json.getInt("counter")));
                }
                searchAdapter.notifyDataSetChanged();
                citiesListView.setVisibility(View.VISIBLE);
                citiesListView.bringToFront();
            }
        });
    }

    /**
     * The currencies the service offers, the chosen one checked; a pick reprices the hotels.
     */
    private void openCurrencies() {
        fetch(HOTELS_API + "currencies", new JsonHandler() {
            @Override
            public void handle(JSONArray array) throws JSONException {
                // Each currency is marked checked when its code equals the current one, which is
                // how the dialog shows the selection.
                final Currency[] currencies = new Currency[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    currencies[i] = new Currency(json.getString("code"), json.getString("desc"),
                            json.getString("code").equals(currency));
                }
                new AlertDialog.Builder(HotelsMapActivity.this)
                        .setTitle(R.string.hotel_currency)
                        .setAdapter(new SettingsAdapter(HotelsMapActivity.this, currencies), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The new code goes to both tab fragments, if they exist, so their
                                // price labels match, and the search reruns so the prices are
                                // fetched in that currency.
                                currency = currencies[which].getCode();
                                if (mapListViewFragment != null) {
                                    mapListViewFragment.setCurrency(currency);
                                }
                                if (myMapFragment != null) {
                                    myMapFragment.setCurrency(currency);
                                }
                                startNewSearch();
                            }
                        })
                        .show();
            }
        });
    }

    private interface JsonHandler {
        void handle(JSONArray array) throws JSONException;
    }

    /** GETs a JSON array and hands it on on the main thread. */
    private void fetch(String url, final JsonHandler handler) {
        // enqueue runs the request on OkHttp's own threads, so this call returns at once.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request is only logged, and the handler is never called.
                Log.e(TAG, "fetch: " + e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the background thread, and only the parsing and handling
                // move to the main thread, because handlers touch views.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handler.handle(new JSONArray(body));
                        } catch (JSONException e) {
                            Log.e(TAG, "fetch: " + e);
                        }
                    }
                });
            }
        });
    }

    /**
     * The calendar over the tabs: the first date tapped is the check-in, a later one the check-out.
     */
    private void openCalendar() {
        calendarFragment = new CalendarFragment();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(checkIn);
        Bundle args = new Bundle();
        // Calendar.MONTH counts from 0, so it is passed one-based: March, stored as 2, goes in as
        // 3.
        args.putInt(CaldroidFragment.MONTH, calendar.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, calendar.get(Calendar.YEAR));
        calendarFragment.setArguments(args);
        calendarFragment.setSelectedDates(checkIn, checkOut);
        // Clears any pick left from an earlier opening, so the first tap is always read as a
        // check-in.
        pickedCheckIn = null;
        calendarFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // A tap after the picked check-in completes the range, closes the calendar and
                // searches. A tap on or before it, or the first tap, starts the pick again from
                // that date.
                if (pickedCheckIn != null && date.after(pickedCheckIn)) {
                    checkIn = pickedCheckIn;
                    checkOut = date;
                    getSupportFragmentManager().popBackStack();
                    startNewSearch();
                } else {
                    pickedCheckIn = date;
                    calendarFragment.clearSelectedDates();
                    calendarFragment.setSelectedDate(date);
                    calendarFragment.refreshView();
                }
            }
        });
        hideSwitcher();
        hideListHeader();
        setToolbarTitle(getString(R.string.calendar));
        // Going on the back stack lets Back or the home button close the calendar, and an empty
        // stack then restores the chrome.
        getSupportFragmentManager().beginTransaction().add(R.id.hotel_super_content, calendarFragment)
                .addToBackStack("calendar").commit();
    }

    /** The tabs, the opaque toolbar with its title and the search's dates and city again. */
    private void showChrome() {
        ((View) listContainer.getParent()).setVisibility(View.VISIBLE);
        // 255 makes the toolbar fully opaque again after hideActionBar cleared it for the detail.
        changeToolbarAlpha(255);
        setToolbarTitle(getString(R.string.hotels_search));
        setDatesAndCityToBar(checkIn, checkOut, city);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hotel_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home closes whatever lies over the tabs, one back-stack entry at a time, and opens
            // the drawer only when nothing does.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        if (id == R.id.hotel_menu_search) {
            // Swaps the toolbar's two-row dates and city for the search box; a picked city swaps
            // them back.
            toolbarTwoRowsLL.setVisibility(View.GONE);
            toolbarEditText.setVisibility(View.VISIBLE);
            toolbarEditText.requestFocus();
            return true;
        }
        if (id == R.id.hotel_menu_calendar) {
            openCalendar();
            return true;
        }
        if (id == R.id.hotel_menu_currency) {
            openCurrencies();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Web links of the hotel pages (the room offers) open in the in-app browser.
     */
    @Override
    public void startActivity(Intent intent) {
        Uri uri = intent.getData();
        // Only VIEW intents with http or https data are redirected to BrowserActivity with the
        // page colour; all other intents start unchanged.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null
                && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            intent = new Intent(this, BrowserActivity.class).putExtra("url", uri.toString()).putExtra("titleColor", titleColor);
        }
        super.startActivity(intent);
    }

    /**
     * After each load; a hotel handed in the intent (a main-menu card) opens once it is loaded.
     */
    @Override
    public void refreshAllPossibleFragments() {
        super.refreshAllPossibleFragments();
        // The hotel is matched by id among the freshly loaded ones, and hotelToOpen is cleared
        // whether or not it was found, so later reloads never reopen it.
        if (hotelToOpen != null) {
            for (Hotel hotel : originalHotels) {
                if (hotel.getHotelLookId() == hotelToOpen.getHotelLookId()) {
                    onHotelClick(hotel, true);
                }
            }
            hotelToOpen = null;
        }
    }

    @Override
    public void hideSwitcher() {
        ((View) listContainer.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void hideActionBar() {
        // An alpha of 0 and an empty title leave the detail's own header showing through the
        // toolbar.
        changeToolbarAlpha(0);
        setToolbarTitle("");
    }

    @Override
    public void hideListHeader() {
        setTitleOnToolbar();
        citiesListView.setVisibility(View.GONE);
    }

    /**
     * Opens the hotel's page over the tabs. From the list, its header shows the lifted copy of the
     * row once the row's animation has reached the top.
     */
    @Override
    public void onHotelClick(Hotel hotel, boolean isFromGoogleMap) {
        // The tabs and toolbar are hidden here and come back through the back-stack listener once
        // the detail is popped.
        hideSwitcher();
        hideActionBar();
        hideListHeader();
        hotelDetailFragment = new HotelDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("hotel", hotel);
        // The header height is passed in pixels, from the dp200 dimension.
        args.putInt("placeHolderHeight", (int) getResources().getDimension(R.dimen.dp200));
        args.putBoolean("isFromGoogleMap", isFromGoogleMap);
        args.putString("currency", currency);
        args.putInt("titleColor", titleColor);
        args.putBoolean("showHeaderImmediately", true);
        args.putInt("toolbarHeight", getToolbarHeight());
        args.putLong("fromDate", checkIn.getTime());
        args.putLong("toDate", checkOut.getTime());
        args.putString("adultCount", adultCount);
        args.putString("kidCount", kidCount);
        hotelDetailFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.hotel_super_content, hotelDetailFragment)
                .addToBackStack("detail").commit();
        // Only list clicks get the lifted row image. The fragment is captured in a final local, so
        // a later click cannot redirect this delayed update to another detail.
        if (!isFromGoogleMap && mapListViewFragment != null) {
            final HotelDetailFragment detail = hotelDetailFragment;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    detail.setBitmapDrawable(mapListViewFragment.getListView().getBitmapDrawable());
                    detail.updateHeader();
                }
            }, 500);
        }
    }

    @Override
    public void closeHotelDetailFragment() {
        // Inclusive pops the detail and anything added above it.
        getSupportFragmentManager().popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Loads the hotels again with the offers of the current city, dates and currency.
     */
    @Override
    public void startNewSearch() {
        // Nothing is cleared here, because getAllMarkers builds the offers from the current city,
        // dates, guests and currency each time.
        getAllMarkersAsync();
    }
}

/*
 * Builds the main screen's cards into the holder's container and keeps the cards that later need
 * refreshing. buildMenu reads the region database, preferences and the host's listener, then adds
 * cards in a fixed order: guide, both attraction cards, restaurants, map, favorites, weather,
 * hotels and an ad, some only when they have data. The host context must implement OnMainListener,
 * which supplies guide menus, the ad unit id and weather refreshes. setOnMainPresenter,
 * updateFavorites and updateWeatherView use views created by buildMenu, so buildMenu must run
 * first.
 */
package com.beldario.cityguides118;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beldario.cityguides118.activities.AttractionsActivity;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.database.RestaurantsTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.interfaces.OnMainPresenter;
import com.beldario.cityguides118.objects.AttrMenu;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.MyWeather;
import com.beldario.cityguides118.objects.Restaurant;
import com.beldario.cityguides118.objects.WeatherExt;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.MenuAttractionsView;
import com.beldario.cityguides118.views.MenuFavoritesView;
import com.beldario.cityguides118.views.MenuGuideView;
import com.beldario.cityguides118.views.MenuHotelView;
import com.beldario.cityguides118.views.MenuMapView;
import com.beldario.cityguides118.views.MenuRestView;
import com.beldario.cityguides118.views.MenuWeatherView;
import com.beldario.cityguides118.views.NewMenuAttrView;
import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.helpers.DbHotelHelper;
import com.zenrafen.zim.objects.ZimMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MainMenuHelper {

	private final String TAG = "MainMenuHelper";
    /**
     * Selects this region's preference keys and database file name.
     */
    private String appId = "";

	private MyPreferencesManager myPreferencesManager;
	private Context context;
	private MainViewHolder viewHolder;
	private AdView adView;
	private OnMainListener onMainListener;
	private MenuFavoritesView menuFavoritesView;
	private MenuWeatherView menuWeatherView;
    private MenuGuideView menuGuideView;
    /**
     * Converted to pixels once in the constructor; dp16 gives the ad's top and bottom margins.
     */
    private int dp16, dp17;
    private Snackbar snackbar;

    public MainMenuHelper(Context context, MyPreferencesManager myPreferencesManager, String appID, MainViewHolder viewHolder){
        this.context = context;
        this.viewHolder = viewHolder;
        this.myPreferencesManager = myPreferencesManager;
        this.appId = appID;

        Log.d(TAG, "appId: " + appID);

        Helper h = new Helper(context);
        dp17 = (int) h.dipToPixel(17);
        dp16 = (int) h.dipToPixel(16);

        // Casting here makes a host without OnMainListener fail at construction, with a message
        // naming the interface, instead of on first use.
        try{
            onMainListener = (OnMainListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException("You must implement onMainListener");
        }

    }


    public void buildMenu(){

        String dbFileName = new Settings().getDbFileName(context, appId, TAG);
        ColorsManager colorsManager = new ColorsManager(context);
        int title_color = colorsManager.getTitleColor(myPreferencesManager);
        // With no container, nothing is added and the favorites, weather and guide fields stay
        // unset.
        if (viewHolder.buttonsContainer == null){
            return;
        }

		ZimMenu[] guideMenus = onMainListener.getGuideMenus();
		if (guideMenus != null){
            // A guide card needs at least three menus; with fewer, menuGuideView stays null and
            // updateGuideView does nothing.
            if (guideMenus.length >= 3){
                menuGuideView = new MenuGuideView(context, guideMenus, context.getString(R.string.travel_guide), title_color);
                viewHolder.buttonsContainer.addView(menuGuideView.getView());
			}
		}


        // Both attraction cards are added and registered in the holder, so
        // startLoadAttractionsWithCats and startLoadAttractionsNoCats can later reveal one of them
        // with its progress bar.
        NewMenuAttrView newMenuAttrView =
                new NewMenuAttrView(context, context.getString(R.string.things_to_do), appId);
        viewHolder.setNewMenuAttrView(newMenuAttrView);
        viewHolder.buttonsContainer.addView(newMenuAttrView.inflateView());

            MenuAttractionsView menuAttractionsView
                    = new MenuAttractionsView(context, new ArrayList<>(), context.getString(R.string.things_to_do), appId);
            viewHolder.setMenuAttractionsView(menuAttractionsView);
            viewHolder.buttonsContainer.addView(menuAttractionsView.inflateView());


        ArrayList<Restaurant> restaurants = getRestaurants();
        // The list always starts with the summary entry, so a size above one means the database
        // returned at least one restaurant.
        if (restaurants.size() > 1) {
            MenuRestView menuRestView = new MenuRestView(context, restaurants, context.getString(R.string.restaurants), title_color, appId);
            viewHolder.buttonsContainer.addView(menuRestView.getView());
        }

        // Per-region key: "metro_" followed by the app id.
        String metro = myPreferencesManager.loadStringPreferences("metro_" + appId);
        MenuMapView menuMapView = new MenuMapView(context, context.getString(R.string.default_map), metro);
        viewHolder.buttonsContainer.addView(menuMapView.getView());

        menuFavoritesView = new MenuFavoritesView(context, context.getString(R.string.default_favorite), title_color);
        viewHolder.buttonsContainer.addView(menuFavoritesView.getView());



		ArrayList<MyWeather> weathers = getWeathers();
		// The card is built from whatever days getWeathers parsed, which may be none, after the
		// listener's updateWeather is called.
		if(weathers != null){
			onMainListener.updateWeather();
			boolean isFahrenheit = myPreferencesManager.loadBooleanPreferences("is_f");
			menuWeatherView = new MenuWeatherView(context, context.getString(R.string.weather), title_color, weathers, isFahrenheit);
			viewHolder.buttonsContainer.addView(menuWeatherView.getView());
		}

		// hotels of the region database, for a region whose main json names hotel cities
		if (!myPreferencesManager.loadStringPreferences("hotel_cities_array").isEmpty() && new File(dbFileName).exists()) {
			ArrayList<Hotel> hotels = new DbHotelHelper(context, dbFileName, "hotels").getAllMarkers("10", true);
			// A hotels card is added only when the query returns more than one hotel.
			if (hotels.size() > 1) {
				MenuHotelView menuHotelView = new MenuHotelView(context, hotels, context.getString(R.string.hotels), dbFileName, title_color);
				viewHolder.buttonsContainer.addView(menuHotelView.getView());
			}
		}

		// Added last, so the ad sits below every card.
		if(new AdsHelper(false, false, context).isNeedShowAds(context)){
			addAd(viewHolder.buttonsContainer);
		}

    }
    /**
     * Shows the category attraction card and its progress bar if buildMenu registered it; always
     * returns true.
     */
    public boolean startLoadAttractionsWithCats(){
        if(viewHolder.newMenuAttrView != null){
            viewHolder.newMenuAttrView.root.setVisibility(View.VISIBLE);
            viewHolder.newMenuAttrView.pb.setVisibility(View.VISIBLE);
        }
        return true;
    }
    public boolean startLoadAttractionsNoCats(){
        if(viewHolder.menuAttractionsView != null){
            viewHolder.menuAttractionsView.root.setVisibility(View.VISIBLE);
            viewHolder.menuAttractionsView.pb.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Two default entries, the all-attractions item then the photo gallery, each with null and
     * empty values for its other three arguments.
     */
    public ArrayList<AttrMenu> getDefAttrMenu(){
        Log.d("ThreadTest", "getDefAttrMenu: " + Thread.currentThread().getName());
        ArrayList<AttrMenu> attrMenus = new ArrayList<>();
        AttrMenu all =  new AttrMenu(context.getString(R.string.things_to_do), null, "", "");
        attrMenus.add(all);
        AttrMenu photos =  new AttrMenu(context.getString(R.string.photo_gallery), null, "", "");
        attrMenus.add(photos);
        return attrMenus;
    }

	private void addAd(final LinearLayout buttonsContainer) {
		Log.d(TAG, "addAd");
		String id = onMainListener.getAdUnitId();
		// With no unit id, no ad view is created and adView stays null, so closeAd does nothing.
		if(id == null || id.isEmpty()){
			return;
		}

		adView = new AdView(context);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(id);


		// Wrap-content and centred horizontally, with 16 dp above and below.
		LinearLayout.LayoutParams params
				= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, dp16, 0, dp16);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		buttonsContainer.addView(adView, params);
		// The listener is attached before loadAd so the load result reaches it; a failed load is
		// only logged.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d(TAG, "onAdLoaded");
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				Log.d(TAG, "onAdFailedToLoad");
			}
		});
		adView.loadAd(AdsHelper.getRequest());
	}

	public void closeAd() {
		if(adView != null){
			adView.setVisibility(View.GONE);
		}
	}

    public void showSnack(String text, int len){
        // Anchored on the holder's coordinator layout; the latest snackbar is kept in the field.
        snackbar = Snackbar.make(viewHolder.cl, text, len);
        snackbar.show();
    }

	/**
	 * Groups the saved forecast list into one entry per calendar day: a new entry starts at the
	 * first item and whenever an item's day of month differs from the previous item's, and each
	 * item's temperature goes into the current entry. Items at 09:00 and 12:00 on the 5th and
	 * 00:00 on the 6th give day 5 with two temperatures and day 6 with one. No saved data gives an
	 * empty list, and a parse error returns the days built so far.
	 */
	private ArrayList<MyWeather> getWeathers() {
		ArrayList<MyWeather> weathers = new ArrayList<MyWeather>();
		String json = myPreferencesManager.loadStringPreferences("weather_data");
		if(!json.isEmpty()){
			try {
				JsonParser parser = new JsonParser();
				JsonElement jsonElement = parser.parse(json);
				JsonObject jsonObject = jsonElement.getAsJsonObject();
				JsonArray jsonArray = jsonObject.getAsJsonArray("list");
				WeatherExt[] forecasts = new Gson().fromJson(jsonArray,WeatherExt[].class);
				MyWeather myWeather = null;
				Calendar c = Calendar.getInstance();
				int day = 0;
				int i = 0;
				for (WeatherExt weather : forecasts) {
					// dt is in seconds, and the L suffix keeps the millisecond product in long
					// arithmetic; the day comes from the device's default time zone.
					c.setTimeInMillis(weather.getDt() * 1000L);
					int newDay = c.get(Calendar.DAY_OF_MONTH);
					if(i ==0 || day != newDay){
						day = newDay;
						myWeather = new MyWeather();
						myWeather.setDay(day);
						weathers.add(myWeather);
					}
					myWeather.getTemps().add(weather.getMain().getTemp());
					i++;
				}
			} catch (Exception e) {
				return weathers;
			}
		}
		return weathers;
	}

	/**
	 * Needs buildMenu to have created the favorites card.
	 */
	public void setOnMainPresenter(final OnMainPresenter onMainPresenter) {

		menuFavoritesView.setOnMainPresenter(onMainPresenter);
	}

	public void updateFavorites(ArrayList<Favorite> favorites){
		menuFavoritesView.updateView(favorites);
	}

	/**
	 * Re-reads the saved weather json and passes the regrouped days to the card built by
	 * buildMenu.
	 */
	public void updateWeatherView(){

		ArrayList<MyWeather> weathers = getWeathers();
		if(weathers != null){
			menuWeatherView.updateView(weathers);
		}
	}

	public void updateGuideView(){
        if (menuGuideView != null){
            menuGuideView.updateGuideAdapter(onMainListener.getGuideMenus());
        }
    }

    /**
     * The card of all restaurants, then the region database's restaurants, best rated first.
     */
    private ArrayList<Restaurant> getRestaurants() {
        ArrayList<Restaurant> restaurants = new ArrayList<>();
        restaurants.add(new Restaurant("", context.getString(R.string.restaurants), 0, 0, 0, ""));
        RestaurantsTable restaurantsTable = new RestaurantsTable(context, new Settings().getDbFileName(context, appId, TAG));
        // Rows come best rated first, by ratingPlus descending; the table is closed before the
        // loop, which reads the returned rows by keys 0 to size-1.
        SparseArray<HashMap<String, String>> rows = restaurantsTable.select(RestaurantsTable.columns, null, null, null, null, "ratingPlus DESC", null);
        restaurantsTable.closeDatabase();
        for (int i = 0; i < rows.size(); i++) {
            restaurants.add(new Restaurant(rows.get(i)));
        }
        return restaurants;
    }

    /**
     * catIds is put only when non-null, so the receiving activity finds it absent; title and url
     * are always put, even when null.
     */
    public void openAttractionsActivity(String title, String[] catIds, String url){

        Intent intent = new Intent(context, AttractionsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);

        if (catIds != null) {
            Log.d(TAG, "catIds: " + catIds.length);
            intent.putExtra("catIds", catIds);
        }
        context.startActivity(intent);
    }

}

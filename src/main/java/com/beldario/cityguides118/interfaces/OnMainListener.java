/*
 * Callbacks from the main screen to its host, in four groups: opening sections such as favorites,
 * gallery, weather, restaurants and hotel search; opening detail views for markers, attractions,
 * restaurants and hotels; supplying data such as the ad unit id and guide menus; and guide state
 * calls such as setGuideLang, setIsF and the guide array updates.
 */
package com.beldario.cityguides118.interfaces;

import com.evrotro.hotels.Hotel;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.objects.Restaurant;
import com.zenrafen.zim.objects.ZimMenu;

/**
 * Interface for communication AloftMainFragment and MapActivity
 */
public interface OnMainListener {
    void openFavorites();

    void openGallery();

    void openWeather();

    void openRestaurants();

    void openHotelSearch();

    void getFavorites();

    void openDetailMarker(Marker marker);

    void openDetailAttraction(Attraction attraction);

    void openDetailRestaurant(Restaurant restaurant);

    void openDetailHotelFragment(Hotel hotel);

    String getAdUnitId();

    void closePopUpFragment(boolean isBack);

    void updateWeather();

    void setGuideLang(String lang);

    ZimMenu[] getGuideMenus();

    void openGuideDetail(ZimMenu menu);

    void setIsF(boolean isF);

    void updateGuideJsonArray();

    void createGuideArray(boolean createForForegeGuide);
}

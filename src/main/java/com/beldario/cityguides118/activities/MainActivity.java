package com.beldario.cityguides118.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.objects.Restaurant;
import com.evrotro.hotels.Hotel;
import com.zenrafen.zim.objects.ZimMenu;

/**
 * The main menu (MainMenuHelper, MainModel, MainViewHolder); its blocks open their screens through
 * OnMainListener.
 */
public class MainActivity extends AppCompatActivity implements OnMainListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openFavorites() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openGallery() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openWeather() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openRestaurants() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openHotelSearch() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void getFavorites() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openDetailMarker(Marker marker) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openDetailAttraction(Attraction attraction) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openDetailRestaurant(Restaurant restaurant) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openDetailHotelFragment(Hotel hotel) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public String getAdUnitId() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void closePopUpFragment(boolean isBack) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void updateWeather() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void setGuideLang(String lang) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public ZimMenu[] getGuideMenus() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void openGuideDetail(ZimMenu menu) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void setIsF(boolean isF) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void updateGuideJsonArray() {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }

    @Override
    public void createGuideArray(boolean createForForegeGuide) {
        throw new UnsupportedOperationException(); // placeholder: job 3
    }
}

package com.beldario.cityguides118.map_module;

import android.view.View;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.interfaces.OnDirections;
import com.beldario.cityguides118.interfaces.OnDirectionsForge;

/**
 * Map screen that can plan a route: the directions panel picks a start and an end, the offline
 * map routes between them and the routing info chip shows the distance.
 */
public abstract class SuperDirectionsActivity extends SuperMapActivity implements OnDirections, OnDirectionsForge {

    /**
     * The big circle: CIRCLE_TYPE_TO_MAP goes from the list to the online map,
     * CIRCLE_TYPE_DIRECTIONS opens the directions panel.
     */
    @Override
    public void showBigCircle(int circleType) {
        bigCircle.setVisibility(View.VISIBLE);
        bigCircle.setPressedBackground(titleColor);
        if (circleType == CIRCLE_TYPE_TO_MAP) {
            bigCircle.setImageResource(R.drawable.ic_map_white_24dp);
            bigCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapTrigger = "online_map";
                    replaceFragment();
                }
            });
        } else {
            bigCircle.setImageResource(R.drawable.route_icon);
            bigCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirectionFragment(false);
                }
            });
        }
    }

    @Override
    public void showRouteInfo() {
        routingInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRouteInfo() {
        routingInfo.setVisibility(View.GONE);
    }

    @Override
    public void setRouteDistance(String distance) {
        routingSize.setText(distance);
    }

    @Override
    public void showRouteLoader() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void loadStartHistory() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void loadEndHistory() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public boolean clickAtGenerateButton() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void clickAtEndButton() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void clickAtStartButton() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void setNewDataToEndRoute(double lat, double lon, String name) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void openSearchActivity(boolean isForStart) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void openFavorites(boolean isForStart) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void rotateDirection() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void openDirectionFragment(boolean isMyLocation) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void closeDirectionFragment() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void setMyLocation(boolean myLocation) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    @Override
    public void showCircles() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }
}

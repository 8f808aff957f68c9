/*
 * Builds the contents of a map marker's info window from the Hotel mapped to that marker: name,
 * stars, score, distance, price with currency and an icon. The map renders the returned view once
 * as a static image, so an icon arriving later would not appear. MarkerCallback therefore reshows
 * the window after the first load, which calls getInfoContents again. The static isPicassoWorked
 * flag stops that second pass from reshowing again, and getInfoContents clears it whenever a
 * different marker is drawn.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class HotelInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    static final String TAG = "InfoWindowAdapter";
    /**
     * This flag is static and shared by every instance. Once an icon load finishes, later loads
     * skip the reshow callback until another marker's window is drawn.
     */
    public static boolean isPicassoWorked = false;
    Context context;
    /**
     * Filled by the caller with the markers that can open a window; getInfoContents looks up the
     * hotel here.
     */
    HashMap<Marker, Hotel> itemsMap;
    /**
     * Appended after the price; empty until setCurrency is called.
     */
    String currency = "";
    /**
     * Remembers which marker was last drawn so a reshow of the same marker keeps the flag set.
     */
    private Marker lastMarker = null;

    public HotelInfoWindowAdapter(Context context, HashMap<Marker, Hotel> items) {
        this.context = context;
        this.itemsMap = items;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and asks for getInfoContents instead.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // Compares marker ids: a newly opened marker resets the flag so its icon load gets the
        // reshow callback once.
        if (lastMarker == null || !lastMarker.getId().equals(marker.getId())) {
            lastMarker = marker;
            isPicassoWorked = false;
        }
        // Getting view from the layout file
        View v = inflater.inflate(R.layout.hotel_infowindow, null);

        final TextView title = (TextView) v.findViewById(R.id.hotels_adapter_title);
        final ImageView icon = (ImageView) v.findViewById(R.id.hotels_adapter_icon);
        final TextView cite = (TextView) v.findViewById(R.id.hotels_adapter_cite);
        final TextView priceTv = (TextView) v.findViewById(R.id.hotels_adapter_price);
        final TextView scoreTv = (TextView) v.findViewById(R.id.hotels_adapter_score);
        final RatingBar rb = (RatingBar) v.findViewById(R.id.hotels_adapter_ratingBar);

        Hotel item = itemsMap.get(marker);
        Log.d(TAG, "Hotel name = " + item.getName());

        // A score of 0 is shown as no reviews.
        if (item.getScore() == 0) {
            scoreTv.setBackgroundColor(Color.TRANSPARENT);
            scoreTv.setTextColor(Color.WHITE);
            scoreTv.setText(context.getResources().getString(R.string.no_reviews));
        } else {
            scoreTv.setTextColor(Color.WHITE);
            // A score of 87 shows "8.7".
            scoreTv.setText(String.valueOf(item.getScore() / 10.0));
        }

        cite.setText(String.format("%s km", String.valueOf(item.getDistance())));
        rb.setRating(item.getStars());
        title.setText(item.getName());

        // With the default empty currency this shows the price followed by a lone space.
        priceTv.setText(String.format("%s %s", String.valueOf(item.getPrice()), currency));

        String iconUrl = item.getIconUrl();

        // An empty icon URL hides the image view entirely.
        if (!iconUrl.isEmpty()) {
            icon.setVisibility(View.VISIBLE);

            // First pass: load with a callback that reshows the window. Later passes load without
            // one, so reshowing does not loop.
            if (!isPicassoWorked) {
                Picasso.with(context).load(iconUrl).into(icon, new MarkerCallback(marker));

            } else {
                Picasso.with(context).load(iconUrl).into(icon);
            }

        } else {
            icon.setVisibility(View.GONE);
        }

        // Returning the view containing InfoWindow contents
        return v;

    }

    /**
     * Used for both outcomes: success or error sets the flag and redraws the window.
     */
    static class MarkerCallback implements com.squareup.picasso.Callback {
        Marker marker = null;

        MarkerCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError");
            isPicassoWorked = true;
            // The window is reshown only if it is still open, so a window the user closed during
            // the load stays closed.
            if (marker != null && marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess");
            isPicassoWorked = true;
            if (marker != null && marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

}

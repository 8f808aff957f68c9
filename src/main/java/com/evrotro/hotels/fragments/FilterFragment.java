/*
 * Filters the host's hotel list by price range, rating band and star count and hands the result
 * back to the host. onAttach requires the host to implement both
 * FragmentHelperActivity.OnActionListener and DbActivity.OnDbListener; onCreateView builds the
 * checkboxes, and addRangeBar, called afterwards with the data's price limits, adds the price bar.
 * Pressing Apply runs applyFilters, which reads the data from OnDbListener, narrows it in three
 * passes, stores the result with setFilteredData and asks OnActionListener to refresh fragments
 * and open the list. The static isFilterApplied flag records whether a filtered list is current.
 */
package com.evrotro.hotels.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.utils.ColorsManager;
import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.activities.DbActivity;
import com.evrotro.hotels.activities.FragmentHelperActivity;
import com.evrotro.hotels.views.RangeSeekBar;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "FilterFragment";

    protected View fragmentView;

    /**
     * Static, so it is shared by every instance and readable without one; applyFilters sets it
     * true only after the filtered list is stored, and resetFilter sets it false.
     */
    public static boolean isFilterApplied = false;

    RangeSeekBar priceBar;
    TextView fromPriceBar, toPriceBar;
    CheckBox rating0, rating6, rating7, rating8, rating9;
    CheckBox stars0, stars1, stars2, stars3, stars4, stars5;

    CheckBox breakfastCheckBox, wifiCheckBox;
    /**
     * A value of 0 means no choice has been made yet; addRangeBar then replaces it with the bar's
     * own limit.
     */
    int minPriceFilter, maxPriceFilter;

    FragmentHelperActivity.OnActionListener onActionListener;
    DbActivity.OnDbListener onDbListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts must succeed; a host missing either interface fails here with a message
        // naming the missing one.
        try {
            onActionListener = (FragmentHelperActivity.OnActionListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement onActionListener");
        }
        try {
            onDbListener = (DbActivity.OnDbListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement onDbListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the fragment receives options menu callbacks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is first removed from its old parent; the
        // layout is then inflated anew and every field reference is rebound to the new views.
        if (fragmentView != null) {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null)
                parent.removeView(fragmentView);
        }

        fragmentView = inflater.inflate(R.layout.hotel_filter, container, false);

        //checkboxes
        rating0 = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_0);
        rating0.setOnCheckedChangeListener(this);
        rating6 = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_6);
        rating6.setOnCheckedChangeListener(this);
        rating7 = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_7);
        rating7.setOnCheckedChangeListener(this);
        rating8 = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_8);
        rating8.setOnCheckedChangeListener(this);
        rating9 = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_9);
        rating9.setOnCheckedChangeListener(this);

        stars0 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_0);
        stars0.setOnCheckedChangeListener(this);
        stars1 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_1);
        stars1.setOnCheckedChangeListener(this);
        stars2 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_2);
        stars2.setOnCheckedChangeListener(this);
        stars3 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_3);
        stars3.setOnCheckedChangeListener(this);
        stars4 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_4);
        stars4.setOnCheckedChangeListener(this);
        stars5 = (CheckBox)fragmentView.findViewById(R.id.hotel_check_5);
        // The breakfast and wifi boxes get no listener; they are only enabled or disabled through
        // setEnabledBreakfastAndWifi.
        breakfastCheckBox = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_breakfast);
        wifiCheckBox = (CheckBox)fragmentView.findViewById(R.id.hotel_filter_wifi);
        stars5.setOnCheckedChangeListener(this);

        fromPriceBar = (TextView)fragmentView.findViewById(R.id.hotel_filter_price_start);
        toPriceBar = (TextView)fragmentView.findViewById(R.id.hotel_filter_price_end);

        Button apply = (Button)fragmentView.findViewById(R.id.hotel_filter_apply);
        ColorsManager colorsManager = new ColorsManager(getActivity());
        // The Apply button's background drawable is tinted by multiplying it with the Orange
        // color.
        apply.getBackground().setColorFilter(colorsManager.getColor(R.color.Orange), PorterDuff.Mode.MULTIPLY);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters();
            }
        });
        return fragmentView;
    }

    /**
     * Setting both limits to 0 makes the next addRangeBar take the full range of the new data
     * instead of keeping the old choice.
     */
    public void resetPrices(){
        minPriceFilter = 0;
        maxPriceFilter = 0;
    }

    /**
     * Needs the view from onCreateView, because the bar is placed in its container and the labels
     * are written directly. Any earlier bar is removed first, so one bar is shown at a time.
     */
    public void addRangeBar(int minPrice, int maxPrice) {
        priceBar = new RangeSeekBar<>(minPrice, maxPrice, getActivity());
        // Every thumb move updates both stored limits and both labels, so applyFilters reads the
        // latest selection.
        priceBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                Log.d(TAG, "onRangeSeekBarValuesChanged");
                minPriceFilter = minValue;
                maxPriceFilter = maxValue;
                fromPriceBar.setText(String.format("%d", minValue));
                toPriceBar.setText(String.format("%d", maxValue));
            }
        });

        LinearLayout barContainer = (LinearLayout) fragmentView.findViewById(R.id.hotel_filter_bar_container);
        barContainer.removeAllViews();
        barContainer.addView(priceBar);

        // An earlier choice is kept only while it fits inside the new limits. Example: limits 50
        // to 300 turn a stored min of 0 into 50, leave a stored min of 80 as 80, and cut a stored
        // max of 400 to 300.
        if(minPriceFilter == 0 || minPriceFilter < minPrice){
            minPriceFilter = minPrice;
        }
        priceBar.setSelectedMinValue(minPriceFilter);
        fromPriceBar.setText(String.valueOf(minPriceFilter));

        if(maxPriceFilter == 0 || maxPriceFilter > maxPrice){
            maxPriceFilter = maxPrice;
        }
        priceBar.setSelectedMaxValue(maxPriceFilter);
        toPriceBar.setText(String.valueOf(maxPriceFilter));
    }

    private void applyFilters(){
        // Until the new result is stored at the end, the host sees an empty filtered list and
        // isFilterApplied is false.
        onDbListener.setFilteredData(new ArrayList<Hotel>());
        isFilterApplied = false;
        // Filtering works on a copy, so clearing and replacing lists below never touches the list
        // returned by getData.
        ArrayList<Hotel> hotels = new ArrayList<>(onDbListener.getData());

        Log.d(TAG, "hotels.size() = " + hotels.size());

        ArrayList<Hotel> priceFilterHotels = new ArrayList<>();
        for (int i = 0; i < hotels.size(); i++) {
            Hotel h = hotels.get(i);

            // Both bounds are inclusive: with the range 50 to 200, hotels priced 50 and 200 stay
            // and a hotel priced 201 is dropped.
            if (minPriceFilter <= h.getPrice() && maxPriceFilter >= h.getPrice()) {
                priceFilterHotels.add(h);
            }
        }
        hotels.clear();
        hotels = priceFilterHotels;

        priceFilterHotels = new ArrayList<>();

        // A group with nothing checked does not filter at all; once any box in it is checked, only
        // hotels matching a checked box stay.
        if(isRatingChecked()) {
            for (int i = 0; i < hotels.size(); i++) {
                Hotel h = hotels.get(i);
                // Bands cover 60 to 69, 70 to 79, 80 to 89 and 90 to 99, plus exactly 0 for
                // rating0. With rating7 alone checked, score 75 stays and score 65 goes; scores
                // from 1 to 59 and from 100 up match no band. The bands don't overlap, so each
                // hotel is added at most once.
                if (rating6.isChecked() && h.getScore() >= 60 && h.getScore() < 70) {
                    priceFilterHotels.add(h);
                } else if (rating7.isChecked() && h.getScore() >= 70 && h.getScore() < 80) {
                    priceFilterHotels.add(h);
                } else if (rating8.isChecked() && h.getScore() >= 80 && h.getScore() < 90) {
                    priceFilterHotels.add(h);
                } else if (rating9.isChecked() && h.getScore() >= 90 && h.getScore() < 100) {
                    priceFilterHotels.add(h);
                } else if(rating0.isChecked() && h.getScore() == 0){
                    priceFilterHotels.add(h);
                }
            }

            hotels.clear();
            hotels = priceFilterHotels;
        }

        priceFilterHotels = new ArrayList<>();

        if (isStarsChecked()) {
            for (int i = 0; i < hotels.size(); i++) {
                Hotel h = hotels.get(i);
                Log.d(TAG, "hotel.getStars() = " + h.getStars());

                // Each star box matches one exact star count from 0 to 5, so checking stars3 and
                // stars4 keeps hotels with 3 or 4 stars.
                if (stars0.isChecked() && h.getStars() == 0) {
                    priceFilterHotels.add(h);
                } else if (stars1.isChecked() && h.getStars() == 1) {
                    priceFilterHotels.add(h);
                } else if (stars2.isChecked() && h.getStars() == 2) {
                    priceFilterHotels.add(h);
                } else if (stars3.isChecked() && h.getStars() == 3) {
                    priceFilterHotels.add(h);
                } else if (stars4.isChecked() && h.getStars() == 4) {
                    priceFilterHotels.add(h);
                }else if (stars5.isChecked() && h.getStars() == 5) {
                    priceFilterHotels.add(h);
                }
            }

            hotels.clear();
            hotels = priceFilterHotels;
        }

        Log.d(TAG, "starsFiltered.size() = " + hotels.size());

        // The final list replaces the empty one set at the start; only after that is the flag set
        // and the host told.
        onDbListener.setFilteredData(hotels);
        Log.d(TAG, "tempHotels.size() = " + onDbListener.getOriginalData().size());

        isFilterApplied = true;
        //refresh the other fragments and show the list
        onActionListener.refreshAllPossibleFragments();
        onActionListener.openList();
    }

    public void setEnabledBreakfastAndWifi(boolean isEnabled){
        // The boxes exist only after onCreateView, so calls made before it are ignored.
        if(wifiCheckBox != null && breakfastCheckBox != null) {
            wifiCheckBox.setEnabled(isEnabled);
            breakfastCheckBox.setEnabled(isEnabled);
        }
    }


    private boolean isRatingChecked(){
        return (rating0.isChecked() || rating6.isChecked() || rating7.isChecked() || rating8.isChecked() || rating9.isChecked());
    }

    private boolean isStarsChecked(){
        return (stars0.isChecked() || stars1.isChecked() || stars2.isChecked() || stars3.isChecked() || stars4.isChecked() || stars5.isChecked());
    }

    /**
     * Needs the view from onCreateView, because the checkboxes are used without checks. It clears
     * only the controls, the stored prices and the flag; the filtered list stays until
     * applyFilters() runs again.
     */
    public void resetFilter(){
        isFilterApplied = false;
        stars0.setChecked(false);
        stars1.setChecked(false);
        stars2.setChecked(false);
        stars3.setChecked(false);
        stars4.setChecked(false);
        stars5.setChecked(false);

        rating0.setChecked(false);
        rating6.setChecked(false);
        rating7.setChecked(false);
        rating8.setChecked(false);
        rating9.setChecked(false);

        // The bar exists only after addRangeBar. Its thumbs, labels and the stored choices go back
        // to the full range.
        if(priceBar != null) {
            priceBar.setSelectedMinValue(priceBar.getAbsoluteMinValue());
            priceBar.setSelectedMaxValue(priceBar.getAbsoluteMaxValue());
            minPriceFilter = priceBar.getAbsoluteMinValue().intValue();
            maxPriceFilter = priceBar.getAbsoluteMaxValue().intValue();

            fromPriceBar.setText(String.format("%d", priceBar.getAbsoluteMinValue()));
            toPriceBar.setText(String.format("%d", priceBar.getAbsoluteMaxValue()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item whose id equals hotel_filter_0 resets the filter; other items go to the
        // default handling.
        if(item.getItemId() == R.id.hotel_filter_0){
            resetFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While hidden, the fragment leaves the menu as it is; when visible it replaces the whole
        // menu with its own.
        if(!isHidden()) {
            menu.clear();
            inflater.inflate(R.menu.hotel_filter, menu);
        }
    }

    /**
     * Checkbox changes have no immediate effect; the boxes are read only when applyFilters runs.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}

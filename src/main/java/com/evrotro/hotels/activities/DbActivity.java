/*
 * Loads hotel data from a local database and pushes it into the map and list fragments. onCreate
 * builds a DbHotelHelper from the db_name and table_name intent extras, then starts an AsyncTask.
 * Its background step fills originalHotels and the absolute price bounds. When that finishes, the
 * UI-thread step sets the currency on whichever fragments are attached and refreshes them.
 * getOriginalData and setFilteredData expose and replace the hotel lists for callers.
 */
package com.evrotro.hotels.activities;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.helpers.DbHotelHelper;

import java.util.ArrayList;

public class DbActivity extends FragmentHelperActivity {
    static final String TAG = "DbActivity";
    public interface OnDbListener {
        void setFilteredData(ArrayList<Hotel> filteredHotels);

        ArrayList<Hotel> getOriginalData();

        ArrayList<Hotel> getData();
    }

    private String dbName;
    private DbHotelHelper dbHelper;
    private String tableName;

    public DbActivity() {
        this.dbName = "";
        this.tableName = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dbName = getIntent().getStringExtra("db_name");
        this.tableName = getIntent().getStringExtra("table_name");
        this.dbHelper = new DbHotelHelper(this, this.dbName, this.tableName);
        getAllMarkersAsync();
    }

    protected void getAllMarkersAsync() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DbActivity.this.getAllMarkers();
                try {
                    // The half-second pause delays onPostExecute after loading; an interrupt ends
                    // the sleep early and still returns normally.
                    Thread.sleep(500);
                    return null;
                } catch (InterruptedException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (DbActivity.this.mapListViewFragment != null && DbActivity.this.mapListViewFragment.isAdded()) {
                    DbActivity.this.mapListViewFragment.setCurrency(DbActivity.this.currency);
                }
                if (DbActivity.this.myMapFragment != null && DbActivity.this.myMapFragment.isAdded()) {
                    DbActivity.this.myMapFragment.setCurrency(DbActivity.this.currency);
                }
                DbActivity.this.refreshAllPossibleFragments();
            }
        };
        // From API level 11, executeOnExecutor with the thread pool lets this task run alongside
        // other AsyncTasks instead of queuing behind them on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.execute(new Void[0]);
        }
    }

    protected void getAllMarkers() {
        // Clearing first empties the previous list object, so any holder of that old reference
        // also sees it empty before the new list replaces the field.
        this.originalHotels.clear();
        this.originalHotels = this.dbHelper.getAllMarkers(null, false);
        Log.d("HotelSuperActivity", "originalHotels.size(): " + this.originalHotels.size());
        this.absoluteMaxPrice = this.dbHelper.getAbsoluteMaxPrice();
        this.absoluteMinPrice = this.dbHelper.getAbsoluteMinPrice();
    }

    public ArrayList<Hotel> getOriginalData() {
        return this.originalHotels;
    }

    public void setFilteredData(ArrayList<Hotel> filteredHotels) {
        this.filteredHotels = filteredHotels;
    }
}

/*
 * Lists the signed-in user's saved points and returns the one tapped to the caller. It reads
 * user-points/<userId>/<appId> from the Firebase Realtime Database once and walks its type
 * children. Points under "attractions" become Attraction objects and points under "poi" become
 * Marker objects, and both go into one Favorite list, in the order the snapshot gives. After the
 * read, an adapter is built over that list. A tap puts the point's name, latitude and longitude
 * into the result with RESULT_OK and finishes.
 */
package com.beldario.cityguides118.map_module;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.FavoritesListAdapter;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;

import java.util.ArrayList;

public class FavoriteListActivity extends SubActivity {

    /**
     * The app id from Settings picks which app's points are read for the user.
     */
    private String appId = "";
    private ListView listView;

    /**
     * The list is filled by the database callback. The adapter is built over this same list, so
     * list positions match adapter positions.
     */
    private ArrayList<Favorite> favorites = new ArrayList<>();
    private DatabaseReference mDatabase;
    private static final String TAG = "FavoriteListActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_listview);

        mDatabase =  FirebaseDatabase.getInstance().getReference();
        appId = new Settings().getAppId(this);
        listView = (ListView)findViewById(R.id.map_listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent data = new Intent();
                // position indexes favorites directly, which relies on the adapter showing the
                // list unchanged and in order.
                data.putExtra("name", favorites.get(position).getName());
                data.putExtra("latitude", favorites.get(position).getLatitude());
                data.putExtra("longitude", favorites.get(position).getLongitude());
                Log.d("Test", "data 0 = " + data);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        String userId = FirebaseUtil.getUserId();
        // Without a signed-in user no query runs and no adapter is set, so the list stays empty.
        if (userId!=null)
            getFavoritesAndUpdate(userId);
        setBarParams();
    }

    public void getFavoritesAndUpdate(String userId){
        // The list is cleared before the read, so calling this again does not duplicate points.
        favorites.clear();
        // A single-value read returns the data once; later database changes do not update the
        // list.
        mDatabase.child("user-points").child(userId).child(appId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot type: snapshot.getChildren()) {
                            for (DataSnapshot point : type.getChildren()) {
                                // Types other than "attractions" and "poi" are skipped. Each point
                                // is checked against its type key inside the inner loop.
                                if (type.getKey().equals("attractions")) {
                                    Attraction item = point.getValue(Attraction.class);
                                    favorites.add(item);
                                }
                                if (type.getKey().equals("poi")) {
                                    Marker item = point.getValue(Marker.class);
                                    favorites.add(item);
                                }
                            }
                        }
                        // The adapter is set only after every type and point has been added.
                        setAdapter();
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only logged; the list stays without an adapter.
                        Log.d("Database", "Database error = " + databaseError.getDetails());
                    }
                });
    }

    @Override
    public void setBarParams() {
        ActionBar mBar = getSupportActionBar();
        if (mBar!=null) {
            mBar.setHomeButtonEnabled(true);
            mBar.setDisplayHomeAsUpEnabled(true);
            // The color comes from the inherited titleColor field.
            mBar.setBackgroundDrawable(new ColorDrawable(titleColor));

            String title = getIntent().getStringExtra("title");
            // A "title" extra from the starting intent overrides the default favorites title.
            if (title!=null)
                mBar.setTitle(title);
            else
                mBar.setTitle(getString(R.string.default_favorite));
        }
    }

    private void setAdapter(){
        FavoritesListAdapter adapter = new FavoritesListAdapter(this, favorites);
        listView.setAdapter(adapter);
    }
    @Override
    public void setTag() {
        // This writes the TAG field inherited from SubActivity; the local TAG constant is a
        // separate field.
        super.TAG = "FavoriteListActivity";
    }
}

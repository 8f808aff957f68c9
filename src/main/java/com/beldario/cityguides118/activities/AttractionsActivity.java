/*
 * Shows attraction points on a map and in a list, filling the hooks of its map base class:
 * getAllMarkers queries the markers table into the inherited data field, setMyAdapter turns that
 * data into a list sorted around a location, and showInfoWindow reacts to marker taps. The info
 * window and the attraction page are fragments added to the back stack, so hideInfoWindow and
 * closeDetailAttraction each remove them by popping one entry. openDetailAttraction also starts a
 * MyTaskGet on the point's more-info URL, and getRegisteredFragment returns the page then open.
 * Back and home first close an open page and only leave the screen when none is open.
 */
package com.beldario.cityguides118.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.AttractionsAdapter;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.fragments.AttractionFragment;
import com.beldario.cityguides118.fragments.InfoWindowFragment;
import com.beldario.cityguides118.helper.MyTaskGet;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnAttractionControl;
import com.beldario.cityguides118.interfaces.OnMarkerFragment;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.objects.Attraction;
import com.evrotro.hotels.interfaces.DesignActivityInterface;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The attractions ("catIds" categories, or all) on the map and in a list, under "title". A tap
 * on a marker shows its info window, a row or the window's button opens the attraction page
 * (AttractionFragment) over the map; an "attraction" extra opens that page at once.
 */
public class AttractionsActivity extends SuperMapActivity implements OnAttractionControl, OnNoSignIn,
        OnMarkerFragment, DesignActivityInterface {
    private static final String LOG_TAG = "AttractionsActivity";
    public String textQuery = null;
    public AttractionsAdapter attractionsAdapter;
    private InfoWindowFragment infoWindowFragment;
    private AttractionFragment attractionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the data type is already in place for anything the base
        // class does while it creates.
        setDataType(DataType.ATTRACTIONS);
        super.onCreate(savedInstanceState);
        setBarParams();
        // One info window fragment is made here and reused for every marker tap; only the
        // attraction it holds changes.
        infoWindowFragment = InfoWindowFragment.newInstance(titleColor, appId, userId);
        infoWindowFragment.setType(InfoWindowFragment.Type.ATTRACTION);
        Attraction attraction = (Attraction) getIntent().getSerializableExtra("attraction");
        // Only on first creation: on recreation the fragment manager restores the page that was
        // added, so opening it again would stack a second page.
        if (attraction != null && savedInstanceState == null) {
            openDetailAttraction(attraction);
        }
    }

    /**
     * The points of the categories' maps (catIds), filtered by textQuery on the name as typed and
     * with its first letter capitalised.
     */
    @Override
    protected SparseArray<HashMap<String, String>> getAllMarkers() {
        String[] catIds = getIntent().getStringArrayExtra("catIds");
        StringBuilder selection = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        if (catIds != null) {
            for (String catId : catIds) {
                // Builds one placeholder per category, e.g. catIds {"3","7"} gives "map_id IN
                // (?,?)" with args ["3","7"]; an empty array adds nothing, and the closing bracket
                // is skipped because args is still empty.
                selection.append(args.isEmpty() ? "map_id IN (?" : ",?");
                args.add(catId);
            }
            selection.append(args.isEmpty() ? "" : ")");
        }
        if (textQuery != null && !textQuery.equals("")) {
            if (textQueryTv != null && textQueryLayout != null) {
                textQueryTv.setText(textQuery);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
            // " AND " is put in only when a category clause came first, so a text query alone
            // gives a valid clause.
            selection.append(selection.length() > 0 ? " AND " : "").append("(name LIKE ? OR name LIKE ?)");
            args.add("%" + textQuery + "%");
            // The second pattern capitalises the first letter, e.g. "park" gives "%park%" and
            // "%Park%"; SQLite LIKE already ignores case for Latin letters, so this matters for
            // other alphabets. substring is safe because an empty query never gets here.
            args.add("%" + textQuery.substring(0, 1).toUpperCase() + textQuery.substring(1) + "%");
        } else if (textQueryLayout != null) {
            textQueryLayout.setVisibility(View.GONE);
        }
        // The table is opened for this one query and closed right after it; the rows go to the
        // data field the rest of the class reads.
        MarkersTable markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, LOG_TAG));
        // With no categories and no query both selection and args are null, so every point is
        // read, ordered by id.
        data = markersTable.select(null, selection.length() > 0 ? selection.toString() : null,
                args.isEmpty() ? null : args.toArray(new String[0]), null, null, "id", null);
        markersTable.closeDatabase();
        return data;
    }

    @Override
    protected void getAllMarkersAsync() {
        // Reloads data with the current categories and query, then refreshes the fragments that
        // show it.
        getAllMarkers();
        refreshAllPossibleFragments(false, false, false);
    }

    @Override
    protected BaseAdapter getMarkersAdapter() {
        return attractionsAdapter;
    }

    @Override
    public void hideInfoWindow() {
        if (infoWindowFragment != null && infoWindowFragment.isAdded()) {
            // Pops the top back stack entry, which is the info window only while it was the last
            // fragment added.
            fm.popBackStack();
        }
    }

    @Override
    public boolean isInfoWindowAdded() {
        return infoWindowFragment != null && infoWindowFragment.isAdded();
    }

    @Override
    protected void setMyAdapter(Location location, CircleView circleView, CircleSmallView circleSmallView) {
        // When the query found nothing the list keeps its previous adapter, since no new one is
        // built.
        if (data != null && data.size() > 0) {
            hideCircles();
            // Rows are sorted by mapHelper around the given location; tapping a row opens the
            // attraction page.
            attractionsAdapter = new AttractionsAdapter(this, mapHelper.sortData(location, data), appId) {
                @Override
                public void openItem(Attraction attraction, View view) {
                    openDetailAttraction(attraction);
                }
            };
            if (lv != null) {
                lv.setAdapter(attractionsAdapter);
            }
        }
    }

    /**
     * A marker tap shows its info window, a second tap hides it.
     */
    @Override
    protected void showInfoWindow(HashMap<String, String> hashMap, View view, GoogleMap googleMap) {
        // A tap while a window is shown only closes it, so the tap that would show a new
        // attraction is dropped.
        if (infoWindowFragment.isAdded()) {
            hideInfoWindow();
            return;
        }
        infoWindowFragment.setAttraction(new Attraction(hashMap));
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                .add(R.id.map_frame_container, infoWindowFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The attraction page over the map, its pictures ("gallery") loaded from the point's
     * more_info_url.
     */
    @Override
    public void openDetailAttraction(Attraction attraction) {
        // The info window is popped before the previous page, so each pop removes the fragment it
        // is meant to.
        hideInfoWindow();
        closeDetailAttraction();
        switcherLayout.setVisibility(View.GONE);
        hideCircles();
        hideActionBarBackground();
        Bundle args = new Bundle();
        args.putSerializable("attraction", attraction);
        attractionFragment = AttractionFragment.newInstance(args);
        attractionFragment.setDbFileName(new Settings().getDbFileName(this, appId, LOG_TAG));
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .add(R.id.map_fragment_container, attractionFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        MarkersTable markersTable = new MarkersTable(this, new Settings().getDbFileName(this, appId, LOG_TAG));
        // Only the more_info_url column of the point with this server_id is read.
        SparseArray<HashMap<String, String>> rows = markersTable.select(new String[]{"more_info_url"}, "server_id=?",
                new String[]{attraction.getServerId()});
        markersTable.closeDatabase();
        String moreInfoUrl = rows.size() > 0 ? rows.get(0).get("more_info_url") : null;
        // With no row or an empty URL no request is made and the page shows without the extra
        // data.
        if (moreInfoUrl != null && !moreInfoUrl.isEmpty()) {
            new MyTaskGet(this, LOG_TAG, 0, null).execute(moreInfoUrl);
        }
    }

    /**
     * The page MyTaskGet hands the more-info JSON to.
     */
    public Fragment getRegisteredFragment(int position) {
        return attractionFragment;
    }

    /**
     * Returns whether a page was closed, which lets back and home fall through to leaving the
     * screen; it restores the switcher, the toolbar colour and the intent's title that opening the
     * page changed.
     */
    private boolean closeDetailAttraction() {
        if (attractionFragment == null || !attractionFragment.isAdded()) {
            return false;
        }
        fm.popBackStack();
        attractionFragment = null;
        switcherLayout.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(titleColor);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open page; only a press with no page open leaves the
        // screen.
        if (!closeDetailAttraction()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_favorite_list_action_bar_search) {
            // The search item opens the text query dialog; its text is what getAllMarkers filters
            // on.
            showTextQueryDialog();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            if (!closeDetailAttraction()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void changeToolbarAlpha(int alpha) {
        // Keeps titleColor's red, green and blue and sets only alpha (0 to 255), e.g. 128 gives a
        // half-transparent bar in the same colour.
        toolbar.setBackgroundColor(Color.argb(alpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
    }

    @Override
    public void setTag() {
        TAG = LOG_TAG;
    }

    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
            String title = getIntent().getStringExtra("title");
            // Without a "title" extra the bar keeps its default title.
            if (title != null) {
                actionBar.setTitle(title);
            }
            actionBar.setElevation(0);
        }
    }
}

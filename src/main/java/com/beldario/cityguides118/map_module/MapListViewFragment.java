/*
 * Shows the host map activity's markers as a scrolling list and lets the user change how that list
 * is sorted. It works through shared state on its host, a SuperMapActivity: onCreateView inflates
 * the layout, puts its list view into the host's lv field and asks the host to fill it with
 * setMyAdapter, and checkNoItemsText then shows a tip when the host has no data. Choosing a sort
 * menu item saves maplist_sort_type, re-sorts the host's data through its MapHelper and hands the
 * result to the adapter that host type owns. A scroll listener is built on the host's
 * switcherLayout, and onPause resets it.
 */
package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotro.hotels.views.HotelListView;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.AttractionsActivity;
import com.beldario.cityguides118.activities.RestActivity;
import com.beldario.cityguides118.adapters.AttractionsAdapter;
import com.beldario.cityguides118.adapters.FoursquareAdapter;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.map_module.route.AttractionsRouteMapActivity;
import com.beldario.cityguides118.map_module.route.FavoriteRouteAdapter;
import com.beldario.cityguides118.map_module.route.RouteMapActivity;
import com.beldario.cityguides118.utils.ColorsManager;

import java.lang.reflect.Field;
import java.util.Locale;

public class MapListViewFragment extends Fragment {
	final String LOG_TAG = "MapListViewFragment";

	/**
	 * Set in onAttach; because of the cast there, the host must be a SuperMapActivity or attaching
	 * throws ClassCastException.
	 */
	SuperMapActivity superMapActivity;
	
	View view;   
	private ListViewListener listViewListener;
	/**
	 * Applied only when onCreateView runs, so setDividerHeight must be called before the view is
	 * created to take effect.
	 */
	private int dividerHeight = 0;
	private Drawable dividerDrawable = null;
	
	TextView noItemsInList;
	/**
	 * Top padding for the list, read from the "margin" argument and 0 if that is absent.
	 */
	private int margin = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		superMapActivity = (SuperMapActivity) context;
	}

	public void setDividerDrawable(Drawable drawable) {
		this.dividerDrawable = drawable;
	}
	
	public BitmapDrawable getBitmapDrawable(){
		// Returns null until onCreateView has put a list view into the host.
		if (superMapActivity.lv != null) return superMapActivity.lv.getBitmapDrawable(); 
		else return null;
	}
	
	public void setDividerHeight(int height) {
		this.dividerHeight = height;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			Log.d(LOG_TAG, "onCreateView");

			// Without this, onOptionsItemSelected would not receive the sort menu choices.
			setHasOptionsMenu(true);

			// Detach the previously created view from its old parent
	        if (view != null) {
	            ViewGroup parent = (ViewGroup) view.getParent();
	            if (parent != null)
	                parent.removeView(view);
	                
	        }
	        
	        Bundle args = getArguments();
	        if (args != null) {
	        	margin = args.getInt("margin", 0);
	        }
	        
	    	view = inflater.inflate(R.layout.map_listview, container, false);
	    	noItemsInList = (TextView)view.findViewById(R.id.map_listView_no_user_markers_tip);
	    	// The host's lv field is replaced each time the view is created, so host code always
	    	// works on the list now shown.
	    	superMapActivity.lv = (HotelListView) view.findViewById(R.id.map_listView);
	    	superMapActivity.lv.setPadding(0, margin, 0, 0);
	    	// The divider color is fixed to the White resource, while its height comes from
	    	// setDividerHeight.
	    	superMapActivity.lv.setDivider(new ColorDrawable(getContext().getResources().getColor(R.color.White)));
	    	superMapActivity.lv.setDividerHeight(dividerHeight);
	    	listViewListener = new ListViewListener(superMapActivity.switcherLayout);
	    	superMapActivity.lv.setOnScrollListener(listViewListener);
	    	// The host builds and attaches the list adapter for its current location.
	    	superMapActivity.setMyAdapter(superMapActivity.myLocationManager.getLocation(), null, null);
	    	// Must come after the inflate above, because checkNoItemsText looks up views inside
	    	// view.
	    	checkNoItemsText();

		return view;
	}

	public void hideNoItemText(){
		// Does nothing before onCreateView has found the tip text.
		if (noItemsInList!=null) {
			noItemsInList.setVisibility(View.GONE);
		}

	}

	public void checkNoItemsText(){
		// The tip layout shows only when the host has no data; route screens also get an add
		// button that opens the host's point dialog.
		LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.map_listview_tip_layout);
		if (superMapActivity.data != null && superMapActivity.data.size() > 0) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
			if (superMapActivity instanceof RouteMapActivity) {
				Button button = (Button) view.findViewById(R.id.map_listview_add_button);
				// The button is tinted with the title color that ColorsManager derives from the
				// saved preferences.
				ColorsManager colorsManager = new ColorsManager(superMapActivity);
				MyPreferencesManager preferencesManager = new MyPreferencesManager(superMapActivity);
				int titleColor = colorsManager.getTitleColor(preferencesManager);
				button.setBackgroundColor(titleColor);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RouteMapActivity routeMapActivity = (RouteMapActivity) superMapActivity;
						routeMapActivity.showDialog();
					}
				});
				// When the system language is Russian, the tip text is replaced with a Russian
				// explanation of adding, ordering and long-press removing route points; other
				// languages keep the text from the layout.
				if (Locale.getDefault().getLanguage().equals("ru")) {
					noItemsInList.setText("Здесь Вы можете добавлять точки к Вашему маршруту и выставлять порядок их обхода. Точки могут быть добавлены из каталога достопримечательностей или из Избранного. Если Вы хотите добавить свою точку (например по координатам), сначала добавьте ее в Избранное. Чтобы удалить добавленную точку, выполните длительное нажатие.");
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the private child fragment manager field of the support Fragment to null after
			// detaching, so the next attach does not carry the old one; if the field does not
			// exist, the lookup throws and the RuntimeException escapes onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.map_favorite_list_action_bar_sort_by_distance:
				superMapActivity.myPreferencesManager.saveIntPreferences("maplist_sort_type", 1);

				// Reports the chosen sort through the host's event method before the list is
				// re-sorted.
				superMapActivity.sendEvent("map list", "sort", "sort by distance");

				applySort();

				return true;
			case R.id.map_favorite_list_action_bar_sort_by_name:
				superMapActivity.myPreferencesManager.saveIntPreferences("maplist_sort_type", 2);

				superMapActivity.sendEvent("map list", "sort", "sort by name");

				applySort();

				return true;
			case R.id.map_favorite_list_action_bar_sort_by_rating:
				superMapActivity.myPreferencesManager.saveIntPreferences("maplist_sort_type", 0);

				superMapActivity.sendEvent("map list", "sort", "sort by rating");

				applySort();

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void applySort() {
		// Each host type keeps its own adapter field, so the re-sorted array goes to the one that
		// matches; a null adapter means there is no list to refresh yet, and it is skipped.
		if (superMapActivity instanceof AttractionsRouteMapActivity){
			AttractionsRouteMapActivity routeMapActivity = (AttractionsRouteMapActivity) superMapActivity;
			FavoriteRouteAdapter markersAdapter = routeMapActivity.markersAdapter;
			if (markersAdapter!=null) {
				// Re-sorts the host's current data using the sort type just saved and the current
				// location.
				MarkersSorted[] markersSorted = superMapActivity.mapHelper.sortData(superMapActivity.myLocationManager.getLocation(), superMapActivity.data);
				markersAdapter.refreshListView(markersSorted);

			}
		}

		if (superMapActivity instanceof MapActivity){
			MarkersAdapter markersAdapter = ((MapActivity) superMapActivity).markersAdapter;
			if (markersAdapter!=null) {
				MarkersSorted[] markersSorted = superMapActivity.mapHelper.sortData(superMapActivity.myLocationManager.getLocation(), superMapActivity.data);
				markersAdapter.refreshListView(markersSorted);

			}
		}

		if (superMapActivity instanceof AttractionsActivity){
			AttractionsActivity routeMapActivity = (AttractionsActivity) superMapActivity;
			AttractionsAdapter markersAdapter = routeMapActivity.attractionsAdapter;
			if (markersAdapter!=null) {
				MarkersSorted[] markersSorted = superMapActivity.mapHelper.sortData(superMapActivity.myLocationManager.getLocation(), superMapActivity.data);
				markersAdapter.refreshListView(markersSorted);

			}
		}

		if (superMapActivity instanceof RestActivity){
			RestActivity routeMapActivity = (RestActivity) superMapActivity;
			FoursquareAdapter markersAdapter = routeMapActivity.foursquareAdapter;
			if (markersAdapter!=null) {
				MarkersSorted[] markersSorted = superMapActivity.mapHelper.sortData(superMapActivity.myLocationManager.getLocation(), superMapActivity.data);
				markersAdapter.refreshListView(markersSorted);

			}
		}

		// Always runs, even when no adapter matched, so the host reloads its markers after every
		// sort change.
		superMapActivity.getAllMarkers();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Resets the switcher layout through the scroll listener on leaving the screen; the
		// listener is null if the view was never created.
		if (listViewListener != null) listViewListener.restoreSwitcherLayout();
	}
}

/*
 * Shows restaurant points from a local database as a list and as map markers, with a text filter
 * in the toolbar, a popup for a tapped marker and a detail fragment laid over the list.
 * getAllMarkersAsync runs getAllMarkers on a background thread to fill the inherited data field,
 * filtered by textQuery when set, then refreshes the fragments on the main thread. getList orders
 * data through mapHelper.sortData for a location and may mix in empty ad slots.
 * openDetailRestaurant and closeDetailFoursquare add and pop the detail fragment, while
 * currentRestaurant and closedRestaurant carry the open detail across onStop, onSaveInstanceState,
 * onResume and recreation.
 */
package com.beldario.cityguides118.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.evrotro.hotels.interfaces.DesignActivityInterface;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.adapters.FoursquareAdapter;
import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.RestaurantsTable;
import com.beldario.cityguides118.fragments.FourSqFragment;
import com.beldario.cityguides118.fragments.InfoWindowFragment;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.interfaces.OnDesign;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.interfaces.OnRestaurantControl;
import com.beldario.cityguides118.map_module.CircleSmallView;
import com.beldario.cityguides118.map_module.CircleView;
import com.beldario.cityguides118.map_module.MarkersSorted;
import com.beldario.cityguides118.map_module.SuperDirectionsActivity;
import com.beldario.cityguides118.map_module.SuperMapActivity;
import com.beldario.cityguides118.objects.Restaurant;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

public class RestActivity extends SuperDirectionsActivity implements OnNoSignIn, OnEventSend, OnDesign,
		View.OnClickListener, DesignActivityInterface, OnRestaurantControl {

	private static final String TAG = "RestActivity";
	/**
	 * Stored by setMyAdapter and reused by onResume, so the list is rebuilt from the location it
	 * was last built with.
	 */
	protected Location lastLocation;
	/**
	 * Null or empty means no filter. applyFilter sets it once at least three characters are typed;
	 * a marker-driven detail open, a tap on the query chip and the first branch of
	 * openDetailRestaurant clear it.
	 */
	public String textQuery = null;
	private LinearLayout searchContainer;
	/**
	 * Assigned in onCreateOptionsMenu; displaySearchView reads items from it, so it is used only
	 * after the options menu exists.
	 */
	private Menu menu;
	public FoursquareAdapter foursquareAdapter;
	private Rect cellCurrentBounds; // bounds of the hover view being animated
	public final static String ICON_PREFIX = "http://mt.guide-host.example/files/imgfor/";
	private InfoWindowFragment infoWindowFragment;
	/**
	 * Shared by the row slide-up animation and the delay before the detail header is updated, so
	 * the header appears when the slide ends.
	 */
	public static final int ANIMATION_DURATION = 500;
	private EditText toolbarSearchView;
	private FourSqFragment fourSqFragment;
	/**
	 * Set when a detail opens and cleared by closeDetailFoursquare, so a non-null value means a
	 * detail is on screen.
	 */
	private Restaurant currentRestaurant;
	/**
	 * The restaurant whose detail was closed when the screen stopped; onResume opens it again.
	 */
	private Restaurant closedRestaurant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called ahead of super.onCreate, so the type is already in place while the base class
		// sets itself up.
		setDataType(SuperMapActivity.DataType.FOURSQUARE);
		super.onCreate(savedInstanceState);

		Helper helper = new Helper(this);
		// Four dp converted to pixels and used as the height of the white divider between list
		// rows.
		int div = (int) helper.dipToPixel(4f);
		mapListViewFragment.setDividerDrawable(new ColorDrawable(getResources().getColor(R.color.White)));
		mapListViewFragment.setDividerHeight(div);

		setBarParams();
		prepareToolbar();

		// One popup fragment is created here and reused for every marker tap;
		// openInfoWindowFragment only swaps its restaurant.
		infoWindowFragment = InfoWindowFragment.newInstance(titleColor, appId, userId);
		fourSqFragment = new FourSqFragment();

		// Runs after both fragments exist, because reopening a saved detail calls into
		// fourSqFragment.
		restoreFragments(savedInstanceState);

		// A restaurant handed on by the main menu's card opens its page over the list at once.
		Serializable restaurant = getIntent().getSerializableExtra("restaurant");
		// Skipped on recreation, where the restaurant comes back from the saved
		// "current_restaurant" key instead, so the detail is not opened twice.
		if (restaurant != null && savedInstanceState == null) {
			// Runs committed fragment transactions first, so the isAdded checks inside
			// openDetailRestaurant see the fragments set up so far.
			fm.executePendingTransactions();
			openDetailRestaurant((Restaurant) restaurant, false, true);
		}
	}

	/**
	 * Reopens the detail saved by onSaveInstanceState, without the immediate header; does nothing
	 * on a fresh start.
	 */
	private void restoreFragments(Bundle savedInstanceState) {
		Log.d(TAG, "restoreFragments");
		if (savedInstanceState == null) {
			return;
		}

		Serializable object = savedInstanceState.getSerializable("current_restaurant");
		if (object != null) {
			openDetailRestaurant((Restaurant) object, false, false);
		}
	}

	@Override
	public boolean isInfoWindowAdded(){
		// False before the popup fragment exists and whenever it is not attached.
		return infoWindowFragment != null && infoWindowFragment.isAdded();
	}

	@Override
	public void openDetailRestaurant(Restaurant restaurant, boolean isFromGoogleMap, boolean showHeaderImmediately){
		Log.d(TAG, "openDetailAttraction");
		// Opening a detail from search closes the box, drops the query and reloads every marker,
		// so the list behind the detail is unfiltered.
		if (searchContainer.getVisibility() == View.VISIBLE) {
			displaySearchView(false);
			textQuery = null;
			getAllMarkersAsync();
		}

		// A detail that is already resumed is left alone; the search box has still been closed at
		// this point.
		if (fourSqFragment.isResumed()) {
			return;
		}

		// Both map fragments put their highlighted marker back before the popup is closed.
		if (mapOsmForgeFragment != null && mapOsmForgeFragment.isAdded()) {
			mapOsmForgeFragment.returnMarkerBitmap();
		}
		if (myMapFragment != null && myMapFragment.isAdded()) {
			myMapFragment.restoreMarker("rest");
		}
		hideInfoWindow();

		this.currentRestaurant = restaurant;

		switcherLayout.setVisibility(View.GONE);

		changeHomeIndicatorToClose();

		toolbar.setTitle("");

		// Circles are hidden one second later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hideCircles();
			}
		}, 1000);

		hideActionBarBackground();

		getAddInfoForRestaurant(restaurant.getServerId());

		// The previous restaurant's keys are wiped from the old bundle before a new bundle
		// replaces it.
		Bundle arguments = fourSqFragment.getArguments();
		if (arguments != null) {
			arguments.clear();
		}

		Bundle args = new Bundle();
		args.putSerializable("foursquare", restaurant);
		args.putInt("toolbarHeight", toolbar.getHeight());
		// Header placeholder height, taken from the dp200 dimension in pixels.
		args.putInt("placeHolderHeight", (int) getResources().getDimension(R.dimen.dp200));
		args.putInt("titleColor", titleColor);
		args.putBoolean("isFromGoogleMap", isFromGoogleMap);
		args.putBoolean("showHeaderImmediately", showHeaderImmediately);
		args.putString("appId", appId);
		fourSqFragment.setArguments(args);

		setStatusBarBgVisibility(View.VISIBLE);

		// Same "RestActivity" key as getAllMarkers, so the detail reads the database the list came
		// from.
		String dbFileName = new Settings().getDbFileName(this, appId, "RestActivity");
		fourSqFragment.setDbFileName(dbFileName);

		// Only a showing list has a picture of the tapped row; one never shown has no host yet.
		fourSqFragment.setBitmapDrawable(mapListViewFragment.isAdded() ? mapListViewFragment.getBitmapDrawable() : null);

		// After 500 ms, the length of the row slide, the header is refreshed and the toolbar made
		// opaque again after hideActionBarBackground.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fourSqFragment.updateHeader();
				showActionBar();
			}
		}, ANIMATION_DURATION);

		// Added only once and put on the back stack, so closeDetailFoursquare and back presses
		// remove it with a pop.
		if (!fourSqFragment.isAdded()) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
			transaction.add(R.id.map_fragment_container, fourSqFragment);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
		}
	}

	public void showActionBar() {
		toolbar.setAlpha(1f);
	}

	private void prepareToolbar() {
		searchContainer = (LinearLayout) findViewById(R.id.map_search_container);
		toolbarSearchView = (EditText) findViewById(R.id.map_search_view);
		toolbarSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d(TAG, "phrase = " + s);
				// Texts of up to two characters leave the last filter in place; deleting "piz"
				// back to "pi" keeps the list filtered by "piz".
				if (s.length() > 2){
					applyFilter(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		toolbarSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key closes the box and leaves the current query as a chip in the
				// toolbar.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					displaySearchView(false);
					setTextQueryToToolbar();
					return true;
				}
				return false;
			}
		});

		ImageView clearIcon = (ImageView) findViewById(R.id.map_search_clear);

		// Swaps the cursor drawable through a hidden TextView field; if the field is missing, the
		// exception is dropped and the default cursor stays.
		try {
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(toolbarSearchView, R.drawable.cursor);
		} catch (Exception ignored) {
		}

		clearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text does not reset the filter, since an empty text is below the
				// three-character limit.
				toolbarSearchView.setText("");
			}
		});
	}

	/**
	 * Shows or hides the toolbar search box; both ways depend on menu already holding the options
	 * menu.
	 */
	public void displaySearchView(boolean show){
		if (show){
			routingInfo.setVisibility(View.GONE);
			menu.findItem(R.id.map_favorite_list_action_bar_search).setVisible(false);
			searchContainer.setVisibility(View.VISIBLE);

			toolbarSearchView.requestFocus();
			// After 200 ms a down and up touch at (0, 0) is sent to the field, as if the user had
			// tapped it after the focus request.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					long downTime = SystemClock.uptimeMillis();
					long eventTime = SystemClock.uptimeMillis();
					float x = 0.0f;
					float y = 0.0f;
					int metaState = 0;
					MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);

					toolbarSearchView.dispatchTouchEvent(motionEvent);

					motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
					toolbarSearchView.dispatchTouchEvent(motionEvent);
				}
			}, 200);
		} else{
			// Hiding is delayed 200 ms while the keyboard is closed at once; the emptied text is
			// too short to trigger a filter.
			toolbarSearchView.postDelayed(new Runnable() {
				@Override
				public void run() {
					toolbarSearchView.setText("");
					searchContainer.setVisibility(View.GONE);
					MenuItem item = menu.findItem(R.id.map_favorite_list_action_bar_search);
					if (item != null) {
						item.setVisible(true);
					}
				}
			}, 200);
			closeKeyboard();
		}
	}

	/**
	 * Stores the query before reloading, because getAllMarkers reads textQuery on the background
	 * thread.
	 */
	private void applyFilter(String s){
		textQuery = s;
		getAllMarkersAsync();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (foursquareAdapter != null) {
			// Rebuilds the rows from the current data and lastLocation so changes made while
			// stopped show up.
			foursquareAdapter.refreshListView(getList(lastLocation));
		}
		if (closedRestaurant != null) {
			// Reopens the detail closed in onStop or onSaveInstanceState, then clears the field so
			// it reopens only once.
			openDetailRestaurant(closedRestaurant, false, false);
			closedRestaurant = null;
		}
	}

	@Override
	protected BaseAdapter getMarkersAdapter() {
		return foursquareAdapter;
	}

	@Override
	protected void showInfoWindow(HashMap<String, String> result, View view, GoogleMap map){
		// A marker tap toggles the popup: a second tap while it is shown closes it.
		if (infoWindowFragment.isAdded()) {
			hideInfoWindow();
		} else {
			openInfoWindowFragment(result);
		}
	}

	public void openInfoWindowFragment(HashMap<String, String> result){
		// The native ad is closed while the popup is up; hideInfoWindow shows it again.
		closeNativeAd();
		infoWindowFragment.setRestaurant(new Restaurant(result));
		FragmentTransaction transaction = fm.beginTransaction();
		// Four animations, so the back stack pop slides the popup out as well.
		transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
				R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		transaction.add(R.id.map_frame_container, infoWindowFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void hideInfoWindow(){
		if (infoWindowFragment.isAdded()) {
			// Pops the top back stack entry, which the popup was added with.
			fm.popBackStack();
		}
		// Runs even when no popup was shown.
		showNativeAd();
	}

	@Override
	protected void setMyAdapter(Location location, CircleView cv, CircleSmallView cvs){
		TextView view = new TextView(this);
		view.setText("Powered by Foursquare");
		view.setPadding(dp3 * 2, dp3 * 2, dp3 * 2, dp3 * 2);
		view.setBackgroundColor(Color.BLACK);
		// A black credit header is added to the list each time this runs, before any check on
		// data.
		lv.addHeaderView(view);

		lastLocation = location;

		// With no points the adapter is not built, though the location is still kept for onResume.
		if (data != null && data.size() > 0) {
			hideCircles();
			if (lv != null) {
				setAdapter(location, cv, cvs);
			}
		}
	}

	/**
	 * The adapter is created and set together, so getMarkersAdapter returns the one on screen.
	 */
	private void setAdapter(Location location, CircleView cv, CircleSmallView cvs) {
		createAdapter(location, cv, cvs);
		lv.setAdapter(foursquareAdapter);
	}

	private void createAdapter(Location location, CircleView cv, CircleSmallView cvs) {
		foursquareAdapter = new FoursquareAdapter(this, getList(location), appId) {
			@Override
			public void openItem(final Restaurant restaurant, final View view) {
				// The real row is hidden so only its moving snapshot shows during the slide.
				view.setVisibility(View.INVISIBLE);

				final BitmapDrawable hoverDrawable = getAndAddHoverView(view);

				ValueAnimator valueAnimator = new ValueAnimator();
				// Animates the snapshot's top from the row's top to 0 over 500 ms while its height
				// stays fixed; a row at top 300 and 120 high ends at 0 to 120.
				valueAnimator.setObjectValues(cellCurrentBounds.top, 0);
				valueAnimator.setDuration(ANIMATION_DURATION);

				final int h = cellCurrentBounds.height();

				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						cellCurrentBounds.top = (int) animation.getAnimatedValue();
						cellCurrentBounds.bottom = cellCurrentBounds.top + h;
						hoverDrawable.setBounds(cellCurrentBounds);
						lv.setBitmapDrawable(hoverDrawable);
						lv.invalidate();

						// When the snapshot reaches the top, it is removed and the row shown again
						// one second later.
						if (cellCurrentBounds.top == 0){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									hideDrawable();
									view.setVisibility(View.VISIBLE);
								}
							}, 1000);
						}
					}
				});

				valueAnimator.start();

				// The detail opens at the same moment the slide starts, not after it.
				openDetailRestaurant(restaurant, false, false);
			}
		};
	}

	private void hideDrawable(){
		if (lv != null){
			lv.setBitmapDrawable(null);
			lv.invalidate();
		}
	}

	private Bitmap getBitmapFromView(View view) {
		// The bitmap matches the view's size in ARGB_8888; a view with zero width or height cannot
		// yield one.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		view.draw(c);
		return b;
	}

	private BitmapDrawable getAndAddHoverView(View v) {
		int w = v.getWidth();
		int h = v.getHeight();
		int t = v.getTop();
		int l = v.getLeft();
		Log.d(TAG, "w = " + w);
		Log.d(TAG, "h = " + h);
		Log.d(TAG, "t = " + t);
		Log.d(TAG, "l = " + l);

		Bitmap bitmap = getBitmapFromView(v);
		BitmapDrawable hoverDrawable =  new BitmapDrawable(getResources(), bitmap);
		// Bounds use the row's left and top inside the list; cellCurrentBounds is a copy that the
		// slide animator then moves.
		Rect bounds = new Rect(l, t, w + l, h + t);
		cellCurrentBounds = new Rect(bounds);
		hoverDrawable.setBounds(cellCurrentBounds);

		return hoverDrawable;
	}

	private MarkersSorted[] getList(Location location){
		// Orders data through mapHelper.sortData for the location, then adds ad slots only when
		// AdsHelper says ads are due.
		MarkersSorted[] result = mapHelper.sortData(location, data);
		AdsHelper adsHelper = new AdsHelper(false, false, this);
		if (adsHelper.isNeedShowAds(this)){
			result = getListWithAds(result);
		}
		return result;
	}

	private MarkersSorted[] getListWithAds(MarkersSorted[] sorted){
		// One ad per seven slots plus one; 14 items give (14 + 2) / 7 + 1 = 3 ads in 17 slots, at
		// 0, 7 and 14, with items 0-5, 6-11 and 12-13 between, and an empty list gives a single ad
		// slot.
		int adsCount = ((sorted.length + sorted.length/7) / 7) + 1;
		MarkersSorted[] withAds = new MarkersSorted[adsCount + sorted.length];
		int count = 0;
		for (int i = 0; i < withAds.length; i++){
			// Once adsCount reaches zero, every remaining index takes an item. The loop reads
			// sorted[i - count] without a bounds check, so it relies on the slot count matching the
			// list length exactly.
			if (i % 7 == 0 && adsCount != 0){
				// An ad slot is a MarkersSorted with a null first value, zero and false.
				withAds[i] = new MarkersSorted(null, 0, false);
				count++;
				adsCount--;
			} else{
				withAds[i] = sorted[i - count];
			}
		}
		return withAds;
	}

	private void showNetworkErrorToast() {
		Helper helper = new Helper(this);
		// The toast appears only while Helper reports the internet as available.
		if (helper.isInternetAvailable()) {
			Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected SparseArray<HashMap<String, String>> getAllMarkers(){
		// An empty query counts the same as null.
		boolean isNeedTextSearchApply = (textQuery != null && !textQuery.equals(""));
		Settings settings = new Settings();
		String dbFileName = settings.getDbFileName(this, appId, "RestActivity");
		DbManager dbManager = new RestaurantsTable(this, dbFileName);
		String[] columns = RestaurantsTable.columns;
		Log.d(TAG, "textQuery: " + textQuery);
		if (isNeedTextSearchApply) {
			Log.d(TAG, "isNeedTextSearchApply");
			// The first letter is upper-cased for the second pattern, so "pizza" searches
			// "%pizza%" and "%Pizza%"; the emptiness check above keeps substring(0, 1) in range.
			String textQueryUpperCase = textQuery.substring(0, 1).toUpperCase() + textQuery.substring(1);
			String selection = "name LIKE ? OR name LIKE ?";
			String[] selectionArgs = {"%" + textQuery + "%", "%" + textQueryUpperCase + "%"};
			String orderBy = "id";

			data = dbManager.select(columns, selection, selectionArgs, null, null, orderBy, null);

			Log.d(TAG, "text data.size(): " + data.size());
		} else {
			data = dbManager.select(columns);
			// Only an unfiltered empty result is reported as an analytics event; a search with no
			// match is not.
			if (data.size() == 0) {
				Settings set = new Settings();
				sendEvent("errors", "no points in category", set.getAppId(this));
			}
		}
		// The database is closed before returning; the rows stay in data.
		dbManager.closeDatabase();

		return data;
	}

	@Override
	protected void getAllMarkersAsync() {
		// Loads on the thread pool executor, then waits 500 ms before posting; an interrupt skips
		// the wait but onPostExecute still runs.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				getAllMarkers();

				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					return null;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (mapListViewFragment != null && mapListViewFragment.isVisible()){
					mapListViewFragment.checkNoItemsText();
				}
				// Refreshes the fragments on the main thread after data has been replaced.
				refreshAllPossibleFragments(false, false, false);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.foursquare, menu);

		// Kept for displaySearchView, which shows and hides the search item.
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	private void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
	}

	/**
	 * Shows textQuery in the toolbar chip; a tap on it reaches onClick, which removes the filter.
	 */
	private void setTextQueryToToolbar(){
		if (routingInfo != null) {
			routingInfo.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
			routingSize.setVisibility(View.VISIBLE);
			routingSize.setText(textQuery);

			routingInfo.setOnClickListener(this);
		}
	}

	@Override
	public void onStop() {
		// From API 28 the state is saved after onStop, when the back stack can no longer be
		// popped, so the detail is closed here; before API 28 onSaveInstanceState has closed it.
		if (fourSqFragment.isAdded()) {
			closedRestaurant = currentRestaurant;
			closeDetailFoursquare();
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The restaurant is stored before the detail fragment is closed, because
		// closeDetailFoursquare clears currentRestaurant. restoreFragments then reopens it from
		// this key after a recreation, and onResume otherwise.
		if (currentRestaurant != null) {
			savedInstanceState.putSerializable("current_restaurant", currentRestaurant);
		} else if (closedRestaurant != null) {
			savedInstanceState.putSerializable("current_restaurant", closedRestaurant);
		}

		if (fourSqFragment.isAdded()){
			closedRestaurant = currentRestaurant;
			closeDetailFoursquare();
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Clears currentRestaurant first, restores the intent's title and opaque title color, then
	 * pops the detail's back stack entry.
	 */
	private void closeDetailFoursquare() {
		currentRestaurant = null;
		switcherLayout.setVisibility(View.VISIBLE);
		setDefIconToBar();
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		toolbar.setTitle(title);
		toolbar.setBackgroundColor(titleColor);
		fm.popBackStack();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes, in order, an open detail, then a search box with a query kept as a chip,
		// then a bare search box, and only then finishes the screen.
		switch (id) {
			case R.id.map_favorite_list_action_bar_search:
				displaySearchView(true);
				return true;
			case android.R.id.home:
				if (fourSqFragment.isAdded()) {
					closeDetailFoursquare();
					return true;
				} else if (textQuery != null && searchContainer.getVisibility() == View.VISIBLE) {
					displaySearchView(false);
					setTextQueryToToolbar();
					closeKeyboard();
					return true;
				} else if (searchContainer.getVisibility() == View.VISIBLE){
					displaySearchView(false);
					return true;
				}
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setBarParams() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			ColorDrawable colorDrawable = new ColorDrawable(titleColor);
			actionBar.setBackgroundDrawable(colorDrawable);

			Intent intent = getIntent();
			String title = intent.getStringExtra("title");

			if (title != null) {
				actionBar.setTitle(title);
			}

			// Elevation zero removes the shadow under the action bar.
			actionBar.setElevation(0);
		}
	}

	@Override
	public void setTag() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A tap on the query chip drops the filter, hides the chip and reloads every marker.
		if (id == R.id.map_routing_info){
			textQuery = null;
			if (routingInfo != null) {
				routingInfo.setVisibility(View.GONE);
			}
			getAllMarkersAsync();
		}
	}

	@Override
	public void changeToolbarAlpha(int newAlpha){
		// Keeps the title color's RGB and replaces only its alpha, 0 clear to 255 opaque.
		int color = Color.argb(newAlpha, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor));
		// setBackground exists from API 16; older releases use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			toolbar.setBackground(new ColorDrawable(color));
		} else{
			toolbar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	@Override
	public void setToolbarTitle(String title) {
		toolbar.setTitle(title);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open detail first; otherwise the default back handling runs.
		if (fourSqFragment != null && fourSqFragment.isAdded()) {
			closeDetailFoursquare();
		} else {
			super.onBackPressed();
		}
	}

	private void getAddInfoForRestaurant(String serverId){
	}
}

/*
 * Shows details for one map point (a marker, attraction or restaurant) in a bottom sheet. The host
 * hands over the point with setMarker, setAttraction or setRestaurant and picks a display mode
 * with setType, all before the view is built, because onCreateView reads that state only once.
 * onCreateView then builds the header and calls showInfoWindow, which fills in the icon, title,
 * favorite star and routing action. After that, addOther appends the contact and info rows. The
 * host must implement OnEventSend and OnSuperMap; the other callbacks are optional, and when they
 * are absent the matching controls are hidden or do nothing.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.interfaces.OnAttractionControl;
import com.beldario.cityguides118.interfaces.OnDirections;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnMarkerControl;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.interfaces.OnRestaurantControl;
import com.beldario.cityguides118.interfaces.OnSuperMap;
import com.beldario.cityguides118.map_module.FavoriteHelper;
import com.beldario.cityguides118.map_module.MapHelper;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Favorite;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.objects.Restaurant;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The fragment is its own click listener for the sheet's scroll view and inner layout, handled in
 * onClick at the end.
 */
public class InfoWindowFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "InfoWindowFragment";

	/**
	 * Only colour, app id and user id go into the arguments, so they survive recreation. The point
	 * itself is not stored there, which is why a recreated instance finds current null and closes
	 * itself.
	 */
	public static InfoWindowFragment newInstance(int color, String appId, String userId) {
		InfoWindowFragment infoWindowFragment = new InfoWindowFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("titleColor", color);
		bundle.putString("appId", appId);
		bundle.putString("userId", userId);
		infoWindowFragment.setArguments(bundle);
		return infoWindowFragment;
	}
	/**
	 * контроль клика на Attraction
	 */
	private OnAttractionControl onAttractionControl;
	/**
	 * контроль клика на Restaurant
	 */
	private OnRestaurantControl onRestaurantControl;
	/**
	 * контроль клика на Marker
	 */
	private OnMarkerControl onMarkerControl;
	/**
	 * прокладка роута
	 */
	private OnDirections onDirections;
	/**
	 * избранное
	 */
	private FavoriteHelper favoriteHelper;
	/**
	 * айди юзера
	 */
	private String userId;
	/**
	 * айди приложения
	 */
	private String appId;
	/**
	 * цвет
	 */
	private int titleColor;
	/**
	 * показ снэкбара, если пользователь не вошёл
	 */
	private OnNoSignIn onNoSignIn;
	/**
	 * отправка событий
	 */
	private OnEventSend onEventSend;
	/**
	 * разводящий
	 */
	private OnSuperMap onSuperMap;
	/**
	 * основная вьюха, часть инфо окна, привязаны подвиды
	 */
	private View infoWindow;
	/**
	 * здесь различные кнопки и т.д.
	 */
	private LinearLayout otherLL;
	/**
	 * заголовок
	 */
	private TextView titleUi;
	/**
	 * значок избранного
	 */
	private ImageView favoriteIcon;
	/**
	 * кнопка прокладки маршрута
	 */
	private LinearLayout routing;
	/**
	 * Large image at the top of the sheet; setupViews shows it only when the current point has a
	 * non-empty icon URL.
	 */
	private ImageView iconIv;
	/**
	 * скрытая панель с дополнительной инфо
	 */
	private BottomSheetBehavior bottomSheetBehavior;
	/**
	 * на случай если источником является атт
	 */
	private Attraction attraction = null;
	/**
	 * на случай если источником является пои
	 */
	private Marker marker = null;
	/**
	 * также на случай если источником является ресторан
	 */
	private Restaurant restaurant;
	/**
	 * собстна изначальные данные инфооконца
	 */
	private Favorite current = null;

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/**
	 * Defaults to POI when setType is never called.
	 */
	private Type type = Type.POI;

	/**
	 * In this code only LONG_CLICK changes behaviour: it lowers the peek height and leaves out the
	 * "more info" button. The other values take the default path.
	 */
	public enum Type {
		POI,
		ATTRACTION,
		LONG_CLICK,
		FOURSQUARE
	}

	/**
	 * An empty userId here means a tap on the favorite star shows the sign-in prompt instead of
	 * saving, unless arguments or setUserId replace it.
	 */
	public InfoWindowFragment() {
		titleColor = 0;
		userId = "";
		appId = "";
		onNoSignIn = null;
		onEventSend = null;
		onSuperMap = null;
		onDirections = null;
	}

	/**
	 * Each optional callback falls back to null when the host does not implement it. OnEventSend
	 * and OnSuperMap rethrow instead, so attaching to a host without them fails at once rather
	 * than later inside a click handler.
	 */
	@Override
	public void onAttach(Context context) {
		Log.d(TAG, "onAttach");
		super.onAttach(context);

		try {
			onDirections = (OnDirections) context;
		} catch (ClassCastException e) {
			onDirections = null;
		}
		try {
			onNoSignIn = (OnNoSignIn) context;
		} catch (ClassCastException e) {
			onNoSignIn = null;
		}
		try {
			onEventSend = (OnEventSend) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onEventSend");
		}
		try {
			onAttractionControl = (OnAttractionControl) context;
		} catch (ClassCastException e) {
			onAttractionControl = null;
		}
		try {
			onRestaurantControl = (OnRestaurantControl) context;
		} catch (ClassCastException e) {
			onRestaurantControl = null;
		}
		try {
			onMarkerControl = (OnMarkerControl) context;
		} catch (ClassCastException e) {
			onMarkerControl = null;
		}
		try {
			onSuperMap = (OnSuperMap) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onSuperMap");
		}

		// The helper is built here with the filled and outline star drawables, so it already
		// exists when setupViews binds it to the star.
		favoriteHelper = new FavoriteHelper(context, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window the system made anew (after a turn) has lost its point, so it closes itself.
		if (current == null) {
			getFragmentManager().popBackStack();
			return null;
		}
		// When arguments exist they override anything passed through setTitleColor, setAppId or
		// setUserId. A missing key becomes 0 or an empty string.
		Bundle bundle = getArguments();
		if (bundle != null) {
			titleColor = bundle.getInt("titleColor", 0);
			appId = bundle.getString("appId", "");
			userId = bundle.getString("userId", "");
		}

		infoWindow = inflater.inflate(R.layout.infowindow_fragment, container, false);
		otherLL = (LinearLayout) infoWindow.findViewById(R.id.infowindow_fragment_other);

		titleUi = (TextView) infoWindow.findViewById(R.id.map_list_title);
		titleUi.setTextColor(titleColor);

		iconIv = (ImageView) infoWindow.findViewById(R.id.infowindow_fragment_icon);

		favoriteIcon = (ImageView) infoWindow.findViewById(R.id.map_list_favorite_icon);
		favoriteIcon.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
		// This depends on the host implementing OnRestaurantControl, not on what kind of point is
		// shown. INVISIBLE keeps the star's space in the layout.
		if (onRestaurantControl != null) {
			favoriteIcon.setVisibility(View.INVISIBLE);
		}

		routing = (LinearLayout) infoWindow.findViewById(R.id.map_list_routing);
		// Only a host that draws routes offers them.
		if (onDirections == null) {
			routing.setVisibility(View.GONE);
		}

		NestedScrollView bottomSheet = (NestedScrollView) infoWindow.findViewById(R.id.infowindow_fragment_sv);
		bottomSheet.setOnClickListener(this);
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
		LinearLayout ll = (LinearLayout) infoWindow.findViewById(R.id.infowindow_fragment_ll);
		ll.setOnClickListener(this);

		// An icon adds 98dp and long-click mode removes 64dp. So: icon, normal mode 248dp; icon,
		// long-click 184dp; no icon 150dp or 86dp. For example, 248dp at density 2.0 becomes 496
		// px. applyDimension returns a float, and the cast truncates it.
		int peekHeight;
		if (current != null && current.getIconUrl() != null && !current.getIconUrl().isEmpty()) {
			if (type.equals(Type.LONG_CLICK)) {
				peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, getContext().getResources().getDisplayMetrics());
			} else {
				peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 248, getContext().getResources().getDisplayMetrics());
			}
		} else {
			if (type.equals(Type.LONG_CLICK)) {
				peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getContext().getResources().getDisplayMetrics());
			} else {
				peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getContext().getResources().getDisplayMetrics());
			}
		}
		bottomSheetBehavior.setPeekHeight(peekHeight);

		ImageView markerDirection = (ImageView) infoWindow.findViewById(R.id.infowindow_fragment_route_icon);
		markerDirection.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));

		TextView directions = (TextView) infoWindow.findViewById(R.id.infowindow_fragment_route_text);
		directions.setTextColor(titleColor);
		// showInfoWindow must run before addOther. Both read current, set above.
		showInfoWindow();
		addOther(inflater);

		return infoWindow;
	}

	/**
	 * Adds a full-width button with 16dp side margins, tinted with the title colour. Its click
	 * opens the detail screen for every point field that is set and whose host callback exists, so
	 * more than one screen can open if several fields are set.
	 */
	private void addMoreButton() {
		Button more = new Button(getContext());
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "marker: " + marker);
				Log.d(TAG, "attraction: " + attraction);
				Log.d(TAG, "onMarkerControl: " + onMarkerControl);
				Log.d(TAG, "onAttractionControl: " + onAttractionControl);
				Log.d(TAG, "onRestaurantControl: " + onRestaurantControl);
				if (onAttractionControl != null && attraction != null) {
					onAttractionControl.openDetailAttraction(attraction);
				}
				if (onRestaurantControl != null && restaurant != null) {
					onRestaurantControl.openDetailRestaurant(restaurant, true, true);
				}
				if (onMarkerControl != null && marker != null) {
					onMarkerControl.openDetailMarker(marker);
				}

			}
		});
		more.setText(getString(R.string.more_info));
		more.getBackground().setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());
		params.setMargins(margin, 0, margin, 0);
		otherLL.addView(more, params);
	}

	/**
	 * Appends rows in a fixed order: address, coordinates, point type, phone, email, website,
	 * opening hours. Each optional row is skipped when its value is null or empty.
	 */
	private void addOther(LayoutInflater inflater) {
		if (!type.equals(Type.LONG_CLICK)) {
			addMoreButton();
		}

		// When both are set, the attraction value wins because it is assigned last. A restaurant
		// gives its address, phone and site.
		String phone = null;
		if (marker != null) {
			phone = marker.getTelExt();
		}
		if (restaurant != null) {
			phone = restaurant.getPhone();
		}
		if (attraction != null) {
			phone = attraction.getTelExt();
		}

		String email = null;
		if (marker != null) {
			email = marker.getEmail();
		}
		if (attraction != null) {
			email = attraction.getEmail();
		}

		// The restaurant is assigned last here and for the address, so it wins over an attraction
		// or marker for these two fields.
		String website = null;
		if (marker != null) {
			website = marker.getWebsite();
		}
		if (attraction != null) {
			website = attraction.getWebsite();
		}
		if (restaurant != null) {
			website = restaurant.getSite();
		}

		String openingHours = null;
		if (marker != null) {
			openingHours = marker.getOpeningHours();
		}
		if (attraction != null) {
			openingHours = attraction.getOpeningHours();
		}

		String address = null;
		if (marker != null) {
			address = marker.getAddress();
		}
		if (attraction != null) {
			address = attraction.getAddress();
		}
		if (restaurant != null) {
			address = restaurant.getAddress();
		}
		// An address made only of whitespace is skipped. The coordinates row is always added,
		// latitude and longitude joined by a comma and a space.
		if (address != null && !address.trim().isEmpty()) {
			addRow(inflater, address, R.drawable.ic_place_black_24dp);
		}
		String latitude = String.valueOf(current.getLatitude());
		String longitude = String.valueOf(current.getLongitude());
		addRow(inflater, latitude + ", " + longitude, R.drawable.ic_place_black_24dp);

		Helper helper = new Helper(getContext());
		LangHelper langHelper = new LangHelper(new MyPreferencesManager(getContext()));
		String lang = helper.getLang(langHelper);
		MapHelper mapHelper = new MapHelper();
		// The point-type label is looked up by server id, the current language and the app id. An
		// empty result adds no row.
		String pointType = mapHelper.getPointTypeByServerId(getContext(), current.getServerId(), lang, appId);
		if (!pointType.isEmpty()) {
			addRow(inflater, pointType, R.drawable.ic_local_play_black_24dp);
		}

		if (phone != null && !phone.isEmpty()) {
			View phoneView = inflater.inflate(R.layout.info_window_item, otherLL, false);
			TextView phoneText = (TextView) phoneView.findViewById(R.id.info_window_item_tv);
			phoneText.setText(phone);
			// Linkify runs after setText here, so the phone number becomes a tappable link.
			Linkify.addLinks(phoneText, Linkify.PHONE_NUMBERS);
			ImageView iconPhone = (ImageView) phoneView.findViewById(R.id.info_window_item_icon);
			iconPhone.setImageResource(R.drawable.ic_local_phone_black_24dp);
			iconPhone.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
			otherLL.addView(phoneView);

		}

		if (email != null && !email.isEmpty()) {
			View emailView = inflater.inflate(R.layout.info_window_item, otherLL, false);
			TextView emailText = (TextView) emailView.findViewById(R.id.info_window_item_tv);
			Linkify.addLinks(emailText, Linkify.EMAIL_ADDRESSES);
			emailText.setText(email);
			ImageView iconEmail = (ImageView) emailView.findViewById(R.id.info_window_item_icon);
			iconEmail.setImageResource(R.drawable.ic_email_black_24dp);
			iconEmail.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
			otherLL.addView(emailView);

		}

		if (website != null && !website.isEmpty()) {
			View webView = inflater.inflate(R.layout.info_window_item, otherLL, false);
			TextView webText = (TextView) webView.findViewById(R.id.info_window_item_tv);
			Linkify.addLinks(webText, Linkify.WEB_URLS);
			webText.setText(website);
			webText.setLinksClickable(true);
			ImageView iconWeb = (ImageView) webView.findViewById(R.id.info_window_item_icon);
			iconWeb.setImageResource(R.drawable.ic_http_black_24dp);
			iconWeb.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
			otherLL.addView(webView);
		}

		if (openingHours != null && !openingHours.isEmpty()) {
			View openingView = inflater.inflate(R.layout.info_window_item, otherLL, false);
			TextView openingText = (TextView) openingView.findViewById(R.id.info_window_item_tv);
			openingText.setText(openingHours);
			ImageView iconOpening = (ImageView) openingView.findViewById(R.id.info_window_item_icon);
			iconOpening.setImageResource(R.drawable.ic_local_phone_black_24dp);
			iconOpening.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
			otherLL.addView(openingView);

		}
	}

	/**
	 * Generic text row with a tinted icon.
	 */
	private void addRow(LayoutInflater inflater, String text, int iconRes) {
		View rowView = inflater.inflate(R.layout.info_window_item, otherLL, false);
		TextView rowText = (TextView) rowView.findViewById(R.id.info_window_item_tv);
		rowText.setText(text);
		ImageView rowIcon = (ImageView) rowView.findViewById(R.id.info_window_item_icon);
		rowIcon.setImageResource(iconRes);
		rowIcon.setColorFilter(new PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP));
		otherLL.addView(rowView);
	}

	/**
	 * тут переключение кликом на маркер или аттракцион
	 *
	 * @param marker маркер
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
		if (marker != null) {
			current = marker;
		}
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
		if (restaurant != null) {
			current = restaurant;
		}
	}

	public void setAttraction(Attraction attraction) {
		this.attraction = attraction;
		if (attraction != null) {
			current = attraction;
		}
	}

	private void showInfoWindow() {
		restoreInfoWindow();
		setupViews();
	}

	/**
	 * This must be called before onCreateView, because peek height and the "more info" button read
	 * type only there.
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Does nothing until the view is inflated. During onCreateView, infoWindow is assigned before
	 * showInfoWindow calls this, so the view is made visible.
	 */
	public void restoreInfoWindow() {
		if (infoWindow != null) {
			infoWindow.setVisibility(View.VISIBLE);
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * Icon source order: first the local file pics/<appId>/690/<serverId>.jpg under the helper's
	 * folder, then the network URL. For example, appId 7 and serverId 42 give
	 * .../pics/7/690/42.jpg. A network failure shows the error drawable, centred inside the view
	 * instead of cropped.
	 */
	private void setupViews() {
		final String serverId = current.getServerId();
		Log.d(TAG, "server id = " + serverId);

		if (current.getIconUrl() != null && !current.getIconUrl().isEmpty()) {
			iconIv.setVisibility(View.VISIBLE);
			// Tapping the icon opens the detail screen only when an attraction is set.
			iconIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onAttractionControl != null && attraction != null) {
						onAttractionControl.openDetailAttraction(attraction);
					}
				}
			});
			Helper helper = new Helper(getContext());
			String path = helper.getZenrafenFolder() + "pics/" + appId + "/";
			File dir = new File(path);
			File img = new File(dir, "690/" + serverId + ".jpg");
			if (img.exists()) {

				iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Picasso.with(getContext()).load(img)
						.error(R.drawable.ic_signal_wifi_off_black_40dp)
						.into(iconIv);
			} else {
				Picasso.with(getContext()).load(current.getIconUrl())
						.error(R.drawable.ic_signal_wifi_off_black_40dp)
						.into(iconIv, new Callback() {
							@Override
							public void onSuccess() {
								iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								iconIv.setBackgroundColor(Color.parseColor("#D3D3D3"));
							}

							@Override
							public void onError() {
								iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								iconIv.setBackgroundColor(Color.parseColor("#D3D3D3"));
							}
						});
			}
		} else {
			iconIv.setVisibility(View.GONE);
		}

		String title = current.getName();
		if (title != null) {
			titleUi.setText(title);
		}
		// Every build of the view sends one "open infowindow" event carrying the app id and server
		// id.
		onEventSend.sendEvent("open infowindow", appId, serverId);

		// The star is bound first; the favorite check then sets its icon, but only when a marker
		// or attraction is set.
		favoriteHelper.setFavBtn(favoriteIcon);
		if (marker != null) {
			Log.d(TAG, "marker: " + marker);
			favoriteHelper.checkFavMarkerAndSetIcon(userId, serverId);
		}
		if (attraction != null) {
			Log.d(TAG, "attraction: " + attraction);
			favoriteHelper.checkFavAttractionAndSetIcon(userId, serverId);
		}

		// Without a user id, the tap only shows the sign-in prompt, and only if the host supports
		// it. With a user id, an attraction is saved first if set, otherwise a marker; each branch
		// returns. The host is asked to refresh its fragments only when neither is set.
		favoriteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId == null || userId.isEmpty()) {
					if (onNoSignIn != null) {
						onNoSignIn.showNoEnterSnackBar();
					}
				} else {
					if (attraction != null) {
						favoriteHelper.saveAttractionOnServer(attraction, userId, appId);
						Log.d(TAG, "return");
						return;
					}
					if (marker != null) {
						favoriteHelper.saveMarkerOnServer(marker, userId, appId);
						return;
					}
					if (marker != null) {
						favoriteHelper.removeFav(userId, serverId, "poi");
						favoriteHelper.removeAllData(userId, serverId, "poi");
						return;
					}
					if (attraction != null) {
						favoriteHelper.removeFav(userId, serverId, "attractions");
						favoriteHelper.removeAllData(userId, serverId, "attractions");
						return;
					}
					onSuperMap.refreshAllPossibleFragments(false, true, true);
				}
			}
		});

		// Order matters: the window hides, the directions screen opens starting from the user's
		// location, the destination is set to the current point, and only then is route generation
		// triggered.
		routing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEventSend.sendEvent("map", "info window", "routing press");
				onSuperMap.hideInfoWindow();
				// The button is hidden when the host lacks onDirections.
				onDirections.openDirectionFragment(false);
				onDirections.setMyLocation(true);
				onDirections.setNewDataToEndRoute(current.getLatitude(), current.getLongitude(), current.getName());
				onDirections.clickAtGenerateButton();
			}
		});
	}


	/**
	 * Taps on the scroll view are consumed and do nothing. Tapping the inner layout toggles the
	 * sheet: collapsed goes to expanded, and any other state, including mid-drag, goes to
	 * collapsed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.infowindow_fragment_sv:
				break;
			case R.id.infowindow_fragment_ll:
				if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				} else {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
				break;
		}
	}
}

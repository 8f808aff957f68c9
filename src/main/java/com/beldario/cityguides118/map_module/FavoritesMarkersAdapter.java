/*
 * Fills the favorites list, one row per MarkersSorted entry: name, distance, icon, description, a
 * route label, a favorite star, and share and edit actions. The constructor looks up one localized
 * map name from MapList, using the first entry's map_id, and shows that label as the type on every
 * row. getView queries RoutePointsTable and RouteTable again for each row. It then decides whether
 * the label opens the route holding the point or starts RouteActivity for a result to add the
 * point to one. A row tap either returns the point to a calling picker screen or opens its contact
 * page. refreshListView swaps in a newly sorted array.
 */
package com.beldario.cityguides118.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.MapList;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.IntentChooser;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.map_module.route.FavoriteRouteMapActivity;
import com.beldario.cityguides118.map_module.route.RouteActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

public class FavoritesMarkersAdapter extends BaseAdapter {
	final String LOG_TAG = "MarkersAdapter";
	Context context;
	MarkersSorted[] array;
	int mainColor;

	SuperMapActivity superMapActivity;
	FavoriteHelper favoriteHelper;

	public FavoritesMarkersAdapter(final Context context, MarkersSorted[] array, String lang) {
		this.context = context;
		// Stays null when the context is not a SuperMapActivity, which is why every analytics call
		// below checks it.
		if (this.context instanceof SuperMapActivity) superMapActivity = (SuperMapActivity) this.context;
		this.array = array;
		mainColor = new ColorsManager(this.context).getTitleColor(new MyPreferencesManager(this.context));
		String appId = new Settings().getAppId(context);
		String DB_FILE_NAME = new Settings().getDbFileName(context, appId, LOG_TAG);
		MapList mapList = new MapList(this.context, DB_FILE_NAME);
		// The column name depends on the language, e.g. lang "en" gives "map_name_en".
		final String table_map_name = "map_name_" + lang;
		// Only the first entry's map_id is used. A null or empty array gives "", which skips the
		// lookup and leaves itemTypeText empty.
		final String mapId = this.array != null && this.array.length > 0 ? this.array[0].item.get("map_id") : "";

		if (mapList.isTableExists() && mapId != null && !mapId.equals("")) {
			SparseArray<HashMap<String, String>> map = mapList.select(new String[]{table_map_name}, "map_id=?", new String[]{mapId}, null, null, null, null);
			mapList.closeDatabase();
			if (map != null && map.size() > 0) {
				itemTypeText = map.get(0).get(table_map_name);
			}
		}
		// FavoriteHelper gets the filled and the outlined star drawables.
		favoriteHelper = new FavoriteHelper(context, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);

	}
	/**
	 * A fresh holder is made in every getView call and never stored on the row, so each row's
	 * views are looked up on every bind.
	 */
	static class ViewHolder {
		TextView title;
		TextView cite;
		ImageView recommendedBookmark;
		TextView itemType;
		ImageView icon;
		ImageView favoriteButton;
		ImageView editButton;
		TextView description;
		LinearLayout descriptionLayout;
		TextView open;
		ImageView share;
	}
	String itemTypeText = "";

	/**
	 * Keeps the given array as is and redraws; every visible row is rebuilt through getView.
	 */
	public void refreshListView(MarkersSorted[] data) {
		this.array = data;
		notifyDataSetChanged();
	}
	@Override
	public int getCount () {
		// Reads array.length, so the array passed in must not be null.
		return array.length;
	}
	@Override
	public Object getItem (int position) {
		// Rows never use getItem or getItemId; each click handler captures its own item map
		// instead.
		return null;
	}
	@Override
	public long getItemId (int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is; only a missing row is inflated.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.favorite_markers_adapter, parent, false);
		}
		holder.title = (TextView) rowView.findViewById(R.id.favorite_markers_adapter_title);
		holder.cite = (TextView) rowView.findViewById(R.id.favorite_markers_adapter_cite);
		holder.itemType = (TextView) rowView.findViewById(R.id.favorite_markers_adapter_type);
		holder.icon = (ImageView) rowView.findViewById(R.id.favorite_markers_adapter_icon);
		holder.favoriteButton = (ImageView) rowView.findViewById(R.id.favorite_markers_adapter_favorite_button);
		holder.editButton = (ImageView) rowView.findViewById(R.id.favorite_markers_adapter_edit);
		holder.description = (TextView) rowView.findViewById(R.id.favorite_markers_adapter_description);
		holder.descriptionLayout = (LinearLayout) rowView.findViewById(R.id.favorite_markers_adapter_description_layout);
		holder.open = (TextView) rowView.findViewById(R.id.favorite_markers_adapter_open);
		holder.share = (ImageView) rowView.findViewById(R.id.favorite_markers_adapter_share);
		final HashMap<String, String> item = array[position].item;
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares plain text such as "Cafe (50.45, 30.52)" built from the row's name and
				// coordinates.
				sendIntent.putExtra(Intent.EXTRA_TEXT, item.get("name") + " (" + item.get("latitude") + ", " + item.get("longitude") + ")");
				sendIntent.setType("text/plain");
				context.startActivity(sendIntent);
			}
		});
		final String description = item.get("description");
		// The description block shows only for a non-empty description. Tapping it opens
		// AddUserPointActivity with the row id, as the edit button does.
		if (description != null && !description.equals("")) {
			holder.descriptionLayout.setVisibility(View.VISIBLE);
			holder.description.setText(description);
			holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, AddUserPointActivity.class);
					intent.putExtra("id", item.get("id"));
					context.startActivity(intent);
				}
			});
		} else {
			holder.descriptionLayout.setVisibility(View.GONE);
		}
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (superMapActivity != null)
					superMapActivity.sendEvent("favorite map list", "edit button press");
				Intent intent = new Intent(context, AddUserPointActivity.class);
				intent.putExtra("id", item.get("id"));
				context.startActivity(intent);
			}
		});
		RoutePointsTable routePointsTable = new RoutePointsTable(context);
		// The table is created if missing before being checked, so an empty table yields the
		// no-route branch.
		routePointsTable.createTableIfNotExists();
		if (routePointsTable.isTableExists()) {
			// Route membership is found by server_id. The first match's map_id is the id looked up
			// in RouteTable, and its name becomes the label.
			final SparseArray<HashMap<String, String>> routesPointsItem = routePointsTable.select(new String[]{"map_id"}, "server_id=?", new String[]{item.get("server_id")});
			routePointsTable.closeDatabase();
			if (routesPointsItem.size() > 0) {
				RouteTable routeTable = new RouteTable(context);
				final SparseArray<HashMap<String, String>> routes = routeTable.select(new String[] {"name"}, "id=?", new String[] {routesPointsItem.get(0).get("map_id")});
				routeTable.closeDatabase();
				if (routes.size() > 0) {
					holder.open.setText(routes.get(0).get("name").toUpperCase());
					holder.open.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (superMapActivity != null) {
								superMapActivity.sendEvent("favorite map list", "open route", "loads");
							}
							openRoutePoints(routesPointsItem.get(0).get("map_id"), routes.get(0).get("name"));
						}
					});
				}
			} else {
				// A point in no route gets the no-route label. Tapping it starts RouteActivity for
				// a result through openRoutes.
				holder.open.setText(context.getString(R.string.no_route).toUpperCase());
				holder.open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (superMapActivity != null) superMapActivity.sendEvent("favorite map list", "add point to route", "loads");
						openRoutes(item.get("server_id"));
					}
				});


			}
		}




		// A result of 0 from checkObjectIdInDB picks the filled grey star; any other value picks
		// the outlined one.
		if (favoriteHelper.checkObjectIdInDB(item.get("server_id")) == 0) {
			holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
		} else holder.favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
		favoriteHelper.setOnClickListenerFromMarkers(holder.favoriteButton, item, null, null, false);


		
		Object title = item.get("name");
		if (title != null) {
			holder.title.setText(title.toString());
		}

		// A distance of 0 leaves the text unchanged. Distance is read as kilometres, and US or GB
		// locales divide by 1.609344: 3.218688 km shows as "2.00" miles. Both cases use two
		// decimals.
		if (array[position].distance != 0) {
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				float miles = (float) (array[position].distance / 1.609344);
				holder.cite.setText(String.format("%.2f", miles) + " " + context.getString(R.string.default_mills));
			} else holder.cite.setText(String.format("%.2f", array[position].distance) + " " + context.getString(R.string.default_kilometers));
			holder.cite.setTextColor(mainColor);
		}

		String host = item.get("author");
		String iconUrl = item.get("icon_url");
		if (iconUrl != null && !iconUrl.equals("")) {
			holder.icon.setVisibility(View.VISIBLE);
			// Picasso shows the placeholder until the image loads.
			Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).
					into(holder.icon);
		} else holder.icon.setVisibility(View.GONE);

		if (itemTypeText != null && !itemTypeText.equals("")) {
			holder.itemType.setText(itemTypeText);
		} else holder.itemType.setText("");

		if ((host != null && host.equals("Yelp")) || (host != null && host.equals("Foursquare"))) {
		} else {
		}
		holder.recommendedBookmark = (ImageView) rowView.findViewById(R.id.favorite_markers_adapter_recommended);
		String recommended = item.get("recommended");
		// The badge shows only when "recommended" parses to exactly 1.
		if (recommended != null && Integer.valueOf(recommended) == 1) {
			holder.recommendedBookmark.setVisibility(View.VISIBLE);
		} else holder.recommendedBookmark.setVisibility(View.GONE);
        Activity activity = (Activity) context;
        rowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				open(item);
			}
		});
		return rowView;

	}

	/**
	 * Casts the context to FavoriteMapActivity, so this works only there. Its SAVE_POINT_IN_ROUTE
	 * result re-sorts the list.
	 */
	private void openRoutes(String serverId) {
		Intent intent = new Intent(context, RouteActivity.class);
		intent.putExtra("is_selectable_action", true);
		intent.putExtra("server_id", serverId);
		((FavoriteMapActivity) context).startActivityForResult(intent, ((FavoriteMapActivity) context).SAVE_POINT_IN_ROUTE);
	}

	private void openRoutePoints(String routeId, String name) {
		// Hands the "route" kind and the route id to IntentChooser.
		new IntentChooser(context, "route", routeId, "");
	}

	private void open(HashMap<String, String> item) {
		Activity activity = (Activity) context;
		// In FavoriteListActivity or FavoriteRouteMapActivity the row acts as a picker: it returns
		// latitude, longitude and search_server_id with RESULT_OK and finishes. Double.valueOf
		// needs both coordinates to be numeric strings.
		if (activity instanceof FavoriteListActivity || activity instanceof FavoriteRouteMapActivity) {
			Intent intent = new Intent();
			intent.putExtra("latitude", Double.valueOf(item.get("latitude")));
			intent.putExtra("longitude", Double.valueOf(item.get("longitude")));
			intent.putExtra("search_server_id", item.get("server_id"));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
            ((SuperMapActivity) context).openContactPageActivity(item);
        }

	}



}

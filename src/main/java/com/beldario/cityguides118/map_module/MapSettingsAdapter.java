/*
 * Backs the map settings list, where row 0 shows the current map type and opens a dialog to change
 * it. The subtitle shows the user's saved choice, or the server setting if there is none; a pick
 * in the dialog is saved at once and OK redraws the row.
 */
package com.beldario.cityguides118.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.mapbinder.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter {
	Context context;
	String[] settingsList;
	MyPreferencesManager myPreferencesManager;
	
	public MapSettingsAdapter(Context context, String[] settingsList){
		super();
		this.context = context;
		this.settingsList = settingsList;
		myPreferencesManager = new MyPreferencesManager(context);
	}
	
	@Override
	public int getCount() {
		return settingsList.length;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not used by this list, so these methods return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			// Inflated without a parent, so layout params on the XML root are not applied.
			convertView = inflater.inflate(R.layout.map_settings_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.map_settings_item_title);
		TextView subTitle = (TextView) convertView.findViewById(R.id.map_settings_item_subtitle);
		// Only row 0 is filled in and made clickable; any other row would keep the layout's
		// default text.
		if (position == 0) {
			// 1 = raster, 2 = vector; anything else falls back to the server setting
			final int userMapType = myPreferencesManager.loadIntPreferences("map_setting_type_user");
			if (userMapType == 1) {
				subTitle.setText(context.getString(R.string.map_settings_type_raster));
			} else
				if (userMapType == 2) {
					subTitle.setText(context.getString(R.string.map_settings_type_vector));
				} else {
					// In the server setting, 0 means raster and any other value vector.
					int serverMapType = myPreferencesManager.loadIntPreferences("map_setting_type_server");
					if (serverMapType == 0) {
						subTitle.setText(context.getString(R.string.map_settings_type_raster));
					} else {
						subTitle.setText(context.getString(R.string.map_settings_type_vector));
					}
				}
			title.setText(settingsList[position]);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setTitle(settingsList[0]);
					String items[] = new String[] { 
							context.getString(R.string.map_settings_type_raster), 
							context.getString(R.string.map_settings_type_vector)};
					// Preselects userMapType-1 as read when the row was bound, so 1 selects raster
					// and 2 vector, while an unset 0 gives -1, which AlertDialog shows as no
					// selection.
					adb.setSingleChoiceItems(items, (userMapType-1),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									Log.d("", "i= " + item);
									if (item == 0) {
										// The choice is saved as soon as it is tapped, before OK;
										// dialog item 0 is stored as 1 and item 1 as 2.
										myPreferencesManager.saveIntPreferences("map_setting_type_user", 1);
									} else
										if (item == 1) {
											myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);
										}
								}
							});
					adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Redraws the rows so the subtitle shows the newly saved type.
							notifyDataSetChanged();
						}
					});
					adb.show();
				}
			});
		}
		return convertView;
	}
	

}

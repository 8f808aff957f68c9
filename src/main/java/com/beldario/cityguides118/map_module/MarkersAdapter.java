package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.objects.Marker;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.MyPreferencesManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * The map screens' list of points, one row per MarkersSorted entry: name, distance, point type,
 * picture, recommended badge and favourite star. The picture is the point's own photo under
 * rootFolder ("pics/<appId>/204/<server_id>.jpg") when there is one, else its icon_url. What a
 * row tap does is up to the screen (openItem).
 */
public abstract class MarkersAdapter extends BaseAdapter {
    private Context context;
    private MarkersSorted[] array;
    private CircleView circleView;
    private CircleSmallView circleSmallView;
    private String rootFolder;
    private String lang;
    private String appId;
    private int mainColor;
    private FavoriteHelper favoriteHelper;
    private MapHelper mapHelper = new MapHelper();

    public MarkersAdapter(Context context, MarkersSorted[] array, CircleView circleView, CircleSmallView circleSmallView,
                          String rootFolder, String lang, String appId) {
        this.context = context;
        this.array = array;
        this.circleView = circleView;
        this.circleSmallView = circleSmallView;
        this.rootFolder = rootFolder;
        this.lang = lang;
        this.appId = appId;
        mainColor = new ColorsManager(context).getTitleColor(new MyPreferencesManager(context));
        favoriteHelper = new FavoriteHelper(context, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);
    }

    public abstract void openItem(Marker item);

    public void refreshListView(MarkersSorted[] data) {
        this.array = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.length;
    }

    @Override
    public Object getItem(int position) {
        return array[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.markers_adapter, parent, false);
        }
        final HashMap<String, String> item = array[position].item;
        String serverId = item.get("server_id");
        ((TextView) rowView.findViewById(R.id.markers_adapter_title)).setText(item.get("name"));

        // Kilometres, or miles in the US and GB, with two decimals; no distance shows nothing.
        TextView cite = (TextView) rowView.findViewById(R.id.markers_adapter_cite);
        float distance = array[position].distance;
        if (distance == 0) {
            cite.setText("");
        } else if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
            cite.setText(String.format("%.2f", distance / 1.609344) + " " + context.getString(R.string.default_mills));
        } else {
            cite.setText(String.format("%.2f", distance) + " " + context.getString(R.string.default_kilometers));
        }
        cite.setTextColor(mainColor);

        ((TextView) rowView.findViewById(R.id.markers_adapter_type)).setText(mapHelper.getPointTypeByServerId(context, serverId, lang, appId));

        ImageView icon = (ImageView) rowView.findViewById(R.id.markers_adapter_icon);
        File photo = new File(rootFolder + "pics/" + appId + "/204/" + serverId + ".jpg");
        String iconUrl = item.get("icon_url");
        if (!rootFolder.isEmpty() && photo.exists()) {
            Picasso.with(context).load(photo).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else if (iconUrl != null && !iconUrl.isEmpty()) {
            Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_noimage_small);
        }

        rowView.findViewById(R.id.markers_adapter_recommended).setVisibility("1".equals(item.get("recommended")) ? View.VISIBLE : View.GONE);

        ImageView star = (ImageView) rowView.findViewById(R.id.markers_adapter_favorite_button);
        star.setImageResource(favoriteHelper.checkObjectIdInDB(serverId) == 0 ? R.drawable.ic_star_black_36dp : R.drawable.ic_star_border_black_36dp);
        favoriteHelper.setOnClickListenerFromMarkers(star, item, circleView, circleSmallView, false);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(new Marker(item));
            }
        });
        return rowView;
    }
}

/*
 * Feeds a ListView from a MarkersSorted array. getView wraps each entry's item in an Attraction
 * and fills the shared place_adapter_item layout, tinted with the title colour read once in the
 * constructor. refreshListView swaps in a new array, and the subclass decides what a tap does
 * through openItem.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.map_module.MarkersSorted;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.MyPreferencesManager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Rows of the attractions list: name, distance, rating and picture (one saved in the region's
 * pictures folder before the icon of the server). A tap hands the attraction and its row to
 * openItem.
 */
public abstract class AttractionsAdapter extends BaseAdapter {
    private Context context;
    private MarkersSorted[] array;
    private String appId;
    private int titleColor;

    public AttractionsAdapter(Context context, MarkersSorted[] array, String appId) {
        this.context = context;
        this.array = array;
        this.appId = appId;
        // Read only once, so a colour change made after the adapter is built shows only once a new
        // adapter is created.
        titleColor = new ColorsManager(context).getTitleColor(new MyPreferencesManager(context));
    }

    public abstract void openItem(Attraction attraction, View view);

    /**
     * Replaces the array reference and redraws, so the list shows exactly the new array.
     */
    public void refreshListView(MarkersSorted[] data) {
        array = data;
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
        // The position is used as the id, so ids shift whenever the array is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.place_adapter_item, parent, false);
        }
        final Attraction attraction = new Attraction(array[position].item);
        ((TextView) view.findViewById(R.id.place_adapter_item_title)).setText(attraction.getName());
        TextView cite = (TextView) view.findViewById(R.id.place_adapter_item_cite);
        // A distance of exactly 0 leaves the text empty. Otherwise it gets two decimals in the
        // default locale, so 1.234 becomes 1.23 followed by the kilometres unit.
        cite.setText(array[position].distance == 0 ? "" : String.format("%.2f %s", array[position].distance, context.getString(R.string.default_kilometers)));
        cite.setTextColor(titleColor);
        TextView score = (TextView) view.findViewById(R.id.place_adapter_item_score);
        score.setBackgroundColor(titleColor);
        // The cast drops the fraction, so a rating of 4.8 shows as 4.
        score.setText(String.valueOf((int) attraction.getRating()));

        ImageView icon = (ImageView) view.findViewById(R.id.place_adapter_item_icon);
        // Looks in the 690 subfolder of the region's pictures, under the Zenrafen folder, for a
        // file named after the server id.
        File img = new File(new Helper(context).getZenrafenFolder() + "pics/" + appId + "/690/" + attraction.getServerId() + ".jpg");
        if (img.exists()) {
            Picasso.with(context).load(img).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else if (!TextUtils.isEmpty(attraction.getIconUrl())) {
            Picasso.with(context).load(attraction.getIconUrl()).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_noimage_small);
        }

        final View row = view;
        // The listener is set again on every bind, so a recycled row opens the attraction it shows
        // now and not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(attraction, row);
            }
        });
        return view;
    }
}

/*
 * Feeds a ListView from a MarkersSorted array in which an entry with a null item is an ad slot.
 * getItemViewType and getView both test that null, so ad rows and restaurant rows are recycled
 * separately. Restaurant rows use the shared place_adapter_item layout with the title colour read
 * once in the constructor. refreshListView swaps in a new array, and the subclass decides what a
 * tap does through openItem.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.RestActivity;
import com.beldario.cityguides118.ads.NativeAdsHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.map_module.MarkersSorted;
import com.beldario.cityguides118.objects.Restaurant;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.mapbinder.MyPreferencesManager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Rows of the restaurants list: name, distance, Foursquare score and picture. A row with no item
 * is an ad row. A tap on a restaurant hands it and its row to openItem.
 */
public abstract class FoursquareAdapter extends BaseAdapter {
    private Context context;
    private MarkersSorted[] array;
    private String appId;
    private int titleColor;

    public FoursquareAdapter(Context context, MarkersSorted[] array, String appId) {
        this.context = context;
        this.array = array;
        this.appId = appId;
        // Read once, so a later change of the colour setting shows only in a new adapter.
        titleColor = new ColorsManager(context).getTitleColor(new MyPreferencesManager(context));
    }

    public abstract void openItem(Restaurant restaurant, View view);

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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView keep two recycle pools, so an ad container is never
        // handed to a restaurant row, or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad row (null item) and type 0 a restaurant; this must match the null test
        // at the top of getView.
        return array[position].item == null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (array[position].item == null) {
            // Thanks to the view types, a recycled view here is always an ad container, and it is
            // returned as it is, so its ad is not loaded again.
            if (convertView != null) {
                return convertView;
            }
            LinearLayout adContainer = new LinearLayout(context);
            // A new container is filled with a native ad of the detail-page type.
            new NativeAdsHelper(context, false, false).addNativeAd(adContainer, NativeAdsHelper.NATIVE_AD_TYPE.DETAIL_PAGE);
            return adContainer;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.place_adapter_item, parent, false);
        }
        final Restaurant restaurant = new Restaurant(array[position].item);
        ((TextView) view.findViewById(R.id.place_adapter_item_title)).setText(restaurant.getName());
        TextView cite = (TextView) view.findViewById(R.id.place_adapter_item_cite);
        // A distance of exactly 0 shows nothing; otherwise it shows two decimals, so 0.5 becomes
        // 0.50 followed by the kilometres unit.
        cite.setText(array[position].distance == 0 ? "" : String.format("%.2f %s", array[position].distance, context.getString(R.string.default_kilometers)));
        cite.setTextColor(titleColor);
        TextView score = (TextView) view.findViewById(R.id.place_adapter_item_score);
        score.setBackgroundColor(titleColor);
        // A rate of 0 shows the no-reviews text instead of a number.
        score.setText(restaurant.getRate() == 0 ? context.getString(R.string.no_reviews) : String.valueOf(restaurant.getRate()));

        ImageView icon = (ImageView) view.findViewById(R.id.place_adapter_item_icon);
        // The local picture is rest_ followed by the server id, in the region's folder; without
        // it, the URL is built from RestActivity.ICON_PREFIX, appId and the server id, with no
        // empty check.
        File localFile = new File(new Helper(context).getZenrafenFolder() + "pics/" + appId + "/rest_" + restaurant.getServerId() + ".jpg");
        if (localFile.exists()) {
            Picasso.with(context).load(localFile).placeholder(R.drawable.ic_noimage_small).into(icon);
        } else {
            Picasso.with(context).load(RestActivity.ICON_PREFIX + appId + "/" + restaurant.getServerId() + ".jpg")
                    .placeholder(R.drawable.ic_noimage_small).into(icon);
        }

        final View row = view;
        // Set again on every bind so a recycled row opens its current restaurant.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(restaurant, row);
            }
        });
        return view;
    }
}

/*
 * Feeds a grid of hotel photos, with each cell loaded by Picasso from a URL built from the hotel
 * id and the cell's position. The grid is empty until refreshGrid sets the hotel id and photo
 * count; that call also triggers a redraw.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotro.hotels.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GridAdapter extends BaseAdapter {
    Context context;
    long hotelLookId;
    int photoCount;

    public GridAdapter(Context context) {
        this.context = context;
    }

    /**
     * For example, refreshGrid(42, 3) makes three cells requesting photo indexes 0, 1 and 2 of
     * hotel 42.
     */
    public void refreshGrid(long hotelLookId, int photoCount) {
        this.hotelLookId = hotelLookId;
        this.photoCount = photoCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until refreshGrid is called.
        return photoCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid, parent, false);
        }

        holder.iv = (ImageView) convertView.findViewById(R.id.grid_iv);

        // A recycled cell keeps its ImageView, and Picasso replaces any pending load into that
        // view with this one.
        Picasso.with(context)
                .load("https://photo.hotellook.com/image_v2/crop/h" + hotelLookId + "_" + position + "/250/250.auto")
                .placeholder(R.color.White)
                .error(R.drawable.ic_signal_wifi_off_black_40dp)
                .into(holder.iv, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On a failed load the error icon is centered without being enlarged, on a
                        // light grey background.
                        holder.iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        holder.iv.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    }
                });

        return convertView;
    }

    static class ViewHolder {
        ImageView iv;
    }
}

/*
 * Feeds a grid from four parallel arrays, one square thumbnail per URL. Each thumbnail is loaded
 * by Picasso, which skips the memory cache and fits the picture to the cell. Tapping a cell opens
 * MapGalleryActivity with all four arrays and the tapped position, so the gallery can start at
 * that picture. Count and items come from picsUrls alone, so the other arrays are read with the
 * same index as the URLs.
 */
package com.beldario.cityguides118.images;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.map_module.MapGalleryActivity;
import com.squareup.picasso.Picasso;

final class SampleGridViewAdapter extends BaseAdapter {

    /**
     * Index i of each array describes the same picture.
     */
    private String[] picsUrls = null;
    private String[] picsAuthors = null;
    private String[] picsNames;
    private String[] picsLicenses;
    private final Context context;


    public SampleGridViewAdapter(Context context, String[] picsUrls, String[] picsAuthors,
                                 String[] picsNames, String[] picsLicenses) {
        this.context = context;
        this.picsUrls = picsUrls;
        this.picsAuthors = picsAuthors;
        this.picsNames = picsNames;
        this.picsLicenses = picsLicenses;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its settings; only newly created cells are given CENTER_CROP, so
        // thumbnails fill the square.
        SquaredImageView view = (SquaredImageView) convertView;
        if (view == null) {
            view = new SquaredImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Get the image URL for the current position.
        String url = getItem(position);


        // Trigger the download of the URL asynchronously into the image view.
        Picasso.with(context)
                .load(url)
                .skipMemoryCache()
                .placeholder(R.drawable.ic_noimage_small)
                .error(R.drawable.ic_noimage_small)
                .fit()
                .into(view);
        // The listener is replaced each time the cell is bound, and it captures the current
        // position. For example, a tap on the third cell sends pic_position 2.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gallery opens only when a URL array exists and the authors array is
                // non-empty.
                if (picsUrls != null && picsAuthors.length > 0) {

                    Intent intent = new Intent(context, MapGalleryActivity.class);
                    intent.putExtra("pics_urls", picsUrls);
                    intent.putExtra("pics_authors", picsAuthors);
                    intent.putExtra("pics_names", picsNames);
                    intent.putExtra("pics_licenses", picsLicenses);
                    intent.putExtra("pic_position", position);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // The number of grid cells equals the number of URLs.
        return picsUrls.length;
    }

    @Override
    public String getItem(int position) {
        return picsUrls[position];
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the item id.
        return position;
    }



}

/*
 * Feeds a RecyclerView of MenuCardHolder cards from an attractions list whose first two entries
 * are headers. onBindViewHolder picks the picture and the click action by position: entry 0 starts
 * AttractionsActivity, entry 1 and the real attractions go to the OnMainListener taken from the
 * context. The same local-file-then-URL choice of picture as the attractions list applies from
 * position 2 on.
 */
package com.beldario.cityguides118.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.AttractionsActivity;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.objects.Attraction;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Cards of the top attractions block: row 0 opens all attractions, row 1 the photo gallery, the
 * others the attraction itself (the list comes with these two header entries first).
 */
public class MenuAttractionsAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private Context context;
    private ArrayList<Attraction> attractions;
    private String appId;
    private OnMainListener onMainListener;

    public MenuAttractionsAdapter(Context context, ArrayList<Attraction> attractions, String appId) {
        this.context = context;
        this.attractions = attractions;
        this.appId = appId;
        // The context must implement OnMainListener; otherwise the cast throws ClassCastException
        // as soon as the adapter is built.
        onMainListener = (OnMainListener) context;
    }

    /**
     * Swaps the list without notifying, so the caller must trigger the redraw, and the new list
     * must again start with the two header entries.
     */
    public void setAttractions(ArrayList<Attraction> attractions) {
        this.attractions = attractions;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        final Attraction attraction = attractions.get(position);
        holder.title.setText(attraction.getName());
        // The two header cards get fixed icons, and only from position 2 on is a picture looked
        // up.
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_local_play_black_24dp);
        } else if (position == 1) {
            holder.image.setImageResource(R.drawable.ic_noimage_small);
        } else {
            // From position 2 on, a file in the region's 690 folder wins over the server icon;
            // with neither, the placeholder is shown.
            File img = new File(new Helper(context).getZenrafenFolder() + "pics/" + appId + "/690/" + attraction.getServerId() + ".jpg");
            if (img.exists()) {
                Picasso.with(context).load(img).placeholder(R.drawable.ic_noimage_small).into(holder.image);
            } else if (!TextUtils.isEmpty(attraction.getIconUrl())) {
                Picasso.with(context).load(attraction.getIconUrl()).placeholder(R.drawable.ic_noimage_small).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.ic_noimage_small);
            }
        }
        // The position is captured at bind time, and the click branches on it.
        final int row = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row == 0) {
                    Intent intent = new Intent(context, AttractionsActivity.class);
                    // The header entry's name becomes the title extra of the all-attractions
                    // screen.
                    intent.putExtra("title", attraction.getName());
                    context.startActivity(intent);
                } else if (row == 1) {
                    onMainListener.openGallery();
                } else {
                    onMainListener.openDetailAttraction(attraction);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return attractions.size();
    }
}

/*
 * Binds one card for each AttrMenu entry of the attraction-categories block and routes its taps.
 * Rows 0 and 1 get fixed icons. Every other row tries, in order, the icon file saved under the
 * app's folder, then iconUrl, then a placeholder. A tap on row 1 goes to the hosting activity. Any
 * other row starts AttractionsActivity with the entry's title and, when present, its category ids.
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
import com.beldario.cityguides118.objects.AttrMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Cards of the attraction categories block: row 0 opens all attractions, row 1 the photo gallery,
 * the others the attractions of one category (its server ids).
 */
public class NewMenuAttrAdapter extends RecyclerView.Adapter<MenuCardHolder> {
    private Context context;
    private ArrayList<AttrMenu> attrMenus;
    private String appId;
    private OnMainListener onMainListener;

    public NewMenuAttrAdapter(Context context, ArrayList<AttrMenu> attrMenus, String appId) {
        this.context = context;
        this.attrMenus = attrMenus;
        this.appId = appId;
        // The context must be an activity that implements OnMainListener, or this cast throws
        // ClassCastException as soon as the adapter is built.
        onMainListener = (OnMainListener) context;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the cards to refresh.
     */
    public void setAttrMenus(ArrayList<AttrMenu> attrMenus) {
        this.attrMenus = attrMenus;
    }

    @Override
    public MenuCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return MenuCardHolder.inflate(parent);
    }

    @Override
    public void onBindViewHolder(MenuCardHolder holder, int position) {
        final AttrMenu attrMenu = attrMenus.get(position);
        holder.title.setText(attrMenu.title);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_local_play_black_24dp);
        } else if (position == 1) {
            holder.image.setImageResource(R.drawable.ic_noimage_small);
        } else {
            // The saved copy at a path like <folder>pics/<appId>/690/<iconServerId>.jpg is tried
            // before the network, so an icon that was saved shows without a connection.
            File img = new File(new Helper(context).getZenrafenFolder() + "pics/" + appId + "/690/" + attrMenu.iconServerId + ".jpg");
            if (img.exists()) {
                Picasso.with(context).load(img).placeholder(R.drawable.ic_noimage_small).into(holder.image);
            } else if (!TextUtils.isEmpty(attrMenu.iconUrl)) {
                Picasso.with(context).load(attrMenu.iconUrl).placeholder(R.drawable.ic_noimage_small).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.ic_noimage_small);
            }
        }
        // The position is copied to a final local because the anonymous listener can capture only
        // final values; a recycled holder gets a new listener for its new row on the next bind.
        final int row = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row == 1) {
                    onMainListener.openGallery();
                } else {
                    Intent intent = new Intent(context, AttractionsActivity.class);
                    intent.putExtra("title", attrMenu.title);
                    // When serverIds is null no catIds extra is added, so the screen receives only
                    // a title.
                    if (attrMenu.serverIds != null) {
                        intent.putExtra("catIds", attrMenu.serverIds);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return attrMenus.size();
    }
}

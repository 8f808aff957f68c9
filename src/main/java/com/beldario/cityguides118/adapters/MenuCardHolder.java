package com.beldario.cityguides118.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;

/**
 * One card of a main-menu block (layout menu_adapter_item): a picture over a title. The block
 * adapters share it.
 */
public class MenuCardHolder extends RecyclerView.ViewHolder {
    ImageView image;
    TextView title;

    MenuCardHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.menu_adapter_item_image);
        title = (TextView) view.findViewById(R.id.menu_adapter_item_title);
    }

    static MenuCardHolder inflate(ViewGroup parent) {
        return new MenuCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_adapter_item, parent, false));
    }
}

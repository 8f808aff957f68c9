package com.beldario.cityguides118.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.zenrafen.zim.objects.ZimMenu;

/**
 * Cards of the guide block, one a section of the offline guide.
 */
public class MenuGuideAdapter extends RecyclerView.Adapter<MenuGuideAdapter.ViewHolder> {
    private ZimMenu[] zimMenus;

    public MenuGuideAdapter(ZimMenu[] zimMenus) {
        this.zimMenus = zimMenus;
    }

    public void setGuideMenus(ZimMenu[] zimMenus) {
        this.zimMenus = zimMenus;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.menu_adapter_item_image);
            title = (TextView) view.findViewById(R.id.menu_adapter_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(zimMenus[position].getTitle());
        holder.image.setImageResource(R.drawable.ic_info_grey600_24dp);
    }

    @Override
    public int getItemCount() {
        return zimMenus.length;
    }
}

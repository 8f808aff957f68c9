/*
 * Binds an array of Item to list rows that show name, country and size in megabytes. An icon is
 * visible only on the row at selectPosition. The selected position is fixed when the adapter is
 * built. update swaps in a new array and asks the list to redraw, but keeps the same index, which
 * then points into the new array.
 */
package com.beldario.mapbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RegionBindAdapter extends BaseAdapter {

    private Context context;
    private Item[] items;
    /**
     * This is a row index. A value outside 0 to length minus 1 leaves every icon hidden.
     */
    private int selectPosition;

    public RegionBindAdapter(Context context, Item[] items,int selectPosition) {
        this.context = context;
        this.items = items;
        this.selectPosition=selectPosition;

    }

    public void update(Item[] items){
        this.items=items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.lv_item, viewGroup, false);
        }
        TextView lv_item_text = (TextView) view.findViewById(R.id.lv_item_text);
        TextView lv_item_sub = (TextView) view.findViewById(R.id.lv_item_sub);
        TextView lv_item_size = (TextView) view.findViewById(R.id.lv_item_size);

        ImageView lv_item_icon = (ImageView) view.findViewById(R.id.lv_item_icon);
        // Visibility is set in both branches because a recycled row keeps the icon state from its
        // previous position.
        if (position == selectPosition) {
            lv_item_icon.setVisibility(View.VISIBLE);
        } else {
            lv_item_icon.setVisibility(View.INVISIBLE);
        }

        lv_item_text.setText(items[position].getName());

        lv_item_sub.setText(items[position].getCountry());
        // %s prints the float with Float.toString, so 12.5f gives "12.5 Mb" and 3f gives "3.0 Mb".
        lv_item_size.setText(String.format("%s Mb",items[position].getSize()));
        return view;
    }
}

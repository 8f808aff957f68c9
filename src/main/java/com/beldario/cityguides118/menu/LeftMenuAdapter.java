/*
 * Supplies list rows from a JSON array of menu items, building each row in code. Every getView
 * call makes a new horizontal row with a state-dependent background, the item's item_name as text
 * and an arrow icon. It also wires a click that passes item_type, item_url and the shown text to
 * IntentChooser. The row count is the array size, and convertView is never reused.
 */
package com.beldario.cityguides118.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LeftMenuAdapter extends BaseAdapter {
    final String LOG_TAG ="LeftMenuAdapter";
    Context context;
    /**
     * Each element is expected to be a JSONObject or null, because getView casts it directly.
     */
    JSONArray array;
    /**
     * Holds the row built by the latest getView call; each call replaces it.
     */
    LinearLayout layout;

    public LeftMenuAdapter(Context context, JSONArray array){
        this.context=context;
        this.array=array;
    }
    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        layout = new LinearLayout(context);
        final JSONObject item = (JSONObject) array.get(position);

        // A null element gives an empty, unstyled row with no click handler.
        if(item==null) return layout;

        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Row height is 50 dp converted to pixels, and the width fills the list.
        int height = (int) Helper.dipToPixels(context, 50);
        AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        layout.setLayoutParams(layoutParams);

        // Pressed and focused share light gray. The empty state set goes last, so the dark slate
        // colour (48, 58, 65) applies in every other state.
        final StateListDrawable fon_bg = new StateListDrawable();
        ShapeDrawable sd1 = new ShapeDrawable ( new RectShape ()) ;
        sd1 .getPaint().setColor(Color.LTGRAY);
        fon_bg.addState(new int[] {android.R.attr.state_pressed}, sd1);

        ShapeDrawable sd2 = new ShapeDrawable ( new RectShape ()) ;
        sd2 .getPaint().setColor(Color.LTGRAY);
        fon_bg.addState(new int[] {android.R.attr.state_focused}, sd2);

        ShapeDrawable sd3 = new ShapeDrawable ( new RectShape ()) ;
        sd3 .getPaint().setColor(Color.argb(255,48,58,65));
        fon_bg.addState(new int[] {}, sd3);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackgroundDrawable(fon_bg);
        } else {
            layout.setBackground(fon_bg);
        }

        final TextView textview = new TextView(context);
        int padding = (int) Helper.dipToPixels(context, 15);
        textview.setPadding(padding,padding,padding,padding);
        // From Jelly Bean on, the text is white at alpha 125 of 255, which is about half opacity.
        // Older versions get opaque white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            textview.setTextColor(Color.argb(125,255,255,255));
        } else {
            textview.setTextColor(Color.WHITE);
        }
        textview.setTextSize(16);
        Object title = item.get("item_name");
        // A missing item_name leaves the text empty.
        if(title!=null){
            textview.setText(title.toString());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.MATCH_PARENT);
        // Zero widths with weights 9 and 1 split the row width 90 to 10 between text and icon; for
        // example, 300 px gives 270 and 30.
        params.weight = 9;
        layout.addView(textview, params);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_next_item));
        // The icon is dimmed to the same alpha of 125 as the text, but only where setImageAlpha
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            icon.setImageAlpha(125);
        }

        LinearLayout.LayoutParams paramsimage = new LinearLayout.LayoutParams(0,  LinearLayout.LayoutParams.MATCH_PARENT);
        paramsimage.weight = 1;
        layout.addView(icon, paramsimage);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "item= "+item);
                final Object type = item.get("item_type");
                final Object url = item.get("item_url");
                // The title passed on is read from the TextView at click time, so it is either
                // item_name or empty.
                new IntentChooser(context, type.toString(), url.toString(), textview.getText().toString());
            }
        });
        return layout;
    }
}

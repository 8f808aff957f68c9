/*
 * Fills a hotel list: each row shows the hotel's name, stars, score, distance, price, agent name
 * and an icon loaded by Picasso. Tapping a row's icon hides the switcher, action bar and list
 * header through the listener, snapshots the row into a bitmap and animates that copy upward on
 * the HotelListView overlay while the real row is hidden. The listener is then told which hotel
 * was tapped. The list is swapped through either refreshListView overload.
 */
package com.evrotro.hotels.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.activities.FragmentHelperActivity;
import com.evrotro.hotels.views.HotelListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

public class HotelsAdapter extends BaseAdapter {
    static final String TAG = "HotelsAdapter";
    Context context;
    /**
     * Rows come from this list by position; refreshListView replaces the whole reference.
     */
    private ArrayList<Hotel> array;
    private HotelListView hotelListView;
    private FragmentHelperActivity.OnActionListener onActionListener;
    /**
     * Bounds of the latest snapshot, replaced by a fresh Rect on each tap so earlier animations
     * keep their own copy.
     */
    private Rect cellCurrentBounds;
    /**
     * Used as the score badge background in both score branches.
     */
    private int titleColor;
    private String currency = "";

    public HotelsAdapter(Context context, ArrayList<Hotel> array, int titleColor, FragmentHelperActivity.OnActionListener onActionListener, HotelListView hotelListView) {
        this.context = context;
        this.titleColor = titleColor;
        this.array = array;
        this.onActionListener = onActionListener;
        this.hotelListView = hotelListView;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void refreshListView(ArrayList<Hotel> hotels) {
        array = hotels;
        notifyDataSetChanged();
    }

    public void refreshListView(Hotel[] hotels) {
        // The array is copied into a new ArrayList, so later changes to the array's slots do not
        // reach the list.
        array = new ArrayList<>(Arrays.asList(hotels));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return array.size();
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

        final Hotel item = array.get(position);
        final ViewHolder holder = new ViewHolder();
        // A recycled view that is a LinearLayout or FrameLayout, or a subclass of either, is not
        // reused and a fresh row is inflated; any other non-null view is rebound in place.
        if (convertView == null || convertView instanceof LinearLayout || convertView instanceof FrameLayout) {
            convertView = inflater.inflate(R.layout.hotels_adapter_var2, parent, false);
        }

        holder.title = (TextView) convertView.findViewById(R.id.hotels_adapter_title);
        holder.icon = (ImageView) convertView.findViewById(R.id.hotels_adapter_icon);
        holder.distanceTv = (TextView) convertView.findViewById(R.id.hotels_adapter_cite);
        holder.priceTv = (TextView) convertView.findViewById(R.id.hotels_adapter_price);
        holder.scoreTv = (TextView) convertView.findViewById(R.id.hotels_adapter_score);
        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.hotels_adapter_ratingBar);
        holder.agentName = (TextView) convertView.findViewById(R.id.hotels_adapter_agent);

        // Captured for the click handler; it is the row as bound for this position.
        final View cellView = convertView;

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellView != null) {

                    onActionListener.hideSwitcher();
                    onActionListener.hideActionBar();
                    onActionListener.hideListHeader();

                    // The real row is hidden while its bitmap copy moves, and shown again once the
                    // overlay is cleared.
                    cellView.setVisibility(View.INVISIBLE);

                    // Create a copy of the Drawable from our cell
                    final BitmapDrawable bitmapDrawable = getAndAddHoverView(cellView);
                    // This tap's own bounds, so a later tap's animation does not move this copy
                    final Rect bounds = cellCurrentBounds;

                    // Animate the copy's top edge up to 0, keeping its height
                    final ValueAnimator heightVa = new ValueAnimator();
                    heightVa.setObjectValues(cellCurrentBounds.top, 0);
                    heightVa.setDuration(500);
                    // The height is taken before the animation starts; e.g. a row at top 300 with
                    // height 120 ends at top 0 and bottom 120.
                    final int height = cellCurrentBounds.height();

                    heightVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            bounds.top = (Integer) valueAnimator.getAnimatedValue();
                            bounds.bottom = bounds.top + height;
                            bitmapDrawable.setBounds(bounds);
                            // Each frame hands the moved drawable to the list view and invalidates
                            // it so the overlay is redrawn at the new position.
                            hotelListView.setBitmapDrawable(bitmapDrawable);
                            hotelListView.invalidate();

                            // At the final frame the copy waits one second at the top, then the
                            // overlay is cleared and the row made visible again.
                            if (bounds.top == 0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideDrawable();
                                        cellView.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);

                            }
                        }
                    });
                    heightVa.start();

                    // Runs right after the animation starts, not when it ends.
                    onActionListener.onHotelClick(item, false);

                } else
                    Log.e(TAG, "View is NULL");
            }
        });

        if (item.getScore() == 0) {
            holder.scoreTv.setBackgroundColor(titleColor);
            holder.scoreTv.setText(context.getResources().getString(R.string.no_reviews));
        } else {
            holder.scoreTv.setBackgroundColor(titleColor);
            // A score of 87 gives 8.7.
            double rating = item.getScore() / 10.0;
            holder.scoreTv.setText(String.valueOf(rating));
        }

        String agentName = item.getAgentName();
        // An empty agent name hides the agent line; visibility is set in both branches because the
        // row may be recycled.
        if (agentName.isEmpty()) {
            holder.agentName.setVisibility(View.GONE);
        } else {
            holder.agentName.setVisibility(View.VISIBLE);
            holder.agentName.setText(agentName);
        }

        holder.distanceTv.setText(String.format("%s km", String.valueOf(item.getDistance())));

        holder.ratingBar.setRating(item.getStars());
        holder.title.setText(item.getName());
        holder.priceTv.setText(String.format("%s %s", String.valueOf(item.getPrice()), currency));

        String iconUrl = item.getIconUrl();

        // With an icon URL, success crops the image to fill and failure centers the error icon,
        // both on light grey; without a URL the error icon is shown directly on a darker grey.
        if (!iconUrl.isEmpty()) {
            Picasso.with(context).load(iconUrl)
                    .error(R.drawable.ic_signal_wifi_off_black_40dp)
                    .into(holder.icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.icon.setBackgroundColor(Color.parseColor("#D3D3D3"));
                        }

                        @Override
                        public void onError() {
                            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.icon.setBackgroundColor(Color.parseColor("#D3D3D3"));
                        }
                    });

        } else {
            holder.icon.setImageResource(R.drawable.ic_signal_wifi_off_black_40dp);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.icon.setBackgroundColor(Color.parseColor("#808080"));
        }

        return convertView;
    }

    private ArrayList<Hotel> addAds(ArrayList<Hotel> array) {

        int emptyObjectCountInArray = (array.size() + array.size() / 8) / 8;
        int realCount = array.size() + emptyObjectCountInArray;

        int counter = emptyObjectCountInArray;
        int begin = 0;
        ArrayList<Hotel> newArray = new ArrayList<>(realCount);

        for (int i = 0; i < realCount; i++) {
            if (i != 0 && i % 8 == 0 && counter != 0) {
                newArray.add(i, null);
                begin++;
                counter--;
            } else {
                Hotel item = array.get(i - begin);
                newArray.add(item);
            }
        }
        return newArray;

    }

    /**
     * Removes the overlay drawable; does nothing when no list view was given.
     */
    private void hideDrawable() {
        if (hotelListView != null) {
            hotelListView.setBitmapDrawable(null);
            hotelListView.invalidate();
        }
    }

    /**
     * Snapshots the row and places the drawable at the row's left, top, right and bottom within
     * its parent; a copy of these bounds becomes cellCurrentBounds for the animation.
     */
    private BitmapDrawable getAndAddHoverView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        int t = v.getTop();
        int l = v.getLeft();

        Log.d(TAG, "w = " + w);
        Log.d(TAG, "h = " + h);
        Log.d(TAG, "t = " + t);
        Log.d(TAG, "l = " + l);

        Bitmap bitmap = getBitmapFromView(v);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        //last bounds
        Rect bounds = new Rect(l, t, w + l, h + t);
        cellCurrentBounds = new Rect(bounds);

        drawable.setBounds(cellCurrentBounds);
        return drawable;
    }

    private Bitmap getBitmapFromView(View v) {
        // Draws the view at its current size into an ARGB_8888 bitmap; a view not yet laid out has
        // zero size, and createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView distanceTv, agentName;
        RatingBar ratingBar;
        TextView priceTv, scoreTv;
    }
}

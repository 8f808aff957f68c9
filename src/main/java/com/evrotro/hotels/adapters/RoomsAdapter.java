/*
 * Shows a hotel's room offers as list rows, or a single no-rooms row, depending on the isNoRooms
 * flag given at construction. getCount reports at least one row. getView then either inflates the
 * no-rooms layout, whose button hands control back through OnDetailHotelListener, or fills a room
 * row from the Room at that position. Tapping a room row passes its booking URL to openLink, which
 * opens it with an ACTION_VIEW intent.
 */
package com.evrotro.hotels.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotro.hotels.R;
import com.evrotro.hotels.Room;
import com.evrotro.hotels.interfaces.OnDetailHotelListener;

import java.util.ArrayList;

public class RoomsAdapter extends BaseAdapter {
    static final String TAG = "RoomsAdapter";

    private String currency = "";
    ArrayList<Room> array;
    Context context;
    int titleColor;
    /**
     * When true, every row gets the no-rooms layout, whatever the list holds.
     */
    boolean isNoRooms;

    OnDetailHotelListener onDetailHotelListener;

    public RoomsAdapter(Context context, ArrayList<Room> array, int titleColor, String currency, boolean isNoRooms, OnDetailHotelListener onDetailHotelListener){
        this.context = context;
        this.onDetailHotelListener = onDetailHotelListener;
        this.titleColor = titleColor;
        this.array = array;
        this.currency = currency;
        this.isNoRooms = isNoRooms;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, so the list has a place for the no-rooms layout; a
        // list of 3 rooms reports 3.
        if(array.size() == 0){
            return 1;
        }else{
            return array.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder vh;

        if(isNoRooms){
            Log.d(TAG, "No rooms");
            // This branch ignores convertView and inflates a fresh layout on every call.
            convertView = inflater.inflate(R.layout.rooms_adapter_no_rooms, parent, false);
            Button newSearch = (Button) convertView.findViewById(R.id.rooms_adapter_no_rooms_search);
            newSearch.setTextColor(titleColor);
            newSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDetailHotelListener.startNewSearch();
                    onDetailHotelListener.closeHotelDetailFragment();
                }
            });
        }else{
            // A new holder is made on each call and only keeps this call's view lookups.
            vh = new ViewHolder();
            if(convertView == null){
                convertView = inflater.inflate(R.layout.rooms_adapter, parent, false);
            }
            // Final so the click listener can capture it; the listener is replaced on every bind,
            // so a recycled view opens the room it currently shows.
            final Room room = array.get(position);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(room.getFullBookingUrl());
                }
            });

            vh.priceTv = (TextView)convertView.findViewById(R.id.rooms_adapter_price);
            vh.priceTv.setTextColor(titleColor);
            vh.agentName = (TextView)convertView.findViewById(R.id.rooms_adapter_agent_name);
            vh.descTv = (TextView)convertView.findViewById(R.id.rooms_adapter_desc);

            vh.breakfastLl = (LinearLayout)convertView.findViewById(R.id.rooms_adapter_breakfast);
            vh.wifiLl = (LinearLayout)convertView.findViewById(R.id.rooms_adapter_wifi);

            // Breakfast and wifi badges use GONE rather than INVISIBLE, so an absent badge takes
            // no space in the row.
            if(room.getBreakfast()){
                vh.breakfastLl.setVisibility(View.VISIBLE);
            }else{
                vh.breakfastLl.setVisibility(View.GONE);
            }

            if(room.getWifi()){
                vh.wifiLl.setVisibility(View.VISIBLE);
            }else{
                vh.wifiLl.setVisibility(View.GONE);
            }

            vh.descTv.setText(room.getDescription());
            vh.agentName.setText(room.getAgentName());

            String price = String.valueOf(room.getPrice());
            // A price of 0 is shown as "?", so with currency "EUR" the text reads "? EUR"; any
            // other price is printed with String.valueOf before the currency.
            if(room.getPrice() == 0){
                price = "?";
            }
            vh.priceTv.setText(String.format("%s %s", price, currency));
        }

        return convertView;
    }

    private void openLink(String url){
        // An empty URL does nothing; otherwise an ACTION_VIEW intent lets the system choose an app
        // for the link.
        if(!url.isEmpty()){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        }
    }

    /**
     * Holds the looked-up views of one row for a single getView call.
     */
    static class ViewHolder{
        TextView priceTv, agentName, descTv;
        LinearLayout breakfastLl, wifiLl;
    }
}

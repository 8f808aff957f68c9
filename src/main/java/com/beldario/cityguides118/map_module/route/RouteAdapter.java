/*
 * Binds each RouteItem to a route_item row that shows only the route's name, inflating a row only
 * when no recycled view is given. The list reference is shared with RouteActivity and replaced
 * through setRouteItems, after which the caller must call notifyDataSetChanged. setCarAndFootTime
 * turns a distance in kilometres into h:mm travel times at fixed car and foot speeds and writes
 * them into the time labels of the row bound last.
 */
package com.beldario.cityguides118.map_module.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.objects.RouteItem;

import java.util.ArrayList;

/**
 * Адаптер, для списка сохраненных маршрутов.
 */
public class RouteAdapter extends BaseAdapter {

    /**
     * These views belong to the row that getView bound last; they are kept as fields so
     * setCarAndFootTime can write to the time labels.
     */
    private TextView nameTv;
    private TextView pointsCounterTv;
    private TextView distanceTv;

    private TextView headerCarTime;
    private TextView headerFootTime;

    private Context context;
    private ArrayList<RouteItem> routeItems;

    public RouteAdapter(Context context, ArrayList<RouteItem> routeItems) {
        this.context = context;
        this.routeItems = routeItems;
    }

    public void setRouteItems(ArrayList<RouteItem> routeItems) {
        this.routeItems = routeItems;
    }

    @Override
    public int getCount() {
        return routeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed here; RouteActivity reads its own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is, and only its name is rewritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.route_item, parent, false);
        }
        RouteItem routeItem = routeItems.get(position);
        // A null entry returns the row without binding it.
        if (routeItem == null) {
            return convertView;
        }

        nameTv = (TextView) convertView.findViewById(R.id.route_item_name);
        nameTv.setText(routeItem.getName());

        headerCarTime = (TextView) convertView.findViewById(R.id.route_item_car_time);
        headerFootTime = (TextView) convertView.findViewById(R.id.route_item_foot_time);

        return convertView;
    }

    /**
     * Метод производит расчет и установку времени перемещения пешком и на машине
     * @param distanceText - строка с расстоянием маршрута в километрах
     */
    private void setCarAndFootTime(String distanceText) {
        // Fixed average speeds in km/h used to turn the distance into minutes.
        int carSpeedKmH = 40;
        int footSpeedKmH = 5;
        String carHoursText = "-:--";
        String footHoursText = "-:--";
        double routeDistance = 0.0;
        try {
            // A comma decimal separator is accepted, so "12,5" parses as 12.5. Null or unparsable
            // text leaves the distance at 0, which keeps the -:-- placeholders.
            routeDistance = Double.parseDouble(distanceText.replace(",", "."));
        } catch (Exception e) {

        }
        if (routeDistance != 0.0) {
            // Minutes are truncated by the int cast. For 12 km, the car time is 12/40*60 = 18
            // minutes, shown as "0:18", and the foot time is 12/5*60 = 144 minutes, shown as
            // "2:24".
            int carTimeMinutes = (int)((routeDistance / carSpeedKmH) * 60);
            carHoursText = String.format("%d:%02d", carTimeMinutes / 60, carTimeMinutes % 60);

            int footTimeMinutes = (int)((routeDistance / footSpeedKmH) * 60);
            footHoursText = String.format("%d:%02d", footTimeMinutes / 60, footTimeMinutes % 60);
        }
        // The labels are null until getView has bound at least one row.
        if (headerCarTime != null) {
            headerCarTime.setText(carHoursText);
        }
        if (headerFootTime != null) {
            headerFootTime.setText(footHoursText);
        }
    }
}

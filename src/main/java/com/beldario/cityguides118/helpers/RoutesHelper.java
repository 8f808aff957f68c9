package com.beldario.cityguides118.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.interfaces.OnRoute;
import com.beldario.cityguides118.objects.Route;
import com.beldario.cityguides118.objects.RouteItem;
import com.beldario.cityguides118.views.SignInSnackBar;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * Sets the number of days of the user's trip; each day is a route "Day N". A route is a row of
 * RouteTable in the user database, whose points are saved under its id, and it is listed in the
 * realtime database under routes/userId/appId with that id as its key.
 */
public class RoutesHelper {

    // the maps give days 1 to 8 their own colours
    static final int MAX_DAYS = 8;

    private Context ctx;
    private String appId;
    @Nullable
    private String userId;

    public RoutesHelper(Context ctx, String appId, @Nullable String userId) {
        this.ctx = ctx;
        this.appId = appId;
        this.userId = userId;
    }

    /**
     * Asks for the number of days, starting from the current one; the host (an OnRoute) then gets
     * the new list. Without a signed-in user it offers the sign-in instead.
     */
    public void showPicker(final ArrayList<RouteItem> routeItems) {
        if (userId == null || userId.isEmpty()) {
            // the screen's own layout, whose context is the activity the snackbar finishes
            View screen = ((ViewGroup) ((Activity) ctx).findViewById(android.R.id.content)).getChildAt(0);
            new SignInSnackBar().createAndShowSnack(screen, new Helper(ctx));
            return;
        }
        final NumberPicker picker = new NumberPicker(ctx);
        picker.setMinValue(1);
        picker.setMaxValue(MAX_DAYS);
        picker.setValue(Math.max(1, routeItems.size()));
        new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.route_days))
                .setView(picker)
                .setPositiveButton(ctx.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDays(routeItems, picker.getValue());
                    }
                })
                .setNegativeButton(ctx.getString(R.string.default_cancel), null)
                .show();
    }

    /**
     * Adds days after the last one, or removes the last days with their points, until there are
     * the given number.
     */
    void setDays(ArrayList<RouteItem> routeItems, int days) {
        ArrayList<RouteItem> newRouteItems = new ArrayList<>(routeItems);
        DatabaseReference routes = FirebaseDatabase.getInstance().getReference().child("routes").child(userId).child(appId);
        RouteTable routeTable = new RouteTable(ctx);
        RoutePointsTable routePointsTable = new RoutePointsTable(ctx);
        while (newRouteItems.size() > days) {
            String key = newRouteItems.remove(newRouteItems.size() - 1).getKey();
            routes.child(key).removeValue();
            routeTable.delete("id=?", new String[]{key});
            routePointsTable.delete("map_id=?", new String[]{key});
        }
        while (newRouteItems.size() < days) {
            newRouteItems.add(addDay(routeTable, newRouteItems.size() + 1));
        }
        routeTable.closeDatabase();
        routePointsTable.closeDatabase();
        ((OnRoute) ctx).setRouteItems(newRouteItems);
        ((OnRoute) ctx).updateAdapter();
    }

    /**
     * Adds the day "Day number" for the signed-in user: its RouteTable row and, under the row's id,
     * its realtime twin.
     */
    public RouteItem addDay(RouteTable routeTable, int number) {
        Route route = new Route("Day " + number, "user");
        ContentValues values = new ContentValues();
        values.put("name", route.getName());
        values.put("type", route.getType());
        values.put("app_id", appId);
        String key = String.valueOf(routeTable.insert(values));
        FirebaseDatabase.getInstance().getReference().child("routes").child(userId).child(appId).child(key).setValue(route);
        return new RouteItem(route, key);
    }
}

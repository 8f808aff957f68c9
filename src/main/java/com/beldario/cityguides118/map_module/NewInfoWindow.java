/*
 * Builds and fills a detail panel for one tapped map point, placed inside a parent view given by
 * the caller. showInfoWindow stores the point's string map and then fills the title, coordinates,
 * icon and type from it. When a server id is present, it wires tap, favourite and routing handlers
 * that report events and call back into the hosting context. The favourite handler's behaviour
 * depends on state set earlier through setType, setAttraction and setMarker.
 */
package com.beldario.cityguides118.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.interfaces.OnDirections;
import com.beldario.cityguides118.interfaces.OnEventSend;
import com.beldario.cityguides118.interfaces.OnNoSignIn;
import com.beldario.cityguides118.interfaces.OnSuperMap;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class NewInfoWindow {
    private final static String TAG = "NewInfoWindow";
    private OnNoSignIn onNoSignIn = null;
    private OnEventSend onEventSend = null;

    private OnSuperMap onSuperMap = null;
    private OnDirections onDirections = null;
    private Context context;
    private View infoWindow;
    private ImageView image;
    private LinearLayout controlLayout;

    private TextView titleUi, coordinateUi;
    private LinearLayout favorite;
    private ImageView favoriteIcon;
    private LinearLayout routing;

    private int type = 0;//type 0 is attraction , 1 is poi
    private Attraction attraction = null;
    private FavoriteHelper favoriteHelper;
    private Marker marker = null;
    private RelativeLayout layout;
    private LinearLayout separator;
    private HashMap<String , String> hashMap;

    /**
     * The context must implement both OnEventSend and OnSuperMap, or the casts below throw
     * ClassCastException.
     */
    public NewInfoWindow(Context context, ViewGroup theParent) {
        this.context = context;
        // the map screen that shows the panel takes its events and opens the point's page
        onEventSend = (OnEventSend) context;
        onSuperMap = (OnSuperMap) context;
        favoriteHelper = new FavoriteHelper(context, R.drawable.ic_star_black_36dp, R.drawable.ic_star_border_black_36dp);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so that addView at the end of the constructor inserts it once
        // into theParent.
        this.infoWindow = li.inflate(R.layout.infowindow, theParent, false);
        image = (ImageView) this.infoWindow.findViewById(R.id.map_list_icon);
        controlLayout = (LinearLayout) infoWindow.findViewById(R.id.infowindow_control);

        titleUi = (TextView) this.infoWindow.findViewById(R.id.map_list_title);
        coordinateUi = (TextView) this.infoWindow.findViewById(R.id.map_list_address);
        favorite = (LinearLayout) this.infoWindow.findViewById(R.id.map_list_favorite);
        favoriteIcon = (ImageView) this.infoWindow.findViewById(R.id.map_list_favorite_icon);
        routing = (LinearLayout) this.infoWindow.findViewById(R.id.map_list_routing);
        layout = (RelativeLayout) this.infoWindow.findViewById(R.id.map_list_item_layout);
        separator = (LinearLayout) this.infoWindow.findViewById(R.id.infowindow_separator);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.anchorGravity = Gravity.START | Gravity.BOTTOM;

        theParent.addView(infoWindow);
    }

    public void setMarker(Marker marker){
        this.marker = marker;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setAttraction(Attraction attraction) {
        this.attraction = attraction;
    }

    /**
     * hashMap must not be null. It is stored before setupViews runs because setupViews and its
     * listeners read the field rather than a parameter.
     */
    public void showInfoWindow(HashMap<String , String> hashMap, final String appId,  final String userId){
        this.hashMap = hashMap;
        restoreInfoWindow();
        setupViews(hashMap.get("server_id"), appId, userId);
    }

    public void restoreInfoWindow(){
        if (infoWindow != null) {
            infoWindow.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews(final String serverId, final String appId, final String userId){
        Log.d(TAG , "server id = " + serverId);
        Object name = hashMap.get("name");
        if(name != null){
            titleUi.setText(name.toString());
        }

        // String.valueOf turns a missing entry into the text "null", so a map without coordinates
        // shows "null, null" rather than failing.
        final String lat = String.valueOf(hashMap.get("latitude"));
        final String longitude = String.valueOf((hashMap.get("longitude")));
        coordinateUi.setText(lat + ", " + longitude);

        String iconUrl = hashMap.get("icon_url");
        // Only a non-empty URL is loaded; otherwise the bundled no-image drawable is shown.
        if(iconUrl!=null && !iconUrl.equals("")){
            Picasso.with(context).load(hashMap.get("icon_url")).into(image);
        }else {
            Picasso.with(context).load(R.drawable.ic_noimage_small).into(image);
        }

        // A point without a server id gets no handlers and no control row (see the else branch).
        // Handlers registered on an earlier call stay on the views.
        if(serverId!=null && !serverId.isEmpty()) {

            // onEventSend, onSuperMap and favoriteHelper, set by the constructor, are dereferenced
            // without checks from here on.
            onEventSend.sendEvent("open infowindow", appId, serverId);
            final MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is captured as a final local, so this check repeats the outer test
                    // and opening details always passes the map stored at setup time.
                    if (serverId != null && !serverId.isEmpty()) {
                        onEventSend.sendEvent("map", "info window", "open details press");
                        onSuperMap.openContactPageActivity(hashMap);
                    }
                }
            });

            controlLayout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);

            favoriteHelper.setFavBtn(favoriteIcon);

            // The favourite icon's initial state is looked up as a POI for type 1 and as an
            // attraction for type 0. Any other value leaves the icon as setFavBtn left it.
            if (type == 1) {
                favoriteHelper.checkFavMarkerAndSetIcon(userId, serverId);
            }
            if (type == 0) {
                favoriteHelper.checkFavAttractionAndSetIcon(userId, serverId);
            }

            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // && binds tighter than ||, so the action proceeds when a non-empty user id
                    // exists or when no sign-in handler is set. Otherwise the sign-in snackbar is
                    // shown.
                    if (userId != null && !userId.isEmpty() || onNoSignIn == null) {
                        // Priority order: a set attraction is saved, else a set marker is saved,
                        // else the favourite is removed under the category matching type. Each
                        // path returns at once.
                        if (attraction != null) {
                            favoriteHelper.saveAttractionOnServer(attraction, userId, appId);
                            return;
                        } else if (marker != null) {
                            favoriteHelper.saveMarkerOnServer(marker, userId, appId);
                            return;
                        }
                        if(type == 1){
                            favoriteHelper.removeFav(userId , serverId , FavoriteHelper.FAV_POI);
                            favoriteHelper.removeAllData(userId , serverId , FavoriteHelper.FAV_POI);
                            return;
                        }
                        if(type == 0) {
                            favoriteHelper.removeFav(userId , serverId , FavoriteHelper.FAV_ATTRACTIONS);
                            favoriteHelper.removeAllData(userId , serverId , FavoriteHelper.FAV_ATTRACTIONS);
                            return;
                        }
                        // Reached only when attraction and marker are both null and type is
                        // neither 0 nor 1.
                        onSuperMap.refreshAllPossibleFragments(false, true, true);
                    } else {
                        onNoSignIn.showNoEnterSnackBar();
                    }
                }
            });

            // The point's type label is fetched in the language chosen from the stored
            // preferences.
            String iso2 = new Helper(context).getLang(new LangHelper(myPreferencesManager));
            // This local String shadows the int field only from here down. The favourite listener
            // above still reads the field.
            String type = new MapHelper().getPointTypeByServerId(context, serverId, iso2, appId);
            TextView typeUi = (TextView) infoWindow.findViewById(R.id.map_list_type);
            if (typeUi != null) {
                typeUi.setText(type);
            }

            routing.setOnClickListener(new View.OnClickListener() {
                // Held as a field of the listener so the choice callback can dismiss the dialog
                // that builder.show() returns.
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {
                    onEventSend.sendEvent("map", "info window", "routing press");
                    myPreferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String[] Type = {context.getString(R.string.default_by_foot), context.getString(R.string.default_by_car)};
                    // -1 means no option is preselected. Picking either option (index 0 or 1)
                    // dismisses the dialog.
                    builder.setSingleChoiceItems(Type, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "i= " + which);
                            if (which == 0) {
                                alertDialog.dismiss();
                            } else {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    // show() assigns the dialog before any choice can be clicked, so alertDialog
                    // is non-null when the callback runs.
                    alertDialog = builder.show();
                }
            });
        }else {
            // The control row is removed from layout, while the separator keeps its space but is
            // hidden.
            controlLayout.setVisibility(View.GONE);
            separator.setVisibility(View.INVISIBLE);
        }
    }
}

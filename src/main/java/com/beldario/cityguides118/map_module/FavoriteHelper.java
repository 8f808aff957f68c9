/*
 * Keeps a point's favorite state in step across three stores: the local user table of favorite
 * rows, the favorite column of the map's markers table, and two realtime-database trees per user
 * and app, one holding a true flag under "favorites" and one holding a full object copy under
 * "user-points". The click handlers built here read the local state through checkObjectIdInDB,
 * then insert, update or ask before deleting. They then repaint the star or label through
 * checkMarker and refresh the counter circles or the map fragments. The realtime-database methods
 * read a flag once and then toggle it or repaint favBtn, which setFavBtn must supply first.
 * getFavoritesServerIds fills an in-memory id list that checkObjectIdInDBFast reads without
 * touching the database.
 */
package com.beldario.cityguides118.map_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.DbManager;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.RouteTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.FirebaseUtil;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.objects.Attraction;
import com.beldario.cityguides118.objects.Marker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance is bound to one context, one star drawable pair and one appId, read once in the
 * constructor; nothing is shared between instances.
 */
public class FavoriteHelper {

    /**
     * Serves both as the log tag and as the caller name passed to Settings.getDbFileName when the
     * markers table is opened.
     */
    private static final String TAG = "FavoriteHelper";
    /**
     * Root reference; every path built from it starts with either FAVORITES or USER_POINTS, then
     * the user id, then appId, then FAV_POI or FAV_ATTRACTIONS, then the server id.
     */
    private DatabaseReference mDatabase;
    /**
     * Under this node each favorite is stored only as the value true; the full object lives under
     * USER_POINTS at the same relative path.
     */
    public static final String FAVORITES = "favorites";
    public static final String FAV_POI = "poi";
    public static final String MARKERS = "favorites-markers";
    public static final String FAV_ATTRACTIONS = "attractions";

    /**
     * Holds the full Marker or Attraction copies, keyed the same way as the flags under FAVORITES.
     */
    public static final String USER_POINTS = "user-points";

    /**
     * Stays null unless the context is a SubActivity, so every analytics sendEvent call below is
     * guarded and silently skipped otherwise.
     */
    private SubActivity subActivity = null;

    /**
     * Only as fresh as the last getFavoritesServerIds call; checkObjectIdInDB never reads it, so
     * the two checks can disagree until it is refreshed.
     */
    private ArrayList<String> favoritesServerId = new ArrayList<>();

    /**
     * Read from Settings once at construction; used in every realtime-database path and written as
     * the app_id column only when it is not the empty string.
     */
    private String appId;
    private Context context;
    /**
     * Stays null until setFavBtn is called; setIcon writes to it without checking.
     */
    private ImageView favBtn = null;
    /**
     * starBorderId is the outline drawable for "not favorite", and starId is the filled one; both
     * setIcon and checkMarker use this pair.
     */
    private int starBorderId;
    private boolean isStarColorWhite = false;
    private int starId = 0;

    public FavoriteHelper(Context context, @DrawableRes int starId, @DrawableRes int starBorderId) {
        this.context = context;
        this.starId = starId;
        this.starBorderId = starBorderId;

        // The cast is done once here so the click handlers can test a single field instead of
        // repeating instanceof.
        if (context instanceof SubActivity) {
            subActivity = (SubActivity) context;
        }

        mDatabase = FirebaseDatabase.getInstance().getReference();
        Settings settings = new Settings();
        appId = settings.getAppId(context);
    }

    /**
     * Reads the attraction's flag once and fills the star for any stored value, including false,
     * because only a null snapshot counts as absent.
     */
    public void checkFavAttractionAndSetIcon(String userId, String serverId) {
        // The icon is written in the asynchronous callback, so the missing button is caught before
        // any read is started.
        if (favBtn == null) {
            Toast.makeText(context, "Error. Refresh page.", Toast.LENGTH_LONG).show();
            return;
        }
        if (userId == null) {
            showUserNullToast();
            return;
        }
        // A single-value listener fires once and then detaches, so later changes to the flag do
        // not repaint the icon.
        mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_ATTRACTIONS)
                .child(serverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object object = dataSnapshot.getValue();

                        if (object == null) setIcon(false);
                        else setIcon(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read is only logged; the icon keeps whatever drawable it had.
                        Log.d("Database", "Database error = " + databaseError.getDetails());
                    }
                });
    }

    /**
     * Sets the state directly rather than toggling it, and does not read first: true writes the
     * flag and the full marker copy, false removes the flag at once and removes the copy after
     * confirming it exists.
     */
    public void setPoiStatus(String userId, Marker marker, boolean setStatus) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        if (setStatus) {
            mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_POI)
                    .child(marker.getServerId()).setValue(true);
            saveAllDataMarkerOnServer(marker, userId, appId);
        } else {
            mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_POI).child(marker.getServerId()).removeValue();
            removeAllDataMarkerFromServer(marker, userId, appId);
        }
    }

    /**
     * Same as setPoiStatus for attractions; on true the attraction's description is blanked before
     * the copy is stored, see saveAllDataAttractionOnServer.
     */
    public void setAttractionsStatus(String userId, Attraction attraction, boolean setStatus) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        if (setStatus) {
            mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_ATTRACTIONS)
                    .child(attraction.getServerId()).setValue(true);
            saveAllDataAttractionOnServer(attraction, userId, appId);
        } else {
            mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_ATTRACTIONS)
                    .child(attraction.getServerId()).removeValue();
            removeAllDataAttractionFromServer(attraction.getServerId(), userId, appId);
        }
    }

    /**
     * Same as checkFavAttractionAndSetIcon, but it reads the flag under FAV_POI instead of
     * FAV_ATTRACTIONS.
     */
    public void checkFavMarkerAndSetIcon(String userId, String serverId) {
        if (favBtn == null) {
            Toast.makeText(context, "Error. Refresh page.", Toast.LENGTH_LONG).show();
            return;
        }
        if (userId == null) {
            showUserNullToast();
            return;
        }
        mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_POI)
                .child(serverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object object = dataSnapshot.getValue();

                        if (object == null) setIcon(false);
                        else setIcon(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d("Database", "Database error = " + databaseError.getDetails());
                    }
                });
    }

    public void setFavBtn(ImageView favBtn) {
        this.favBtn = favBtn;
    }

    /**
     * Assumes setFavBtn has already supplied the button; true shows starId and false shows
     * starBorderId.
     */
    private void setIcon(boolean fill) {
        if (fill) {
            favBtn.setImageResource(starId);
        } else {
            favBtn.setImageResource(starBorderId);
        }
    }

    /**
     * Toggles the marker's favorite state from what the realtime database holds, not from the
     * local table. The check and the add branch use the appId parameter, while removeFav and
     * removeAllData build their paths from this helper's own appId field.
     */
    public void saveMarkerOnServer(final Marker marker, String userId, String appId) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_POI)
                .child(marker.getServerId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Treats a null snapshot as "not yet a favorite" and toggles: a missing flag is
                // written and the full marker stored, and an existing flag is removed together
                // with its user-points copy and its user-database row.
                Object object = dataSnapshot.getValue();
                if (object == null) {
                    setIcon(true);
                    mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_POI)
                            .child(marker.getServerId()).setValue(true);

                    saveAllDataMarkerOnServer(marker, userId, appId);
                } else {
                    setIcon(false);
                    removeFav(userId, marker.getServerId(), FAV_POI);

                    removeAllData(userId, marker.getServerId(), FAV_POI);//remove poi from user-points
                }
            }

            // A failed read is ignored; neither the icon nor any stored data changes.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * type is the FAV_POI or FAV_ATTRACTIONS child name; only the true flag is removed, and the
     * user-points copy is left for removeAllData.
     */
    public void removeFav(String userId, String serverId, String type) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        mDatabase.child(FAVORITES).child(userId).child(appId).child(type).child(serverId).removeValue();
    }

    /**
     * Same toggle as saveMarkerOnServer, applied to the attractions subtree.
     */
    public void saveAttractionOnServer(final Attraction attraction, String userId, String appId) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_ATTRACTIONS)
                .child(attraction.getServerId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object object = dataSnapshot.getValue();
                if (object == null) {
                    setIcon(true);
                    mDatabase.child(FAVORITES).child(userId).child(appId).child(FAV_ATTRACTIONS)
                            .child(attraction.getServerId()).setValue(true);

                    saveAllDataAttractionOnServer(attraction, userId, appId);
                } else {
                    setIcon(false);
                    removeFav(userId, attraction.getServerId(), FAV_ATTRACTIONS);

                    removeAllData(userId, attraction.getServerId(), FAV_ATTRACTIONS);//remove attraction from user-points
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Removes the user-points copy without reading it first, then deletes the local user-table row
     * and clears the markers-table flag for the same server id.
     */
    public void removeAllData(String userId, String serverId, String type) {
        if (userId == null) {
            showUserNullToast();
            return;
        }
        mDatabase.child(USER_POINTS).child(userId).child(appId).child(type).child(serverId).removeValue();
        // the user database's copy too, or the next sync sends it up again
        deleteFavoritePointFromDBMarker(new Marker("", 0, 0, "", serverId));
    }

    /**
     * Reads the copy before removing it, so nothing is written when no copy exists; read errors
     * are ignored.
     */
    private void removeAllDataAttractionFromServer(final String serverId, final String userId,
                                                   final String appId) {
        mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_ATTRACTIONS).child(serverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object object = dataSnapshot.getValue();
                        if (object != null) {
                            mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_ATTRACTIONS)
                                    .child(serverId).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Same read-then-remove as the attraction version, for the marker's copy under FAV_POI.
     */
    private void removeAllDataMarkerFromServer(final Marker marker, final String userId, final String appId) {
        mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_POI).child(marker.getServerId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Object object = dataSnapshot.getValue();
                        if (object != null) {
                            mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_POI)
                                    .child(marker.getServerId()).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * The Marker object is passed straight to setValue, so the Firebase client serializes it from
     * its public properties and overwrites any earlier copy at that path.
     */
    private void saveAllDataMarkerOnServer(Marker marker, String userId, String appId) {
        mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_POI)
                .child(marker.getServerId()).setValue(marker);
    }

    private void saveAllDataAttractionOnServer(Attraction attraction, String userId, String appId) {
        Log.d(TAG, "userId: " + userId);
        // This blanks the description on the caller's own Attraction object, not on a copy, so the
        // caller also sees an empty description afterwards.
        attraction.setDescription("");
        mDatabase.child(USER_POINTS).child(userId).child(appId).child(FAV_ATTRACTIONS)
                .child(attraction.getServerId()).setValue(attraction);
    }

    /**
     * set onClick listener for star image in item of list map
     *
     * @param star item image
     * @param item item data
     */
    public void setOnClickListenerFromMarkers(final ImageView star, final HashMap<String, String> item,
                                              final CircleView circleView, final CircleSmallView circleSmallView,
                                              final boolean isHaveRoutes) {
        // The server id is taken from the map once, when the listener is attached; later changes
        // to the map's "server_id" entry are not seen by the click.
        final String serverId = item.get("server_id");

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subActivity != null) subActivity.sendEvent("favorites", "map list", "loads");

                // 0 means a favorite row exists, 2 means no row exists (or there is no table), and
                // 1 means a row exists but is not marked favorite.
                int check = checkObjectIdInDB(serverId);
                if (check == 0) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "map list", "delete press");
                    // Deletion waits for the dialog, so the star and the circles are only
                    // refreshed in the dialog's OK handler.
                    showDeleteDialog(item, star, circleView, circleSmallView, isHaveRoutes);
                } else if (check == 2) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "map list", "insert press");
                    insertFavorite(item);
                    // Runs after the insert so checkMarker reads the new row and shows the filled
                    // star.
                    checkMarker(serverId, star);

                    // Runs after the table write, so getFavoriteCount already includes this item;
                    // for example, a first favorite brings the count to 1.
                    updateCircle(circleView, circleSmallView, isHaveRoutes);
                } else {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "map list", "update press");
                    updateFavorite(item);
                    checkMarker(serverId, star);

                    updateCircle(circleView, circleSmallView, isHaveRoutes);
                }

                // Refreshes the in-memory id cache after an insert or update, so
                // checkObjectIdInDBFast matches the new state. It runs as soon as the click is
                // handled, before the delete dialog is confirmed, so the dialog refreshes it again
                // once the delete is done.
                getFavoritesServerIds();
            }
        });
    }

    /**
     * Same three-way flow as setFavoriteClickListener, but driven by a Marker object; the row is
     * inserted with explicit columns from the marker's getters.
     */
    public void setFavoriteClickListenerMarker(final View text, final Marker marker, final ImageView star) {
        final String serverId = marker.getServerId();

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subActivity != null)
                    subActivity.sendEvent("favorites", "contact page", "loads");

                int check = checkObjectIdInDB(serverId);
                if (check == 0) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "delete press");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setMessage(context.getString(R.string.default_are_you_sure));

                    builder.setPositiveButton(context.getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the local user table and markers table are changed
                                    // here; the realtime-database copies stay as they are.
                                    deleteFavoritePointFromDBMarker(marker);
                                    checkMarker(serverId, star);

                                    // Only a SuperMapActivity host has its info window hidden and
                                    // its fragments refreshed; other hosts get only the star
                                    // repaint.
                                    if (context instanceof SuperMapActivity) {
                                        SuperMapActivity superMap = (SuperMapActivity) context;
                                        if (superMap.infoWindowHelper != null) {
                                            superMap.infoWindowHelper.hideInfoWindow();
                                        }
                                        superMap.refreshAllPossibleFragments(false, true, true);
                                    }
                                }
                            });

                    builder.setNegativeButton(context.getString(R.string.default_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                } else if (check == 2) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "insert press");
                    insertFavoriteMarker(marker);
                    checkMarker(serverId, star);

                    if (context instanceof SuperMapActivity) {
                        ((SuperMapActivity) context).refreshAllPossibleFragments(false, true, true);
                    }
                } else {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "update press");
                    updateFavoriteMarker(marker);
                    checkMarker(serverId, star);

                    if (context instanceof SuperMapActivity) {
                        ((SuperMapActivity) context).refreshAllPossibleFragments(false, true, true);
                    }
                }
            }
        });
    }

    public void setFavoriteClickListener(final View text, final HashMap<String, String> item,
                                         final ImageView star) {
        // Map-based variant; unlike the Marker version, its delete path also clears the
        // realtime-database flag and copy when a user is signed in.
        final String serverId = item.get("server_id");

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subActivity != null)
                    subActivity.sendEvent("favorites", "contact page", "loads");

                int check = checkObjectIdInDB(serverId);
                if (check == 0) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "delete press");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setMessage(context.getString(R.string.default_are_you_sure));

                    builder.setPositiveButton(context.getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Goes through deleteFavoritePointFromDB, which also removes
                                    // the point and attraction entries from the realtime database
                                    // when FirebaseUtil reports a user.
                                    deleteFavoritePointFromDB(item);
                                    checkMarker(serverId, star);

                                    if (context instanceof SuperMapActivity) {
                                        SuperMapActivity superMap = (SuperMapActivity) context;
                                        if (superMap.infoWindowHelper != null) {
                                            superMap.infoWindowHelper.hideInfoWindow();
                                        }
                                        superMap.refreshAllPossibleFragments(false, true, true);
                                    }
                                }
                            });

                    builder.setNegativeButton(context.getString(R.string.default_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.show();
                } else if (check == 2) {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "insert press");
                    insertFavorite(item);
                    checkMarker(serverId, star);

                    if (context instanceof SuperMapActivity) {
                        ((SuperMapActivity) context).refreshAllPossibleFragments(false, true, true);
                    }
                } else {
                    if (subActivity != null)
                        subActivity.sendEvent("favorites", "contact page", "update press");
                    updateFavorite(item);
                    checkMarker(serverId, star);

                    if (context instanceof SuperMapActivity) {
                        ((SuperMapActivity) context).refreshAllPossibleFragments(false, true, true);
                    }
                }
            }
        });
    }

    /**
     * update favorite circle
     *
     * @param circleView      circle object
     * @param circleSmallView small circle object
     * @param isHaveRoutes    if user have routes inside
     */
    private void updateCircle(CircleView circleView, CircleSmallView circleSmallView, boolean isHaveRoutes) {
        // With no main circle nothing happens, even if a small circle is passed. For example, with
        // count 1 and no routes, a hidden small circle is shown; with count 0, the main circle is
        // raised and the small one is hidden.
        if (circleView != null) {
            int count = getFavoriteCount();

            circleView.setCircleTextWithAnimate(count + "");
            // Counts of 2 or more, or a count of 1 with routes present, leave the small circle as
            // it is.
            if (count == 1 && !isHaveRoutes) {
                if (circleSmallView != null && circleSmallView.getVisibility() == View.GONE)
                    circleSmallView.showCircleWithAnimate();
            } else if (count == 0) {
                if (circleSmallView != null) {
                    // The main circle is raised before the small one starts hiding, so it stays on
                    // top during the animation.
                    circleView.bringToFront();
                    circleSmallView.hideCircleWithAnimate();
                }
            }
        }
    }

    /**
     * delete data from DB of Favorites
     */
    private void deleteFavoritePointFromDB(HashMap<String, String> item) {
        final String serverId = item.get("server_id");

        // The delete matches on server_id alone, so rows with that id are removed whatever their
        // app_id.
        DbManager db = new UserTable(context);
        db.delete("server_id=?", new String[]{serverId});
        db.closeDatabase();

        // The markers-table row is set back to 0 so the map's own data stops showing this point as
        // a favorite.
        updateFavoriteInMarkersTable(serverId, 0);
        // the realtime database's copy too (a point or an attraction), or the next sync brings it back
        String userId = FirebaseUtil.getUserId();
        if (userId != null) {
            setPoiStatus(userId, new Marker(item), false);
            setAttractionsStatus(userId, new Attraction(item), false);
        }
    }

    /**
     * delete data from DB of Favorites
     */
    private void deleteFavoritePointFromDBMarker(Marker marker) {
        // Local-only counterpart of deleteFavoritePointFromDB: it clears the user-table rows and
        // the markers-table flag but never the realtime database.
        final String serverId = marker.getServerId();

        DbManager db = new UserTable(context);
        db.delete("server_id=?", new String[]{serverId});
        db.closeDatabase();

        updateFavoriteInMarkersTable(serverId, 0);
    }

    /**
     * check exist or not this marker in DB and change ImageView source
     *
     * @param serverId server id of checking marker
     * @param star     ImageView for changing color
     */
    public void checkMarker(String serverId, View star) {

        // The state is read again from the user table rather than from the cache, so the view
        // reflects what was just written.
        final int check = checkObjectIdInDB(serverId);
        ImageView baseImage = null;
        TextView baseText = null;

        if (star instanceof ImageView) {
            baseImage = (ImageView) star;
        }
        if (star instanceof TextView) {
            baseText = (TextView) star;
        }

        // Only state 0 counts as favorite; states 1 and 2 both show the "to favorite" look.
        if (check == 0) {

            // A TextView gets label text and an ImageView gets a star drawable loaded through
            // Picasso; a view that is neither is left unchanged.
            if (baseText != null) {
                baseText.setText(context.getResources().getString(R.string.contact_page_in_favorite));
            } else if (baseImage != null) {
                Picasso.with(context).load(starId).into(baseImage);
            }

        } else {

            if (baseText != null) {
                baseText.setText(context.getResources().getString(
                        R.string.contact_page_to_favorite_button));
            } else if (baseImage != null) {
                Picasso.with(context).load(starBorderId).into(baseImage);
            }
        }
    }

    /**
     * add favorite marker to DB Favorites
     *
     * @param marker marker object
     */
    private void insertFavoriteMarker(Marker marker) {
        // Unlike insertFavorite, this writes the contact columns such as tel_ext, website, email
        // and opening_hours taken from the marker.
        final String serverId = marker.getServerId();

        ContentValues newValues = new ContentValues();
        newValues.put("icon_url", marker.getIconUrl());
        newValues.put("name", marker.getName());
        newValues.put("latitude", marker.getLatitude());
        newValues.put("longitude", marker.getLongitude());
        newValues.put("more_info_url", marker.getMoreInfoUrl());
        newValues.put("description", marker.getDescription());
        newValues.put("favorite", 1);
        newValues.put("map_id", marker.getMapId());
        newValues.put("server_id", marker.getServerId());
        newValues.put("address", marker.getAddress());
        newValues.put("gallery_author", marker.getGalleryAuthor());
        newValues.put("author", marker.getAuthor());
        newValues.put("tel_ext", marker.getTelExt());
        newValues.put("website", marker.getWebsite());
        newValues.put("email", marker.getEmail());
        newValues.put("opening_hours", marker.getOpeningHours());
        newValues.put("descriptionUrl", marker.getDescriptionUrl());
        newValues.put("descriptionAuthor", marker.getDescriptionAuthor());

        DbManager db = new UserTable(context);
        // app_id is written only on schema version 5 or later and only for a non-empty appId;
        // otherwise the column is left out of the insert.
        if (db.getVersion() >= 5 && !appId.equals("")) newValues.put("app_id", appId);
        db.insert(newValues);
        db.closeDatabase();

        // The markers table is marked as well, so both tables agree that the point is a favorite.
        updateFavoriteInMarkersTable(serverId, 1);
    }

    /**
     * add favorite object to DB Favorites
     *
     * @param item data for inserting
     */
    private void insertFavorite(HashMap<String, String> item) {
        final String serverId = item.get("server_id");

        //---fill data ----
        ContentValues newValues = new ContentValues();
        // Every map key becomes a column name, so the map's keys must match the user table's
        // columns.
        for (java.util.Map.Entry<String, String> column : item.entrySet()) {
            newValues.put(column.getKey(), column.getValue());
        }
        newValues.put("favorite", 1);
        // These keys are dropped after the copy, so none of them reach the inserted row even when
        // the map holds them.
        newValues.remove("tel_ext");
        newValues.remove("website");
        newValues.remove("email");
        newValues.remove("opening_hours");
        newValues.remove("descriptionUrl");
        newValues.remove("descriptionAuthor");
        newValues.remove("ratingPlus");
        newValues.remove("ratingMinus");
        newValues.remove("description");

        DbManager db = new UserTable(context);
        if (db.getVersion() >= 5 && !appId.equals("")) newValues.put("app_id", appId);
        db.insert(newValues);
        db.closeDatabase();

        updateFavoriteInMarkersTable(serverId, 1);
    }

    /**
     * update favorite object in DB Favorites
     *
     * @param item data for updating
     */
    private void updateFavorite(HashMap<String, String> item) {
        final String serverId = item.get("server_id");

        //---fill data----
        ContentValues newValues = new ContentValues();
        // The values start empty, so the remove calls below find nothing to drop; the update
        // writes only favorite and, where allowed, app_id, and every other column keeps its stored
        // value.
        newValues.put("favorite", 1);
        newValues.remove("tel_ext");
        newValues.remove("website");
        newValues.remove("email");
        newValues.remove("opening_hours");
        newValues.remove("descriptionUrl");
        newValues.remove("descriptionAuthor");
        newValues.remove("ratingPlus");
        newValues.remove("ratingMinus");

        DbManager db = new UserTable(context);
        if (db.getVersion() >= 5 && !appId.equals("")) newValues.put("app_id", appId);
        // Every row with this server id is updated, so the update is not limited to rows of the
        // current app.
        db.update(newValues, "server_id=?", new String[]{serverId});
        db.closeDatabase();

        updateFavoriteInMarkersTable(serverId, 1);
    }

    /**
     * update favorite marker in favorite DB
     *
     * @param marker marker object
     */
    private void updateFavoriteMarker(Marker marker) {
        // Flips an existing row to favorite without touching its other columns; used when
        // checkObjectIdInDB returns 1.
        final String serverId = marker.getServerId();

        ContentValues newValues = new ContentValues();
        newValues.put("favorite", 1);

        DbManager db = new UserTable(context);
        if (db.getVersion() >= 5 && !appId.equals("")) newValues.put("app_id", appId);
        db.update(newValues, "server_id=?", new String[]{serverId});
        db.closeDatabase();

        updateFavoriteInMarkersTable(serverId, 1);
    }

    /**
     * change in markers status of favorite
     *
     * @param serverId server id of this marker
     * @param status   new status
     */
    private void updateFavoriteInMarkersTable(String serverId, int status) {
        // status is 1 when a favorite is added and 0 when one is removed; it is written to every
        // markers-table row with this server id.
        ContentValues newValues = new ContentValues();
        newValues.put("favorite", status);
        Settings settings = new Settings();

        // The markers database file is resolved per appId through Settings, so each app updates
        // its own markers file.
        MarkersTable markerDb = new MarkersTable(context,
                settings.getDbFileName(context, appId, TAG));
        markerDb.update(newValues, "server_id=?", new String[]{serverId});
        markerDb.closeDatabase();
    }

    /**
     * return number of favorite objects
     */
    public int getFavoriteCount() {
        // The table is created first so a fresh install counts 0 instead of failing; rows are
        // counted across all app_id values.
        UserTable db = new UserTable(context);
        db.createTableIfNotExists();
        SparseArray<HashMap<String, String>> list = db.select(new String[]{"id"},
                "favorite=?", new String[]{"1"});
        db.closeDatabase();

        return list.size();
    }

    /**
     * show dialog for deleting this favorite
     *
     * @param item            data for deleting
     * @param star            star view
     * @param circleView      circle view
     * @param circleSmallView small circle view
     * @param isHaveRoutes    if user have routes inside
     */
    private void showDeleteDialog(final HashMap<String, String> item, final View star,
                                  final CircleView circleView, final CircleSmallView circleSmallView,
                                  final boolean isHaveRoutes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.default_are_you_sure));

        builder.setPositiveButton(context.getString(R.string.default_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete first, then refresh the id cache, then repaint the star and the
                        // circles, so each later step reads the post-delete state.
                        deleteFavoritePointFromDB(item);
                        getFavoritesServerIds();
                        String serverId = item.get("server_id");
                        checkMarker(serverId, star);
                        updateCircle(circleView, circleSmallView, isHaveRoutes);
                    }
                });

        builder.setNegativeButton(context.getString(R.string.default_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * get favorites serverIds
     */
    public void getFavoritesServerIds() {
        // When the user table does not exist, the cache is neither cleared nor filled and keeps
        // its previous ids.
        UserTable db = new UserTable(context);
        if (db.isTableExists()) {
            SparseArray<HashMap<String, String>> oldList = db.select(new String[]{"server_id"},
                    "favorite=? AND app_id=?", new String[]{"1", appId});
            db.closeDatabase();

            // The list is rebuilt from scratch, so ids that are no longer favorites drop out.
            favoritesServerId.clear();
            for (int i = 0; i < oldList.size(); i++) {
                favoritesServerId.add(oldList.get(i).get("server_id"));
            }
        }
    }

    /**
     * fast checking, use local ArrayList
     *
     * @param serverId marker serverId
     * @return if this object is exist
     */
    public boolean checkObjectIdInDBFast(String serverId) {
        // An in-memory lookup only; it returns false for everything until getFavoritesServerIds
        // has run.
        return favoritesServerId.contains(serverId);
    }

    /**
     * check in User DB object, which is actually marked as favorite
     *
     * @param serverId marker serverId
     * @return result of checking; 0 - favorite; 1 - found, not favorite; 2 - not found this marker
     */
    public int checkObjectIdInDB(String serverId) {
        // The default of 1 survives only when a row is found whose favorite value is not "1".
        int result = 1;
        UserTable db = new UserTable(context);
        if (db.isTableExists()) {
            SparseArray<HashMap<String, String>> oldList = db.select(new String[]{"favorite"},
                    "server_id=?", new String[]{serverId});
            db.closeDatabase();

            if (oldList.size() > 0) {
                // Only the first matching row is checked, even if several rows share the server
                // id.
                if (oldList.get(0).get("favorite").equals("1")) {
                    result = 0;
                }
            } else {
                result = 2;
            }
        } else {
            // With no user table at all the marker is not found, so click handlers insert it.
            result = 2;
        }
        db.closeDatabase();
        return result;
    }

    /**
     * check if this user have routes
     *
     * @return true - if user have routes inside
     */
    private boolean isUserHaveRoutes() {
        // Returns true only when the route table exists and holds at least one row.
        RouteTable rt = new RouteTable(context);
        if (rt.isTableExists()) {
            SparseArray<HashMap<String, String>> list = rt.select(new String[]{"id"});
            rt.closeDatabase();

            return list.size() > 0;
        }
        return false;
    }

    /**
     * Shown by every method that needs a user id and receives null, in place of any read or write.
     */
    private void showUserNullToast() {
        Toast.makeText(context, "User is null", Toast.LENGTH_LONG).show();
    }

    public void setStarColorWhite(boolean starColorWhite) {
        isStarColorWhite = starColorWhite;
    }

}

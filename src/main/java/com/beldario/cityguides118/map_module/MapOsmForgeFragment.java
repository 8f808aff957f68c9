/*
 * Builds a mapsforge MapView from the host's map file and keeps it in step with the host. Once the
 * map stops moving, the host's points inside the view become marker layers on a worker thread and
 * are swapped in on the UI thread. Routing uses a GraphHopper graph loaded on a thread of its own.
 * readyToRoute, called off the UI thread, joins that load, routes, and hands the drawing back to
 * the UI thread. The graph fields are volatile because the loader thread writes them while the UI
 * and routing threads read them.
 */
package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.GeoPoint;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.map_module.SuperMapActivity.DataType;
import com.beldario.cityguides118.map_module.helper.MarkerIconHelper;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.cityguides118.interfaces.OnDirectionsForge;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.PointList;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The offline vector map of the hosting SuperMapActivity: the mapsforge map of the downloaded
 * offline map with the host's points in view as markers (a tap opens the host's info window), or
 * a download button while the map is not on the device. Routes drawn on it are kept in
 * myResponseList.
 */
public class MapOsmForgeFragment extends Fragment {
    public MapView mapView;
    public boolean isRequestToPaidMapsNeed;
    /**
     * readyToRoute empties this list and adds the one new response; showWholeRouteOnMap draws the
     * last element.
     */
    public ArrayList<GHResponse> myResponseList = new ArrayList<>();
    /**
     * Set in onAttach; loadGraphStorage and readyToRoute treat null as not yet attached.
     */
    private SuperMapActivity superMapActivity;
    private MarkerIconHelper markerIconHelper;
    private FrameLayout mapContainer;
    private DataType dataType;
    private int titleColor;
    /**
     * A point to open the map at; refreshMap uses it only when both coordinates are non-zero.
     */
    private double goToLatitude;
    private double goToLongitude;
    /**
     * The marker layers now on the map, so a refresh can remove exactly these before adding new
     * ones.
     */
    private ArrayList<MyMarker> markers = new ArrayList<>();
    private MyMarker selectedMarker;
    /**
     * The marked marker's own icon, held with an extra reference while the selection circle is
     * shown.
     */
    private Bitmap selectedMarkerBitmap;
    private static final String TAG = "MapOsmForgeFragment";
    private volatile GraphHopper hopper;
    private volatile Thread graphLoader;
    /**
     * routingType is the type last asked for and hopperType is the type of the graph in hopper;
     * isReady needs them equal.
     */
    private volatile String routingType;
    private volatile String hopperType;
    private Polyline routeLine;
    /**
     * One shared instance, so removeCallbacks can cancel the refresh still pending before a new
     * one is posted.
     */
    private final Runnable refreshMarkers = new Runnable() {
        @Override
        public void run() {
            refreshAllMarkersAsync(false);
        }
    };

    public static MapOsmForgeFragment newInstance(DataType dataType, int titleColor, int marginTop, boolean isSingle,
                                                  String admobBannerId, double goToLatitude, double goToLongitude,
                                                  int adsMargin, String appId) {
        // The values travel as arguments so they are there again when the system re-creates the
        // fragment; onCreateView reads them back.
        MapOsmForgeFragment fragment = new MapOsmForgeFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataType", dataType);
        args.putInt("titleColor", titleColor);
        args.putInt("margin", marginTop);
        args.putBoolean("isSingle", isSingle);
        args.putString("admobBannerId", admobBannerId);
        args.putDouble("goToLatitude", goToLatitude);
        args.putDouble("goToLongitude", goToLongitude);
        args.putInt("adsMargin", adsMargin);
        args.putString("appId", appId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        superMapActivity = (SuperMapActivity) context;
        markerIconHelper = new MarkerIconHelper(context);
        // A graph asked for before attachment was only remembered, since loadGraphStorage returns
        // while superMapActivity is null; it loads now.
        if (routingType != null) loadGraphStorage(routingType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        dataType = (DataType) args.getSerializable("dataType");
        titleColor = args.getInt("titleColor");
        goToLatitude = args.getDouble("goToLatitude");
        goToLongitude = args.getDouble("goToLongitude");
        mapContainer = new FrameLayout(getContext());
        // A map under the toolbar and the switcher starts below them.
        if (!args.getBoolean("isSingle")) {
            mapContainer.setPadding(0, args.getInt("margin"), 0, 0);
        }
        // mapsforge needs its Android graphic factory before any MapView or mapsforge bitmap is
        // made.
        AndroidGraphicFactory.createInstance(superMapActivity.getApplication());
        refreshMap(false);
        return mapContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            // destroyAll releases the map's layers and resources. Setting mapView to null makes
            // the marker refresh and route drawing, which check mapView, skip their work
            // afterwards.
            mapView.destroyAll();
            mapView = null;
        }
        markers.clear();
    }

    /**
     * Builds the map again from the map file, or shows the download button when there is none.
     * keepPosition keeps the place and zoom of the map shown so far; a new map opens at the
     * requested point (zoom 17), else over all the host's points, else in the middle of the map
     * file.
     */
    public void refreshMap(boolean keepPosition) {
        if (mapContainer == null) {
            return;
        }
        File file = superMapActivity.getMapFile(superMapActivity.getMapFileName());
        if (!file.exists()) {
            // With no map file yet, the download button takes the map's place.
            readyToDownload();
            return;
        }
        MapPosition lastPosition = null;
        if (mapView != null) {
            if (keepPosition) {
                lastPosition = mapView.getModel().mapViewPosition.getMapPosition();
            }
            mapView.destroyAll();
        }
        mapContainer.removeAllViews();
        // The old marker layers went with the old view; the next refresh fills the list again.
        markers.clear();
        mapView = new MapView(getContext());
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(true);
        // The cache is sized for a view filling the screen (ratio 1f) together with the frame
        // buffer's overdraw factor, and is kept under the id mapcache.
        TileCache tileCache = AndroidUtil.createTileCache(getContext(), "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor());
        MapFile mapFile = new MapFile(file);
        // The three flags make the layer opaque and have it render and cache labels.
        TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapFile,
                mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);
        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);
        mapView.getLayerManager().getLayers().add(tileRendererLayer);
        // The kept position comes first, then the requested point, then the file's centre. For
        // example, goToLatitude 0 with any longitude falls through to the file centre at zoom 12,
        // which setMapCenterBetweenPoints then replaces when the host has points.
        if (lastPosition != null) {
            mapView.getModel().mapViewPosition.setMapPosition(lastPosition);
        } else if (goToLatitude != 0 && goToLongitude != 0) {
            mapView.setCenter(new LatLong(goToLatitude, goToLongitude));
            mapView.setZoomLevel((byte) 17);
        } else {
            mapView.setCenter(mapFile.boundingBox().getCenterPoint());
            mapView.setZoomLevel((byte) 12);
            setMapCenterBetweenPoints();
        }
        // The markers follow the part of the map in view, once it has stood still for 500 ms.
        mapView.getModel().mapViewPosition.addObserver(new org.mapsforge.map.model.common.Observer() {
            @Override
            public void onChange() {
                // Each change cancels the pending refresh and posts a new one. A pan lasting two
                // seconds therefore refreshes the markers once, 500 ms after its last change.
                mapContainer.removeCallbacks(refreshMarkers);
                mapContainer.postDelayed(refreshMarkers, 500);
            }
        });
        mapContainer.addView(mapView);
    }

    /**
     * Shows the button that downloads the offline map in place of the map.
     */
    public void readyToDownload() {
        mapContainer.removeAllViews();
        DownloadButton downloadButton = new DownloadButton(getContext());
        downloadButton.setBackGround(titleColor);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setType("startDownload", 0);
        String mapFileName = superMapActivity.getMapFileName();
        downloadButton.setMyOnClickListener(superMapActivity, this, superMapActivity.getMapFile(mapFileName).getParentFile());
        superMapActivity.downloadButton = downloadButton;
        mapContainer.addView(downloadButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Centres the map on all the host's points with the zoom that fits them.
     */
    public void setMapCenterBetweenPoints() {
        // Without a map or any host points there is nothing to fit.
        if (mapView == null || superMapActivity.data == null || superMapActivity.data.size() == 0) {
            return;
        }
        GeoPoint center = superMapActivity.calculateMapCenter();
        mapView.setCenter(new LatLong(center.getLatitude(), center.getLongitude()));
        // Here the altitude of calculateMapCenter's result carries the zoom level, cast to a byte.
        mapView.setZoomLevel((byte) center.getAltitude());
    }

    public void findMyLocation() {
        // There are three outcomes. Without permission it only asks for it. With a map and a known
        // location it centres there at zoom 12. Otherwise, including when no map is shown, it
        // shows the not-found message.
        if (!superMapActivity.checkGpsPermission()) {
            superMapActivity.requestGpsPermission();
        } else if (mapView != null && superMapActivity.myLocationManager.getLocation() != null) {
            mapView.setCenter(new LatLong(superMapActivity.myLocationManager.getLocation().getLatitude(),
                    superMapActivity.myLocationManager.getLocation().getLongitude()));
            mapView.setZoomLevel((byte) 12);
        } else {
            Toast.makeText(superMapActivity, superMapActivity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts a marker on each of the host's points in view (at most as many as MapHelper allows),
     * picking them on a worker thread; isHideInfoWindow closes the info window first.
     */
    public void refreshAllMarkersAsync(boolean isHideInfoWindow) {
        // Before layout the view has no size, so there is no bounding box to search.
        if (mapView == null || mapView.getModel().mapViewDimension.getDimension() == null) {
            return;
        }
        if (isHideInfoWindow) {
            superMapActivity.hideInfoWindow();
        }
        // The box and the data reference are taken on the UI thread; the worker reads only these.
        final BoundingBox boundingBox = mapView.getBoundingBox();
        final SparseArray<HashMap<String, String>> data = superMapActivity.data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The last argument is true only for attraction data.
                SparseArray<HashMap<String, String>> inBounds = superMapActivity.mapHelper.getMarkersInBounds(data,
                        boundingBox, null, DataType.ATTRACTIONS.equals(dataType));
                final ArrayList<MyMarker> newMarkers = new ArrayList<>();
                for (int i = 0; i < inBounds.size(); i++) {
                    // The icons are built here on the worker thread, which keeps bitmap work off
                    // the UI thread.
                    newMarkers.add(createMarker(inBounds.get(i)));
                }
                superMapActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been destroyed while the worker ran.
                        if (mapView == null) {
                            return;
                        }
                        Layers layers = mapView.getLayerManager().getLayers();
                        for (MyMarker marker : markers) {
                            layers.remove(marker);
                        }
                        markers = newMarkers;
                        // The marked marker was among the removed layers, so the selection is
                        // dropped with them.
                        selectedMarker = null;
                        for (MyMarker marker : markers) {
                            layers.add(marker);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A pin standing on the point; a tap on it marks it and opens the host's info window.
     */
    private MyMarker createMarker(final HashMap<String, String> item) {
        Bitmap icon = AndroidGraphicFactory.convertToBitmap(new BitmapDrawable(getResources(), markerIconHelper.getBitmapIcon(item)));
        LatLong latLong = new LatLong(MapHelper.getLat(item), MapHelper.getLng(item));
        // mapsforge centres the bitmap on the point plus the offset. Raising it by half its height
        // puts its bottom edge on the point; for example, a 48 px icon moves up 24 px.
        return new MyMarker(latLong, icon, 0, -icon.getHeight() / 2, item) {
            @Override
            public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                // A tap outside this icon returns false so the other layers can take it.
                if (!contains(layerXY, tapXY)) {
                    return false;
                }
                // The previous selection, which may be this same marker, gets its icon back first,
                // so only one marker shows the circle. For example, tapping A then B restores A
                // and marks B.
                returnMarkerBitmap();
                selectedMarker = this;
                selectedMarkerBitmap = getBitmap();
                // Kept for returnMarkerBitmap: setBitmap would otherwise release it.
                selectedMarkerBitmap.incrementRefCount();
                setBitmap(AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.circle_selected)));
                requestRedraw();
                superMapActivity.showInfoWindow(getItem(), mapView, null);
                return true;
            }
        };
    }

    /**
     * Gives the marked marker its own icon back.
     */
    public void returnMarkerBitmap() {
        if (selectedMarker != null) {
            // The icon held with the extra reference goes back to its marker.
            selectedMarker.setBitmap(selectedMarkerBitmap);
            selectedMarker.requestRedraw();
            selectedMarker = null;
        }
    }

    /**
     * Loads the routing graph of the type on a worker thread, as the route services find it: the
     * car graph "<name>" in the work folder, the foot graph "<name>-gh/<name>" beside the map
     * file. Before the fragment is attached the load waits for onAttach.
     */
    public void loadGraphStorage(final String routingType) {
        // The type is stored even when nothing loads now, so onAttach or readyToRoute can load it
        // later. The method returns early when the fragment is not attached, while another load
        // runs, or when the graph in hopper already has this type.
        this.routingType = routingType;
        if (superMapActivity == null || (graphLoader != null && graphLoader.isAlive())
                || (hopper != null && TextUtils.equals(routingType, hopperType))) {
            return;
        }
        // Clearing hopper first makes isReady false until the new graph is in place.
        hopper = null;
        String mapFileName = superMapActivity.getMapFileName();
        // "car" takes the Helper's folder and any other type the folder of the map file. In both
        // cases the graph path is that folder plus the map file name.
        File folder = "car".equals(routingType) ? new File(new Helper(superMapActivity).getZenrafenFolder())
                : superMapActivity.getMapFile(mapFileName).getParentFile();
        final File graph = new File(folder, mapFileName);
        graphLoader = new Thread() {
            @Override
            public void run() {
                // forMobile sets GraphHopper up for use on a device; if load returns false, hopper
                // stays null.
                GraphHopper graphHopper = new GraphHopper().forMobile();
                try {
                    if (graphHopper.load(graph.getAbsolutePath())) {
                        // hopperType is written before hopper, so a thread that sees the new
                        // hopper also sees its type.
                        hopperType = routingType;
                        hopper = graphHopper;
                    }
                } catch (Exception e) {
                    // A failed load is only logged; hopper stays null, and a route request then
                    // reports that the map is not ready.
                    Log.d(TAG, "graph not loaded: " + e);
                }
            }
        };
        graphLoader.start();
    }

    public boolean isReady() {
        // Compares with the type last given to loadGraphStorage, not with the type a route call
        // passes in.
        return hopper != null && TextUtils.equals(hopperType, routingType);
    }

    /**
     * Called off the UI thread: waits for the graph load, routes by car or on foot and draws the
     * route with its distance and time; without the graph it says the map is not ready.
     */
    public void readyToRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String routingType) {
        try {
            // The loader is read once into a local because loadGraphStorage may replace the field.
            // join blocks, which is why this method must run off the UI thread.
            Thread loader = graphLoader;
            if (loader != null) loader.join();
            if (!isReady() && superMapActivity != null) {
                // A load of the other type was running: the graph of this one loads now.
                loadGraphStorage(routingType);
                loader = graphLoader;
                if (loader != null) loader.join();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the call with no route and no message.
            return;
        }
        // The graph is read once, so the same one is used for routing and for the message below.
        final GraphHopper graphHopper = isReady() ? hopper : null;
        GHResponse route = null;
        if (graphHopper != null) {
            GHRequest request = new GHRequest(fromLatitude, fromLongitude, toLatitude, toLongitude).setAlgorithm("dijkstrabi");
            // The vehicle is set only when the graph's encoding manager knows the type; otherwise
            // the graph's default vehicle is used.
            if (routingType != null && graphHopper.getEncodingManager().supports(routingType)) {
                request.setVehicle(routingType);
            }
            try {
                route = graphHopper.route(request);
            } catch (RuntimeException e) {
                // A routing exception becomes an error response, so the user gets the no-route
                // message.
                route = new GHResponse().addError(e);
            }
        }
        final GHResponse response = route;
        final SuperMapActivity activity = superMapActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A host without OnDirectionsForge still gets the line drawn, just without the
                // route info.
                OnDirectionsForge onDirectionsForge = activity instanceof OnDirectionsForge ? (OnDirectionsForge) activity : null;
                if (response == null || response.hasErrors()) {
                    if (onDirectionsForge != null) onDirectionsForge.hideRouteInfo();
                    // A null graphHopper means there is no usable graph, so the message is "Map is
                    // not ready". With a graph, the failure is shown as no route.
                    Toast.makeText(activity, graphHopper == null ? "Map is not ready" : activity.getString(R.string.no_route),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                myResponseList.clear();
                myResponseList.add(response);
                showWholeRouteOnMap();
                if (onDirectionsForge != null) {
                    PathWrapper best = response.getBest();
                    // For example, 12340 m and 1,530,000 ms give "12.34" km and round(25.5) = 26
                    // minutes. Locale.US keeps a dot as the decimal sign.
                    onDirectionsForge.setRouteDistance(String.format(Locale.US, "%.2f %s, %d %s", best.getDistance() / 1000,
                            activity.getString(R.string.default_kilometers), Math.round(best.getTime() / 60000.0),
                            activity.getString(R.string.directions_minutes)));
                    onDirectionsForge.showRouteInfo();
                }
            }
        });
    }

    /**
     * Draws the last route on the map and fits the map to it.
     */
    public void showWholeRouteOnMap() {
        // Without a map or a route there is nothing to draw.
        if (mapView == null || myResponseList.isEmpty()) {
            return;
        }
        PointList points = myResponseList.get(myResponseList.size() - 1).getBest().getPoints();
        List<LatLong> latLongs = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            latLongs.add(new LatLong(points.getLat(i), points.getLon(i)));
        }
        if (latLongs.isEmpty()) {
            return;
        }
        Layers layers = mapView.getLayerManager().getLayers();
        if (routeLine != null) {
            // The previous line is removed, so only one route line is on the map at a time.
            layers.remove(routeLine);
        }
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(titleColor);
        // The width is five density-independent pixels; on a screen of density 2 the line is 10 px
        // wide.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 5);
        paint.setStyle(Style.STROKE);
        routeLine = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
        routeLine.addPoints(latLongs);
        layers.add(routeLine);
        BoundingBox boundingBox = new BoundingBox(latLongs);
        mapView.setCenter(boundingBox.getCenterPoint());
        Dimension dimension = mapView.getModel().mapViewDimension.getDimension();
        // Before layout the view has no size, so the map is only centred, not zoomed to the route.
        if (dimension != null) {
            mapView.setZoomLevel(LatLongUtils.zoomForBounds(dimension, boundingBox, mapView.getModel().displayModel.getTileSize()));
        }
    }
}

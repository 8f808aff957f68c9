package com.beldario.cityguides118.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.GeoPoint;
import com.beldario.cityguides118.map_module.SuperMapActivity.DataType;
import com.beldario.cityguides118.map_module.helper.MarkerIconHelper;
import com.beldario.cityguides118.menu.DownloadButton;
import com.graphhopper.GHResponse;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The offline vector map of the hosting SuperMapActivity: the mapsforge map of the downloaded
 * offline map with the host's points in view as markers (a tap opens the host's info window), or
 * a download button while the map is not on the device. Routes drawn on it are kept in
 * myResponseList.
 */
public class MapOsmForgeFragment extends Fragment {
    public MapView mapView;
    public boolean isRequestToPaidMapsNeed;
    public ArrayList<GHResponse> myResponseList = new ArrayList<>();
    private SuperMapActivity superMapActivity;
    private MarkerIconHelper markerIconHelper;
    private FrameLayout mapContainer;
    private DataType dataType;
    private int titleColor;
    private double goToLatitude;
    private double goToLongitude;
    private ArrayList<MyMarker> markers = new ArrayList<>();
    private MyMarker selectedMarker;
    private Bitmap selectedMarkerBitmap;
    private final Runnable refreshMarkers = new Runnable() {
        @Override
        public void run() {
            refreshAllMarkersAsync(false);
        }
    };

    public static MapOsmForgeFragment newInstance(DataType dataType, int titleColor, int marginTop, boolean isSingle,
                                                  String admobBannerId, double goToLatitude, double goToLongitude,
                                                  int adsMargin, String appId) {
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
        AndroidGraphicFactory.createInstance(superMapActivity.getApplication());
        refreshMap(false);
        return mapContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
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
        markers.clear();
        mapView = new MapView(getContext());
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(true);
        TileCache tileCache = AndroidUtil.createTileCache(getContext(), "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor());
        MapFile mapFile = new MapFile(file);
        TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapFile,
                mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);
        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);
        mapView.getLayerManager().getLayers().add(tileRendererLayer);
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
        if (mapView == null || superMapActivity.data == null || superMapActivity.data.size() == 0) {
            return;
        }
        GeoPoint center = superMapActivity.calculateMapCenter();
        mapView.setCenter(new LatLong(center.getLatitude(), center.getLongitude()));
        mapView.setZoomLevel((byte) center.getAltitude());
    }

    public void findMyLocation() {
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
        if (mapView == null || mapView.getModel().mapViewDimension.getDimension() == null) {
            return;
        }
        if (isHideInfoWindow) {
            superMapActivity.hideInfoWindow();
        }
        final BoundingBox boundingBox = mapView.getBoundingBox();
        final SparseArray<HashMap<String, String>> data = superMapActivity.data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<HashMap<String, String>> inBounds = superMapActivity.mapHelper.getMarkersInBounds(data,
                        boundingBox, null, DataType.ATTRACTIONS.equals(dataType));
                final ArrayList<MyMarker> newMarkers = new ArrayList<>();
                for (int i = 0; i < inBounds.size(); i++) {
                    newMarkers.add(createMarker(inBounds.get(i)));
                }
                superMapActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mapView == null) {
                            return;
                        }
                        Layers layers = mapView.getLayerManager().getLayers();
                        for (MyMarker marker : markers) {
                            layers.remove(marker);
                        }
                        markers = newMarkers;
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
        return new MyMarker(latLong, icon, 0, -icon.getHeight() / 2, item) {
            @Override
            public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                if (!contains(layerXY, tapXY)) {
                    return false;
                }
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
            selectedMarker.setBitmap(selectedMarkerBitmap);
            selectedMarker.requestRedraw();
            selectedMarker = null;
        }
    }

    public void loadGraphStorage(String routingType) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    public boolean isReady() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    public void readyToRoute(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String routingType) {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }

    public void showWholeRouteOnMap() {
        throw new UnsupportedOperationException(); // placeholder: job 14
    }
}

/*
 * Shows one place on an offline mapsforge map that is read from a local .map file. onCreate builds
 * the MapView and a tile cache, and adds a renderer layer for the file named in a stored
 * preference. It then centres the view on the latitude and longitude from the intent and adds a
 * pin there. If location permission is held, it also adds a current-position overlay. The
 * overlay's tracking is switched off in onPause and back on in onResume, and onDestroy releases
 * the map.
 */
package com.beldario.cityguides118.map_module.contact_page;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.map_module.MyLocationOverlay;

import java.io.File;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class SimpleOfflineMapActivity extends SubActivity {
    private MapView mapView;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Both default to 0 when the intent lacks the extras, so the map then centres on 0,0.
     */
    double latitude = 0, longitude = 0;
    /**
     * Holds the "name" extra, which is null when the intent does not carry it.
     */
    String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_offline_map);
        setBarParams();

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.simple_offline_map_container);

        // Must run before the MapView is built and before any convertToBitmap call or use of
        // AndroidGraphicFactory.INSTANCE below, because they all rely on the factory it sets up.
        AndroidGraphicFactory.createInstance(this.getApplication());

        this.mapView = new MapView(this);



        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(true);
        this.mapView.setBuiltInZoomControls(false);
        // The initial zoom of 12 set further down lies inside this 7 to 20 range.
        this.mapView.getMapZoomControls().setZoomLevelMin((byte) 7);
        this.mapView.getMapZoomControls().setZoomLevelMax((byte) 20);

        frameLayout.addView(this.mapView);

        // The cache is sized from the tile size, a screen ratio of 1 and the frame buffer's
        // overdraw factor.
        TileCache tileCache = AndroidUtil.createTileCache(this, "mapcache",
                this.mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor());
        MapFile mapFile = new MapFile(getMapFile());
        // Draws tiles from the map file into the cache shared above, following the map view's
        // position.
        TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapFile,
                this.mapView.getModel().mapViewPosition, false, true, true, AndroidGraphicFactory.INSTANCE);

        tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

        this.mapView.getLayerManager().getLayers().add(tileRendererLayer);

        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        title = getIntent().getStringExtra("name");
        // Centre and zoom are set after the tile layer is added, on the same model the layer
        // follows.
        this.mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
        this.mapView.getModel().mapViewPosition.setZoomLevel((byte) 12);

        Drawable drawable = getResources().getDrawable(R.drawable.normal_pin);
        if (drawable != null){
            LatLong point = new LatLong(latitude, longitude);
            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
            // The vertical offset of minus half the bitmap height lifts the pin so its bottom edge
            // sits on the point, e.g. a 48 px pin is drawn 24 px higher.
            Marker marker = new Marker(point, bitmap, 0, -bitmap.getHeight() / 2);
            Layers layers = this.mapView.getLayerManager().getLayers();
            // Inserting at index size() appends the marker, so it draws above the tile layer.
            layers.add(layers.size(), marker);
        }

       // Runs last so the position overlay is appended above the pin.
       addPositionListener();
    }


    @Override
    public void setBarParams() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // titleColor is inherited from SubActivity.
        actionBar.setBackgroundDrawable(new ColorDrawable(titleColor));
        actionBar.setTitle(getString(R.string.map_offline_map));

        actionBar.setElevation(0);
    }


    private File getMapFile() {
        // The preference holds an archive name; removing ".zip" gives the base name. For example,
        // "city.zip" resolves to the folder "city-gh/" and the file "city.map" inside it.
        String fileName = myPreferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");

        File dir = new File(new Helper(this).getZenrafenFolder() + fileName + "-gh/");
        return new File(dir, fileName + ".map");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking stops while the screen is hidden and restarts in onResume.
        stopMyPositionListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the map file and the tile cache, and frees the layers' bitmaps.
        this.mapView.destroyAll();
    }

    private void resumeMyPosition() {
        // Does nothing when permission is missing or addPositionListener never created the
        // overlay.
        if (checkGpsPermission() && myLocationOverlay != null)
                myLocationOverlay.enableMyLocation(false);
    }

    private void stopMyPositionListener() {
        if (checkGpsPermission() && myLocationOverlay != null)
                myLocationOverlay.disableMyLocation();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeMyPosition();
    }

    private void addPositionListener() {
        // Without permission no overlay is made, so the later pause and resume calls do nothing.
        if (!checkGpsPermission())
            return;

        if (mapView == null){
            Toast.makeText(SimpleOfflineMapActivity.this, "Map is not ready", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "Have gps permission");

        Drawable drawable = getResources().getDrawable(R.drawable.ic_current_position);
        if (drawable != null) {
            try {
                Bitmap imgToDraw = AndroidGraphicFactory.convertToBitmap(drawable);
                // mapsforge bitmaps are reference counted; the extra count keeps this one from
                // being recycled while the overlay still holds it.
                imgToDraw.incrementRefCount();

                // An existing overlay is reused, not rebuilt.
                if (myLocationOverlay == null) {
                    myLocationOverlay = new MyLocationOverlay(SimpleOfflineMapActivity.this,
                            mapView.getModel().mapViewPosition, imgToDraw);
                    myLocationOverlay.setSnapToLocationEnabled(false);
                }

                mapView.getLayerManager().getLayers().add(myLocationOverlay);
            } catch (IllegalArgumentException e) {
                Toast.makeText(SimpleOfflineMapActivity.this, "Find position error", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                FlurryUtil.onError("addPositionListener", "MapsForge", e);
            }
        }

    }

    private boolean checkGpsPermission() {
        // Below Android 6 permissions are granted at install time, so the check is true there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void setTag() {

    }
}

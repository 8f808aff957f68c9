/*
 * Extends the mapsforge marker so it carries a string map for one map point, exposed whole or
 * through its "server_id" entry. It also overrides tap hit-testing and drawing so that errors are
 * absorbed instead of thrown.
 */
package com.beldario.cityguides118.map_module;

import java.util.HashMap;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.map.layer.overlay.Marker;

public class MyMarker extends Marker {

    /**
     * Per-point data supplied by the caller; may be null, which getServerId handles.
     */
    private HashMap<String , String> item;

    public MyMarker(LatLong latLong, Bitmap icon, int horizontalOffset, int verticalOffset, HashMap<String , String> item) {
        super(latLong, icon, horizontalOffset, verticalOffset);
        this.item = item;
    }

    /**
     * Returns null both when no map was given and when the map has no "server_id" key.
     */
    public String getServerId(){
        if(item!=null){
            return item.get("server_id");
        }
        return null;
    }

    public HashMap<String , String> getItem(){
        return item;
    }

    /**
     * Hit test against the bitmap rectangle centred on layerXy and shifted by the offsets. For
     * example, a 40x60 bitmap with offsets (0,-30) at (100,200) covers x 80–120 and y 140–200. A
     * tap at (100,150) hits. If getBitmap() returns null, the exception is caught and the tap
     * counts as a miss.
     */
    @Override
    public synchronized boolean contains(Point layerXy, Point tapXy) {
        Bitmap bitmap = getBitmap();
        try{
            Rectangle boundary = new Rectangle(layerXy.x - bitmap.getWidth() / 2f + getHorizontalOffset(),
                    layerXy.y - bitmap.getHeight() / 2f + getVerticalOffset(), layerXy.x + bitmap.getWidth() / 2f + getHorizontalOffset(),
                    layerXy.y + bitmap.getHeight() / 2f + getVerticalOffset());
            return boundary.contains(tapXy);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoom, Canvas canvas, Point topLeftPoint) {
        // With no bitmap there is nothing to paint. Any exception thrown by the parent's drawing
        // is swallowed so the layer keeps rendering.
        if(super.getBitmap() == null){
            return;
        }
        try{
            super.draw(boundingBox , zoom , canvas , topLeftPoint);
        }catch (Exception ignored){

        }
    }
}

/*
 * Robolectric test of the gallery fragment's grid, laid out by hand at 480 by 800 pixels. A tap on
 * the header row starts nothing, and a tap on the first photo cell starts GalleryActivity at
 * position 0 with a photo count extra.
 */
package com.evrotro.hotels.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.evrotro.hotels.activities.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    @Test
    public void headerTakesTheFirstRowAndTheFirstPhotoOpensAsPhotoZero() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putLong("hotelLookId", 42);
        args.putInt("photoCount", 5);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView below already returns the grid.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View grid = fragment.getView();
        // Exact measure specs fix the grid at 480 by 800 pixels, so the taps' pixel coordinates
        // land on known cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);

        // the header row is 40dp + 200dp high; the taps hit its third cell, then the first photo
        tap(grid, 400, 100);
        // A tap on the header cell must start no activity at all.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // At the default density of one pixel per dp, the header ends at y = 240, so y = 300 is in
        // the first photo row and x = 80 is in its first cell.
        tap(grid, 80, 300);
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("selectedPosition", -1));
        assertEquals(12, intent.getIntExtra("photoCount", 0));
    }

    /**
     * Sends a down and an up at one point 50 ms apart. It then runs the main looper for up to a
     * second, since a view posts its click from the up event rather than running it at once.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}

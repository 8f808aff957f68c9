package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.beldario.cityguides118.fragments.GetDirectionFragment;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The city map as the main menu's "Get directions" card opens it. */
    private OfflineMapActivity openPlanner() throws Exception {
        Intent intent = new Intent(context, OfflineMapActivity.class);
        intent.putExtra("map_trigger", "offline_map");
        intent.putExtra("open_directions", true);
        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class, intent).setup().get();
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        return activity;
    }

    private static GetDirectionFragment panel(Activity activity) {
        for (Object fragment : ((OfflineMapActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GetDirectionFragment) return (GetDirectionFragment) fragment;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((Button) panel(activity).getView().findViewById(id)).getText().toString();
    }

    /** Taps the button, then the chooser row (0 my location, 1 search, 2 favourites). */
    private static void choose(Activity activity, int button, int row) throws Exception {
        panel(activity).getView().findViewById(button).performClick();
        RecyclerView rows = panel(activity).getView().findViewById(R.id.get_directions_drawer_rv);
        SampleRegion.waitFor(() -> rows.getChildCount() == 3);
        View child = rows.getChildAt(row);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, child.getLeft() + 1, child.getTop() + 1, 0));
        }
    }

    private static void answer(Activity activity, Class<?> expected, Intent data) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), asked.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void plannerTakesASearchedPointAndAFavouriteSwapsAndKeepsThePlan() throws Exception {
        OfflineMapActivity activity = openPlanner();
        assertEquals(context.getString(R.string.route_input_my_location), text(activity, R.id.get_directions_drawer_from));

        // Go with no end: the end's chooser opens and the panel stays.
        activity.findViewById(R.id.get_directions_drawer_generate).performClick();
        SampleRegion.waitFor(() -> activity.findViewById(R.id.get_directions_drawer_black_fon).getVisibility() == View.VISIBLE);
        assertNotNull(panel(activity));
        activity.findViewById(R.id.get_directions_drawer_black_fon).performClick();

        choose(activity, R.id.get_directions_drawer_from, 1);
        answer(activity, SearchInOneActivity.class, new Intent().putExtra("search_server_id", "1002"));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_from));

        choose(activity, R.id.get_directions_drawer_to, 2);
        answer(activity, FavoriteListActivity.class, new Intent().putExtra("name", "My hotel")
                .putExtra("latitude", 50.0875).putExtra("longitude", 14.4213));
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_to));

        activity.findViewById(R.id.get_directions_drawer_change).performClick();
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_from));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_to));

        // No graph installed: the panel closes and the map says it is not ready.
        activity.findViewById(R.id.get_directions_drawer_generate).performClick();
        SampleRegion.waitFor(() -> "Map is not ready".equals(ShadowToast.getTextOfLatestToast()));
        SampleRegion.waitFor(() -> panel(activity) == null);

        // The planner opened again from a point's info window keeps the last plan.
        activity.openDirectionFragment(false);
        SampleRegion.waitFor(() -> panel(activity) != null && panel(activity).getView() != null);
        assertEquals("My hotel", text(activity, R.id.get_directions_drawer_from));
        assertEquals("Charles Bridge", text(activity, R.id.get_directions_drawer_to));
    }
}

package com.beldario.cityguides118.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.map_module.MyMapFragment;
import com.google.android.gms.maps.GoogleMap;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AttractionsActivityTest {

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

    /** The things-to-do card at position of the main menu: the intent it starts. */
    private Intent card(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout blocks = main.findViewById(R.id.main_buttons_container);
        RecyclerView[] cards = new RecyclerView[1];
        SampleRegion.waitFor(() -> {
            for (int i = 0; i < blocks.getChildCount(); i++) {
                Button title = blocks.getChildAt(i).findViewById(R.id.menu_recycler_title);
                if (title != null && blocks.getChildAt(i).getVisibility() == View.VISIBLE
                        && title.getText().toString().equals(main.getString(R.string.things_to_do))) {
                    cards[0] = blocks.getChildAt(i).findViewById(R.id.menu_recycler_view);
                }
            }
            return cards[0] != null && cards[0].getChildCount() > 2;
        });
        cards[0].getChildAt(position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void categoryCardShowsItsAttractionsOnTheMapAndTheList() throws Exception {
        AttractionsActivity activity = Robolectric.buildActivity(AttractionsActivity.class, card(2)).setup().get();
        activity.findViewById(R.id.map_switch_to_map).performClick();
        SampleRegion.waitFor(() -> map(activity) != null);
        GoogleMap map = map(activity);
        SampleRegion.waitFor(() -> map.getMarkers().size() == 5);

        activity.findViewById(R.id.map_switch_to_list).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.map_listView);
        assertEquals(5, list.getAdapter().getCount());
    }

    private static GoogleMap map(AttractionsActivity activity) throws Exception {
        Field fragment = com.beldario.cityguides118.map_module.SuperMapActivity.class.getDeclaredField("myMapFragment");
        fragment.setAccessible(true);
        Field map = MyMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(fragment.get(activity));
    }
}

package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.SearchInOneActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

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
public class OnlineMapTest {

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

    private static GoogleMap googleMap(SuperMapActivity activity) throws Exception {
        Field map = MyMapFragment.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(activity.myMapFragment);
    }

    private static ListView typeQuery(Activity search, String query) {
        ((EditText) search.findViewById(R.id.search_in_one_query)).setText(query);
        return search.findViewById(R.id.search_in_one_list);
    }

    @Test
    public void searchFindsAPointByPartOfItsNameAndTheMapCentresOnIt() throws Exception {
        AppDriver driver = new AppDriver();
        Activity search = driver.start(new Intent(context, SearchInOneActivity.class));
        assertEquals(0, typeQuery(search, "  ").getAdapter().getCount());
        assertEquals(0, typeQuery(search, "zzz").getAdapter().getCount());
        ListView found = typeQuery(search, "museum");
        assertEquals(2, found.getAdapter().getCount());
        found = typeQuery(search, "bridge");
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        SuperMapActivity map = (SuperMapActivity) driver.idle();
        assertTrue(search.isFinishing());
        assertEquals(OfflineMapActivity.class, map.getClass());
        CameraPosition camera = googleMap(map).getCameraPosition();
        assertEquals(50.0865, camera.target.latitude, 1e-6);
        assertEquals(14.4114, camera.target.longitude, 1e-6);
        assertEquals(17, camera.zoom, 0);

        // a caller waiting for a result (the route planner, the map's request 133) gets the point
        Activity forResult = Robolectric.buildActivity(SearchInOneActivity.class).setup().get();
        shadowOf(forResult).setCallingActivity(new ComponentName(context, OfflineMapActivity.class));
        shadowOf(typeQuery(forResult, "Castle")).performItemClick(0);
        Intent result = shadowOf(forResult).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
        assertEquals("1001", result.getStringExtra("search_server_id"));
        assertEquals("Prague Castle", result.getStringExtra("name"));
        assertEquals(50.0911, result.getDoubleExtra("latitude", 0), 1e-6);
    }
}

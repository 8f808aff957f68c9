/*
 * Tests the two route services against the sample region, which is served by a local content
 * server. Each test writes a day's points straight into the route points table. It then starts a
 * service the way the route screen does, waits for that service's completion broadcast and reads
 * the rows back. CalcRouteService fills in each point's distance to the next one, and
 * RouteCalcService rewrites my_order so that a fresh distance run gives a shorter total. The
 * server is started before the region is installed and is stopped after every test.
 */
package com.beldario.cityguides118.map_module.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.map_module.DirectionsTest;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RouteServicesTest {

    /**
     * Used as map_id, as route_id and as the mapId extra, so the seeded rows, the services and
     * points() all address the same day.
     */
    private static final String ROUTE = "7";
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

    /** The day route's points in the given order: server id, latitude, longitude. */
    private void addPoints(Object[][] points) {
        RoutePointsTable table = new RoutePointsTable(context);
        table.createTableIfNotExists();
        // my_order is the array index, so the first entry gets order 0, and server_id is stored as
        // the name too.
        for (int i = 0; i < points.length; i++) {
            ContentValues values = new ContentValues();
            values.put("map_id", ROUTE);
            values.put("route_id", ROUTE);
            values.put("my_order", i);
            values.put("server_id", (String) points[i][0]);
            values.put("name", (String) points[i][0]);
            values.put("latitude", (Double) points[i][1]);
            values.put("longitude", (Double) points[i][2]);
            table.insert(values);
        }
        table.closeDatabase();
    }

    private static SparseArray<HashMap<String, String>> points(Context context) {
        RoutePointsTable table = new RoutePointsTable(context);
        // Ordered by my_order, and the tests read rows.get(i) as the point at position i.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"server_id", "my_order", "distance"},
                "map_id=?", new String[]{ROUTE}, "my_order ASC");
        table.closeDatabase();
        return rows;
    }

    private static double total(SparseArray<HashMap<String, String>> rows) {
        double total = 0;
        // parseDouble throws on an empty distance, so this only works after a run with the offline
        // map; the last point's "0" adds nothing.
        for (int i = 0; i < rows.size(); i++) total += Double.parseDouble(rows.get(i).get("distance"));
        return total;
    }

    /** Runs the service as the route screen starts it, until its broadcast. */
    private void run(Class<? extends IntentService> service, String done) throws Exception {
        // Old broadcasts are cleared first, so a completion left over from an earlier run cannot
        // satisfy the wait at once.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Intent intent = new Intent(context, service).putExtra("mapId", ROUTE);
        // An IntentService handles the intent off the main thread, so the completion is polled for
        // rather than assumed after this call.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        SampleRegion.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> done.equals(sent.getAction())));
    }

    @Test
    public void calcRouteServiceCountsEachLegOnTheGraphAndNoneWithoutIt() throws Exception {
        addPoints(new Object[][]{{"1001", 50.0911, 14.4016}, {"1002", 50.0865, 14.4114}, {"1003", 50.0875, 14.4213}});

        run(CalcRouteService.class, "com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        SparseArray<HashMap<String, String>> rows = points(context);
        // Without the street graph a leg stays empty, while the last point, which has no next leg,
        // still gets "0".
        assertEquals("", rows.get(0).get("distance"));
        assertEquals("0", rows.get(2).get("distance"));

        // The same rows are recalculated once the offline map is present, so the second run must
        // replace the empty legs with metres.
        DirectionsTest.installOfflineMap(context);
        run(CalcRouteService.class, "com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        rows = points(context);
        // on the street grid: at least the straight line, at most a detour of half again
        double first = Double.parseDouble(rows.get(0).get("distance"));
        double second = Double.parseDouble(rows.get(1).get("distance"));
        assertTrue(String.valueOf(first), first > 880 && first < 1600);
        assertTrue(String.valueOf(second), second > 700 && second < 1200);
        // The last point stays at "0" even when the graph is there.
        assertEquals("0", rows.get(2).get("distance"));
    }

    @Test
    public void routeCalcServiceOrdersTheRouteShorter() throws Exception {
        // The map is installed first so the first run already yields numeric distances for the
        // before total.
        DirectionsTest.installOfflineMap(context);
        // from the bridge west to the castle, then back east over the bridge to the square and the museum
        addPoints(new Object[][]{{"1002", 50.0865, 14.4114}, {"1001", 50.0911, 14.4016},
                {"1003", 50.0875, 14.4213}, {"1006", 50.0789, 14.4306}});
        run(CalcRouteService.class, "com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        // This total is for the zig-zag order seeded above.
        double before = total(points(context));

        run(RouteCalcService.class, "com.beldario.CALC_MARKERS_ORDER_COMPLETE");
        // After the reordering, distances are run again so that the compared total reflects the
        // new order.
        run(CalcRouteService.class, "com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        SparseArray<HashMap<String, String>> rows = points(context);
        assertTrue(total(rows) + " < " + before, total(rows) < before);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            // my_order must be renumbered densely from 0 after the reordering.
            assertEquals(String.valueOf(i), rows.get(i).get("my_order"));
            order.append(rows.get(i).get("server_id")).append(' ');
        }
        // west to east or back
        assertTrue(order.toString(), order.toString().equals("1001 1002 1003 1006 ")
                || order.toString().equals("1006 1003 1002 1001 "));
    }
}

/*
 * Tests the region database table classes and MarkersHelper against a file built the way the app
 * downloads it, and also exercises the user, route and route-point tables. regionDb writes the
 * file at the Settings path for app "118" from the server's schema script. It then adds one
 * version row, three map_list rows under two types, and three markers. The tests read the file
 * through VersionTable, MarkersTable, MapList and HotelsTable, then check that none of them
 * stamped a version or added metadata.
 */
package com.beldario.cityguides118.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helpers.MarkersHelper;
import com.beldario.cityguides118.objects.AttrCat;
import com.beldario.cityguides118.objects.Attraction;
import com.evrotro.hotels.db.HotelsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A region database built from the server's schema, as the app downloads it. */
    private String regionDb() throws Exception {
        // NO_LOCALIZED_COLLATORS keeps SQLite from creating android_metadata, which the first test
        // later expects to be absent.
        String path = new Settings().getDbFileName(context, "118", "test");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String schema = new String(Files.readAllBytes(Paths.get("stubs/server/schema.sql")), StandardCharsets.UTF_8);
        // Comments starting with "--" are removed up to the end of the line, then the script is
        // split on ";"; blank pieces, such as the one after the last semicolon, are skipped. The
        // script must hold no ";" or "--" inside string literals.
        for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        db.execSQL("INSERT INTO versions VALUES ('2')");
        // Map ids 7 and 8 share type 's' (Sights) and 9 is 'p' (Parks), giving two categories; map
        // 7 holds markers a and c, and map 8 holds b.
        db.execSQL("INSERT INTO map_list (map_id, type_id, type_name, map_name_en) VALUES ('7', 's', 'Sights', 'Museums'), "
                + "('8', 's', 'Sights', 'Bridges'), ('9', 'p', 'Parks', 'Parks')");
        db.execSQL("INSERT INTO markers (server_id, name, latitude, longitude, map_id) VALUES "
                + "('a', 'Castle', 55.75, 37.6, '7'), ('b', 'Bridge', 55.7, 37.5, '8'), ('c', 'Museum of Art', 55.8, 37.4, '7')");
        db.close();
        return path;
    }

    @Test
    public void regionDatabaseIsReadAndMarkedAsItIs() throws Exception {
        String path = regionDb();
        // The single version row is read through a column named "sqlite".
        assertEquals("2", new VersionTable(context, path).select(new String[]{"sqlite"}).get(0).get("sqlite"));

        MarkersTable markers = new MarkersTable(context, path);
        // With the filter map_id=7 and the order by id, index 0 is marker a and index 1 is marker
        // c; values come back as strings, so 55.75 reads "55.75".
        SparseArray<HashMap<String, String>> rows = markers.select(new String[]{"server_id", "latitude"},
                "map_id=?", new String[]{"7"}, null, null, "id", null);
        assertEquals(2, rows.size());
        assertEquals("c", rows.get(1).get("server_id"));
        assertEquals("55.75", rows.get(0).get("latitude"));

        // a favourite is mirrored into the region database's markers
        ContentValues cv = new ContentValues();
        cv.put("favorite", 1);
        // update returns the count of changed rows: one, for marker b.
        assertEquals(1, markers.update(cv, "server_id=?", new String[]{"b"}));
        assertEquals("1", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"b"}).get(0).get("favorite"));
        // a column the file lacks reads as nothing
        assertEquals(0, markers.select(new String[]{"no_such_column"}).size());
        markers.closeDatabase();
        // A second closeDatabase on a closed table must be harmless.
        markers.closeDatabase();

        SparseArray<HashMap<String, String>> names = new MapList(context, path)
                .select(new String[]{"map_name_en"}, "map_id=?", new String[]{"7"}, null, null, null, null);
        assertEquals("Museums", names.get(0).get("map_name_en"));

        HotelsTable hotels = new HotelsTable(context, path, null, 1);
        SQLiteDatabase hotelsDb = hotels.getReadableDatabase();
        assertTrue(hotels.isTableExist(hotelsDb, "hotels"));
        hotels.closeDatabase(hotelsDb);

        // the file is neither upgraded nor given tables of its own
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, db.getVersion());
        assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name='android_metadata'", null).getCount());
        db.close();
    }

    @Test
    public void attractionsComeByCategory() throws Exception {
        regionDb();
        MarkersHelper markersHelper = new MarkersHelper(context);
        // Two categories come back, with Sights at index 1; its map ids 7 and 8 cover all three
        // markers.
        ArrayList<AttrCat> cats = markersHelper.getAttrCats("118", "118");
        assertEquals(2, cats.size());
        assertEquals("Sights", cats.get(1).catName);
        String[] mapIds = markersHelper.getCatServerIds(cats.get(1).catId, "118", "118");
        assertEquals(2, mapIds.length);
        assertEquals(3, markersHelper.getAttractions("118", "118", mapIds).size());
        // Map 7 alone gives two attractions, with Museum of Art second, and null map ids give all
        // three.
        ArrayList<Attraction> museums = markersHelper.getAttractions("118", "118", new String[]{"7"});
        assertEquals("Museum of Art", museums.get(1).getName());
        assertEquals(3, markersHelper.getAttractions("118", "118", null).size());
    }

    @Test
    public void missingRegionDatabaseReadsAsEmpty() {
        // This path is never created, so every read below has no file behind it.
        String path = new File(context.getExternalFilesDir(""), "absent.sqlite").getPath();
        MarkersTable markers = new MarkersTable(context, path);
        assertFalse(markers.isTableExists());
        assertEquals(0, markers.select(new String[]{"id"}, "server_id=?", new String[]{"a"}).size());
        ContentValues cv = new ContentValues();
        cv.put("favorite", 1);
        assertEquals(0, markers.update(cv, "server_id=?", new String[]{"a"}));
        markers.closeDatabase();

        HotelsTable hotels = new HotelsTable(context, path, null, 1);
        SQLiteDatabase db = hotels.getReadableDatabase();
        assertFalse(hotels.isTableExist(db, "hotels"));
        hotels.closeDatabase(db);
        // None of the reads, the update or the hotels check creates the file.
        assertFalse(new File(path).exists());
    }

    @Test
    public void userFavouriteKeepsOnlyItsColumns() {
        UserTable users = new UserTable(context);
        // The user table must be at schema version 5 or later.
        assertTrue(users.getVersion() >= 5);
        ContentValues row = new ContentValues();
        row.put("id", "41");
        row.put("server_id", "a");
        row.put("favorite", 1);
        row.put("app_id", "118");
        // The extra "recommended" value and the supplied id "41" go in with the row; the read
        // below shows the stored id as "1" and description as null.
        row.put("recommended", "1");
        users.insert(row);
        users.closeDatabase();

        // A new UserTable, held as a DbManager, reads what the closed instance wrote.
        DbManager again = new UserTable(context);
        SparseArray<HashMap<String, String>> rows = again.select(UserTable.allUserColumns,
                "favorite=? AND app_id=?", new String[]{"1", "118"});
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("id"));
        assertNull(rows.get(0).get("description"));
        // Deleting by server_id a removes the only favourite, so the favourite query then returns
        // nothing.
        again.delete("server_id=?", new String[]{"a"});
        assertEquals(0, again.select(new String[]{"id"}, "favorite=?", new String[]{"1"}).size());
        again.closeDatabase();
    }

    @Test
    public void routePointsComeInTheirOrder() {
        RouteTable routes = new RouteTable(context);
        ContentValues day = new ContentValues();
        day.put("name", "Day 1");
        day.put("type", "user");
        day.put("app_id", "118");
        routes.insert(day);
        // The new route's id is read back and used below as both map_id and route_id of each
        // point.
        String routeId = routes.select(new String[]{"id"}, "app_id=?", new String[]{"118"}).get(0).get("id");
        routes.closeDatabase();

        RoutePointsTable points = new RoutePointsTable(context);
        points.createTableIfNotExists();
        // Points go in with orders 10, 2 and 0 as integers; "my_order ASC" returns p0, p2, p10 in
        // numeric order, where text order would put "10" before "2".
        for (int order : new int[]{10, 2, 0}) {
            ContentValues point = new ContentValues();
            point.put("map_id", routeId);
            point.put("route_id", routeId);
            point.put("my_order", order);
            point.put("name", "p" + order);
            points.insert(point);
        }
        SparseArray<HashMap<String, String>> rows = points.select(new String[]{"name"}, "map_id=?",
                new String[]{routeId}, "my_order ASC");
        assertEquals("p0", rows.get(0).get("name"));
        assertEquals("p2", rows.get(1).get("name"));
        assertEquals("p10", rows.get(2).get("name"));

        // delete with no arguments clears every point.
        points.delete();
        assertEquals(0, points.select(new String[]{"id"}).size());
        points.closeDatabase();
    }
}

/*
 * Loads hotel records from a named SQLite table into Hotel objects, sorted from most to least
 * popular and optionally capped in count, with an optional placeholder search item first.
 * getAllMarkers opens the database through HotelsTable and checks that the table exists. It reads
 * each row's columns, using a fallback default for any value that won't parse, builds a photo URL
 * from the hotel id, and tracks the lowest and highest price seen. Those bounds live in fields, so
 * getAbsoluteMinPrice and getAbsoluteMaxPrice only reflect data after getAllMarkers has run on the
 * same instance.
 */
package com.evrotro.hotels.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.evrotro.hotels.Hotel;
import com.evrotro.hotels.R;
import com.evrotro.hotels.db.HotelsTable;

import java.util.ArrayList;

public class DbHotelHelper {

    private static final String TAG = "DbHelper";

    private String dbName = "";
    private String tableName = "";
    /**
     * Price bounds filled in while rows are read. Both stay 0 until a query returns rows, and the
     * maximum is only ever raised, so across repeated calls it keeps the highest price from any
     * call.
     */
    private int absoluteMinPrice = 0;
    private int absoluteMaxPrice = 0;

    private Context context;

    /**
     * Only stores the names and context; no database is opened until getAllMarkers runs.
     */
    public DbHotelHelper(Context context, String db_name, String table_name){

        this.dbName = db_name;
        this.tableName = table_name;
        this.context = context;

    }

    public int getAbsoluteMinPrice() {
        return absoluteMinPrice;
    }

    public int getAbsoluteMaxPrice() {
        return absoluteMaxPrice;
    }

    /**
     * Получаем все данные по отелям
     *
     * @param maxItems - максимальное количество записей
     * @param addSearchRow - добавить ли первую строку для старта поиска
     *
     * @return ArrayList объектов
     */
    public ArrayList<Hotel> getAllMarkers(String maxItems, boolean addSearchRow){

        ArrayList<Hotel> items = new ArrayList<Hotel>();

        // If either name is missing the list comes back empty, even when a search row was asked
        // for.
        if(dbName == null || dbName.isEmpty() || tableName.isEmpty()){
            Log.e("Hotel", "db_name or table_name is empty");
            return items;
        }

        if(addSearchRow){
            // The placeholder row carries only the localized search label as its name, with empty
            // texts and 0.0 coordinates.
            Hotel searchItem = new Hotel(context.getString(R.string.hotels_search), "", "", "", 0.0, 0.0, "");
            items.add(searchItem);
        }

        HotelsTable hTable = new HotelsTable(context, dbName, null,1);
        SQLiteDatabase hDb = hTable.getReadableDatabase();

        // проверяем на существование таблицы
        if(hTable.isTableExist(hDb, this.tableName)){

            try{

                // Each name here is read back by a matching branch in the loop below, so a new
                // column needs both an entry here and its own branch.
                String[] columns = {"latitude", "longitude", "name_ru", "name_en", "address_ru", "address_en", "stars", "rating", "idhotel", "pricefrom", "popularity", "countphotos"};

                // maxItems is passed as the SQL LIMIT text, so "50" keeps the 50 most popular
                // rows, while null leaves the result unlimited.
                Cursor c = hDb.query( this.tableName, columns, null, null, null, null, "popularity DESC", maxItems);

                if(c != null){

                    if(c.moveToFirst()){

                        do{

                            // default values
                            double latitude = 0.0, longitude = 0.0;
                            // Defaults stay in place for any field whose value can't be parsed, so
                            // one bad column doesn't drop the whole row.
                            String name_ru = "", name_en = "", address_ru = "", address_en = "", image = "";
                            int stars = 0;
                            int score = 0;
                            long hotellook_id = 0;
                            int price = 0;
                            int popularity = 0;
                            int countphotos = 0;

                            for(int i=0; i<columns.length; i++){

                                if(columns[i].equals("latitude") ){
                                    try {
                                        latitude = Double.parseDouble( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        latitude = 0.0;
                                    }
                                }

                                if(columns[i].equals("longitude") ){
                                    try {
                                        longitude = Double.parseDouble( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        longitude = 0.0;
                                    }
                                }

                                if(columns[i].equals("name_ru") ){
                                    name_ru = c.getString( c.getColumnIndex(columns[i]) );
                                }

                                if(columns[i].equals("name_en") ){
                                    name_en = c.getString( c.getColumnIndex(columns[i]) );
                                }

                                if(columns[i].equals("address_ru") ){
                                    address_ru = c.getString( c.getColumnIndex(columns[i]) );
                                }

                                if(columns[i].equals("address_en") ){
                                    address_en = c.getString( c.getColumnIndex(columns[i]) );
                                }

                                if(columns[i].equals("stars") ){
                                    try {
                                        // Values are parsed as whole numbers, so a stored "4"
                                        // gives 4 while "4.5" throws and falls back to 0. The same
                                        // holds for rating, price, popularity and photo count.
                                        stars = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        stars = 0;
                                    }
                                }

                                if(columns[i].equals("rating") ){
                                    try {
                                        score = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        score = 0;
                                    }
                                }

                                if(columns[i].equals("idhotel") ){
                                    try {
                                        // The id is parsed as an int before widening to long, so
                                        // ids above 2147483647 fail to parse and become 0.
                                        hotellook_id = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) ).longValue();
                                    } catch(NumberFormatException e){
                                        hotellook_id = 0;
                                    }
                                }

                                if(columns[i].equals("pricefrom") ){
                                    try {
                                        price = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        price = 0;
                                    }
                                }

                                if(columns[i].equals("popularity") ){
                                    try {
                                        popularity = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        popularity = 0;
                                    }
                                }

                                if(columns[i].equals("countphotos") ){
                                    try {
                                        countphotos = Integer.valueOf( c.getString( c.getColumnIndex(columns[i]) ) );
                                    } catch(NumberFormatException e){
                                        countphotos = 0;
                                    }
                                }

                            }

                            // For id 12345 this yields .../h12345_1/600/390.auto. An id that
                            // failed to parse still produces a URL, ending in h0.
                            image = "https://photo.hotellook.com/image_v2/limit/h" + String.valueOf(hotellook_id) + "_1/600/390.auto";

                            Hotel hotel = new Hotel(name_ru, name_en, address_ru, address_en, latitude, longitude, image);
                            hotel.setHotelLookId(hotellook_id);
                            hotel.setStars(stars);
                            hotel.setScore(score);
                            hotel.setPrice(price);

                            // The first row sets the minimum; after that each bound is moved only
                            // by a price beyond it.
                            if(c.isFirst() || this.absoluteMinPrice > price )
                                this.absoluteMinPrice = price;

                            // Example: prices 300, 150 and 500 in row order give a minimum of 150
                            // (set to 300 on the first row, then lowered) and a maximum of 500.
                            if(this.absoluteMaxPrice < price )
                                this.absoluteMaxPrice = price;

                            hotel.setPopularity(popularity);
                            hotel.setPhotoCount(countphotos);

                            items.add(hotel);

                            // Move to the next item
                        } while (c.moveToNext());

                    }

                    c.close();
                }

            } catch (SQLiteException e) {
                // After either caught error, the rows already added are still returned.
                Log.e(TAG, "SQLiteException: " + e.getMessage());
            } catch(IllegalArgumentException e){
                Log.e(TAG, "IllegalArgumentException: " + e.getMessage());
            }

        } else {
            // With no table, the list holds at most the search placeholder.
            Log.e("Hotel", "Table '" + this.tableName + "' in database '" + this.dbName + "' not created");
        }

        // Reached both after a normal read and after a caught exception, so the database handle is
        // released here rather than in each catch block.
        hTable.closeDatabase(hDb);

        return items;
    }

}

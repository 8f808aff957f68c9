/*
 * Reorders the route points of one map by walking distance over an offline GraphHopper graph.
 * onHandleIntent stores the map id and runs autoDistanceCollector. That method swaps each pair of
 * adjacent points in the database pass after pass, refreshes the stored "distance" legs through
 * generateDistance, and records each order's total. calcSmallDistance then writes back the order
 * with the least measured total. The graph is loaded lazily into tmpHopp on the first distance
 * request and reused after that. routePointsTable must be opened before the helpers that write
 * through it run, and it is closed before the result is broadcast.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.helper.GeoPoint;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Map;
import java.util.Stack;

/**
 * IntentService that reorders the route points of one map by walking distance and broadcasts
 * CALC_MARKERS_ORDER_COMPLETE when finished, or CALC_MARKERS_ORDER_ERROR when no order was measured.
 */
public class RouteCalcService extends IntentService {

  final String LOG_TAG = "RouteCalcService";

  SparseArray<HashMap<String, String>> result;
  private Stack<Integer> stack=new Stack<Integer>();
  private int numberOfNodes;
  private String mapId;
  RoutePointsTable routePointsTable;
  GraphHopper tmpHopp;

  /**
   * Only "foot" is used, so loadGraphStorage reads the graph from the "<mapName>-gh/" folder.
   */
  final String ROUTING_TYPE = "foot";

  public RouteCalcService() {
    // IntentService gives this name to its worker thread, and onHandleIntent runs there for one
    // intent at a time.
    super("RouteCalcService");
  }

  public void tsp(int adjacencyMatrix[][])
  {
    numberOfNodes=adjacencyMatrix[1].length-1;
    int[] visited=new int[numberOfNodes+1];
    visited[1]=1;
    stack.push(1);

    int[] orders = new int[numberOfNodes];
    orders[0] = 0;

    int element,dst=0,i;

    boolean minFlag = false;
    System.out.print(1+"\t");

    while(!stack.isEmpty())
    {
      element=stack.peek();
      i=1;
      int min=Integer.MAX_VALUE;
      while(i<=numberOfNodes)
      {
        if(adjacencyMatrix[element][i]>1 && visited[i]==0)
        {
          if(min>adjacencyMatrix[element][i])
          {
            min= adjacencyMatrix[element][i];
            dst=i;
            minFlag=true;
          }
        }
        i++;
      }
      if(minFlag)
      {
        visited[dst]=1;
        stack.push(dst);

        orders[stack.size()-1] = dst - 1;

        Log.d(LOG_TAG, "dst= " + orders[stack.size()-1]);

        minFlag=false;
        continue;
      }
      stack.pop();
    }

    for(int x = 0; x < orders.length; x++) {
      Log.d(LOG_TAG, "x= " + x);
      Log.d(LOG_TAG, "orders[x]= " + orders[x]);

      HashMap<String, String> itemHashMap = result.get(x);
      ContentValues cv=new ContentValues();
      cv.put("my_order", orders[x]);
      routePointsTable.update(cv, "id=?", new String[]{itemHashMap.get("id")});
    }

    result = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{mapId}, null, null, "id", null);
    for(int i1 = 0; i1 < result.size(); i1++) {
      HashMap<String, String> item = result.get(i1);
      Log.d(LOG_TAG, "new my_order= " + item.get("my_order") + " for name= " + item.get("name"));
    }

    routePointsTable.closeDatabase();

    Intent intentOut = new Intent("com.beldario.CALC_MARKERS_ORDER_COMPLETE");
    sendBroadcast(intentOut);
  }


  private void setError() {
    Intent intentOut = new Intent("com.beldario.CALC_MARKERS_ORDER_ERROR");
    sendBroadcast(intentOut);
  }

  private void startCalculate() {
    routePointsTable = new RoutePointsTable(RouteCalcService.this);
    result = routePointsTable.select(RoutePointsTable.allUserColumns, "map_id=?", new String[]{mapId}, null, null, "id", null);
    for(int i = 0; i < result.size(); i++) {
      HashMap<String, String> item = result.get(i);
      Log.d(LOG_TAG, "my_order= " + item.get("my_order") + " for name= " + item.get("name"));
    }



    int[][] adjacencyMatrix;
    int numberOfNodes;
    try {
      numberOfNodes = result.size();
      Log.d(LOG_TAG, "Number of nodes= " + numberOfNodes);
      adjacencyMatrix=new int[numberOfNodes+1][numberOfNodes+1];
      System.out.println("Enter the adjacency matrix");
      for(int i=1;i<=numberOfNodes;i++)
        for(int j=1;j<=numberOfNodes;j++)
        {
          HashMap<String, String> source = result.get(i-1);
          HashMap<String, String> destination = result.get(j-1);
          GeoPoint pointA = new GeoPoint(Double.valueOf(source.get("latitude")), Double.valueOf(source.get("longitude")));
          GeoPoint pointB = new GeoPoint(Double.valueOf(destination.get("latitude")), Double.valueOf(destination.get("longitude")));

          int value = Integer.parseInt(generateDistance(pointA.getLatitude(), pointA.getLongitude(), pointB.getLatitude(), pointB.getLongitude()));

          Log.d(LOG_TAG, "Value= " + value);
          adjacencyMatrix[i][j]=value;
        }

      for(int i=1;i<=numberOfNodes;i++)
        for(int j=1;j<=numberOfNodes;j++)
        {
          if(adjacencyMatrix[i][j]==1 && adjacencyMatrix[j][i]==0)adjacencyMatrix[j][i]=1;
        }
      System.out.println("the citys are visited as follows");
      tsp(adjacencyMatrix);
    } catch(InputMismatchException inputMismatch)
    {
      Log.d(LOG_TAG, "Wrong Input format");
      setError();
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    mapId = intent.getStringExtra("mapId");

    autoDistanceCollector();
  }

  /**
   * Any exception from reading preferences or loading the graph propagates to generateDistance,
   * which catches it and returns "".
   */
  private void loadGraphStorage() {
    MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
    String mapName = myPreferencesManager.loadStringPreferences("offline_map_name");
    mapName = mapName.replaceAll(".zip", "");

    tmpHopp = new GraphHopper().forMobile();
    File mapDirectory;
    if (ROUTING_TYPE.equals("car")) {
      Log.d(LOG_TAG, "Auto");
      mapDirectory = new File(new Helper(this).getZenrafenFolder());
    } else {
      Log.d(LOG_TAG, "Foot");
      mapDirectory = new File(new Helper(this).getZenrafenFolder() + mapName + "-gh/");
    }
    // With mapName "city", the graph path is <folder>city-gh/city.
    tmpHopp.load(new File(mapDirectory, mapName).getAbsolutePath());
  }

  /**
   * Returns the length of the best path as a string, in metres as GraphHopper reports it, or ""
   * when the graph fails to load or routing throws (for example when no path is found). That "" is
   * later stored as a leg.
   */
  private String generateDistance(double latitudeSource, double longitudeSource, double latitudeDestination, double longitudeDestination) {
    if(tmpHopp == null) {
      try {
        loadGraphStorage();
      } catch (Exception e) {
        Log.d(LOG_TAG, "Неудалось подключить карту");
        return "";
      }
    }

    GHResponse ghResponse;

    Log.d(LOG_TAG, "fromLat= " + latitudeSource);
    Log.d(LOG_TAG, "fromLon= " + longitudeSource);
    Log.d(LOG_TAG, "toLat= " + latitudeDestination);
    Log.d(LOG_TAG, "toLon= " + longitudeDestination);

    try {
      // Asks for a bidirectional Dijkstra search between the two coordinates.
      GHRequest req = new GHRequest(latitudeSource, longitudeSource, latitudeDestination, longitudeDestination).setAlgorithm("dijkstrabi");
      ghResponse = tmpHopp.route(req);

      return String.valueOf(ghResponse.getBest().getDistance());
    }catch (Exception e) {
      Log.d(LOG_TAG, "Ошибка при прокладке маршрута");
    }

    return "";
  }

  private void autoDistanceCollector() {
    //Step 1. Из БД получаем коры всех маркеров с сортировкой по my_order
    //Step 2. Получаем расстояние между ними
    //Step 3. Меняем местами две соседние точки
    //Step 4. Получаем расстояние путем складывания всех между каждой точкой
    //Step 5. Повторяем 3 и 4 для каждой пары соседних точек, делая столько проходов, сколько точек
    //Step 6. сверяем всех с предыдущим результатом, и устанавливаем минимальное условие, результатом которого будет цепочка маркеров, с минимальным расстоянием между ними
    //Step 7. После полученя маршрута устанавливаем его в бд

    Log.d(LOG_TAG, "Начинаем расчет растояния");

    // The map is keyed by total distance, so two orders with the same total keep only the one
    // recorded last.
    HashMap<Double, String[]> mapOrder = new HashMap<Double, String[]>();

    routePointsTable = new RoutePointsTable(this);
    // This first read only fixes the point count for the loops; the rows are read again inside
    // every inner step.
    SparseArray<HashMap<String, String>> stack = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude"}, "map_id=?", new String[]{mapId}, "my_order ASC");

    // Makes n passes of n-1 adjacent swaps each. With 3 points, that is 3 passes of 2 swaps,
    // giving 6 recorded totals. With 0 or 1 point the inner loop never runs, mapOrder stays empty,
    // and COMPLETE is broadcast.
    for(int x = stack.size(); x > 0; x--) {
      for(int dstIndex = 0; dstIndex < stack.size()-1; dstIndex++) {

        // Reads the rows again in my_order, since the previous swap rewrote my_order and the legs.
        stack = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude", "distance"}, "map_id=?", new String[]{mapId}, "my_order ASC");
        String[] order = new String[stack.size()];

        for (int i = 0; i < stack.size(); i++) {
          HashMap<String, String> data = stack.get(i);
          Log.d(LOG_TAG, "stack= " + data.get("id"));
          order[i] = data.get("id");
        }

        if (dstIndex == 0) {
          getTotalDistance(stack);
        }
        // Records the total for the order as read, before the swap, so the final order computed by
        // the loop is never recorded. A copy: the swap below changes order.
        mapOrder.put(getTotalDistance(stack), order.clone());

        // Swaps the ids at dstIndex and dstIndex+1; order [A,B,C] with dstIndex 1 becomes [A,C,B].
        String tmp = order[dstIndex + 1];

        order[dstIndex + 1] = order[dstIndex];
        order[dstIndex] = tmp;

        // Writes the swapped order to the database, so the next select returns the rows in that
        // order.
        setNewOrderToDb(order);

        // Reads the rows again so that positions match the new order before the legs are measured.
        stack = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude", "distance"}, "map_id=?", new String[]{mapId}, "my_order ASC");

        // Refreshes the legs the swap changed: into the swapped pair, between them and out of it.
        if (dstIndex - 1 >= 0) {
          updateDistance(stack.get(dstIndex - 1), stack.get(dstIndex));
        }

        updateDistance(stack.get(dstIndex), stack.get(dstIndex+1));
        if (dstIndex+2 < stack.size()) {
          updateDistance(stack.get(dstIndex+1), stack.get(dstIndex+2));
        }

        // After the swap the last point has no following leg. Setting its distance to 0 keeps the
        // total at the sum of the n-1 real legs.
        HashMap<String, String> itemLast = stack.get(stack.size()-1);

        ContentValues cv = new ContentValues();
        cv.put("distance", 0);
        routePointsTable.update(cv, "id=?", new String[]{itemLast.get("id")});

        getTotalDistance(stack);

        Log.d(LOG_TAG, "-- new stack next --");
      }

      Log.d(LOG_TAG, "-- new block stack --");
    }

    // Returns false only when every recorded total is 0, meaning no order had all of its legs
    // measured.
    boolean measured = calcSmallDistance(mapOrder);

    routePointsTable.closeDatabase();

    // Without a measured order (the graph did not load, or no way was found between two points)
    // none is saved: the passes end on the order they began with, and the error is announced.
    if (!measured) {
      setError();
      return;
    }
    Intent intentOut = new Intent("com.beldario.CALC_MARKERS_ORDER_COMPLETE");
    sendBroadcast(intentOut);
  }

  /**
   * Stores the leg from source to destination on the source's row. A "" from generateDistance is
   * stored as is and makes getTotalDistance treat the order as unmeasured.
   */
  private void updateDistance(HashMap<String, String> source, HashMap<String, String> destination) {
    String distanceString = generateDistance(Double.valueOf(source.get("latitude")), Double.valueOf(source.get("longitude")), Double.valueOf(destination.get("latitude")), Double.valueOf(destination.get("longitude")));
    Log.d(LOG_TAG, "distanceString= " + distanceString);
    ContentValues cv=new ContentValues();
    cv.put("distance", distanceString);
    routePointsTable.update(cv, "id=?", new String[]{source.get("id")});
  }

  /**
   * Sums the "distance" column over all rows; distances "120.5", "80" and "0" give 200.5. A null
   * or non-numeric value makes the whole result 0.
   */
  private double getTotalDistance(SparseArray<HashMap<String, String>> stack) {
    double totalDistance = 0;
    for(int itemOrder = 0; itemOrder < stack.size(); itemOrder++) {
      HashMap<String, String> data = stack.get(itemOrder);

      double value;

      try {
        value = Double.parseDouble(data.get("distance"));
        Log.d(LOG_TAG, "distance item= " + value);
        totalDistance = totalDistance + value;
      } catch (Exception e) {
        Log.d(LOG_TAG, "Integer parse error");
        return 0;
      }

    }

    Log.d(LOG_TAG, "Длина маршрута равна= " + totalDistance);

    return totalDistance;
  }

  /**
   * Uses each index as my_order; ["7","3","9"] sets id 7 to 0, id 3 to 1 and id 9 to 2.
   */
  private void setNewOrderToDb(String[] order) {
    for(int i = 0; i < order.length; i++) {
      ContentValues cv = new ContentValues();
      cv.put("my_order", i);

      Log.d(LOG_TAG, "new stack= " + order[i]);

      routePointsTable.update(cv, "id=?", new String[]{order[i]});
    }
  }

  /**
   * Saves the order with the least total. Returns false when no order was measured, every total
   * being 0.
   */
  private boolean calcSmallDistance(HashMap<Double, String[]> mapOrder) {
    // An empty map means no order was compared, and this counts as success.
    if (mapOrder == null || mapOrder.isEmpty()) {
      return true;
    }

    // A value of 0 means "no minimum yet", and a recorded total of 0 (an order with a leg not
    // measured) is passed over.
    double minValue = 0;

    // Keys {0, 950.2, 870.0} give minValue 870.0.
    for (Map.Entry<Double, String[]> entry : mapOrder.entrySet()) {
      Double key = entry.getKey();
      if (key != 0 && (minValue > key || minValue == 0)) {
        minValue = key;
      }
    }

    Log.d(LOG_TAG, "min value is " + minValue);
    if (minValue == 0) {
      return false;
    }

    Log.d(LOG_TAG, "order is " + mapOrder.get(minValue).toString());

    // The lookup by minValue succeeds because minValue is itself one of the keys.
    setNewOrderToDb(mapOrder.get(minValue));
    return true;
  }

}

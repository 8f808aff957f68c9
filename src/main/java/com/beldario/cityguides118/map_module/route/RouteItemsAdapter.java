/*
 * Shows a map's route points as list rows and lets the user move a point up or down, delete it
 * with a long press, or tap it to open its contact page. `stack` holds the point ids in list order
 * and is rebuilt from `data` by getNewStack. A move or delete edits `stack`, and
 * updateDbForNewOrder writes each index back as my_order. refreshListView then reloads `data` from
 * the hosting RouteMapActivity and redraws, so the context must be that activity. After each
 * change the activity's calcDistanceBtwMarkers is called. orderChanged carries a moved row's new
 * position to the next draw so that row flashes.
 */
package com.beldario.cityguides118.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.database.RoutePointsTable;
import com.beldario.cityguides118.map_module.contact_page.RouteContactActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemsAdapter extends BaseAdapter {

  final String LOG_TAG = "RouteItemsAdapter";

  /**
   * Rows by list position, replaced on each refreshListView.
   */
  SparseArray<HashMap<String, String>> data;
  Context context;
  /**
   * These view fields are reassigned on every getView call. The click listeners capture the final
   * locals (main, currentOrder, item), not these fields.
   */
  TextView nameTv, orderTv, fromTv, toTv, distanceTv;
  ImageView icon;
  ImageView orderUp;
  ImageView orderDown;
  LinearLayout fromToLayout;

  /**
   * A value of -1 means no row is waiting to be highlighted.
   */
  int orderChanged = -1;

  /**
   * Point ids, with the index equal to the list position.
   */
  private String[] stack;

  RouteItemsAdapter(Context context, SparseArray<HashMap<String, String>> data) {
    this.context = context;
    this.data = data;
    // Built here so that a delete can index `stack` before any move has happened.
    getNewStack();
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) (context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

    if (convertView == null)
      convertView = inflater.inflate(R.layout.route_day_item, parent, false);

    final HashMap<String, String> item;
    item = data.get(position);
    if (item == null) {
      return convertView;
    }

    // Moves and deletes index `stack` by this value, which matches the row's place only while
    // my_order runs 0..n-1 in the order of `data`.
    final int currentOrder = Integer.parseInt(item.get("my_order"));

    fromToLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);

    icon = (ImageView) convertView.findViewById(R.id.route_day_icon);

    String iconUrl = item.get("icon_url");


    if (iconUrl != null && !iconUrl.equals("")) {
      icon.setVisibility(View.VISIBLE);
      Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(icon);
    } else {
      icon.setVisibility(View.GONE);
    }

    final LinearLayout main = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);

    // The row that just moved gets a lavender background and is reset after one second.
    // orderChanged is cleared so that later draws do not repeat the flash.
    if(orderChanged != -1 && orderChanged == currentOrder) {
      //сделать временное состояние бэком
      main.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          // setBackground needs API 16; older devices use setBackgroundDrawable.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            main.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
          } else {
            main.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
          }
        }
      }, 1000);
      orderChanged = -1;
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        main.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
      } else {
        main.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
      }
    }

    orderUp = (ImageView) convertView.findViewById(R.id.route_day_order_up);
    // INVISIBLE rather than GONE keeps the arrow's space, so rows stay aligned.
    if(position == 0) {
      orderUp.setVisibility(View.INVISIBLE);
    } else {
      orderUp.setVisibility(View.VISIBLE);
    }

    orderUp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //сделать временное состояние бэком
        main.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
        // The row at order 0 has no place above it, so nothing is scheduled.
        if(currentOrder > 0) {
          new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              // Set before the refresh so that the redraw highlights the row at its new position.
              orderChanged = currentOrder-1;

              Log.d(LOG_TAG, "orderChanged= " + orderChanged);
              Log.d(LOG_TAG, "currentOrder= " + currentOrder);

              //смещаем currentOrder на один влево
              //смещаем currentOrder-1 на один вправо
              //обновляем массив stack через db
              getNewStack();

              Log.d(LOG_TAG, "stack.length= " + stack.length);

              // With stack [A,B,C] and currentOrder 2, this gives [A,C,B], and C is highlighted at
              // position 1.
              String tmp = stack[currentOrder - 1];
              stack[currentOrder - 1] = stack[currentOrder];
              stack[currentOrder] = tmp;

              // Writes the new my_order values, which also reloads `data` and redraws the list.
              updateDbForNewOrder();
              ((RouteMapActivity) context).calcDistanceBtwMarkers();
            }

          }, 1000);
        }
      }
    });

    orderDown = (ImageView) convertView.findViewById(R.id.route_day_order_down);
    // The last row has nothing below it, so its down arrow is hidden.
    if(position+1 == data.size()) {
      orderDown.setVisibility(View.INVISIBLE);
    } else {
      orderDown.setVisibility(View.VISIBLE);
    }

    orderDown.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //сделать временное состояние бэком
        main.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

        new Handler().postDelayed(new Runnable() {

          @Override
          public void run() {
            //смещаем currentOrder на один вправо
            //смещаем currentOrder+1 на один влево
            //обновляем массив stack через db

            if(currentOrder+1 < stack.length) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                main.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
              } else {
                main.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
              }

              // The bounds check above uses `stack` as it was before this rebuild.
              orderChanged = currentOrder+1;
              getNewStack();

              // With stack [A,B,C] and currentOrder 0, this gives [B,A,C].
              String tmp = stack[currentOrder+1];
              stack[currentOrder+1] = stack[currentOrder];
              stack[currentOrder] = tmp;

              updateDbForNewOrder();
              ((RouteMapActivity) context).calcDistanceBtwMarkers();
            }
          }

        }, 1000);
      }
    });

    main.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, RouteContactActivity.class);
        // The contact page receives the id as an Integer and map_id as a String.
        intent.putExtra("id", Integer.valueOf(item.get("id")));
        intent.putExtra("map_id", item.get("map_id"));
        context.startActivity(intent);
      }
    });

    main.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.default_delete) + "?");
        builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
            // Rebuilds the id list when it has not been filled yet.
            if(stack == null || stack.length == 0) {
              getNewStack();
            }

            if(stack.length > currentOrder) {
              // Deletes the database row first, then compacts the id list.
              deleteItem(stack[currentOrder]);
              String[] newStack = new String[stack.length-1];
              int newStackArrayNumber = 0;

              // Copies every id except the deleted one; [A,B,C] with currentOrder 1 becomes [A,C],
              // and A gets order 0 and C order 1.
              for(int i = 0; i < stack.length; i++) {
                String value = stack[i];

                Log.d(LOG_TAG, "i= " + i);
                Log.d(LOG_TAG, "value= " + value);

                if(!value.equals(stack[currentOrder])) {
                  Log.d(LOG_TAG, "new i= " + i);
                  Log.d(LOG_TAG, "new value= " + value);
                  newStack[newStackArrayNumber] = value;
                  newStackArrayNumber++;
                }
              }
              stack = newStack;

              updateDbForNewOrder();
              getNewStack();
              ((RouteMapActivity) context).calcDistanceBtwMarkers();
            } else {
              // When currentOrder is beyond the list, the row is not deleted and only the current
              // order is written back.
              Toast.makeText(context, "Error. Order > Length.", Toast.LENGTH_LONG).show();
              updateDbForNewOrder();
            }

          }
        });
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int id)
          {
          }

        });
        builder.show();
        return true;
      }
    });

    orderTv = (TextView) convertView.findViewById(R.id.route_day_order);
    // Shows my_order 1-based.
    orderTv.setText("" + (currentOrder + 1));

    nameTv = (TextView) convertView.findViewById(R.id.route_day_name);
    nameTv.setText(item.get("name"));

    fromTv = (TextView) convertView.findViewById(R.id.route_day_from);
    // The from/to labels name this point and the next one, for example 3 → 4.
    fromTv.setText("" + (currentOrder + 1));

    toTv = (TextView) convertView.findViewById(R.id.route_day_to);
    toTv.setText("" + (currentOrder + 2));

    distanceTv = (TextView) convertView.findViewById(R.id.route_day_distance);

    // Stays 0 when the distance is missing or not numeric.
    double distance = 0;

    try {
      distance = Double.parseDouble(item.get("distance"));
    } catch (Exception e) {}

    // Keeps at most two decimals: 1234.567 becomes "1234.57".
    DecimalFormat df = new DecimalFormat("#.##");
    String distanceFormated = df.format(distance);

    // The last point has no leg to a next point, so its from/to block and distance are hidden.
    if((currentOrder+1) < data.size()) {
      fromToLayout.setVisibility(View.VISIBLE);
      distanceTv.setText(distanceFormated + " m.");
    } else {
      fromToLayout.setVisibility(View.GONE);
      distanceTv.setText("");
    }


    return convertView;
  }

  /**
   * Opens its own table instance and closes it after the delete.
   */
  private void deleteItem(String id) {
    RoutePointsTable routePointsTable = new RoutePointsTable(context);
    routePointsTable.delete("id=?", new String[]{id});
    routePointsTable.closeDatabase();
  }

  /**
   * Writes each index as that id's my_order, then reloads and redraws through refreshListView.
   */
  private void updateDbForNewOrder() {
    RoutePointsTable routePointsTable = new RoutePointsTable(context);
    for(int i = 0; i < stack.length; i++) {
      ContentValues cv = new ContentValues();
      cv.put("my_order", i);

      Log.d(LOG_TAG, "new stack= " + stack[i]);

      routePointsTable.update(cv, "id=?", new String[]{stack[i]});
    }
    routePointsTable.closeDatabase();
    refreshListView();
  }

  public void refreshListView() {
    // Fails with a cast error unless the context is a RouteMapActivity.
    data = ((RouteMapActivity) context).getAllMarkers();
    getNewStack();
    notifyDataSetChanged();
  }

  private void getNewStack() {
    // The ids are taken in the order of `data`'s indexes 0..size-1.
    stack = new String[data.size()];

    for(int i = 0; i < data.size(); i++) {
      HashMap<String, String> dataItem = data.get(i);

      Log.d(LOG_TAG, "stack= " + dataItem.get("id"));
      Log.d(LOG_TAG, "my_order= " + dataItem.get("my_order"));


      stack[i] = dataItem.get("id");
    }
  }
}

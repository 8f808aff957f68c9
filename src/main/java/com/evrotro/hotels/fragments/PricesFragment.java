/*
 * Builds the detail's prices tab as a ListView: a clickable placeholder header as tall as the
 * detail's header and tabs, then RoomsAdapter's rows for the rooms passed in the arguments.
 * RoomsAdapter is told whether the list is empty so that it can show its no-rooms row. Scrolls and
 * header taps go to the OnMyScrollListener, and the OnDetailHotelListener is handed to the
 * adapter, so it must be set before the view is created.
 */
package com.evrotro.hotels.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrotro.hotels.R;
import com.evrotro.hotels.Room;
import com.evrotro.hotels.adapters.RoomsAdapter;
import com.evrotro.hotels.interfaces.OnDetailHotelListener;
import com.evrotro.hotels.views.OnMyScrollListener;

import java.util.ArrayList;

/**
 * The prices tab of the hotel detail: the room offers under a gap as tall as the detail's header
 * and tabs, or the no-rooms row when there are none.
 */
public class PricesFragment extends Fragment implements AbsListView.OnScrollListener {

    OnDetailHotelListener onDetailHotelListener;
    OnMyScrollListener onMyScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ListView listView = new ListView(getActivity());

        // 40 dp converted to pixels plus the dp200 dimension; it matches the same gap in
        // MapFragment, so the tabs line up.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()) + (int) getResources().getDimension(R.dimen.dp200);

        View phView = inflater.inflate(R.layout.view_header_placeholder, listView, false);
        FrameLayout frameLayout = (FrameLayout) phView.findViewById(R.id.view_header_placeholder_fl);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = height;
        frameLayout.setLayoutParams(params);
        // Taps on the empty gap reach the listener, so the header area behind it can still
        // respond.
        phView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMyScrollListener != null) {
                    onMyScrollListener.onHeaderClick();
                }
            }
        });
        listView.addHeaderView(phView);

        Bundle bundle = getArguments();
        ArrayList<Room> rooms = new ArrayList<>();
        // "rooms" must be an array whose items are all Room, because each one is cast. A missing
        // argument fails here.
        for (Object room : (Object[]) bundle.getSerializable("rooms")) {
            rooms.add((Room) room);
        }
        // The listener is read only at this point, so one set after onCreateView never reaches the
        // adapter.
        listView.setAdapter(new RoomsAdapter(getActivity(), rooms, bundle.getInt("main_color"), bundle.getString("currency"), rooms.isEmpty(), onDetailHotelListener));
        listView.setOnScrollListener(this);

        return listView;
    }

    public void setOnDetailHotelListener(OnDetailHotelListener onDetailHotelListener) {

        this.onDetailHotelListener = onDetailHotelListener;
    }

    public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {

        this.onMyScrollListener = onMyScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (onMyScrollListener != null) {
            // As in MapFragment, the fifth argument is always 0 from this tab.
            onMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}

/*
 * Shows a hotel's photos in a three-column grid topped by a blank header row, pads the photo count
 * to full rows, and opens GalleryActivity on the tapped photo. The photo id and count come from
 * the fragment arguments, and GridAdapter loads the cells from them. Grid scroll events go to an
 * OnMyScrollListener set through setOnMyScrollListener, with a load state of 0.
 */
package com.evrotro.hotels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotro.hotels.R;
import com.evrotro.hotels.activities.GalleryActivity;
import com.evrotro.hotels.adapters.GridAdapter;
import com.evrotro.hotels.views.HeaderGridView;
import com.evrotro.hotels.views.OnMyScrollListener;

public class GalleryFragment extends Fragment implements AbsListView.OnScrollListener {

    static final String TAG = "GalleryFragment";

    GridAdapter gridAdapter;
    OnMyScrollListener onMyScrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.gallery, container, false);

        // Header height in pixels is 40dp converted for the screen density plus the dp200
        // dimension, each truncated to int before adding.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics()) + (int) getContext().getResources().getDimension(R.dimen.dp200);

        final HeaderGridView headerGridView = (HeaderGridView) view.findViewById(R.id.gallery_grid);

        final View phView = inflater.inflate(R.layout.view_header_placeholder, headerGridView, false);
        FrameLayout frameLayout = (FrameLayout) phView.findViewById(R.id.view_header_placeholder_fl);
        // The cast only works when the placeholder FrameLayout sits inside a LinearLayout in
        // view_header_placeholder; otherwise it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        params.height = height;
        frameLayout.setLayoutParams(params);

        headerGridView.addHeaderView(phView);

        gridAdapter = new GridAdapter(getActivity());
        headerGridView.setAdapter(gridAdapter);

        // Without arguments the grid gets an empty adapter and no scroll or click listener.
        if(getArguments() != null){

            int photoCount = getArguments().getInt("photoCount");

            // Counts below 12 are raised to 12, so 5 becomes 12.
            photoCount = photoCount <= 12 ? 12 : photoCount;

            // round up so the grid ends with a full row of three
            if(photoCount % 3 == 1) {

                // Adding two here leaves a remainder of 0, so the next check does not fire: 13
                // becomes 15, while 14 reaches the next check and also becomes 15.
                photoCount++;
                photoCount++;
            }
            if(photoCount % 3 == 2) {

                photoCount++;
            }

            final long hotelLookId = getArguments().getLong("hotelLookId");

            gridAdapter.refreshGrid(hotelLookId, photoCount);
            headerGridView.setOnScrollListener(this);

            // The anonymous click listener can only capture a final local, so the padded count is
            // copied here.
            final int finalPhotoCount = photoCount;
            headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("hotelLookId", hotelLookId);
                    // The padded count is sent, not the raw count from the arguments.
                    intent.putExtra("photoCount", finalPhotoCount);
                    // the header row takes the first three grid positions
                    intent.putExtra("selectedPosition", position - 3);
                    startActivity(intent);
                }
            });

        }

        return view;
    }

    public void setOnMyScrollListener(OnMyScrollListener onMyScrollListener) {

        this.onMyScrollListener = onMyScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if(onMyScrollListener != null){
            onMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }
}

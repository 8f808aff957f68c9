/*
 * Wraps the Caldroid calendar fragment so that it fills its parent, sits below the action bar,
 * swallows clicks and shows no menu items while the action bar title is the calendar title. The
 * host must be an AppCompatActivity, because both the view setup and the menu code cast
 * getActivity() to it.
 */
package com.evrotro.hotels.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrotro.hotels.R;
import com.roomorama.caldroid.CaldroidFragment;

public class CalendarFragment extends CaldroidFragment {
    static final String TAG = "CalendarFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the fragment takes part in options menu callbacks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If the Caldroid parent builds no view, there is nothing to adjust.
        if (view == null) {
            return null;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(ab!=null) {
            // Top padding equals the action bar's current height, e.g. a 56 px bar gives 56 px of
            // padding, so the calendar content starts below the bar.
            view.setPadding(0, ab.getHeight(), 0, 0);
        }

        view.setLayoutParams(params);

        // consume clicks so they don't reach views underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The menu is cleared only while the title matches the calendar string; with any other
        // title, or with no action bar, the existing items stay.
        if(ab!=null && ab.getTitle()!=null && ab.getTitle().equals(getString(R.string.calendar))) {
            menu.clear();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only logs; the menu is not changed here.
        Log.d("Menu", "Calendar onPrepareOptionsMenu");
    }
}

/*
 * Shows a full-screen pop-up layout with two buttons, and both ask the host activity to close it
 * through OnPopUp.closeFragment. newInstance packs a colour argument, and the clickable backdrop
 * stops taps from reaching the screen underneath.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.interfaces.OnPopUp;

public class GDPRFragment extends Fragment {
    private static final String TAG = "SinglePopUpFragment";
    private OnPopUp onPopUp;
    public static final String GDPR_SHOWED_PREF = "gdpr_showed";
    /**
     * Stores colorMain under "titleColor" in the arguments, which survive fragment recreation.
     */
    public static GDPRFragment newInstance(int colorMain ){
        GDPRFragment gdpr = new GDPRFragment();

        Bundle args = new Bundle();
        args.putInt("titleColor", colorMain);
        gdpr.setArguments(args);

        return gdpr;
    }




    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // The host must implement OnPopUp; otherwise attaching fails with a ClassCastException
        // naming the context.
        try {
            onPopUp = (OnPopUp)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement onPopUp");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.gdpr, container, false);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.gdpr_bg);
        // An empty listener makes the backdrop clickable, so taps outside the buttons are absorbed
        // rather than passed to views behind it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        Button yes = (Button)view.findViewById(R.id.gdpr_yes);
        // Both buttons call closeFragment in the same way; whatever closing does is decided by the
        // host.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopUp.closeFragment();
            }
        });

        Button no = (Button)view.findViewById(R.id.gdpr_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopUp.closeFragment();
            }
        });



        return view;


    }


}

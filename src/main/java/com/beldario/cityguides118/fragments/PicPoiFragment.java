package com.beldario.cityguides118.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.images.LicenseImageView;

/**
 * One picture of a point's gallery with its attribution, from the arguments "pic_url", "owner",
 * "license" and "original" (the link to the picture's page).
 */
public class PicPoiFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View root = inflater.inflate(R.layout.gallery_fragment, container, false);
        LicenseImageView imageView = (LicenseImageView) root.findViewById(R.id.gallery_fragment_image);
        imageView.setImageInfo(bundle.getString("owner"), bundle.getString("original"), bundle.getString("license"));
        imageView.setImageByUrl(bundle.getString("pic_url"));
        imageView.setImageScaleType(LicenseImageView.MY_FIT_CENTER);
        return root;
    }
}

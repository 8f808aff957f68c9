/*
 * Shows one picture of a gallery by reading its URL, author, name and license from the fragment
 * arguments and handing them to a LicenseImageView. That view loads the image and opens the
 * license dialog. onAttach runs before onCreateView, keeps the host only when it is a
 * MapGalleryActivity, and builds a ColorsManager from the context.
 */
package com.beldario.cityguides118.images;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.map_module.MapGalleryActivity;
import com.beldario.cityguides118.utils.ColorsManager;

public class GalleryFragment extends Fragment {
    final static String TAG = "GalleryFragment";
    LicenseImageView imageView;
    ColorsManager colorsManager;
    MapGalleryActivity mapGalleryActivity;
    private boolean isAlong = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other host, mapGalleryActivity stays null.
        if (context instanceof MapGalleryActivity) {
            mapGalleryActivity = (MapGalleryActivity) context;
        }
        colorsManager = new ColorsManager(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle holding the four "pic_" keys;
        // without one, getArguments returns null and the getString calls throw.
        Bundle bundle = getArguments();
        String url = bundle.getString("pic_url");
        String author = bundle.getString("pic_author");
        String name = bundle.getString("pic_name");
        String license = bundle.getString("pic_license");


        View root = inflater.inflate(R.layout.gallery_fragment, container, false);

        imageView = (LicenseImageView) root.findViewById(R.id.gallery_fragment_image);
        // The picture's name is passed in the link slot, so it appears as the link line of the
        // license dialog.
        imageView.setImageInfo(author, name, license);
        imageView.setImageByUrl(url);
        imageView.setImageScaleType(LicenseImageView.MY_FIT_CENTER);

        return root;
    }

}

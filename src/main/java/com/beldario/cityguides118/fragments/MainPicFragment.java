/*
 * Shows one photo full size with an underlined author credit. It reads url, owner, original,
 * statusBarHeight and license from the arguments. Tapping the photo asks the host to open the
 * gallery, and tapping the credit opens a dialog with the owner, license and original. If the
 * network load fails, a bundled asset image is shown instead.
 */
package com.beldario.cityguides118.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.interfaces.OnMainListener;
import com.beldario.cityguides118.views.PicPoiDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;

public class MainPicFragment extends Fragment {
	static final String TAG = "MainPicFragment";
	private OnMainListener onMainListener;

	/**
	 * Rethrows when the host lacks OnMainListener, so the photo's click handler can call it
	 * without a null check.
	 */
	@Override
	public void onAttach(Context context) {
		Log.d(TAG, "onAttach");

		super.onAttach(context);
		try {
			onMainListener = (OnMainListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onFragmentManager");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_pic_fragment, container, false);
		final ImageView imageView = (ImageView) view.findViewById(R.id.main_pic_fragment_iv);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMainListener.openGallery();
			}
		});
		Bundle bundle = getArguments();
		if (bundle != null) {
			String url = bundle.getString("url");
			if (url != null && !url.isEmpty()) {
				Picasso.with(getContext()).load(url).into(imageView, new Callback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError() {
						loadFromFile(imageView);
					}
				});
			}
			final String owner = bundle.getString("owner");
			final String original = bundle.getString("original");
			int statusBarHeight = bundle.getInt("statusBarHeight");

			TextView ownerTv = (TextView) view.findViewById(R.id.main_pic_fragment_owner);
			// From Lollipop on, the credit's top margin grows by the passed status bar height. A
			// missing key gives 0, which leaves the margin as it is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ownerTv.getLayoutParams();
				lp.setMargins(lp.leftMargin, lp.topMargin + statusBarHeight, lp.rightMargin, lp.bottomMargin);
				ownerTv.setLayoutParams(lp);
			}
			SpannableString content = new SpannableString("Photo: " + owner);
			// The span starts at 7, the length of "Photo: ", so only the owner part is underlined.
			// For example, "Photo: abc" underlines characters 7 to 10. A missing owner appears as
			// "Photo: null".
			content.setSpan(new UnderlineSpan(), 7, content.length(), 0);
			ownerTv.setText(content);
			ownerTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PicPoiDialog(getContext(), owner, getLicense(), original).show();
				}
			});

		}
		return view;
	}

	/**
	 * A missing or empty license falls back to CC BY 3.0 link markup. Null is returned only
	 * without arguments, which cannot happen from the credit click, since that listener is set
	 * inside the bundle check.
	 */
	private String getLicense() {
		Bundle bundle = getArguments();
		String license;
		if (bundle != null) {
			license = bundle.getString("license");
			if (license == null || license.isEmpty()) {
				license = "<a href=\"https://creativecommons.org/licenses/by/3.0/deed.en\">CC BY 3.0";
			}
		} else {
			license = null;
		}
		return license;
	}

	/**
	 * Used only when the network load fails. Try-with-resources closes the stream, and any failure
	 * is just logged, leaving the view unchanged.
	 */
	private void loadFromFile(ImageView imageView) {
		try (InputStream inputStream = getContext().getAssets().open("600x390mb.jpg")) {
			imageView.setImageDrawable(Drawable.createFromStream(inputStream, null));
		} catch (Exception e) {
			Log.e(TAG, "No image in asset");
		}
	}
}

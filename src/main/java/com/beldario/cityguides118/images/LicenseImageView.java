/*
 * A compound view built from license_imageview: a main image, an info icon, a more-photos icon and
 * a photo-count text. The main image comes either from drawables given as XML attributes or from
 * Picasso, which loads a URL or a file with a grey placeholder and an error icon. setImageInfo
 * shows the info icon and wires it to a dialog that renders author, link and license as HTML with
 * clickable links. setPhotoAmount reveals the count badge, and setImageScaleType maps the class's
 * own codes to ImageView scale types.
 */
package com.beldario.cityguides118.images;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class LicenseImageView extends RelativeLayout {

    /**
     * The MY_ codes are accepted by setImageScaleType; any other value leaves the current scale
     * type unchanged.
     */
    public final static int MY_CROP = 0;
    public final static int MY_CENTER = 1;
    public final static int MY_CENTER_INSIDE = 2;
    public final static int MY_FIT_CENTER = 3;

    ImageView info;
    ImageView image;
    ImageView morePhotoIcon;
    /**
     * Saved by init and used later by Picasso and the dialog builder.
     */
    Context context;
    TextView photoAmount;

    RelativeLayout layout;

    public LicenseImageView(Context context) {
        this(context, null);

    }

    public LicenseImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public LicenseImageView(Context context, AttributeSet attributeSet,
                            int defStyle) {
        // init must run before setAttrs, because setAttrs writes into the child views that init
        // looks up.
        super(context, attributeSet, defStyle);
        init(context);
        setAttrs(attributeSet);
    }

    private void init(Context c) {
        context = c;
        // Inflating with this as the root attaches the layout's children under this
        // RelativeLayout, so the findViewById calls below find them.
        inflate(context, R.layout.license_imageview, this);

        image = (ImageView) findViewById(R.id.license_imageview_image);

        info = (ImageView) findViewById(R.id.license_imageview_info);

        morePhotoIcon = (ImageView) findViewById(R.id.license_imageview_more_photo);
        photoAmount = (TextView) findViewById(R.id.license_imageview_photo_amount);


    }

    private void setAttrs(AttributeSet attrSet) {
        if (attrSet != null) {
            // A missing attribute yields a null drawable, which clears that image. recycle returns
            // the TypedArray to the framework, so it must not be read afterwards.
            TypedArray arr = getContext().obtainStyledAttributes(attrSet, R.styleable.LicenseImageView, 0, 0);
            setDefaultImage(arr.getDrawable(R.styleable.LicenseImageView_livDefaultImage));
            setInfoImage(arr.getDrawable(R.styleable.LicenseImageView_livInfoImage));
            arr.recycle();

        }
    }

    public void setDefaultImage(Drawable d) {
        image.setImageDrawable(d);
    }

    public void setPhotoAmount(String amount) {
        // Both badge views are made visible here, and nothing in this class hides them again.
        morePhotoIcon.setVisibility(VISIBLE);
        photoAmount.setVisibility(VISIBLE);
        photoAmount.setText(amount);
    }

    public void setInfoImage(Drawable d) {
        info.setImageDrawable(d);
    }

    public void setImageByUrl(String url) {
        // The light-grey placeholder shows until the load ends. On success the current scale type
        // is kept; on failure the wifi-off error drawable replaces it.
        Picasso.with(context).load(url)
                .error(R.drawable.ic_signal_wifi_off_black_40dp)
                .placeholder(R.color.LightGrey)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // CENTER_INSIDE draws the error icon at its own size (shrinking it only if
                        // it is larger than the view) on a grey background, instead of stretching
                        // it with the scale type chosen for photos.
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        image.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    }
                });
    }

    /**
     * Same loading and error handling as setImageByUrl, but the source is a local file.
     */
    public void setImageByFile(File file) {
        Picasso.with(context).load(file)
                .error(R.drawable.ic_signal_wifi_off_black_40dp)
                .placeholder(R.color.LightGrey)
                .into(image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        image.setBackgroundColor(Color.parseColor("#D3D3D3"));
                    }
                });
    }

    /**
     * The strings are captured when this is called; each click inflates a new dialog from them,
     * and calling this again replaces the listener. LinkMovementMethod is set so that anchors
     * produced by Html.fromHtml respond to taps.
     */
    public void setImageInfo(final String author, final String link, final String license) {
        info.setVisibility(VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // The dialog content is inflated with no parent because AlertDialog attaches it
                // itself through setView.
                final View customView = View.inflate(context, R.layout.license_imageview_alert, null);

                TextView author_tv = (TextView) customView.findViewById(R.id.license_imageview_alert_author);
                TextView license_tv = (TextView) customView.findViewById(R.id.license_imageview_alert_license);
                TextView link_tv = (TextView) customView.findViewById(R.id.license_imageview_alert_link);

                author_tv.setMovementMethod(LinkMovementMethod.getInstance());
                author_tv.setText(Html.fromHtml(author));

                license_tv.setMovementMethod(LinkMovementMethod.getInstance());
                license_tv.setText(Html.fromHtml(license));

                link_tv.setMovementMethod(LinkMovementMethod.getInstance());
                link_tv.setText(Html.fromHtml(link));

                builder.setView(customView);

                // The listener is empty because an AlertDialog button press already dismisses the
                // dialog.
                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.show();

            }
        });
    }

    public void setImageScaleType(int code) {

        if (code == MY_CROP) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (code == MY_CENTER) {
            image.setScaleType(ImageView.ScaleType.CENTER);
        } else if (code == MY_CENTER_INSIDE) {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (code == MY_FIT_CENTER) {
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }


}

/*
 * A compound view of an image, a title and a background colour, inflated from titled_image_view.
 * Its values come from the tivColor, tivTitle and tivImage XML attributes or from the public
 * setters. Building one requires an Activity context, because the constructor casts the context to
 * get the activity's inflater.
 */
package com.beldario.cityguides118.images;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;

public class TitledImageView extends RelativeLayout {

	private ImageView image;
	private TextView title;
	private RelativeLayout layout;

	public TitledImageView(Context context) {
		this(context,null);		
	}

	public TitledImageView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}

	public TitledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Any non-Activity context, such as the application context, makes this cast throw
		// ClassCastException.
		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();
		// attachToRoot set to true puts the inflated children under this view, so setUpViews can
		// find them.
		inflater.inflate(R.layout.titled_image_view, this, true);
		setUpViews();
		setAttrs(attrs);
		
	}
	
	/**
	 * The ids image, title and layout must exist in titled_image_view; otherwise the fields stay
	 * null and the setters throw.
	 */
	private void setUpViews(){
		image = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		layout = (RelativeLayout) findViewById(R.id.layout);
	}
	
	private void setAttrs(AttributeSet attrs){
		if(attrs != null){
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitledImageView, 0, 0);
			
			// A missing color yields -1, which is opaque white as an ARGB value.
			setColor(typedArray.getColor(R.styleable.TitledImageView_tivColor, -1));
			// A missing title gives null, which TextView shows as empty text.
			setTitle(typedArray.getString(R.styleable.TitledImageView_tivTitle));
			// A missing drawable gives null, which clears the image.
			setImage(typedArray.getDrawable(R.styleable.TitledImageView_tivImage));
			typedArray.recycle();
		}
	}
	
	public void setImage(Drawable drawable){
		image.setImageDrawable(drawable);
	}
	
	public void setTitle(String titleText) {
		title.setText(titleText);
	}
	
	public void setColor(int color) {
		layout.setBackgroundColor(color);
	}
}

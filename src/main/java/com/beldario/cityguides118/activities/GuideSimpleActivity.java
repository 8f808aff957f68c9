/*
 * Shows a guide as one scrolling page under a collapsing toolbar with a header picture. addView
 * reads the GuideSelectedArray extra and sets the title. If there is a first picture, it shows
 * that picture with its photographer credit and counter, and opens the gallery or a picture-info
 * dialog on tap. It then adds each JSON section's title and content to the container, using
 * GuideViewHelper for the content.
 */
package com.beldario.cityguides118.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.GuideViewHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.objects.GuideSelectedArray;
import com.beldario.cityguides118.objects.Pic;
import com.beldario.cityguides118.utils.ColorsManager;
import com.beldario.cityguides118.views.PicDialog;
import com.squareup.picasso.Picasso;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GuideSimpleActivity extends AppCompatActivity {

    static final String TAG = "GuideSimpleActivity";

    private Toolbar toolbar;
    LinearLayout containerLL;
    private int titleColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_simple);

        MyPreferencesManager sp = new MyPreferencesManager(this);
        titleColor = new ColorsManager(this).getTitleColor(sp);

        toolbar = (Toolbar) findViewById(R.id.guide_simple_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setArrowToBar();
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.guide_simple_collapsing_toolbar);
        if (collapsingToolbarLayout != null) {
            // The collapsing toolbar shows the title colour as its scrim once the header has
            // collapsed.
            collapsingToolbarLayout.setContentScrimColor(titleColor);
        }

        containerLL = (LinearLayout)findViewById(R.id.guide_simple_container);
        addView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "Home !!!");
            this.finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs before addView sets the page title, so the check sees whatever title the action bar
     * already has.
     */
    public void setArrowToBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getTitle() != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    /**
     * Does nothing beyond computing the padding when the intent lacks the guide extra. The padding
     * is 16 dp converted to pixels and is used for the section titles.
     */
    public void addView() {
        Helper helper  = new Helper(this);
        int padding = (int)helper.dipToPixel(16);


        Object tmp = getIntent().getSerializableExtra("guideSelectedArray");

        if( tmp == null){
            return;
        }

        final GuideSelectedArray guideSelectedArray = (GuideSelectedArray) tmp;

        final TextView tvPicOwner = (TextView)findViewById(R.id.guide_simple_pic_owner);
        TextView tvPicCounter = (TextView)findViewById(R.id.guide_simple_pic_count);
        final ImageView imageView = (ImageView) findViewById(R.id.guide_simple_image);

        final Pic[] pics = guideSelectedArray.getPics();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(guideSelectedArray.getPageTitle());
            actionBar.setTitle(guideSelectedArray.getPageTitle());
        }

        // These are only assigned inside the picture branch below, which is the only place the
        // dialog listener that reads them is created.
        final String owner;
        final String licence;
        final String originPic;

        // Every picture view must exist and at least one picture must be present; otherwise the
        // header keeps its layout defaults and gets no click handlers.
        if(pics != null && pics.length > 0 && tvPicOwner != null && tvPicCounter!= null && imageView != null) {

            owner = pics[0].getOwner();
            licence = pics[0].getLicence();
            originPic = pics[0].getOriginPic();

            SpannableString content = new SpannableString("Photo: " + owner);
            // Index 7 is the length of "Photo: ", so only the owner's name is underlined.
            content.setSpan(new UnderlineSpan(), 7, content.length(), 0);
            tvPicOwner.setText(content);

            // If loading fails, the error drawable is shown centred on a light grey background.
            Picasso.with(this).load(pics[0].getUrl())
                    .error(R.drawable.ic_signal_wifi_off_black_40dp)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setBackgroundColor(Color.parseColor("#D3D3D3"));
                        }
                    });

            // The counter always shows the first picture, for example "1/3".
            tvPicCounter.setText(String.format("%d/%d", 1, pics.length));

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GuideSimpleActivity.this, GalleryActivity.class);
                    // The gallery gets the full picture array, not only the first picture shown
                    // here.
                    intent.putExtra("pics", guideSelectedArray.getPics());
                    startActivity(intent);
                }
            });

            tvPicOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick");
                    new PicDialog(GuideSimpleActivity.this, owner, licence, originPic).show();
                }
            });
        }



        JSONArray jsonArray = guideSelectedArray.getJsonArray();
        if(jsonArray != null){
            GuideViewHelper guideViewHelper = new GuideViewHelper(this);
            // A null entry stops the loop, so later sections are not shown. Each entry is cast to
            // JSONObject, so an entry of another type throws ClassCastException.
            for (int i = 0; i < jsonArray.size(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                if(jsonObject == null){
                    break;
                }
                Object titleOBJ = jsonObject.get("title");
                // The first section's title is never added, even when present; titles from later
                // sections become 24 sp black headings.
                if(titleOBJ != null && i != 0){

                    TextView tv = new TextView(this);
                    tv.setText(titleOBJ.toString());
                    tv.setTextSize(24f);
                    tv.setPadding(padding,padding,padding,padding);
                    tv.setTextColor(Color.BLACK);

                    containerLL.addView(tv);
                }

                Object dataOBJ = jsonObject.get("data");
                if(dataOBJ != null){
                    // The data value must be a JSON array, or the cast throws ClassCastException.
                    // Each section's views are appended to the same container in order.
                    guideViewHelper.inflateContainer((JSONArray)dataOBJ, containerLL, guideSelectedArray.getPageTitle());
                }
            }
        }
    }

}

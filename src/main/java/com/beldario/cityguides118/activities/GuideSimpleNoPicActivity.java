/*
 * Shows a guide without a header picture, as a scrolling column under a toolbar filled with the
 * title colour. getInfoView reads the GuideSelectedArray extra, sets the title, then walks the
 * JSON sections, adding a heading for each section after the first and passing its data array to
 * GuideViewHelper.
 */
package com.beldario.cityguides118.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.GuideViewHelper;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.objects.GuideSelectedArray;
import com.beldario.cityguides118.utils.ColorsManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GuideSimpleNoPicActivity extends AppCompatActivity {

    static final String TAG = "GuideSimpleNoPic";

    private Toolbar toolbar;
    LinearLayout containerLL;
    private ScrollView scrollView;
    private int titleColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_simple_no_pic);

        MyPreferencesManager sp = new MyPreferencesManager(this);
        titleColor = new ColorsManager(this).getTitleColor(sp);

        toolbar = (Toolbar) findViewById(R.id.guide_simple_no_pic_toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setArrowToBar();

        scrollView = (ScrollView)findViewById(R.id.guide_simple_no_pic_scrollview);

        containerLL = (LinearLayout)findViewById(R.id.guide_simple_no_pic_container);

        getInfoView();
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

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(titleColor));

        }
    }

    /**
     * Runs before getInfoView sets the page title, so the check sees the action bar's earlier
     * title.
     */
    public void setArrowToBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getTitle() != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    /**
     * Does nothing more once the padding is computed when the intent lacks the guide extra. The
     * padding is 16 dp converted to pixels and is applied to the section headings.
     */
    public void getInfoView() {
        Helper helper  = new Helper(this);
        int padding = (int)helper.dipToPixel(16);
        helper.dipToPixel(240);

        Object tmp = getIntent().getSerializableExtra("guideSelectedArray");


        if( tmp == null){
            return;
        }

        final GuideSelectedArray guideSelectedArray = (GuideSelectedArray) tmp;


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(guideSelectedArray.getPageTitle());
        }

        GuideViewHelper guideViewHelper = new GuideViewHelper(this);
        JSONArray jsonArray = guideSelectedArray.getJsonArray();
        if(jsonArray != null){
            // A null entry ends the loop, hiding any later sections. Non-object entries throw
            // ClassCastException on the cast.
            for (int i = 0; i < jsonArray.size(); i++){
                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                if(jsonObject == null){
                    break;
                }
                Object titleOBJ = jsonObject.get("title");
                // The first section's title is skipped; later titles become 24 sp black headings.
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
                    // The data value must be a JSON array, or the cast throws. Content is appended
                    // to the container in section order.
                    guideViewHelper.inflateContainer((JSONArray)dataOBJ, containerLL, guideSelectedArray.getPageTitle());
                }
            }
        }

    }
}

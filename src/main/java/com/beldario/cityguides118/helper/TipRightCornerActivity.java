package com.beldario.cityguides118.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.mapbinder.MyPreferencesManager;

/**
 * Tip over the routes screen: the button in the top right corner plans the trip by days.
 * Its caller opens it while the preference tip_routes_key_generate is 0; it sets it to 1, so the tip shows once.
 */
public class TipRightCornerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip);
        new MyPreferencesManager(this).saveIntPreferences("tip_routes_key_generate", 1);
        ((TextView) findViewById(R.id.tip_text)).setText(R.string.tip_routes_generate);
        findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

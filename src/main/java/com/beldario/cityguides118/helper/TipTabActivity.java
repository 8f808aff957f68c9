package com.beldario.cityguides118.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldario.cityguides118.R;
import com.beldario.mapbinder.MyPreferencesManager;

/**
 * Tip over a map screen: the tabs switch between the map and the list.
 * Its caller opens it while the preference tip_tab_key_map is 0; it sets it to 1, so the tip shows once.
 */
public class TipTabActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip);
        new MyPreferencesManager(this).saveIntPreferences("tip_tab_key_map", 1);
        ((TextView) findViewById(R.id.tip_text)).setText(R.string.tip_tab_map);
        findViewById(R.id.tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

package com.beldario.cityguides118.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Consent, sign-in and the premium check (SplashModel, SplashView), then MainStart.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException(); // placeholder: job 2
    }
}

/*
 * Settings screen that reads the stored preferences into its widgets and writes user choices
 * straight back through `MyPreferencesManager` and `Prefs`. These choices cover the language,
 * online map type and traffic, ad personalisation and analytics consent. `onCreate` builds the
 * helpers first, because `isMapHaveUpdate`, `checkVectorButton` and `isDbHaveUpdate` all depend on
 * `helper`, `startHelper`, `appId` and the vector map fields. The update checks compare server
 * build dates kept in preferences with the device's own build seconds, and show alerts and buttons
 * to match. The vector map button moves between start, cancel, update and delete states, and a
 * progress thread from `DownloadHelper` drives it. `onResume` restarts that thread when none is
 * running.
 */
package com.beldario.cityguides118.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.helper.DownloadHelper;
import com.beldario.cityguides118.helper.GDPR;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.helpers.StartHelper;
import com.beldario.cityguides118.map_module.MapForgeDownloadReceiver;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.cityguides118.services.DownloadZimService;
import com.beldario.cityguides118.start.StartActivity;
import com.beldario.cityguides118.utils.ColorsManager;
import com.zenrafen.zim.ZimFileHelper;
import com.zenrafen.zim.objects.ZimLang;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends SubActivity {

    /**
     * Joined with `appId` to form the key for the server DB build time, stored as a string of
     * seconds. `getDbVersionServer` parses it and `isDbHaveUpdate` compares it as text.
     */
    public static final String DB_DATE_SERVER_PREFIX = "db_build_date_server_";
    /**
     * Holds the language alias chosen in the language spinner, taken from the `languageAlias`
     * array.
     */
    public static final String USER_LANG_PREF = "user_lang_pref";
    /**
     * id for write storage permission
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    public DownloadHelper downloadHelper;
    public DownloadButton vectorDownloadButton;
    String[] mapTypes;
    String[] trafficStatuses;
    /**
     * `savedType` indexes `mapTypes` (0–3) and `isTraffic` indexes `trafficStatuses` (0 = off, 1 =
     * on). Both are loaded from preferences and then used directly as array indexes.
     */
    int savedType;
    int isTraffic;

    MyPreferencesManager myPreferencesManager;
    DateHelper dateHelper;
    MapForgeDownloadReceiver mapForgeDownloadReceiver;
    /**
     * `onResume` replaces these progress threads only when they are null or no longer alive, so
     * returning to the screen never starts a second thread for the same loader.
     */
    Thread showVectorProgressThread, showRasterProgressThread;
    ProgressBar vectorLoader, rasterLoader;
    DownloadButton rasterDownloadButton;
    /**
     * The file name has ".zip" removed. It names the map folder "<name>-gh/" and the download
     * target "<name>.zip".
     */
    String vectorMapFileName, vectorMapUrl;
    Button updateDb;
    private Helper helper;
    private StartHelper startHelper;
    final String LOG_TAG = "SettingsActivity";
    /**
     * Filled from `Settings` in `onCreate` before any preference key that ends in the app id is
     * read.
     */
    private String appId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendEvent("settings", "onCreate");

        setContentView(R.layout.settings);
        setBarParams();

        Settings settings = new Settings();
        appId = settings.getAppId(this);

        // These must be built before `isMapHaveUpdate` runs two statements later, because it calls
        // `helper`.
        dateHelper = new DateHelper();
        helper = new Helper(SettingsActivity.this);
        myPreferencesManager = new MyPreferencesManager(this);
        downloadHelper = new DownloadHelper(this);
        // The empty `updateZipStatus` override only satisfies `StartHelper`. On this screen the
        // instance is used for `isDbExistAndVersionAtLeast`.
        startHelper = new StartHelper(this, appId, myPreferencesManager) {
            @Override
            public void updateZipStatus(String progress) {
            }
        };

        mapTypes = new String[]{
                getString(R.string.map_type_normal),
                getString(R.string.map_type_hybrid),
                getString(R.string.map_type_satellite),
                getString(R.string.map_type_terrain)
        };

        trafficStatuses = new String[]{
                getString(R.string.off),
                getString(R.string.on)
        };

        // Sets the map alert's visibility; the boolean result is ignored here.
        isMapHaveUpdate();

        TextView dbBuildTitle = findViewById(R.id.settings_db_title);
        TextView mapTitle = findViewById(R.id.settings_offline_map_title);

        Spinner langSpinner = findViewById(R.id.settings_langs_spinner);
        final String[] langs = getResources().getStringArray(R.array.languages);
        final String[] langsAlias = getResources().getStringArray(R.array.languageAlias);

        ArrayAdapter<String> langsAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_simple_dropdown_item, langs);
        langsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(langsAdapter);

        // The initial position comes from the device locale's language, not from `USER_LANG_PREF`.
        final int langPos = getIdByLangAlias(langsAlias);

        langSpinner.setSelection(langPos);
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its first selection on its own after `setSelection`. Comparing
                // with `langPos` keeps that initial event from saving and restarting, so only a
                // real change relaunches `SplashActivity` and closes every activity in the task.
                if (langPos != position) {
                    String alias = langsAlias[position];
                    myPreferencesManager.saveStringPreferences(USER_LANG_PREF, alias);
                    Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                    intent.putExtra("time_seconds", 3);
                    startActivity(intent);
                    finishAffinity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageView mapInfo = findViewById(R.id.settings_offline_map_info);
        if(mapInfo != null) {
            mapInfo.setOnClickListener(new View.OnClickListener() {
                // The builder's OK handler needs the shown dialog in order to dismiss it, so the
                // listener keeps the instance that `show()` returns in this field. It stays null
                // until the first `show()`.
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // The message has two lines, the device build date and then the server build
                    // date, each falling back to "Unknown".
                    builder.setMessage(getMapVersionDevice() + "\n" + getMapVersionServer());
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog = builder.show();
                }
            });
        }

        ImageView dbInfo = findViewById(R.id.settings_db_info);
        if(dbInfo != null) {
            dbInfo.setOnClickListener(new View.OnClickListener() {
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setMessage(getDbVersionDevice() + "\n" + getDbVersionServer());
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog = builder.show();
                }
            });
        }

        TextView buildSize = (TextView) findViewById(R.id.settings_db_build_size);
        float dbSizeServerFloat = myPreferencesManager.loadFloatPreferences("db_size_server");
        // The stored size is in bytes, and dividing by 1048576 gives megabytes to two decimals.
        // For example, 1572864 gives "1.5" and 5242880 gives "5".
        String dbSizeServerStr = new DecimalFormat("#.##").format(dbSizeServerFloat / 1048576);
        if (buildSize != null) {
            buildSize.setText(String.format("%s %s Mb", getString(R.string.size_of_database) + ":", dbSizeServerStr));
        }

        vectorMapFileName = myPreferencesManager.loadStringPreferences("offline_map_name").replaceAll(".zip", "");
        vectorMapUrl = myPreferencesManager.loadStringPreferences("offline_map_url");
        // Points the download at the "-v3" archive, so "city.zip" becomes "city-v3.zip". This
        // matches the "offline_map_file_size_v3" size used by `getVectorMapFileSize`.
        vectorMapUrl = vectorMapUrl.replace(".zip", "-v3.zip");

        vectorDownloadButton = findViewById(R.id.settings_vector_button);
        vectorLoader = findViewById(R.id.settings_vector_loader);

        TextView vectorMapSize = (TextView) findViewById(R.id.setting_vector_map_size);
        if (vectorMapSize != null) {
            vectorMapSize.setText(String.format("%s: %s Mb",
                    getString(R.string.map_type_map_size), getVectorMapSizeToString()));
        }

        TextView vectorMapPath = (TextView) findViewById(R.id.setting_vector_map_path);
        if (vectorMapPath != null) {
            vectorMapPath.setText(helper.getZenrafenFolder());
        }

        // Needs `vectorMapFileName`, `vectorDownloadButton` and `vectorLoader`, so it must follow
        // the assignments above.
        checkVectorButton();

        // When launched with "is_from_service", the bottom button opens the app through
        // `SplashActivity`. Otherwise it simply finishes this screen.
        final boolean isFromService = getIntent().getBooleanExtra("is_from_service", false);
        Button openClose = (Button) findViewById(R.id.settings_open_close);
        if (openClose != null) {
            if (isFromService) {
                openClose.setText(R.string.open_app);
            } else {
                openClose.setText(getString(R.string.close));
            }
            ColorsManager colorsManager = new ColorsManager(this);
            openClose.setBackgroundColor(colorsManager.getTitleColor(myPreferencesManager));
            openClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFromService) {
                        Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            });
        }

        LinearLayout mapTypeLayout = findViewById(R.id.settings_map_type);
        final TextView mapTypeTv = findViewById(R.id.settings_map_type_tip);

        savedType = myPreferencesManager.loadIntPreferences("map_type_online");
        if (mapTypeTv != null) {
            // A stored value outside 0–3 would index past `mapTypes`. Only the dialog and the
            // spinner below write this key, and both write positions in a four-entry list.
            mapTypeTv.setText(mapTypes[savedType]);
        }

        if (mapTypeLayout != null) {
            mapTypeLayout.setOnClickListener(new View.OnClickListener() {
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    // Picking an item updates the field, the label and the preference in one step,
                    // then closes the dialog. `alertDialog` is already set because `show()`
                    // returns before any click.
                    builder.setSingleChoiceItems(mapTypes, savedType, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            savedType = which;
                            if (mapTypeTv != null) {
                                mapTypeTv.setText(mapTypes[savedType]);
                            }
                            myPreferencesManager.saveIntPreferences("map_type_online", which);
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog = builder.show();
                }
            });
        }

        LinearLayout mapTrafficLayout = findViewById(R.id.settings_map_traffic);
        final TextView mapTrafficTv = findViewById(R.id.settings_map_traffic_tip);

        isTraffic = myPreferencesManager.loadIntPreferences("map_is_traffic_on");
        if (mapTrafficTv != null) {
            // The checkbox and the dialog both write only 0 or 1 to "map_is_traffic_on", which
            // keeps this index inside the two-entry array.
            mapTrafficTv.setText(trafficStatuses[isTraffic]);
        }

        if (mapTrafficLayout != null) {
            mapTrafficLayout.setOnClickListener(new View.OnClickListener() {
                AlertDialog alertDialog;

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setSingleChoiceItems(trafficStatuses, isTraffic, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            myPreferencesManager.saveIntPreferences("map_is_traffic_on", which);
                            isTraffic = which;

                            if (mapTrafficTv != null) {
                                mapTrafficTv.setText(trafficStatuses[isTraffic]);
                            }

                            alertDialog.dismiss();
                        }
                    });

                    alertDialog = builder.show();
                }
            });
        }

        // This spinner writes the same "map_type_online" key as the map type dialog above. Either
        // control overwrites the other's choice, but `savedType` and the dialog label are not
        // refreshed from the spinner.
        Spinner onlineMapTypeSpinner = findViewById(R.id.settings_online_type);

        String[] types = {
                getString(R.string.map_type_normal),
                getString(R.string.map_type_hybrid),
                getString(R.string.map_type_satellite),
                getString(R.string.map_type_terrain)
        };

        ArrayAdapter<String> onlineMapTypesAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, types);
        onlineMapTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        onlineMapTypeSpinner.setAdapter(onlineMapTypesAdapter);
        // Setting the initial selection also triggers `onItemSelected` once, which rewrites the
        // same value.
        onlineMapTypeSpinner.setSelection(myPreferencesManager.loadIntPreferences("map_type_online"));
        onlineMapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                myPreferencesManager.saveIntPreferences("map_type_online", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        CheckBox onlineTraffic = findViewById(R.id.settings_online_traffic);
        // Any non-zero stored value counts as on, and the listener writes back only 0 or 1.
        if (myPreferencesManager.loadIntPreferences("map_is_traffic_on") == 0) {
            onlineTraffic.setChecked(false);
        } else {
            onlineTraffic.setChecked(true);
        }
        onlineTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myPreferencesManager.saveIntPreferences("map_is_traffic_on", 1);
                } else {
                    myPreferencesManager.saveIntPreferences("map_is_traffic_on", 0);
                }
            }
        });

        updateDb = findViewById(R.id.settings_update_db);
        if (updateDb != null) {
            updateDb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicking sets "is_db_need_update" to 1 and replaces the value stored under
                    // "sqlite_hash_<appId>", then opens `StartActivity`. That activity is left to
                    // act on these flags.
                    MyPreferencesManager preferencesManager = new MyPreferencesManager(SettingsActivity.this);
                    String hashName = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);

                    preferencesManager.saveIntPreferences("is_db_need_update", 1);
                    preferencesManager.saveStringPreferences(hashName, "123");

                    Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Called only after `updateDb` has been looked up, because it changes that button's
        // visibility.
        isDbHaveUpdate();

        TextView privacy = findViewById(R.id.settings_privacy);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        TextView adPartners = findViewById(R.id.settings_ad_partners);
        adPartners.setMovementMethod(LinkMovementMethod.getInstance());

        TextView analyticPartners = findViewById(R.id.settings_analytic_partners);
        analyticPartners.setMovementMethod(LinkMovementMethod.getInstance());

        final CheckBox tailorAds = findViewById(R.id.settings_tailor_ads);
        // The checkbox starts from the stored choice. Each toggle updates the consent SDK status
        // and `Prefs` together, so the two always agree.
        tailorAds.setChecked(Prefs.isTailorAds());
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        tailorAds.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
            Prefs.setTailorAds(isChecked);
        });

        final CheckBox analytics = findViewById(R.id.settings_analytics);
        analytics.setChecked(Prefs.isCanSendAnalytics());
        // Consent is stored as 1 when granted and 2 when refused. Granting also turns on Firebase
        // collection and initialises Crashlytics through Fabric.
        analytics.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Prefs.setAnalyticsConsentStatus(1);
                FirebaseAnalytics.getInstance(SettingsActivity.this).setAnalyticsCollectionEnabled(true);

                // Initialize Fabric with Crashlytics.
                Fabric.with(this, new Crashlytics());
            } else {
                Prefs.setAnalyticsConsentStatus(2);
                FirebaseAnalytics.getInstance(SettingsActivity.this).setAnalyticsCollectionEnabled(false);
            }
            // This runs in both branches, after `Prefs` already holds the new status.
            GDPR.saveIsUseAnalyticsStatus();
        });
    }

    /**
     * Shows or hides the map alert from `helper.isMapHaveUpdate()` and returns the same answer.
     * `checkVectorButton` uses that answer to choose between update and delete.
     */
    public boolean isMapHaveUpdate() {
        TextView mapAlert = (TextView) findViewById(R.id.settings_map_build_alert);
        if (helper.isMapHaveUpdate()) {
            mapAlert.setVisibility(View.VISIBLE);
            return true;
        }
        mapAlert.setVisibility(View.GONE);
        return false;
    }

    /**
     * Returns the position of the device language in the alias array, or 0 when it is missing. For
     * example, aliases {"en","ru","de"} give 1 for "ru" and 0 for "fr".
     */
    private int getIdByLangAlias(String[] langAliases) {
        int counter = 0;
        for (String alias : langAliases) {
            if (alias.equals(Locale.getDefault().getLanguage())) {
                return counter;
            }
            counter++;
        }
        return 0;
    }

    @Override
    public void setBarParams() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setBackgroundDrawable(new ColorDrawable(super.titleColor));
            bar.setTitle(this.getString(R.string.settings));
            bar.setElevation(0);
        }
    }

    /**
     * The server time is stored as seconds in a string. An empty or unparseable value gives
     * "Unknown", while a value that parses to 0 leaves the result as an empty string.
     */
    private String getDbVersionServer() {
        String result = "";
        String dbBuildDateServer = myPreferencesManager.loadStringPreferences(DB_DATE_SERVER_PREFIX + appId);
        if (dbBuildDateServer.isEmpty()) {
            result = "DB version (Server): Unknown";
        } else {
            long dbBuildDateInt = 0;
            try {
                // For example, "1500000000" seconds becomes 1500000000000 ms, which is the unit
                // `SimpleDateFormat.format` expects.
                dbBuildDateInt = Long.parseLong(dbBuildDateServer) * 1000; // multiply on 1000 for milliseconds
                Log.d(LOG_TAG, "dbBuildDateInt = " + dbBuildDateInt);
            } catch (NumberFormatException e) {
                result = "DB version (Server): Unknown";
            }
            if (dbBuildDateInt != 0) {
                result = "DB version (Server): " + dateHelper.milSecondsToString(dbBuildDateInt);
            }
        }
        return result;
    }

    /**
     * `helper` returns whole seconds, with 0 meaning no build is recorded. That case is reported
     * as "Unknown" instead of being formatted as the epoch.
     */
    private String getDbVersionDevice() {
        long dbBuildSeconds = helper.getDbUpdateSeconds(appId);
        if (dbBuildSeconds != 0) { // multiply on 1000 for milliseconds
            return "DB version (Device): " + dateHelper.milSecondsToString(dbBuildSeconds * 1000);
        } else {
            return "DB version (Device): Unknown";
        }
    }

    /**
     * Uses the same parsing rules as `getDbVersionServer`, but reads the map date through `Prefs`
     * using `appId`.
     */
    private String getMapVersionServer() {
        String result = "";
        String mapBuildDateServer = Prefs.getMapDateFromServer(appId);
        if (mapBuildDateServer.isEmpty()) {
            result = "Map version (Server): Unknown";
        } else {
            long mapBuildDateInt = 0;
            try {
                mapBuildDateInt = Long.parseLong(mapBuildDateServer) * 1000; // multiply on 1000 for milliseconds
                Log.d(LOG_TAG, "mapBuildDateInt = " + mapBuildDateInt);
            } catch (NumberFormatException e) {
                result = "Map version (Server): Unknown";
            }
            if (mapBuildDateInt != 0) {
                result = "Map version (Server): " + dateHelper.milSecondsToString(mapBuildDateInt);
            }
        }
        return result;
    }

    /**
     * Both values are compared as decimal strings. Server "1600" against device "0" differs, so
     * the alert and the update button are shown, while equal strings hide them.
     */
    private void isDbHaveUpdate() {
        String dbBuildDateServerString = myPreferencesManager.loadStringPreferences(DB_DATE_SERVER_PREFIX + appId);
        String dbUpdateTimeString = String.valueOf(helper.getDbUpdateSeconds(appId));
        LogUtils.debug(TAG, "dbBuildDateServerString: " + dbBuildDateServerString);
        LogUtils.debug(TAG, "update time: " + dbUpdateTimeString);

        TextView dbBuildAlert = findViewById(R.id.settings_db_build_alert);
        if (dbUpdateTimeString.isEmpty() || !dbBuildDateServerString.equals(dbUpdateTimeString)) {
            dbBuildAlert.setVisibility(View.VISIBLE);
            if (updateDb != null) {
                updateDb.setVisibility(View.VISIBLE);
            }
        } else {
            dbBuildAlert.setVisibility(View.GONE);
            if (updateDb != null) {
                updateDb.setVisibility(View.GONE);
            }
        }

        // This check runs after the comparison and can only force the alert and the button back to
        // visible. It never hides them.
        if (!startHelper.isDbExistAndVersionAtLeast(9, appId)) {
            dbBuildAlert.setVisibility(View.VISIBLE);
            updateDb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A reading of 0 seconds from `helper.getMapUpdateSeconds()` counts as no map on the device.
     */
    private String getMapVersionDevice() {
        long mapBuildSeconds = helper.getMapUpdateSeconds();
        if (mapBuildSeconds != 0) { // multiply on 1000 for milliseconds
            return "Map version (Device): " + dateHelper.milSecondsToString(mapBuildSeconds * 1000);
        } else {
            return "Map version (Device): Unknown";
        }
    }

    /**
     * Registers a receiver for the system download-complete and notification-click broadcasts,
     * starts the download, then attaches the progress thread and puts the button in the cancel
     * state.
     */
    public void startVectorMapDownload() {

        mapForgeDownloadReceiver = new MapForgeDownloadReceiver(
                this, downloadHelper, vectorMapFileName);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        // The receiver is registered on the application context, not the activity, so its lifetime
        // is not tied to this screen.
        getApplicationContext().registerReceiver(mapForgeDownloadReceiver, intentFilter);

        // The expected size comes from the "v3" size preference, and the saved name is
        // "<vectorMapFileName>.zip".
        downloadHelper.beginDownload(getVectorMapFileSize(), vectorMapUrl, vectorMapFileName + ".zip", 0, true);
        showVectorProgressThread = downloadHelper.showProgress(vectorLoader, null, vectorDownloadButton, 0);
        vectorDownloadButton.setType("cancel", 0);
    }

    /**
     * Converts bytes to megabytes with up to two decimals. A missing size shows as "0".
     */
    private String getVectorMapSizeToString() {
        float mapSizeServerFloat = getVectorMapFileSize();
        return new DecimalFormat("#.##").format(mapSizeServerFloat / 1048576);
    }

    /**
     * A missing, empty or non-numeric preference yields 0 instead of throwing.
     */
    private float getVectorMapFileSize() {
        String size = myPreferencesManager.loadStringPreferences("offline_map_file_size_v3");
        float result = 0;
        if (size != null && !size.equals("")) {
            try {
                result = Float.parseFloat(size);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Resolves to "<zenrafen folder><name>-gh/<name>.map". `checkVectorButton` uses the existence
     * of this file to decide whether the map is installed.
     */
    private File getVectorMapFile() {
        return new File(new Helper(this).getZenrafenFolder() + vectorMapFileName + "-gh/", vectorMapFileName + ".map");
    }

    /**
     * Button state rules: if the map file exists and the name is non-empty, the button shows
     * update when the server is newer and delete otherwise, with progress at 100. In every other
     * case it shows start download with progress at 0.
     */
    public void checkVectorButton() {
        boolean needUpdate = isMapHaveUpdate();
        if (getVectorMapFile().exists() && !vectorMapFileName.equals("")) {
            if (needUpdate) {
                vectorDownloadButton.setType("update", 0);
            } else {
                vectorDownloadButton.setType("delete", 0);
            }
            vectorLoader.setProgress(100);
        } else {
            vectorDownloadButton.setType("startDownload", 0);
            vectorLoader.setProgress(0);
        }

        Helper helper = new Helper(this);
        File mapFolder = new File(helper.getZenrafenFolder() + vectorMapFileName + "-gh/");

        // The button gets the map folder computed above, the same "-gh/" folder that holds the
        // .map file.
        vectorDownloadButton.setMyOnClickListener(this, this, mapFolder);
        // A long press collects the zim languages `ZimFileHelper` reports for this app. It starts
        // `DownloadZimService` only when there is at least one.
        vectorDownloadButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, DownloadZimService.class);
                ZimFileHelper zimFileHelper = new ZimFileHelper(SettingsActivity.this, appId);
                ZimLang[] zimLangs = zimFileHelper.getZimLangsToCheck(appId);
                ArrayList<String> langs = new ArrayList<>();
                for (ZimLang z : zimLangs) {
                    langs.add(z.getLang());
                }

                String[] langsArr = langs.toArray(new String[langs.size()]);
                if (langsArr.length != 0) {
                    intent.putExtra("langs", langsArr);
                    intent.putExtra("appId", appId);
                    startService(intent);
                }
                // Consumed, so the press does not also click (download or delete).
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");
        super.onResume();
        // A new thread is created only when there is none or the previous one has finished.
        if (showVectorProgressThread == null || (showVectorProgressThread != null && !showVectorProgressThread.isAlive())) {
            showVectorProgressThread = downloadHelper.showProgress(vectorLoader, null, vectorDownloadButton, 0);
        }
        if (showRasterProgressThread == null || (showRasterProgressThread != null && !showRasterProgressThread.isAlive())) {
            showRasterProgressThread = downloadHelper.showProgress(rasterLoader, null, rasterDownloadButton, 1);
        }

        // Refreshes the button after returning to the screen, so a download or deletion done
        // elsewhere is reflected.
        checkVectorButton();
    }

    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * `TAG` is the tag that `LogUtils.debug` uses in `isDbHaveUpdate`.
     */
    @Override
    public void setTag() {
        this.TAG = "SettingsActivity";
    }
}

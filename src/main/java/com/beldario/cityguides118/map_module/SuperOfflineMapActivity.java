package com.beldario.cityguides118.map_module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.SubActivity;
import com.beldario.cityguides118.interfaces.OnSuperMapToolbar;
import com.beldario.cityguides118.menu.DownloadButton;
import com.beldario.cityguides118.views.BigCircleView;
import com.beldario.cityguides118.views.MyToolbar;
import com.beldario.cityguides118.views.SmallCircleView;

import java.io.File;

/**
 * Screen frame of the map screens: the toolbar over the map, the list / online map / offline map
 * switcher, the circle buttons, the routing info chip and the offline vector map file. The intent
 * gives the first view ("map_trigger"), the map id ("url"), a point to open at ("latitude",
 * "longitude") and "is_need_map_center"; SuperMapActivity builds the fragments on top of it.
 */
public abstract class SuperOfflineMapActivity extends SubActivity implements OnSuperMapToolbar {
    protected CoordinatorLayout mapMain;
    protected MyToolbar toolbar;
    protected SuperMapActivity.DataType dataType = SuperMapActivity.DataType.MARKERS;
    protected String mapTrigger;
    protected String mapId;
    protected double goToLatitude;
    protected double goToLongitude;
    protected boolean isNeedMapCenter;
    protected boolean isRoutongShow;
    /**
     * server_id of a point the user has just put on the map; the favourites map adds its row.
     */
    protected String serverIdTemp;
    protected BigCircleView bigCircle;
    protected SmallCircleView smallCircleSecond;
    protected View routingInfo;
    protected View deleteIcon;
    protected TextView routingSize;
    private View statusBarBg;
    private TextView showList;
    private TextView showMap;
    private TextView showOfflineMap;
    /**
     * The offline tab's download button while it shows, for the download's progress.
     */
    protected DownloadButton downloadButton;
    private Messenger downloadService;
    private Intent downloadIntent;
    private final Messenger downloadClient = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onDownloadMessage(msg);
        }
    });
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = new Messenger(service);
            // The service reports to downloadClient; it is told so before the download starts.
            Message msg = Message.obtain(null, DownloadVectorMapService.MESSENGER_KEY);
            Bundle bundle = new Bundle();
            bundle.putParcelable("receiver", downloadClient);
            msg.setData(bundle);
            sendToDownloadService(msg);
            startService(downloadIntent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    public abstract void replaceFragment();

    public abstract void updateOfflineMap();

    public abstract void checkDownloadButton();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar below stands in for the window's action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.super_offline_map);
        mapMain = (CoordinatorLayout) findViewById(R.id.map_main);
        toolbar = (MyToolbar) findViewById(R.id.map_toolbar);
        statusBarBg = findViewById(R.id.map_status_bar_bg);
        // The map is drawn under a see-through status bar, as SuperMapActivity's offsets expect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !dataType.equals(SuperMapActivity.DataType.FOURSQUARE)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = getStatusBarHeight();
            toolbar.setLayoutParams(params);
            statusBarBg.getLayoutParams().height = getStatusBarHeight();
            statusBarBg.setBackgroundColor(titleColor);
            statusBarBg.setVisibility(View.VISIBLE);
        }
        setSupportActionBar(toolbar);

        mapTrigger = getIntent().getStringExtra("map_trigger");
        if (mapTrigger == null) {
            // The map type chosen in the map settings: 1 raster (online), 2 vector (offline);
            // unset, the server's setting decides (0 raster).
            int type = myPreferencesManager.loadIntPreferences("map_setting_type_user");
            if (type == 0) {
                type = myPreferencesManager.loadIntPreferences("map_setting_type_server") == 0 ? 1 : 2;
            }
            mapTrigger = type == 2 ? "offline_map" : "online_map";
        }
        mapId = getIntent().getStringExtra("url");
        goToLatitude = getIntent().getDoubleExtra("latitude", 0);
        goToLongitude = getIntent().getDoubleExtra("longitude", 0);
        isNeedMapCenter = getIntent().getBooleanExtra("is_need_map_center", false);

        findViewById(R.id.map_switcher_layout).setBackgroundColor(titleColor);
        showList = setSwitch(R.id.map_switch_to_list, "list");
        showMap = setSwitch(R.id.map_switch_to_map, "online_map");
        showOfflineMap = setSwitch(R.id.map_switch_to_offline_map, "offline_map");

        bigCircle = (BigCircleView) findViewById(R.id.map_big_circle);
        smallCircleSecond = (SmallCircleView) findViewById(R.id.map_small_circle_second);
        routingInfo = findViewById(R.id.map_routing_info);
        deleteIcon = findViewById(R.id.map_routing_delete);
        routingSize = (TextView) findViewById(R.id.map_routing_size);
    }

    private TextView setSwitch(int id, final String trigger) {
        TextView switchView = (TextView) findViewById(id);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!trigger.equals(mapTrigger)) {
                    mapTrigger = trigger;
                    replaceFragment();
                }
            }
        });
        return switchView;
    }

    /**
     * The chosen view's switch is written fully white, the other two at alpha 153 of 255.
     */
    private void allocate(TextView chosen) {
        for (TextView switchView : new TextView[]{showList, showMap, showOfflineMap}) {
            switchView.setTextColor(switchView == chosen ? Color.WHITE : Color.argb(153, 255, 255, 255));
        }
    }

    protected void allocateListButton() {
        allocate(showList);
    }

    protected void allocateMapButton() {
        allocate(showMap);
    }

    protected void allocateOfflineMapButton() {
        allocate(showOfflineMap);
    }

    public void setDataType(SuperMapActivity.DataType dataType) {
        this.dataType = dataType;
    }

    public void hideCircles() {
        bigCircle.setVisibility(View.GONE);
        smallCircleSecond.setVisibility(View.GONE);
    }

    @Override
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    @Override
    public int getToolbarHeight() {
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    @Override
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void setStatusBarBgVisibility(int visibility) {
        statusBarBg.setVisibility(visibility);
    }

    public void hideActionBarBackground() {
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    public void changeHomeIndicatorToClose() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.directions_close);
    }

    public void setDefIconToBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    /**
     * The offline map's name: the stored archive name without ".zip", e.g. "city.zip" gives "city".
     */
    protected String getMapFileName() {
        return myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
    }

    /**
     * The mapsforge map of the named offline map: "<work folder><name>-gh/<name>.map".
     */
    public File getMapFile(String mapFileName) {
        return new File(new Helper(this).getZenrafenFolder() + mapFileName + "-gh/", mapFileName + ".map");
    }

    /**
     * Size in bytes of the offline map archive as the server gives it; 0 when unknown.
     */
    protected long getMapDataSize() {
        try {
            return (long) Double.parseDouble(myPreferencesManager.loadStringPreferences("offline_map_file_size_v3"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected boolean isNeedDownloadOfflineMap() {
        return !getMapFile(getMapFileName()).exists();
    }

    /**
     * Downloads the offline map archive (the "-v3" one, as the settings screen does) with
     * DownloadVectorMapService, which unpacks it into the map folder.
     */
    public void startDownload() {
        if (downloadService != null) {
            return;
        }
        String url = myPreferencesManager.loadStringPreferences("offline_map_url").replace(".zip", "-v3.zip");
        downloadIntent = new Intent(this, DownloadVectorMapService.class);
        bindService(downloadIntent, downloadConnection, BIND_AUTO_CREATE);
        downloadIntent.setData(Uri.parse(url)).putExtra("filename", getMapFileName() + ".zip");
        if (downloadButton != null) {
            downloadButton.setType("cancel", 0);
        }
    }

    /**
     * Cancels the running download; the service deletes the part already written.
     */
    public void stopDownload() {
        sendToDownloadService(Message.obtain(null, DownloadVectorMapService.DISCONNECT_KEY));
    }

    private void sendToDownloadService(Message msg) {
        if (downloadService != null) {
            try {
                downloadService.send(msg);
            } catch (RemoteException e) {
                downloadService = null;
            }
        }
    }

    private void onDownloadMessage(Message msg) {
        if (msg.what == DownloadVectorMapService.UPDATE_PROGRESS) {
            int progress = msg.getData().getInt("progress");
            if (progress < 100) {
                if (downloadButton != null) {
                    downloadButton.setType("cancel", progress);
                }
                return;
            }
            unbindDownloadService();
            updateOfflineMap();
        } else if (msg.what == DownloadVectorMapService.CANCEL || msg.what == DownloadVectorMapService.NO_INTERNET_CONNECTION) {
            if (msg.what == DownloadVectorMapService.NO_INTERNET_CONNECTION) {
                Toast.makeText(this, R.string.gallery_no_internet, Toast.LENGTH_LONG).show();
            }
            unbindDownloadService();
            checkDownloadButton();
        }
    }

    private void unbindDownloadService() {
        if (downloadService != null) {
            downloadService = null;
            unbindService(downloadConnection);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
    }
}

package com.beldario.cityguides118.start;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.cityguides118.R;
import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.activities.SplashActivity;
import com.beldario.cityguides118.database.MarkersTable;
import com.beldario.cityguides118.database.UserTable;
import com.beldario.cityguides118.helper.FlurryUtil;
import com.beldario.cityguides118.helper.LogUtils;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.NotificationHelper;
import com.beldario.cityguides118.helper.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * IntentService that finishes start-up after a database download: it stores the new hash, carries
 * favorites from the user table into the main table, then opens MainActivity.
 */
public class CopyDatabaseService extends IntentService {
    final String LOG_TAG = "CopyDatabaseService";

    String newHash = "";
    private String oldHash = "";
    String dbFileNameIfDbNotExist = ""; //бд, которая уже закачана во внешнюю папку приложения
    String dbFileName = "";
    private NotificationHelper notificationHelper;
    private static final String CHANNEL_NEW = "channel_new";

    public static final String CHANNEL_INFO = "channel_info";


    public CopyDatabaseService() {
        super("CopyDatabaseService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);

        // Создание foreground service для Android 8.0 и выше
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            Notification notification = notificationHelper.getNotification(
                    getString(R.string.app_name), "",
                    notificationIntent, CHANNEL_INFO, "Info", NotificationManager.IMPORTANCE_MIN);
            // From Android 8.0 a started service must call startForeground soon after starting, so
            // a notification is posted here before any work runs.
            startForeground(2, notification);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //после скачивания бд обновляем параметры и запускаем MainActivity
        Log.d(LOG_TAG, "onStartCommand");
        // A null intent leaves newHash and oldHash at their previous values, which start out as
        // empty strings.
        if(intent != null) {
            //хеш новой бд
            newHash = intent.getStringExtra("newHash");

            //хеш прежней бд
            oldHash = intent.getStringExtra("oldHash");

        }

        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);

        String appId = new Settings().getAppId(this);
        dbFileNameIfDbNotExist = new Settings().getDbFileNameIfDbNotExisting(this);
        dbFileName = new Settings().getDbFileName(this, appId, LOG_TAG);

        //prepare
        File fromFile = new File(getExternalFilesDir("") + "/" + dbFileNameIfDbNotExist);
        LogUtils.debug(LOG_TAG, "From: " + fromFile);

        //проверяем, есть ли скачанный файл бд
        if(!fromFile.exists() || !fromFile.canRead()){
            //когда файла с бд приложения нет
            MarkersTable markersTable = new MarkersTable(this, dbFileName);
            // Both branches launch MainActivity and differ only in the event sent; the run ends
            // there, with no database to take a hash or favourites.
            if (markersTable.isTableExists()) {
                sendEvent("start", "db updater", "service copy impossible, table exist");
                startActivity();
            } else {
                sendEvent("start", "db updater", "service copy impossible, table isn't exist");
                startActivity();
            }
            markersTable.closeDatabase();
            return;
        }else {
            Log.d(LOG_TAG, "Скачивание выполнено");
        }

        Log.d(LOG_TAG, "newHash: "+newHash);
        // The hash is stored and the update flag cleared only for a non-empty newHash; MainStart
        // reads these two preferences to decide whether to skip StartActivity.
        if(newHash!=null && !newHash.equals("")) {
            myPreferencesManager.saveStringPreferences("sqlite_hash_"+appId, newHash); //запоминаем хеш текущей бд
        myPreferencesManager.saveIntPreferences("is_db_need_update", 0);

        }

        //проверка основной бд на наличие фаворитов
        checkFavorites();

        // This runs on every pass with a database, whether or not a new hash arrived.
        myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);

        Log.d(LOG_TAG, "Запустили MainActivity");
        startActivity();
    }

    /**
     * Copies favorite flags from the user database into the main one, matching rows by server_id;
     * ids missing from the main table are skipped.
     */
    private void checkFavorites(){
        //переносим отметки избранного из юзер базы в основную по server_id

        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> maps = userTable.select(new String[]{"server_id"}, "favorite=?", new String[]{"1"});
        // The user database is closed before the main one is opened, so only one of them is open
        // at any time.
        userTable.closeDatabase();

        MarkersTable markersTable = new MarkersTable(this, dbFileName);
        //пробегаемся по существующим фаворитам в юзерской таблице и выделяем их в основной
        for (int i = 0; i < maps.size(); i++) {
            String serverId = maps.get(i).get("server_id");
            SparseArray<HashMap<String, String>> markerRows = markersTable.select(new String[]{"id"}, "server_id=?", new String[]{serverId});
            if(markerRows.size()>0){
                //точка есть в основной бд, отмечаем ее как фаворит
                Log.d(LOG_TAG, "Обновили точку " + serverId);
                ContentValues cv = new ContentValues();
                cv.put("favorite", "1");
                markersTable.update(cv, "server_id=?", new String[]{serverId});
            }
        }
        markersTable.closeDatabase();
    }

    private void startActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Only a non-null empty oldHash counts as "no previous database"; a null oldHash, for
        // example from a null intent, takes the is_old_from_start branch.
        if(oldHash!=null && oldHash.isEmpty()){
        //прежней бд не было
            intent.putExtra("is_new_from_start", true);
        }else{
            intent.putExtra("is_old_from_start", true);
        }

        intent.putExtra("map_trigger", "offline_map");

        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK removes the
        // existing back stack, such as the splash screen.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Отослать событие в стату (флурри)
     * @param eventName
     * @param param
     * @param subparam
     */
    public void sendEvent(String eventName, String param, String subparam) {
        // Null or empty subparam is sent as "load", so the event never carries an empty value.
        if(subparam == null || subparam.isEmpty()){
            subparam = "load";
        }

        Map<String, String> options = new HashMap<>();
        options.put(param, subparam);

        FlurryUtil.logEvent(eventName, options);
    }
}

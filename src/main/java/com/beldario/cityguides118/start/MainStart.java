package com.beldario.cityguides118.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldario.cityguides118.activities.MainActivity;
import com.beldario.cityguides118.binder_module.BinderService;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Settings;
import com.beldario.cityguides118.notifications.AlarmHelper;

/**
 * код для решения какая стартовая активность сейчас будет
 */
public class MainStart extends Activity{
    /**
     * Launcher activity that chooses between MainActivity and StartActivity, then finishes itself
     * so it stays out of the back stack.
     */
    final String LOG_TAG = "MainStart";

    MyPreferencesManager myPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myPreferencesManager = new MyPreferencesManager(this);
        String hashKey = "sqlite_hash_"+new Settings().getAppId(this);
        String databaseServerHash = myPreferencesManager.loadStringPreferences(hashKey);

        // An empty stored hash means no database has been recorded yet, so the next-day update
        // task is scheduled here.
        if(databaseServerHash.equals("")){
            //поставить обновления в автоматом
            new AlarmHelper(this).setNextDayTask();
        }

        // the guide relations of the map's other-guide card, downloaded once
        startService(new Intent(this, BinderService.class));

        if(isParamsDownloaded(databaseServerHash)){
            //когда параметры по хешу уже готовы
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }else{
            //когда еще нет параметров для бд
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * параметры бд готовы
     * когда хеш бд уже сохранен
     * и когда is_db_need_update равен 0
     */
    private boolean isParamsDownloaded(String databaseServerHash) {
        int needUpdate = myPreferencesManager.loadIntPreferences("is_db_need_update");

        // Both conditions must hold. CopyDatabaseService sets the hash and clears
        // is_db_need_update together when it receives a non-empty hash.
        return (!databaseServerHash.equals("") && needUpdate==0);
    }
}

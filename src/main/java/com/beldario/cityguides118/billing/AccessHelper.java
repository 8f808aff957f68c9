/*
 * Decides whether the buy prompt applies and whether offline-map access is blocked, using saved
 * preferences, the paid-app status and the device language. isAccessDenied combines
 * isNeedShowBuyAlert with a persisted show counter that addCounter raises by one on each call.
 */
package com.beldario.cityguides118.billing;

import android.content.Context;

import com.beldario.cityguides118.helper.LangHelper;
import com.beldario.mapbinder.MyPreferencesManager;
import com.beldario.cityguides118.helper.Prefs;

import java.util.Locale;

public class AccessHelper {
    public static int PAID = 1;
    public static int FREE = 0;

    /**
     * The result is true only when offline_map_access is not 1, the device language is not the
     * default per LangHelper, the paid status is not FREE, and LangHelper also rejects the empty
     * string as default. A failed check at any level leaves it false.
     */
    public boolean isNeedShowBuyAlert(MyPreferencesManager myPreferencesManager){
        boolean isNeedShowBuyAlert = false;

        int isPaidOfflineMap = myPreferencesManager.loadIntPreferences("offline_map_access");
        int isPaidApp = Prefs.getPaidAppStatus();
        String defaultLanguage = myPreferencesManager.loadStringPreferences("start_default_language");
        String selectedLanguage = Locale.getDefault().getLanguage();

        if (isPaidOfflineMap != 1) {
            LangHelper langHelper = new LangHelper(myPreferencesManager);
            if(!langHelper.isLangDefLang(selectedLanguage)){
                if(isPaidApp != FREE) {
                    if(!langHelper.isLangDefLang("")) {
                        isNeedShowBuyAlert = true;
                    }
                }
            }
        }else{
            isNeedShowBuyAlert = false;
        }

        return isNeedShowBuyAlert;
    }

    /**
     * Increments the persisted show counter and stores it back, for example 4 becomes 5 and 5 is
     * returned.
     */
    public int addCounter(MyPreferencesManager myPreferencesManager){
        int counter = myPreferencesManager.loadIntPreferences("offline_map_show_calculate_counter");
        counter = counter+1;
        myPreferencesManager.saveIntPreferences("offline_map_show_calculate_counter", counter);
        return counter;
    }

    /**
     * Access is denied only when the buy prompt applies and either the counter has reached 5 or
     * the file check blocks. For example, a counter of 4 with no block allows access.
     */
    public boolean isAccessDenied(Context context, MyPreferencesManager myPreferencesManager){
        boolean accessDenied = false;
        boolean isAccessBlockThroughFile = isAccessBlockThroughFile(context);
        if(isNeedShowBuyAlert(myPreferencesManager)){
             accessDenied = myPreferencesManager.loadIntPreferences("offline_map_show_calculate_counter")>=5 || isAccessBlockThroughFile;
        }
        return accessDenied;
    }

    /**
     * Returns false for every context, so isAccessDenied rests on the counter alone.
     */
    public boolean isAccessBlockThroughFile(Context context){
        return false;
    }

    public void saveBlockingFile(Context context){
    }
}

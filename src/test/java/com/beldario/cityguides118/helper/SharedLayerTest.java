/*
 * Tests shared helpers that read preferences written by Settings and MainJsonHelper: the app id
 * and database path, ads, content language, paid access, and consent defaults. parseMainJson
 * stores a server-style JSON object for the current app id, and reads later in the same test see
 * its values. The default locale is saved before each test and restored after it, since tests set
 * their own.
 */
package com.beldario.cityguides118.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldario.cityguides118.ads.AdsHelper;
import com.beldario.cityguides118.billing.AccessHelper;
import com.beldario.cityguides118.start.MainJsonHelper;
import com.beldario.mapbinder.MyPreferencesManager;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
    private Context context;
    private MyPreferencesManager prefs;
    private Locale locale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new MyPreferencesManager(context);
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void parseMainJson(String json) throws Exception {
        // The app id is read each call, so JSON parsed after an APP_ID change is stored under the
        // new id; the text must parse to a JSON object for the cast.
        String appId = new Settings().getAppId(context);
        new MainJsonHelper(context, prefs, appId).parseMainJson((JSONObject) new JSONParser().parse(json));
    }

    @Test
    public void regionPickedSelectsItsDatabaseWhereTheDownloadLands() {
        Settings settings = new Settings();
        // "118" is the app id until the APP_ID preference is set.
        assertEquals("118", settings.getAppId(context));

        prefs.saveStringPreferences("APP_ID", "7");
        assertEquals("7", settings.getAppId(context));
        String path = settings.getDbFileName(context, "7", "test");
        // CopyDatabaseService looks for the download at getExternalFilesDir("") + "/" + name
        assertEquals(context.getExternalFilesDir("") + "/" + settings.getDbFileNameIfDbNotExisting(context), path);
        assertTrue(path.startsWith("/"));
        assertNotEquals(path, settings.getDbFileName(context, "118", "test"));
    }

    @Test
    public void adsFollowTheMainJsonUntilPremium() throws Exception {
        AdsHelper adsHelper = new AdsHelper(false, false, context);
        // Ads are off before any main JSON; is_show_ads 1 turns them on, premium turns them off
        // while set, and is_show_ads 0 turns them off again.
        assertFalse(adsHelper.isNeedShowAds(context));

        parseMainJson("{\"is_show_ads\": 1}");
        assertTrue(adsHelper.isNeedShowAds(context));

        Prefs.setUserAsPremium();
        assertFalse(adsHelper.isNeedShowAds(context));
        Prefs.setUserAsNotPremium();
        assertTrue(adsHelper.isNeedShowAds(context));

        parseMainJson("{\"is_show_ads\": 0}");
        assertFalse(adsHelper.isNeedShowAds(context));
    }

    @Test
    public void contentLanguageIsTheChosenOneWhenTheGuideHasIt() throws Exception {
        Helper helper = new Helper(context);
        LangHelper langHelper = new LangHelper(prefs);
        Locale.setDefault(new Locale("de"));
        // Before any main JSON, a German device still gets "en".
        assertEquals("en", helper.getLang(langHelper));

        parseMainJson("{\"default_language\": \"ru\", \"default_languages\": [\"ru\", \"de\"], \"is_guide_paid\": 1}");
        // After the JSON, German is among the guide's languages so "de" is used; French is not, so
        // the guide's default "ru" is used, and user_lang_pref "de" then wins over the French
        // locale.
        assertEquals("de", helper.getLang(langHelper));
        Locale.setDefault(new Locale("fr"));
        assertEquals("ru", helper.getLang(langHelper));
        prefs.saveStringPreferences("user_lang_pref", "de");
        assertEquals("de", helper.getLang(langHelper));

        // a paid guide asks non-default languages to buy, the guide's own languages stay free
        assertTrue(new AccessHelper().isNeedShowBuyAlert(prefs));
        // The buy alert is checked with the device locale: French asks for it even with the user
        // preference at "de", while Russian, the guide's default, does not.
        Locale.setDefault(new Locale("ru"));
        assertFalse(new AccessHelper().isNeedShowBuyAlert(prefs));
    }

    @Test
    public void defaultsBeforeAnyMainJson() {
        // Before any main JSON, status is FREE with no buy alert, the border and map date are
        // empty, and the UUID is non-empty and the same on each call.
        assertEquals(AccessHelper.FREE, Prefs.getPaidAppStatus());
        assertFalse(new AccessHelper().isNeedShowBuyAlert(prefs));
        assertEquals("", Prefs.getLeftBorder());
        assertEquals("", Prefs.getMapDateFromServer("118"));
        String uuid = Prefs.getUUID();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, Prefs.getUUID());

        // no tailored ads and no analytics until consent; the user's own answer then decides
        assertFalse(Prefs.isTailorAds());
        assertFalse(Prefs.isCanSendAnalytics());
        Prefs.setTailorAds(true);
        assertTrue(Prefs.isCanSendAnalytics());
        // Consent status 2 turns analytics off even though tailored ads were just turned on.
        Prefs.setAnalyticsConsentStatus(2);
        assertFalse(Prefs.isCanSendAnalytics());

        // no map installed: never a "new map" notice, whatever the server says
        Prefs.setMapDateFromServer("118", "1600000000");
        assertFalse(new Helper(context).isMapHaveUpdate());
        assertEquals(0, new Helper(context).getDbUpdateSeconds("118"));
    }
}

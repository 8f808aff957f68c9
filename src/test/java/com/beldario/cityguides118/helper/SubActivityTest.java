/*
 * A minimal SubActivity subclass checks what the base class does during setup: it applies the
 * language saved in user_lang_pref to the configuration and calls setTag and setBarParams once. It
 * also checks that the home button finishes the screen.
 */
package com.beldario.cityguides118.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    /**
     * Captured when the test instance is built and restored after the test, in case applying the
     * language changed it.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Public and static so Robolectric can build it; barParamsCalls counts the base class's calls
     * to setBarParams.
     */
    public static class Screen extends SubActivity {
        int barParamsCalls = 0;

        @Override
        public void setTag() {
            TAG = "Screen";
        }

        @Override
        public void setBarParams() {
            barParamsCalls++;
        }
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void screenGetsChosenLanguageBarAndUpCloses() {
        // commit writes the preference before the activity is built, so setup reads "de".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("user_lang_pref", "de").commit();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertEquals("de", screen.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Screen", screen.TAG);
        // setup must call setBarParams exactly once.
        assertEquals(1, screen.barParamsCalls);

        Shadows.shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}

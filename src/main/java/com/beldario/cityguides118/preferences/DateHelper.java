/*
 * Formats times for display. The constructor picks a month-name date pattern from the device
 * language, with the day first for Russian, and `intToString` builds a zero-padded "HH:mm" string.
 */
package com.beldario.cityguides118.preferences;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {
    SimpleDateFormat sdf;

    public DateHelper() {
        String locale = Locale.getDefault().getLanguage();
        String pattern = "MMMM dd yyyy";
        if(locale.equals("ru")) {
            pattern = "dd MMMM yyyy";
        }
        sdf = new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public String milSecondsToString(long time) {
        return sdf.format(time);
    }

    /**
     * Only single-character values are padded: (9, 5) gives "09:05", while (123, 45) stays
     * "123:45".
     */
    public String intToString(int hours, int minutes) {
        String sh = String.valueOf(hours);
        String sm = String.valueOf(minutes);
        if(sh.length() == 1) {
            sh = "0" + sh;
        }
        if(sm.length() == 1) {
            sm = "0" + sm;
        }
        return sh + ":" + sm;
    }
}

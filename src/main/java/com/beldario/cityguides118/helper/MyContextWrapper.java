/*
 * Makes a context whose resources resolve in a chosen language. It applies the locale to a copy of
 * the current configuration and wraps the context that results. As a side effect, the process-wide
 * default locale changes too.
 */
package com.beldario.cityguides118.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * A context whose resources use the given language, for attachBaseContext; the language also
 * becomes the default locale.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copying the configuration keeps the original context's configuration unchanged on the
        // newer path.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // From API 17 a separate configuration context is created; older systems lack that call,
        // so the shared resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
        return new MyContextWrapper(context);
    }
}

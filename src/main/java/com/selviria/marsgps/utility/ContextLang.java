package com.selviria.marsgps.utility;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context that carries the saved language: its strings, layout direction and locale.
 */
public class ContextLang {

    public static Context wrap(Context context) {
        Locale locale = new Locale(new PrefManage(context).getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return context.createConfigurationContext(config);
    }
}

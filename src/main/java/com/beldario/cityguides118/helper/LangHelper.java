package com.beldario.cityguides118.helper;

import com.beldario.mapbinder.MyPreferencesManager;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The guide's own (free) content languages, as the main json gives them: default_language and the
 * array default_languages.
 */
public class LangHelper {
    private MyPreferencesManager myPreferencesManager;

    public LangHelper(MyPreferencesManager myPreferencesManager) {
        this.myPreferencesManager = myPreferencesManager;
    }

    /**
     * True for the default language or one of the default languages. "" is true only while the
     * main json has given no default language yet.
     */
    public boolean isLangDefLang(String lang) {
        if (lang.equals(getDefLang())) {
            return true;
        }
        String langs = myPreferencesManager.loadStringPreferences("start_default_languages");
        if (langs.isEmpty()) {
            return false;
        }
        try {
            JSONArray array = (JSONArray) new JSONParser().parse(langs);
            return array.contains(lang);
        } catch (ParseException e) {
            return false;
        }
    }

    String getDefLang() {
        return myPreferencesManager.loadStringPreferences("start_default_language");
    }
}

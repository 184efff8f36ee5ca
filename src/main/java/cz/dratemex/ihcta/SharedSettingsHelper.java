/*
 * Wraps the default SharedPreferences of the app as an enum singleton, giving typed reads with
 * fixed defaults and writes that commit at once. The constructor runs on first use of INSTANCE and
 * reads IHCTAApplication.getApplication(), so it must not be touched before the application object
 * exists. One editor is shared by all writers.
 */
package cz.dratemex.ihcta;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public enum SharedSettingsHelper {
    INSTANCE;

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    SharedSettingsHelper() {
        settings = PreferenceManager.getDefaultSharedPreferences(IHCTAApplication.getApplication());
        editor = settings.edit();
    }

    /**
     * Missing keys read as an empty string, false, or 0 in the other getters.
     */
    public String getValueString(String what) {
        return settings.getString(what, "");
    }

    public Boolean getValueBoolean(String what) {
        return settings.getBoolean(what, false);
    }

    public void saveValueBoolean(String what, Boolean value) {
        editor.putBoolean(what, value);
        // commit writes synchronously on the calling thread and is repeated for each save.
        editor.commit();
    }

    public void saveValueString(String what, String value) {
        editor.putString(what, value);
        editor.commit();
    }

    public Integer getIntValue(String what) {
        return settings.getInt(what, 0);
    }

    public void saveIntValue(String what, Integer value) {
        editor.putInt(what, value);
        editor.commit();
    }

    public long getLongValue(String what) {
        return settings.getLong(what, 0);
    }

    public void saveLongValue(String what, long value) {
        editor.putLong(what, value);
        editor.commit();
    }

    /**
     * Resets four stored keys, committing once for each key.
     */
    public void clear() {
        saveValueBoolean("miele", false);
        saveValueString("room", "");
        saveValueString("roomId", "");
        saveValueString("actualRoom", "");
    }

}

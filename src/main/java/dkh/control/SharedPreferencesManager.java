package dkh.control;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String SYNC_PREFS = "SyncPrefsFile";

    // Method to get the SharedPreferences for normal settings
    public static SharedPreferences getNormalSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Method to get the SharedPreferences for sync settings
    public static SharedPreferences getSyncSharedPreferences(Context context) {
        return context.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
    }
}

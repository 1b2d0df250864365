package dkh.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import dkh.idex.R;

/**
 * Tells whether the app was updated since the change log was last handed out, and gives the
 * change log dialog. The version seen is stored in the given preferences when the ChangeLog is
 * made, so newVersion() is true once per installed version.
 */
public class ChangeLog {

    private static final String TAG = "ChangeLog";
    private static final String VERSION_NAME_KEY = "ChangeLogVersionName";
    private static final String VERSION_CODE_KEY = "ChangeLogVersionCode";

    private final Context _context;
    private final boolean _newVersion;

    public ChangeLog(Context context, SharedPreferences prefs) {
        _context = context;

        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
        }

        String lastName = prefs.getString(VERSION_NAME_KEY, null);
        int lastCode = prefs.getInt(VERSION_CODE_KEY, -1);
        _newVersion = !versionName.equals(lastName) || versionCode != lastCode;

        if (_newVersion) {
            prefs.edit()
                    .putString(VERSION_NAME_KEY, versionName)
                    .putInt(VERSION_CODE_KEY, versionCode)
                    .apply();
        }
    }

    /**
     * True when this version of the app differs from the one stored before.
     */
    public boolean newVersion() {
        return _newVersion;
    }

    public AlertDialog getDialog() {
        return new AlertDialog.Builder(_context)
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

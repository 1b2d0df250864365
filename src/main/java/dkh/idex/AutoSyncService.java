package dkh.idex;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.classes.MyApp;
import dkh.control.FileSynchronizer;
import dkh.control.SharedPreferencesManager;
import dkh.database.LevelData;
import dkh.https.repositories.FileRepository;

/**
 * Automatic FTP synchronisation (setting UseAutoSync) of the inspection folder "Path" with the FTP
 * account in the settings, through FileSynchronizer. Reports like SFTPIntentService does for SFTP
 * auto-sync: the local broadcast dkh.idex.SYNC_BROADCAST with dkh.idex.SYNC_STATUS 1 at the start,
 * 2 and 3 around clearing IsAutoSyncing when done, -1 on error.
 */
public class AutoSyncService extends IntentService {
    private static final String TAG = "AutoSyncService";

    public AutoSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendStatus(1);
        SharedPreferences sync = SharedPreferencesManager.getSyncSharedPreferences(this);
        sync.edit().putBoolean("IsAutoSyncing", true).commit();

        SharedPreferences settings = SharedPreferencesManager.getNormalSharedPreferences(this);
        String server = settings.getString("Server", "");
        String user = settings.getString("User", "");
        String password = settings.getString("Password", "");
        String folder = settings.getString("Folder", "");
        String path = settings.getString("Path", MyApp.getInstance().getFilelocation().getFTPFolder());
        String name = settings.getString("Name", null);
        // The inspector name written into inspection files, as the manual FTP sync writes it.
        String userFolder = settings.getString("Name", "Default").replace(":", "_");

        LevelData db = new LevelData(this, FileRepository.constructDatabaseName(path));
        try {
            FileSynchronizer synchronizer = new FileSynchronizer(new FileSynchronizer.ProgressCallback() {
                @Override
                public void afterPrepareLocalFiles() {
                    Log.d(TAG, "Local files compared with the server");
                }
            });
            synchronizer.performSync(server, user, password, folder, userFolder, path, db);

            SharedPreferences.Editor editor = sync.edit();
            if (name != null) {
                editor.putLong("LastSync_" + name, System.currentTimeMillis());
                editor.commit();
            }
            sendStatus(2);
            editor.putBoolean("IsAutoSyncing", false);
            editor.commit();
            sendStatus(3);
        } catch (Exception e) {
            // As for SFTP auto-sync, an error only reaches the broadcast.
            Log.e(TAG, "Auto sync failed", e);
            sync.edit().putBoolean("IsAutoSyncing", false).commit();
            sendStatus(-1);
        } finally {
            db.closeDatabase();
        }
    }

    private void sendStatus(int status) {
        Intent statusIntent = new Intent("dkh.idex.SYNC_BROADCAST")
                .putExtra("dkh.idex.SYNC_STATUS", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
    }
}

/*
 * Runs SFTP work on the IntentService worker thread, one queued intent at a time, and reports back
 * to the caller through a PendingIntent carried in the intent. onHandleIntent copies the
 * connection extras into fields, then branches to a full synchronization or a connection test.
 * Synchronization builds an SFTPService whose message, file-sync and image-sync callbacks turn
 * each event into a result code on that PendingIntent. The image-sync callbacks instead write
 * upload state to shared preferences and send broadcasts and notifications. Auto-sync runs also
 * post local SYNC_BROADCAST status values and hold an IsAutoSyncing flag while active, and
 * onDestroy stops and disconnects any service left running.
 */
package dkh.idex;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.control.SFTPService;
import dkh.control.SharedPreferencesManager;

import java.io.IOException;
import java.util.Random;

public class SFTPIntentService extends IntentService {
    private static final String TAG = "SFTPIntentService";

    public static final String PENDING_RESULT_EXTRA = "pending_result";
    public static final String HOST_EXTRA = "host";
    public static final String USERNAME_EXTRA = "username";
    public static final String PASSWORD_EXTRA = "password";
    public static final String CURRENT_DIR_EXTRA = "current_dir";
    public static final String ACCOUNT_NAME_EXTRA = "account_name";
    public static final String NEW_MESSAGE_EXTRA = "new_message";
    public static final String TOTAL_VALUE_EXTRA = "total_value";
    public static final String CURRENT_PROGRESS_EXTRA = "current_progress";
    public static final String FILE_NAME_EXTRA = "file_name";
    public static final String FILE_SYNCED_EXTRA = "file_synced";
    public static final String SYNC_ERROR_MESSAGE_EXTRA = "sync_error_message";
    public static final String LOCAL_PATH_EXTRA = "local_path";
    public static final String FILESIZE_PROGRESS_EXTRA = "filesize_progress";
    public static final String PORT_EXTRA = "port";
    public static final String AUTO_SYNC_EXTRA = "auto_sync";

    public static final String CONNECTION_TYPE_EXTRA = "connection_type";
    public static final String CONNECTION_MODE_EXTRA = "connection_mode";

    public static final int CONNECTION_TYPE_TEST    = 1;
    public static final int CONNECTION_TYPE_SYNC    = 2;

    public static final int RESULT_CODE                 = 0;
    public static final int NEW_MESSAGE_CODE            = 1;
    public static final int ERROR_CODE                  = 2;
    public static final int READY_TO_SYNC_CODE          = 13;
    public static final int ON_FILE_START_CODE          = 14;
    public static final int ON_FILE_PROGRESS_CODE       = 15;
    public static final int ON_FILE_SYNCED_CODE         = 16;
    public static final int SYNC_DONE_CODE              = 17;
    public static final int CONNECTION_SUCCESS_CODE     = 42;
    public static final int CONNECTION_FAILED_CODE      = 43;
    public static final int CONNECTION_DIRECTORY_FAILED_CODE = 44;

    /**
     * Reassigned on every sync or test run and read again by onDestroy, so it holds whichever
     * service was built last.
     */
    private SFTPService _sftpService;
    private String _host;
    private String _username;
    private String _password;
    private String _currentDir;
    private String _localPath;
    private String _accountName;
    private int _port;
    private boolean _autoSync;

    public SFTPIntentService(String name) {
        super(name);
    }

    public SFTPIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every result of both operations goes back through this PendingIntent, so callers are
        // expected to supply it.
        PendingIntent reply = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
        _host           = intent.getStringExtra(HOST_EXTRA);
        _username       = intent.getStringExtra(USERNAME_EXTRA);
        _password       = intent.getStringExtra(PASSWORD_EXTRA);
        _currentDir     = intent.getStringExtra(CURRENT_DIR_EXTRA);
        _accountName    = intent.getStringExtra(ACCOUNT_NAME_EXTRA);
        _localPath      = intent.getStringExtra(LOCAL_PATH_EXTRA);
        // Port falls back to 22, the standard SSH port, when the caller sets none; these fields
        // are overwritten by each new intent.
        _port           = intent.getIntExtra(PORT_EXTRA, 22);
        _autoSync       = intent.getBooleanExtra(AUTO_SYNC_EXTRA,false);

        // The default of 0 matches neither CONNECTION_TYPE constant, so an intent without this
        // extra reaches the default branch and nothing is done.
        int connectionType = intent.getIntExtra(CONNECTION_TYPE_EXTRA, 0);
        int synchronizationType = intent.getIntExtra(CONNECTION_MODE_EXTRA, 0);

        switch(connectionType) {
            case CONNECTION_TYPE_SYNC:
                synchronize(reply, synchronizationType);
                break;
            case CONNECTION_TYPE_TEST:
                testConnection(reply);
                break;
            default:
                break;
        }
    }

    /**
     * Connects, synchronizes the local path in the given mode if the connection succeeds, and
     * always disconnects afterwards; progress arrives through the callbacks below while
     * synchronize runs.
     */
    private void synchronize(final PendingIntent reply, int synchronizationType) {
        if(_autoSync)
        {
            // Status 1 is the first of the SYNC_BROADCAST values this service sends; 2 and 3
            // follow on success and -1 on error.
            Intent statusIntent = new Intent("dkh.idex.SYNC_BROADCAST")
                    .putExtra("dkh.idex.SYNC_STATUS", 1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);

            // Activate autosyncing
            SharedPreferences sp = SharedPreferencesManager.getSyncSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("IsAutoSyncing", true);
            // commit writes synchronously, so the flag is stored before the connection starts.
            editor.commit();
        }

        _sftpService = new SFTPService(this, new SFTPService.SFTPMessageCallback() {
            @Override
            public void onMessage(String message) {
                Intent result = new Intent();
                result.putExtra(NEW_MESSAGE_EXTRA, message);
                try {
                    // This send overload fills the extras from the result intent into the reply;
                    // the connection callback below uses the code-only overload and carries no
                    // extras.
                    reply.send(SFTPIntentService.this, NEW_MESSAGE_CODE, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onConnection(boolean connectionSuccess) {
                try {
                    // A connection outcome is reported as a bare code: 42 on success, 43 on
                    // failure.
                    reply.send((connectionSuccess)? CONNECTION_SUCCESS_CODE : CONNECTION_FAILED_CODE);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }
        }, new SFTPService.SFTPSynchronizationCallback() {
            @Override
            public void onReadyToSync(int totalCount) {
                Intent result = new Intent();
                result.putExtra(TOTAL_VALUE_EXTRA, totalCount);
                try {
                    reply.send(SFTPIntentService.this, READY_TO_SYNC_CODE, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onFileStart(String filename, long fileSizeBytes) {
                Intent result = new Intent();
                result.putExtra(FILE_NAME_EXTRA, filename);
                result.putExtra(FILESIZE_PROGRESS_EXTRA, fileSizeBytes);
                try {
                    reply.send(SFTPIntentService.this, ON_FILE_START_CODE, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onFileProgress(long progress, long fileSizeBytes) {
                Intent result = new Intent();
                result.putExtra(CURRENT_PROGRESS_EXTRA, progress);
                result.putExtra(FILESIZE_PROGRESS_EXTRA, fileSizeBytes);
                try {
                    reply.send(SFTPIntentService.this, ON_FILE_PROGRESS_CODE, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onFileSynchronized(int filesSynced) {
                Intent result = new Intent();
                result.putExtra(FILE_SYNCED_EXTRA, filesSynced);
                try {
                    reply.send(SFTPIntentService.this, ON_FILE_SYNCED_CODE, result);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onSynchronizationDone() {
                // The account name for the timestamp comes from the normal preferences key "Name",
                // not from the account-name extra; the write goes to the sync preferences.
                SharedPreferences pref = SharedPreferencesManager.getNormalSharedPreferences(SFTPIntentService.this);
                SharedPreferences.Editor edit = SharedPreferencesManager.getSyncSharedPreferences(SFTPIntentService.this).edit();

                String accountName = pref.getString("Name", null);
                // With Name set to "Main" the time is stored under "LastSync_Main"; with no Name
                // the timestamp is skipped.
                if(accountName != null) {
                    long currentTime = System.currentTimeMillis();
                    edit.putLong("LastSync_" + accountName,  currentTime);
                    edit.commit();
                }

                // Order matters here: status 2 is sent, then IsAutoSyncing is cleared, then status
                // 3, so a listener reacting to 3 already reads the flag as false.
                if(_autoSync) {
                    Intent statusIntent = new Intent("dkh.idex.SYNC_BROADCAST")
                            .putExtra("dkh.idex.SYNC_STATUS", 2);
                    LocalBroadcastManager.getInstance(SFTPIntentService.this).sendBroadcast(statusIntent);

                    // Disable autosyncing
                    edit.putBoolean("IsAutoSyncing", false);
                    edit.commit();

                    statusIntent = new Intent("dkh.idex.SYNC_BROADCAST")
                            .putExtra("dkh.idex.SYNC_STATUS", 3);
                    LocalBroadcastManager.getInstance(SFTPIntentService.this).sendBroadcast(statusIntent);
                }

                try {
                    // SYNC_DONE_CODE is sent in both modes, unlike errors, which in auto-sync mode
                    // skip the reply.
                    reply.send(SYNC_DONE_CODE);
                } catch (PendingIntent.CanceledException e) {
                    Log.d(TAG, "Reply cancelled");
                }
            }

            @Override
            public void onError(String errorMsg) {
                // In auto-sync mode errors reach only the local broadcast with status -1. The
                // caller's reply never receives ERROR_CODE, and IsAutoSyncing is cleared here.
                if(_autoSync) {
                    SharedPreferences.Editor edit = SharedPreferencesManager.getSyncSharedPreferences(SFTPIntentService.this).edit();
                    edit.putBoolean("IsAutoSyncing", false);
                    edit.commit();
                    Intent statusIntent = new Intent("dkh.idex.SYNC_BROADCAST")
                        .putExtra("dkh.idex.SYNC_STATUS", -1);
                    LocalBroadcastManager.getInstance(SFTPIntentService.this).sendBroadcast(statusIntent);
                } else {
                    Intent result = new Intent();
                    result.putExtra(SYNC_ERROR_MESSAGE_EXTRA, errorMsg);
                    try {
                        reply.send(SFTPIntentService.this, ERROR_CODE, result);
                    } catch (PendingIntent.CanceledException e) {
                        Log.d(TAG, "Reply cancelled");
                    }
                }
            }
        }, new SFTPService.SFTPImageSynchronizationCallback()
        {
            @Override
            public void onEarlyReturn() {
                // No images to send, so the upload flag is cleared and a system-wide broadcast
                // rather than a local one announces it.
                setUploadActiveForImageSync(false);
                Intent intent = new Intent("NO_IMAGES_TO_UPLOAD");
                sendBroadcast(new Intent(intent));
            }

            @Override
            public void onSyncStart(int totalCount) {
                setUploadActiveForImageSync(true);
            }

            @Override
            public void onFileSynced(int currentCount, int totalCount) {
                // Each synced image updates the stored and broadcast counters; completion is
                // detected inside broadcastUploadCount.
                broadcastUploadCount(currentCount, totalCount);
            }

            @Override
            public void onSynchronizationDone(int syncCount) {
                // A random ID keeps each completion notification separate instead of replacing the
                // previous one.
                int sendNotificationID = new Random().nextInt();
                // The localized string is filled with the number of images uploaded in this run.
                sendNotification(sendNotificationID, "IDEX", String.format(getResources().getString(R.string.billeder_uploadet), syncCount));
                setUploadActiveForImageSync(false);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });


        // setActive(true) is set before synchronizing so onDestroy can tell a run was in progress;
        // disconnect runs whether or not connect succeeded.
        if(_sftpService.connect(_host, _username, _password, _currentDir, _port, _accountName)) {
            _sftpService.setActive(true);
            _sftpService.synchronize(_localPath, synchronizationType);
        }
        _sftpService.disconnect();
    }

    /**
     * Stores the UploadActive flag in the "MyPrefsFile" preferences opened with mode 0, which is
     * MODE_PRIVATE.
     */
    private void setUploadActiveForImageSync(boolean state) {
        SharedPreferences.Editor saveLogin = getSharedPreferences("MyPrefsFile", 0).edit();
        saveLogin.putBoolean("UploadActive", state);
        saveLogin.commit();
    }

    /**
     * The connection callback reports success, failure or a bad directory; after disconnecting, a
     * final code-less send() follows, which arrives with code 0, equal to RESULT_CODE.
     */
    private void testConnection(final PendingIntent reply) {
        try {

            _sftpService = new SFTPService(this, new SFTPService.SFTPMessageCallback() {
                @Override
                public void onMessage(String message) {
                    Intent result = new Intent();
                    result.putExtra(NEW_MESSAGE_EXTRA, message);
                    try {
                        reply.send(SFTPIntentService.this, NEW_MESSAGE_CODE, result);
                    } catch (PendingIntent.CanceledException e) {
                        Log.d(TAG, "Reply cancelled");
                    }
                }

                @Override
                public void onConnection(boolean connectionSuccess) {
                    try {
                        // The folder is only checked after a successful connection; a failed
                        // connection reports 43 and stops.
                        if (!connectionSuccess)
                            reply.send(CONNECTION_FAILED_CODE);
                        else {
                            try {
                                //check folder is valid
                                boolean folderResult = _sftpService.testIfCurrentDirIsValid();
                                // A reachable server with an invalid current directory is reported
                                // as 44, so the caller can tell it apart from a login failure.
                                reply.send((folderResult) ? CONNECTION_SUCCESS_CODE : CONNECTION_DIRECTORY_FAILED_CODE);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException while checking the directory is also reported as
                                // a directory failure.
                                reply.send(CONNECTION_DIRECTORY_FAILED_CODE);
                            }
                        }
                    } catch (PendingIntent.CanceledException e) {
                            Log.d(TAG, "Reply cancelled");
                    }
                }
            });

            _sftpService.connect(_host, _username, _password, _currentDir, _port, _accountName);
            _sftpService.disconnect();

            reply.send();
        } catch (PendingIntent.CanceledException e) {
            Log.d(TAG, "Reply cancelled");
        }
    }

    private void broadcastUploadCount(int uploadCount, int totalCount)
    {
        /*
        Saving values in shared preferences and checking whether upload is completed (TotalCount and UploadCount match)
        if true, time stamp is saved, Boolean for Completed state is set true
        */
        Intent UploadCountIntent = new Intent("IMAGE_UPLOADED");
        Bundle b = new Bundle();

        SharedPreferences saveLogin = SharedPreferencesManager.getNormalSharedPreferences(this);
        SharedPreferences.Editor saveLoginEditor = saveLogin.edit();
        saveLoginEditor.putInt("TotalCount",totalCount);
        saveLoginEditor.putInt("UploadCount",uploadCount);
        // For example 5 of 5 records the upload time and completion flag; 3 of 5 only updates the
        // counters and leaves any earlier completion flag as it was, since nothing here sets it
        // back to false.
        if(totalCount == uploadCount)
        {
            saveLoginEditor.putLong("UploadTime",System.currentTimeMillis());
            saveLoginEditor.putBoolean("Image_upload_completed",true);
        }
        saveLoginEditor.commit();

        b.putInt("UploadCount", uploadCount);
        b.putInt("TotalCount",totalCount);
        // The broadcast gets its own timestamp on every call, while UploadTime in preferences is
        // written only on completion.
        b.putLong("TimeStamp",System.currentTimeMillis());
        UploadCountIntent.putExtras(b);
        // Sends a new Intent copied from the one built above, as a system-wide broadcast.
        sendBroadcast(new Intent(UploadCountIntent));
    }
    
    /**
     * Posts a notification that opens SyncActivity; the same channel ID is used on every Android
     * version, and on Android 8.0 and later the channel is created first.
     */
    private void sendNotification(int notificationID, String notificationTitle, String notificationMessage) {

        Intent intent = new Intent(this, SyncActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing SyncActivity to the front instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the previous
        // PendingIntent and replaces it with a new one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        String CHANNEL_ID = "SFTPIntentService";

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            String CHANNEL_NAME = "IDEX";

            // Calling createNotificationChannel again with an existing ID does not create a
            // duplicate, so running this on every notification is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Image upload");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }


        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setSound(null)
                .setContentIntent(mPendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setShowWhen(true)
                .setColor(Color.WHITE)
                .setLocalOnly(true)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The caller's ID decides whether this posts a new notification or replaces one that has
        // the same ID.
        notificationManager.notify(notificationID, notification);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy called");

        if(_sftpService != null) {
            Log.d(TAG, "onDestroy: stopping sftp service");

            if(_sftpService.isActive()) {
                if(_sftpService.isUploadingPhotosActive()) {
                    int notificationId = new Random().nextInt();
                    sendNotification(notificationId, "IDEX", getResources().getString(R.string.brugeren_har_afbrudt_synk));
                }
            }
            // Marks the service inactive before disconnecting.
            _sftpService.setActive(false);
            _sftpService.disconnect();
        }

        super.onDestroy();
    }
}

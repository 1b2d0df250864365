/*
 * A status bar view that shows whether the device is online, the logged-in username and the state
 * of server synchronization, and starts sync jobs on a background service. Setup runs only when
 * the "ConnectServer" preference is true: the view model is read, the views are filled, and two
 * receivers are registered, one for local sync broadcasts and one for connectivity changes. Sync
 * requests set the status to Synchronizing and start the service; broadcasts then move the status
 * to Done or lead to a silent re-login or a login dialog. Hosts must supply a FragmentManager
 * before any dialog can appear and should call unregisterReceiver when finished.
 */
package dkh.https.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.control.SharedPreferencesManager;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.viewmodels.ServerSyncBarViewModel;
import dkh.idex.R;

import java.io.File;
import java.io.FilenameFilter;

public class ServerSyncBar extends FrameLayout {
    private ServerSyncBarViewModel _viewModel;
    private LocalBroadcastManager _broadCastManager;
    private BroadcastReceiver _broadCastReceiver, _networkReceiver;
    private FragmentManager _fragmentManager;
    private TextView _onlineTextView, _syncStatusTextView, _usernameTextView;
    private View _onlineImage;
    private ProgressBar _progressBar;
    private OnSyncListener _callback;
    /**
     * Guards against registering the receivers twice; set only after both registrations succeed
     * and cleared only by unregisterReceiver.
     */
    private boolean _isReceiversRegistered;

    private static final int FORMAT_NORMAL = 0, FORMAT_COMPACT = 1;
    /**
     * Stays FORMAT_NORMAL when the one-argument constructor is used, because only the constructors
     * that take attributes call initAttributes.
     */
    private int _formatAttribute = FORMAT_NORMAL;

    public ServerSyncBar(Context context) {
        super(context);
        initView();
    }

    public ServerSyncBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, because initView chooses the layout from _formatAttribute.
        initAttributes(context, attrs);
        initView();
    }

    public ServerSyncBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initView();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ServerSyncBar,0,0);
        try {
            // Reads the first attribute of the ServerSyncBar styleable by index; a missing
            // attribute falls back to FORMAT_NORMAL.
            _formatAttribute = a.getInt(0, FORMAT_NORMAL);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the value
            // throws.
            a.recycle();
        }
    }

    private void initView() {
        _viewModel = new ServerSyncBarViewModel();
        View view;
        switch(_formatAttribute) {
            case FORMAT_NORMAL:
            default:
                view = inflate(getContext(), R.layout.custom_server_sync_bar, null);
                break;
            case FORMAT_COMPACT:
                // TODO: implement custom view
                view = inflate(getContext(), R.layout.custom_server_sync_bar, null);
                break;
        }

        // The inflated layout must be attached here, before the lookups below; the progress bar is
        // found through this view's own findViewById, which only searches attached children.
        addView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the compact format reacts to taps: when the user has cancelled the login
                // dialog, it is reopened with a null ID so a successful login syncs all files.
                if(_viewModel.getNoPassword() && _formatAttribute == FORMAT_COMPACT) {
                    // User has cancelled the enter login dialog. Show it again and upon successful login, sync all files
                    showLoginDialog(null);
                }
            }
        });
        _onlineTextView = view.findViewById(R.id.serverSyncBar_online_textView);
        _syncStatusTextView = view.findViewById(R.id.serverSyncBar_syncStatus_textView);
        _onlineImage = view.findViewById(R.id.serverSyncBar_online_image);
        _usernameTextView = view.findViewById(R.id.serverSyncBar_username_textView);
        _progressBar = findViewById(R.id.serverSyncBar_progressBar);

        // In the layout editor preview, preferences and receivers are skipped, and the bar keeps
        // the layout's default content.
        if(isInEditMode())
            return;

        // When the preference is missing or false, no views are updated and no receivers are
        // registered, so the bar shows only what the layout defines.
        if(SharedPreferencesManager.getNormalSharedPreferences(getContext()).contains("ConnectServer") && SharedPreferencesManager.getNormalSharedPreferences(getContext()).getBoolean("ConnectServer", false)) {
            updateViews();
            initBroadCastReceiver();
        }
    }

    public void setOnSyncListener(OnSyncListener callback) {
        this._callback = callback;
    }

    public void syncAllFiles() {
        startServerSynchronizationAllFiles();
    }

    private void updateViews() {
        // Without a stored login the bar keeps its layout defaults and neither the online state
        // nor the sync state is drawn.
        if(!_viewModel.loginExists())
            return;

        _usernameTextView.setText(_viewModel.getUsernameForText());

        updateOnlineViews();
        // updateOnlineViews may already have redrawn the status through updateSyncStatus; this
        // call covers the branch where the status was left unchanged, such as an existing
        // Synchronizing state while online.
        updateSyncStatusView();
    }

    public void refreshViews() {
        _viewModel.refreshUserLogin();
        updateViews();
    }

    private void updateOnlineViews() {
        // Reads the cached online flag from the view model; updateOnlineStatus refreshes that flag
        // before calling here.
        if (this._viewModel.isOnline()) {
            // If user has not entered a password after user has cancelled, show status "No password"
            if(_viewModel.getNoPassword()) {
                _onlineTextView.setText("No password");
                _onlineImage.setBackground(getResources().getDrawable(R.drawable.circle_shape_orange));
                updateSyncStatus(ServerSyncBarViewModel.SyncStatus.NoPassword);
            } else {
                _onlineTextView.setText("Online");
                _onlineImage.setBackground(getResources().getDrawable(R.drawable.circle_shape));
                // Only a NoInternet status is cleared to Done when the connection returns;
                // Synchronizing or NoPassword is kept as it is.
                if(_viewModel.getSyncStatus() == ServerSyncBarViewModel.SyncStatus.NoInternet)
                    updateSyncStatus(ServerSyncBarViewModel.SyncStatus.Done);
            }
        } else {
            _onlineTextView.setText("Offline");
            _onlineImage.setBackground(getResources().getDrawable(R.drawable.circle_shape_red));
            // Going offline always overrides the status, even during a running sync; a later
            // SyncCompleted broadcast can still set it to Done.
            updateSyncStatus(ServerSyncBarViewModel.SyncStatus.NoInternet);
        }
    }

    private void updateSyncStatusView() {
        switch(_viewModel.getSyncStatus()) {
            case Synchronizing:
                _syncStatusTextView.setText("Synchronizing...");
                _progressBar.setVisibility(VISIBLE);
                break;
            case Done:
                _syncStatusTextView.setText("In sync");
                _progressBar.setVisibility(INVISIBLE);
                break;
            case NoPassword:
                _syncStatusTextView.setText("Tap here to login");
                _progressBar.setVisibility(INVISIBLE);
                break;
            case NoInternet:
                _syncStatusTextView.setText("Go online to sync");
                _progressBar.setVisibility(INVISIBLE);
                break;
            // Any other status leaves the text and progress bar as they were.
            default:
                break;
        }
    }

    public void setSupportFragmentManager(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * Returns null until setSupportFragmentManager has been called, so the host must set it before
     * a login dialog is shown.
     */
    private FragmentManager getSupportFragmentManager() {
        return _fragmentManager;
    }

    public String getUserFolderPath() {
        // Returns an empty string rather than null when no login exists, so callers should check
        // for an empty path.
        if(!_viewModel.loginExists())
            return "";

        return _viewModel.getUserLogin().getPath();
    }

    public void reconnectBroadCastReceiver() {
        // Only the flag is checked here, not the "ConnectServer" preference, so this registers the
        // receivers even if initView skipped them.
        if(!_isReceiversRegistered)
            initBroadCastReceiver();
    }

    private void initBroadCastReceiver() {
        Log.d("IDEX-SERVER", "ServerSyncBar initBroadCastReceiver()");
        _broadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("IDEX-SERVER", "ServerSyncBar onReceive: " + intent.getAction());

                // Check if a file has been completed, and send intent to background service to upload it
                if (intent.getAction().equals("dkh.idex.CompletedMessage")) {
                    // A CompletedStatus of 1 starts an upload of that inspection; the default of 2
                    // means an intent without the extra is ignored.
                    if(intent.getIntExtra("dkh.idex.CompletedStatus", 2) == 1) {
                        String inspectionUniqueID = intent.getStringExtra("dkh.idex.CompletedInspectionUniqueID");
                        startServerSynchronization(inspectionUniqueID);
                    }
                }

                // Authentication is missing: retry with the stored password or ask for login
                if (intent.getAction().equals("dkh.idex.MissingAuthentication")) {
                    // A missing SyncType is treated as an all-files job, so the retry after login
                    // syncs every file.
                    if(intent.getIntExtra("SyncType", ServerSynchronizationService.Constants.SYNC_TYPE_ALL_FILES) == ServerSynchronizationService.Constants.SYNC_TYPE_SINGLE_FILE) {
                        String inspectionUniqueID = intent.getStringExtra("InspectionUniqueID");
                        handleMissingAuthentication(inspectionUniqueID);
                    } else {
                        handleMissingAuthentication(null);
                    }
                }

                // Synchronization job is done
                if (intent.getAction().equals("dkh.idex.SyncCompleted")) {
                    // The default here is the single-file type, so the listener is called only
                    // when the intent marks an all-files job; the status becomes Done either way.
                    if(intent.getIntExtra("SyncType", ServerSynchronizationService.Constants.SYNC_TYPE_SINGLE_FILE) == ServerSynchronizationService.Constants.SYNC_TYPE_ALL_FILES) {
                        if(_callback != null)
                            _callback.onAllFilesSynchronized();
                    }
                    updateSyncStatus(ServerSyncBarViewModel.SyncStatus.Done);
                }
            }
        };

        _networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This receiver is registered with the context rather than the local manager,
                // because connectivity changes are system-wide broadcasts.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    updateOnlineStatus();
                }
            }
        };

        // Sync status
        IntentFilter filter = new IntentFilter();
        filter.addAction("dkh.idex.CompletedMessage");
        filter.addAction("dkh.idex.MissingAuthentication");
        filter.addAction("dkh.idex.SyncCompleted");
        _broadCastManager = LocalBroadcastManager.getInstance(getContext());
        // Local broadcasts stay inside the app process; the three actions above are the only ones
        // this receiver gets.
        _broadCastManager.registerReceiver(_broadCastReceiver, filter);

        // Online status
        getContext().registerReceiver(_networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        _isReceiversRegistered = true;
    }

    private void handleMissingAuthentication(String inspectionUniqueID) {
        // Reset login if stored password
        if(_viewModel.getUserLogin().isPasswordStored()) {
            // Re-authenticates silently with the saved password; a null inspectionUniqueID means
            // the sync to retry was an all-files job.
            _viewModel.updateLogin(_viewModel.getUserLogin().getPassword(), new ServerSyncBarViewModel.LoginCallback() {
                @Override
                public void onSuccess() {
                    // Log in was valid - sync file
                    _viewModel.setNoPassword(false);
                    // Clearing the no-password flag before refreshing moves the online text from
                    // "No password" back to "Online".
                    updateOnlineStatus();
                    if(inspectionUniqueID != null)
                        startServerSynchronization(inspectionUniqueID);
                    else
                        startServerSynchronizationAllFiles();
                }

                @Override
                public void onFailure(int code) {
                    Log.d("IDEX-SERVER", "onFailure code: " + code);
                    // A stored password that the server rejects falls back to the interactive
                    // login dialog for the same job.
                    showLoginDialog(inspectionUniqueID);
                }
            });
        } else {
            // Show the login dialog if there is missing authentication
            showLoginDialog(inspectionUniqueID);
        }
    }

    private void updateOnlineStatus() {
        // Refreshes the cached flag from the system before redrawing, so connectivity broadcasts
        // and login results both go through this single path.
        _viewModel.setIsOnline(isOnline(this.getContext()));
        updateOnlineViews();
    }

    public static boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields null and so false; a network that exists but is not connected
        // also counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    private void updateSyncStatus(ServerSyncBarViewModel.SyncStatus syncStatus) {
        // The status is stored first and then drawn, keeping the view model and the text in step.
        _viewModel.setSyncStatus(syncStatus);
        updateSyncStatusView();
    }

    private void startServerSynchronizationAllFiles() {
        // The bar shows "Synchronizing..." at once; it only leaves that state through a
        // SyncCompleted broadcast, an offline change, or a missing-password result.
        updateSyncStatus(ServerSyncBarViewModel.SyncStatus.Synchronizing);
        Intent intent = new Intent(getContext(), ServerSynchronizationService.class);
        intent.putExtra("SyncType", ServerSynchronizationService.Constants.SYNC_TYPE_ALL_FILES);
        getContext().startService(intent);
    }

    private void startServerSynchronization(String inspectionUniqueID) {
        updateSyncStatus(ServerSyncBarViewModel.SyncStatus.Synchronizing);
        Intent intent = new Intent(getContext(), ServerSynchronizationService.class);
        intent.putExtra("SyncType", ServerSynchronizationService.Constants.SYNC_TYPE_SINGLE_FILE);
        // The ID passed here comes back in MissingAuthentication broadcasts, which lets a failed
        // upload be retried for the same inspection.
        intent.putExtra("InspectionUniqueID", inspectionUniqueID);
        getContext().startService(intent);
    }

    private File[] filesInUserFolder(String path) {
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            return directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Names are lowercased before matching, so ".DAT" and ".dat" both pass.
                    return name.toLowerCase().endsWith(".dat");
                }
            });
        }
        // Returns null, not an empty array, when the path is missing or is not a directory;
        // listFiles can also return null on an I/O error.
        return null;
    }

    private void showLoginDialog(String inspectionUniqueID) {
        LoadingDialogFragment loading = LoadingDialogFragment.newInstance();
        // The dialog is prefilled with the stored organization code and username, so the user
        // mainly has to type the password.
        AddLoginDialogFragment addLoginDialog = AddLoginDialogFragment.newInstance(
                _viewModel.getUserLogin().getOrganizationCode(), _viewModel.getUserLogin().getUsername(),
                "Login again", false, _viewModel.getUserLogin().getStatus());
        addLoginDialog.setDialogCallback(new AddLoginDialogFragment.DialogCallback() {
            @Override
            public void onSaveClicked(String organizationCode, String username, String password, boolean isRememberLogin) {
                // The loading dialog covers the network login and is dismissed in both callbacks
                // before anything else happens.
                loading.show(getSupportFragmentManager(), "LoadingDialog");
                // Only the entered password is passed to updateLogin; the organization code,
                // username and remember choice from the dialog are not used here.
                _viewModel.updateLogin(password, new ServerSyncBarViewModel.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Log in was valid - sync file
                        loading.dismiss();
                        _viewModel.setNoPassword(false);
                        updateOnlineStatus();
                        if(inspectionUniqueID != null)
                            startServerSynchronization(inspectionUniqueID);
                        else
                            startServerSynchronizationAllFiles();
                    }

                    @Override
                    public void onFailure(int code) {
                        loading.dismiss();
                        Log.d("IDEX-SERVER", "onFailure code: " + code);
                        // On a failed login the dialog opens again for the same job, so it repeats
                        // until the login succeeds or the user cancels.
                        showLoginDialog(inspectionUniqueID);
                    }
                });
            }

            @Override
            public void onCancelClicked() {
                // Setting the flag makes updateOnlineStatus show "No password" and "Tap here to
                // login" while online, which the compact tap handler then uses to reopen this
                // dialog.
                _viewModel.setNoPassword(true);
                updateOnlineStatus();
            }
        });
        // The dialog cannot be dismissed by back or an outside tap; it closes only through its
        // save or cancel actions.
        addLoginDialog.setCancelable(false);
        addLoginDialog.show(getSupportFragmentManager(), null);
    }

    public void unregisterReceiver() {
        // Both receivers are removed and the flag is cleared, so reconnectBroadCastReceiver can
        // register them again later.
        try {
            Log.d("IDEX-SERVER", "Unregister receivers in ServerSyncBar");
            _broadCastManager.unregisterReceiver(_broadCastReceiver);
            getContext().unregisterReceiver(_networkReceiver);
            // Unregistering before any registration throws; those exceptions are caught so the
            // call can be made at any time, and the flag then stays as it was.
            _isReceiversRegistered = false;
        } catch(IllegalArgumentException | NullPointerException e){

        }
    }

    private void checkIfFilesChanged() {
    }

    public interface OnSyncListener {
        /**
         * Called only after an all-files job reports SyncCompleted, not after single-file uploads.
         */
        void onAllFilesSynchronized();
    }
}

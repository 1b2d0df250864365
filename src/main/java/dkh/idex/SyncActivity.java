/*
 * Hosts the synchronization screen: a one-page pager whose fragment can start an SFTP data or
 * image sync through OnSynchronizationListener. Each start first checks the data-saver
 * restriction, then Wi-Fi or mobile connectivity, then reads the stored path and selected SFTP
 * account. It then launches SFTPIntentService with a PendingIntent made by createPendingResult.
 * The service's progress steps come back through onActivityResult as result codes, which drive
 * first a blocking connecting dialog and then a SynchronizationDialogFragment held as activity
 * state. The view model carries the sync mode from the start call to the moment the progress
 * dialog is built, so setSyncMode must run before the ready result arrives.
 */
package dkh.idex;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dkh.classes.SFTPAccount;
import dkh.control.SFTPService;
import dkh.control.SharedPreferencesManager;
import dkh.viewmodels.SyncActivityViewModel;
import dkh.views.fragments.ConfigurableDialogFragment;
import dkh.views.fragments.SFTPSettingsFragment;
import dkh.views.fragments.SynchronizationDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnSynchronizationListener lets a hosted fragment request syncs, while every service
 * result returns to this activity through the pending results it creates.
 */
public class SyncActivity extends AppCompatActivity implements OnSynchronizationListener {
    /**
     * Preference key under which the selected tab index is saved in MyPrefsFile on each page
     * change.
     */
    public static final String CURRENT_TAB = "ADVANCED_CURRENT_TAB";
    private static final String TAG = "SyncActivity";

    private ViewPager mViewPager;

    /**
     * Blocking connecting dialog, replaced on each main sync start and dismissed when the service
     * reports ready or a failed connection; the image sync never creates one, so the dismiss calls
     * check for null.
     */
    private ProgressDialog initDialog;
    /**
     * Created on the first ready result and kept for the rest of the activity's life, so later
     * syncs reuse it; the progress helpers below rely on it already existing.
     */
    SynchronizationDialogFragment _synchronizationDialogFragment;

    /**
     * Holds the chosen sync mode between the start call and the ready result, and supplies the
     * selected SFTP account.
     */
    private SyncActivityViewModel _viewModel;

    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_sync_form);
        // Keeps the screen on while this activity is in the foreground, so the device does not
        // sleep during a long transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolBar();
        initViewPager();
        // Must exist before any sync request from the pager's fragment, since both start paths
        // read the account from it.
        _viewModel = new SyncActivityViewModel();
    }

    void initToolBar() {
        Toolbar toolbar = findViewById(R.id.sync_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences preferences = SharedPreferencesManager.getNormalSharedPreferences(this);
        // A missing ConnectSFTP key counts as false, so the title gets the " (FTP)" suffix unless
        // SFTP was switched on.
        String SFTPType = preferences.getBoolean("ConnectSFTP", false) ? " (SFTP)" : " (FTP)";

        getSupportActionBar().setTitle(getResources().getString(R.string.sync_inspections) + SFTPType);

    }
    void initViewPager(){
        mViewPager = findViewById(R.id.container);

        List<Fragment> fragments = new ArrayList<>();
        // Only one fragment is registered, so the pager has a single page and page-change
        // callbacks can only report position 0.
        fragments.add(SimpleSyncFragment.newInstance());

        pagerAdapter = new PagerAdapter(super.getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);

        // The stored tab is not restored; the pager always starts on the first tab
        getSharedPreferences("MyPrefsFile", 0);

        mViewPager.setCurrentItem(0);

        // Set the current tab in the sharedPrefs when page changes
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            public void onPageSelected(int position) {
                // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously on the UI thread,
                // unlike apply.
                SharedPreferences prefs = getSharedPreferences("MyPrefsFile", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(CURRENT_TAB, position);
                editor.commit();
            }

            public void onPageScrollStateChanged(int state) { }

        });
    }

    @Override
    public void startSynchronization(SyncType syncType, SyncMode syncMode) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // If data saver is enabled, the user needs configure and allow unmetered connections.
        if (SimpleSyncFragment.isBackgroundDataRestricted(this)) {
            showDialogFragment(getResources().getString(R.string.data_saver_is_enabled_title),
                    getResources().getString(R.string.data_saver_is_enabled_message),
                    getResources().getString(R.string.OK),
                    null);
        } else if (mWifi != null && mWifi.isConnected() || mMobile != null && mMobile.isConnected()) {
            // Reached when Wi-Fi or mobile is present and connected (&& binds before ||); any sync
            // type other than SFTP does nothing here.
            if (syncType == SyncType.SFTP) {
                initiateSFTPSync(syncMode);
            }
        } else {
            // Shown when neither network is connected.
            showDialogFragment(getResources().getString(R.string.mislykket_login),
                    getResources().getString(R.string.no_connection_to_internet),
                    getResources().getString(R.string.OK),
                    null);
        }
    }

    @Override
    public void startImageSynchronization(SyncType syncType) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // If data saver is enabled, the user needs configure and allow unmetered connections.
        if (SimpleSyncFragment.isBackgroundDataRestricted(this)) {
            showDialogFragment(getResources().getString(R.string.data_saver_is_enabled_title),
                    getResources().getString(R.string.data_saver_is_enabled_message),
                    getResources().getString(R.string.OK),
                    null);
        } else if (mWifi != null && mWifi.isConnected() || mMobile != null && mMobile.isConnected()) {
            // As in startSynchronization, a non-SFTP type is ignored.
            if (syncType == SyncType.SFTP) {
                initiateSFTPImageSync();
            }
        } else {
            showDialogFragment(getResources().getString(R.string.mislykket_login),
                    getResources().getString(R.string.no_connection_to_internet),
                    getResources().getString(R.string.OK),
                    null);
        }
    }

    /**
     * Uses request code 14 and connection mode 4, and shows no connecting dialog; onActivityResult
     * handles its results as those of request 13.
     */
    private void initiateSFTPImageSync() {
        // A missing preference yields null, which leads to the no-account dialog below.
        String path = SharedPreferencesManager.getNormalSharedPreferences(this).getString("Path", null);
        String accountName = SharedPreferencesManager.getNormalSharedPreferences(this).getString("dkh.idex.SFTP_selected_account", null);

        SFTPAccount sftpAccount = _viewModel.getSftpAccount(this);


        // Path and selected account name are only checked for presence; the extras use the account
        // object's own name.
        if (path != null && accountName != null && sftpAccount != null) {
            _viewModel.setSyncMode(SyncMode.ALL); // result 13 opens the sync dialog, which reads the mode
            // Android delivers each result the service sends through this PendingIntent to
            // onActivityResult under the image request code.
            PendingIntent pendingIntent = createPendingResult(SFTPSettingsFragment.SFTP_IMAGE_REQUEST_CODE, new Intent(), 0);
            Intent intent = new Intent(getApplicationContext(), SFTPIntentService.class);
            intent.putExtra("host", sftpAccount.getServer());
            intent.putExtra("username", sftpAccount.getUser());
            intent.putExtra("password", sftpAccount.getPassword());
            intent.putExtra("current_dir", sftpAccount.getFolder());
            intent.putExtra("port", sftpAccount.getPort());
            intent.putExtra("local_path", path);
            intent.putExtra("account_name", sftpAccount.getName());
            intent.putExtra("connection_type", SFTPIntentService.CONNECTION_TYPE_SYNC);
            intent.putExtra("connection_mode", SFTPService.SYNC_OPTION_PHOTOS);
            intent.putExtra("pending_result", pendingIntent);

            startService(intent);
        } else {
            showDialogFragment("No SFTP account",
                    "Go to Settings and set up an SFTP account before synchronizing.",
                    getResources().getString(R.string.OK),
                    null);
        }
    }

    private void initiateSFTPSync(SyncMode syncMode) {
        String path = SharedPreferencesManager.getNormalSharedPreferences(this).getString("Path", null);
        String accountName = SharedPreferencesManager.getNormalSharedPreferences(this).getString("dkh.idex.SFTP_selected_account", null);

        int connectionType = SFTPIntentService.CONNECTION_TYPE_SYNC;
        SFTPAccount sftpAccount = _viewModel.getSftpAccount(this);

        // Stored before the account check, so the mode is updated even when the no-account dialog
        // is shown instead.
        _viewModel.setSyncMode(syncMode);

        if (path != null && accountName != null && sftpAccount != null) {
            PendingIntent pendingIntent = createPendingResult(SFTPSettingsFragment.SFTP_REQUEST_CODE, new Intent(), 0);
            Intent intent = new Intent(getApplicationContext(), SFTPIntentService.class);
            intent.putExtra("host", sftpAccount.getServer());
            intent.putExtra("username", sftpAccount.getUser());
            intent.putExtra("password", sftpAccount.getPassword());
            intent.putExtra("current_dir", sftpAccount.getFolder());
            intent.putExtra("port", sftpAccount.getPort());
            intent.putExtra("local_path", path);
            intent.putExtra("account_name", sftpAccount.getName());
            intent.putExtra("connection_type", connectionType);

            // Stays 0 only if syncMode matches no case; ALL sends 3 rather than a named
            // SFTPService option.
            int connectionMode = 0;
            switch (syncMode) {
                case INSPECTION:
                    connectionMode = SFTPService.SYNC_OPTION_INSPECTIONS;
                    break;
                case CUSTOMER:
                    connectionMode = SFTPService.SYNC_OPTION_CUSTOMERS;
                    break;
                case ALL:
                    connectionMode = 3;
                    break;
            }

            intent.putExtra("connection_mode", connectionMode);
            intent.putExtra("pending_result", pendingIntent);

            startService(intent);
            // Shown after startService; the service's ready or connection-failed result dismisses
            // it.
            showInitDialog();
        } else {
            showDialogFragment("No SFTP account",
                    "Go to Settings and set up an SFTP account before synchronizing.",
                    getResources().getString(R.string.OK),
                    null);
        }
    }

    /**
     * Called on the ready result with the file count the service sent.
     */
    private void showSyncDialogFragment(int totalMax) {
        if (_synchronizationDialogFragment == null) {
            // The per-mode total comes from AdvancedSyncFragment constants and is fixed when the
            // fragment is first made; for example, a first INSPECTION sync followed by an ALL sync
            // keeps the INSPECTION total.
            int total = 0;
            SyncMode syncMode = _viewModel.getSyncMode();

            switch (syncMode) {
                case INSPECTION:
                    total = AdvancedSyncFragment.INSPECTION;
                    break;
                case CUSTOMER:
                    total = AdvancedSyncFragment.CUSTOMER;
                    break;
                case ALL:
                    total = AdvancedSyncFragment.ALL;
                    break;
            }

            _synchronizationDialogFragment = SynchronizationDialogFragment.newInstance(total);
        }

        _synchronizationDialogFragment.show(getSupportFragmentManager(), "SynchronizationDF");

        // The listener is set after show and replaced on each call; when the dialog reports ready
        // it clears old progress and sets the overall maximum, so a reused dialog starts from
        // zero.
        _synchronizationDialogFragment.setOnReadyListener(() -> {
            Log.d("SynchronizationDF", "onReadyListener called");
            _synchronizationDialogFragment.resetProgresses();
            _synchronizationDialogFragment.setTotalMax(totalMax);
        });
    }

    /**
     * The long size is narrowed to int for the dialog; this and the next two helpers need the
     * dialog made by an earlier ready result.
     */
    private void setFileTypeOnSyncDialog(String fileName, long total) {
        _synchronizationDialogFragment.setNewFile(fileName, (int) total);
    }

    private void setFileProgress(long current, long total) {
        _synchronizationDialogFragment.setCurrentFileProgress((int) current);
    }

    private void incrementTotalProgress() {
        // Each synced file advances the overall bar by one, toward the totalMax set on ready.
        _synchronizationDialogFragment.incrementTotalProgressBy(1);
    }

    private void syncDone() {
        // Guards against a done or error result arriving before the dialog was made or after it
        // closed.
        if (_synchronizationDialogFragment != null && _synchronizationDialogFragment.isShowing()) {
            _synchronizationDialogFragment.showOKButton();
        }
    }

    private void showInitDialog() {
        initDialog = new ProgressDialog(this);
        // Not cancelable, so the user waits until the service answers.
        initDialog.setCancelable(false);
        initDialog.setMessage(getResources().getString(R.string.forbinder_til_server));
        initDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 13 (the main sync, initiateSFTPSync) and 14 (the image sync) are handled
        // here; their result codes are progress steps sent by SFTPIntentService.
        if (requestCode == SFTPSettingsFragment.SFTP_REQUEST_CODE || requestCode == SFTPSettingsFragment.SFTP_IMAGE_REQUEST_CODE) {
            switch (resultCode) {
                case SFTPIntentService.READY_TO_SYNC_CODE:
                    if (initDialog != null) {
                        initDialog.dismiss();
                    }

                    if (data != null) {
                        // The file count defaults to 0 when the extra is missing.
                        int totalMax = data.getIntExtra("total_value", 0);
                        Log.d(TAG, "Ready to sync, total files: " + totalMax);
                        showSyncDialogFragment(totalMax);
                    }
                    break;
                // A failed connection only closes the connecting dialog; no message is shown.
                case SFTPIntentService.CONNECTION_FAILED_CODE:
                    if (initDialog != null)
                        initDialog.dismiss();
                    break;
                case SFTPIntentService.ON_FILE_START_CODE:
                    if (data != null)
                        setFileTypeOnSyncDialog(
                                data.getStringExtra("file_name"),
                                data.getLongExtra("filesize_progress", 0)
                        );
                    break;
                case SFTPIntentService.ON_FILE_PROGRESS_CODE:
                    if (data != null)
                        setFileProgress(
                                data.getLongExtra("current_progress", 0),
                                data.getLongExtra("filesize_progress", 0)
                        );
                    break;
                // Progress advances by one per result regardless of the file_synced value.
                case SFTPIntentService.ON_FILE_SYNCED_CODE:
                    if (data != null) {
                        int fileSynced = data.getIntExtra("file_synced", 0);
                        incrementTotalProgress();
                    }
                    break;
                case SFTPIntentService.SYNC_DONE_CODE:
                    syncDone();
                    break;
                case SFTPIntentService.ERROR_CODE:
                    if (data != null) {
                        String message = data.getStringExtra("sync_error_message");
                        showDialogFragment(
                                getString(R.string.error),
                                "Error when syncing: " + message,
                                getString(R.string.OK),
                                null
                        );
                    }
                    // Runs even when data is null, switching the progress dialog to its OK button
                    // if it is showing.
                    syncDone();
                    // Requires the fragment in R.id.fragment1 to be an ImageSyncFragment; a
                    // different type or no fragment there would throw.
                    if (requestCode == SFTPSettingsFragment.SFTP_IMAGE_REQUEST_CODE) // the image upload has ended
                        ((ImageSyncFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1)).EndSync();
                    break;
            }

        }
        // Passed on for every request code so fragments and other requests still get their
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDialogFragment(String title, String message, String positiveString, String negativeString) {
        ConfigurableDialogFragment dialogFragment = ConfigurableDialogFragment.newInstance(
                title,
                message,
                positiveString,
                negativeString);

        // The title doubles as the fragment tag.
        dialogFragment.show(getSupportFragmentManager(), title);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller, whatever happened during the sync.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Fixed adapter over the list given at construction; positions index straight into that list,
     * so an out-of-range position throws IndexOutOfBoundsException.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> _registeredFragments;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            _registeredFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return _registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            return _registeredFragments.size();
        }

        /**
         * Same list lookup as getItem.
         */
        public Fragment getRegisteredFragment(int position) {
            return _registeredFragments.get(position);
        }
    }
}

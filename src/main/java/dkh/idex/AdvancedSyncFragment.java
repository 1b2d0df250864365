/*
 * Runs a manual file synchronisation screen. For FTP it logs in on a background thread, turns the
 * remote listing into SyncHelper entries, adds local inspection files the server lacks, and
 * transfers each entry on a second thread while a progress dialog follows. For SFTP it only passes
 * the chosen mode to the host activity. Fields carry state between these steps: the connected
 * client, syncList and mode. The listing in checkServerLoginEdt must therefore finish before
 * foolProofSync runs, which connectionHandler ensures by starting it only on the success message.
 * The background threads reach the UI only by posting to Handlers created with the fragment.
 */
package dkh.idex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.net.ftp.FileTransferInputStream;

import dkh.classes.Header;
import dkh.classes.MyApp;
import dkh.control.FileParser;
import dkh.control.Utilities;
import dkh.custom.ProgressInputStream;
import dkh.views.fragments.ConfigurableDialogFragment;
import dkh.views.fragments.SynchronizationDialogFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AdvancedSyncFragment extends Fragment {
    /**
     * Mode selectors stored in mode and compared throughout. ALL makes the remote listing accept
     * both inspection and customer files, and the current value is passed to
     * SynchronizationDialogFragment.newInstance.
     */
    public static final int INSPECTION = 552;
    public static final int CUSTOMER = 354;
    public static final int ALL = 666;
    ProgressDialog dialog;
    String server;
    String user;
    String pass;
    /**
     * Connected by the login thread and left open. The sync thread reuses it for every download,
     * upload and delete, so it must be connected before foolProofSync starts.
     */
    FileTransferClient ftp;

    Handler serverHandler;
    boolean serverLoginOK = true;
    String path;
    ProgressDialog initDialog;
    String folder;
    Button inspectionSync;
    Button customerSync;
    ArrayList<String> fileNames;
    private MyApp global;
    SynchronizationDialogFragment _synchronizationDialogFragment;
    private OnSynchronizationListener _onSynchronizationListener;
    /**
     * Work list filled from the remote listing on the login thread, extended with local-only .dat
     * files, then sorted and walked by the sync thread. Entries compare equal by filename alone,
     * as SyncHelper.equals shows.
     */
    ArrayList<SyncHelper> syncList;
    /**
     * Set by a button click before login, then read by the login thread, the sync thread and the
     * dialog title logic.
     */
    int mode;
    /**
     * Passed to WriteInspectionFile when local headers are written to the DB.
     */
    String userFolder;
    public AdvancedSyncFragment() {
        // Bound to the Looper of the thread that builds the fragment. Message 1 marks the login
        // good and re-enables both sync buttons and the sibling picture sync. Message 2 does the
        // same without touching serverLoginOK.
        serverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                /* Handle values:
                 * 0 == no login
                 * 1 == login
                 */
                switch (msg.what) {
                    case 0:
                        serverLoginOK = false;
                        break;
                    case 1:
                        serverLoginOK = true;
                        inspectionSync.setEnabled(true);
                        customerSync.setEnabled(true);
                        enablePicturesInFragment();
                        break;
                    case 2:
                        inspectionSync.setEnabled(true);
                        customerSync.setEnabled(true);
                        enablePicturesInFragment();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads it back.
     */
    public static AdvancedSyncFragment newInstance() {
        AdvancedSyncFragment fragment = new AdvancedSyncFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize looks up both sync buttons in this layout before the view is returned, so the
        // layout must contain them.
        View v = inflater.inflate(R.layout.advanced_sync_window, container, false);
        Initialize(v);
        return v;
    }

    /**
     * Reads the FTP settings and sets up the sync buttons for FTP or SFTP.
     * @param v Root view of the fragment
     */
    private void Initialize(View v) {
        global = (MyApp) getActivity().getApplicationContext();
        SharedPreferences prefs = getContext().getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);

        server = prefs.getString("Server", "");
        /* User in this case is a username */
        user = prefs.getString("User", "");
        /* Password in this case is a password */
        pass = prefs.getString("Password", "");
        /* Folder is relative part of folderpath for FTP */
        folder = prefs.getString("Folder", "");
        // Defaults to the inspection files folder. Its text decides below which protocol the
        // buttons use, and foolProofSync scans it for local .dat files.
        path = prefs.getString("Path", MyApp.getInstance().getFilelocation().getInspectionFilesFolder());
        // Colons become underscores, so "Site:1" gives "Site_1". A missing value yields "Default".
        userFolder = prefs.getString("Name", "Default").replace(":", "_");

        inspectionSync = v.findViewById(R.id.advanced_sync_inspections);
        customerSync = v.findViewById(R.id.advanced_sync_customer_sync_button);
        // Wires the buttons to the FTP login and sync below. If path also contains the SFTP
        // folder, the next block replaces these listeners. If it contains neither, the buttons do
        // nothing when clicked.
        if (path.contains(MyApp.getInstance().getFilelocation().getFTPFolder())) {
            inspectionSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = INSPECTION;
                    checkServerLoginEdt(mode);
                }
            });
            customerSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = CUSTOMER;
                    checkServerLoginEdt(mode);
                }
            });
        }
        if (path.contains(MyApp.getInstance().getFilelocation().getSFTPFolder())) {
            // No SFTP work is done here; the click only forwards the mode to the host activity.
            inspectionSync.setOnClickListener(v1 -> initiateSync(INSPECTION));
            customerSync.setOnClickListener(v12 -> initiateSync(CUSTOMER));
        }
    }

    /**
     * Maps the int modes to the listener's SyncMode, falling back to ALL for any other value, and
     * always requests SFTP. _onSynchronizationListener is set in onAttach and cleared in onDetach.
     */
    private void initiateSync(final int mode) {
        OnSynchronizationListener.SyncMode oSynchmode = OnSynchronizationListener.SyncMode.ALL;
        if (mode == INSPECTION) {
            oSynchmode = OnSynchronizationListener.SyncMode.INSPECTION;
        }
        if (mode == CUSTOMER) {
            oSynchmode = OnSynchronizationListener.SyncMode.CUSTOMER;
        }
        _onSynchronizationListener.startSynchronization(OnSynchronizationListener.SyncType.SFTP, oSynchmode);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("AdvancedSyncFragment", "Entering onPause");
    }

    /**
     * Assumes R.id.fragment1 in the host activity holds an ImageSyncFragment. It is called only
     * from serverHandler.
     */
    private void enablePicturesInFragment() {
        ImageSyncFragment imageSyncFragment;
        imageSyncFragment = (ImageSyncFragment) (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment1));
        imageSyncFragment.EnableSync();

    }

    /**
     * Refuses to start when background data is restricted, when neither Wi-Fi nor mobile reports
     * connected, or when no server is configured. Otherwise it shows a non-cancellable dialog,
     * then connects, lists and classifies remote files on a worker thread. The thread ends with
     * connectionHandler on success or exceptionHandler with code 0 on any exception.
     */
    private void checkServerLoginEdt(int mode) {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (SimpleSyncFragment.isBackgroundDataRestricted(getActivity())) {
            showDialogFragment(getResources().getString(R.string.data_saver_is_enabled_title),
                    getResources().getString(R.string.data_saver_is_enabled_message),
                    getResources().getString(R.string.OK),
                    null);
            return;
        }
        if ((wifiNetwork != null && wifiNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected())) {
            // We have a network
            initDialog = new ProgressDialog(getContext());
            initDialog.setCancelable(false);
            initDialog.setMessage(getResources().getString(R.string.forbinder_til_server));
            initDialog.show();
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // success stays false if the server is empty or any step throws, including the
                    // standard-notes download. One failing entry therefore aborts the whole
                    // listing.
                    boolean success = false;
                    if (!server.equals(""))
                        for (int i = 0; i < 1; i++) {
                            Log.d("FTP", "Try " + i);
                            ftp = new FileTransferClient();
                            try {
                                ftp.setTimeout(15000);
                                ftp.setRemoteHost(server);
                                ftp.setUserName(user);
                                ftp.setPassword(pass);
                                // now connect and login
                                ftp.connect();

                                // set the transfer method
                                ftp.setContentType(FTPTransferType.BINARY);

                                // use passive (PASV) data transfers
                                ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

                                // change the remote directory to the configured folder
                                if (!folder.equals("")) {
                                    ftp.changeDirectory(folder);
                                }
                                // Listed after the directory change, so every later name is
                                // relative to folder.
                                FTPFile[] entries = ftp.directoryList();
                                // New lists on each login drop any entries left from an earlier
                                // sync.
                                fileNames = new ArrayList<>();
                                syncList = new ArrayList<>();
                                for (FTPFile e : entries) {
                                    // Only regular files whose names are single path components
                                    // are taken, so a listed name cannot point outside the local
                                    // target folders.
                                    if (e.isFile() && isPlainFileName(e.getName())) {
                                        // Inspection files match .dat in any case and are stored
                                        // under path. The listed size later sizes the progress bar
                                        // and marks an empty server file.
                                        if ((mode == INSPECTION || mode == ALL) &&
                                                (e.getName().toLowerCase().endsWith(".dat"))) {
                                            fileNames.add(e.getName());
                                            SyncHelper syncHelper = new SyncHelper();
                                            syncHelper.filename = e.getName();
                                            syncHelper.filePath = path;
                                            syncHelper.type = SimpleSyncFragment.FILE_TYPE.DAT;
                                            syncHelper.filesize = e.size();
                                            syncHelper.restored = false;
                                            syncList.add(syncHelper);
                                            Log.d("FTP", e.getName() + "; size: " + e.size());
                                        } else if ((mode == CUSTOMER || mode == ALL) &&
                                                (e.getName().endsWith(".CINFO") || e.getName().endsWith(".CINFOX"))) {
                                            // Empty .CINFO files are skipped, but empty .CINFOX
                                            // change files are still queued; foolProofChange
                                            // decides from the local copy.
                                            if (e.getName().endsWith(".CINFO") && e.size() == 0) {
                                                // Do nothing:
                                                // Do not download customer files = 0 length
                                            } else {
                                                fileNames.add(e.getName());
                                                SyncHelper syncHelper = new SyncHelper();
                                                syncHelper.filename = e.getName();
                                                syncHelper.filePath = MyApp.getInstance().getFilelocation().getCustomerFilesFolder();
                                                if (syncHelper.filename.endsWith(".CINFOX")) {
                                                    syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFOX;
                                                } else {
                                                    syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFO;
                                                }
                                                syncHelper.filesize = e.size();
                                                syncHelper.restored = false;
                                                syncList.add(syncHelper);
                                                Log.d("FTP", e.getName() + "; size: " + e.size());
                                            }
                                        } else if (e.getName().equals("IdexStandardNotes.txt") || e.getName().equals("dkh-standardtext.txt")){
                                            // LOAD THE NEW STANDARD TEXT
                                            Log.d("All", "Downloading MainActivity standard notes");
                                            // Either standard text name is saved over the same
                                            // fixed file in the system folder. This branch is
                                            // reached in every mode and never adds to syncList.
                                            FileOutputStream fos;
                                            File f = new File(MyApp.getInstance().getFilelocation().getSystemFilesFolder() + "/dkh-standardtekst.txt");
                                            fos = new FileOutputStream(f);
                                            int count;
                                            byte buffer[] = new byte[1024];
                                            FileTransferInputStream fti = ftp.downloadStream(e.getName());
                                            // read returns -1 at end of stream, which ends the
                                            // copy.
                                            while ((count = fti.read(buffer, 0, buffer.length)) >= 0) {
                                                fos.write(buffer, 0, count);
                                            }
                                            fti.close();
                                            fos.close();
                                            Log.d("All", "Done loading MainActivity standard notes");
                                        }
                                    }
                                }
                                // Reached only when the whole listing was processed without an
                                // exception.
                                success = true;
                                Log.d("FTP", "Connected in " + (i + 1) + " tries.");
                            } catch (Exception e) {
                                // connection failed, reported below
                            }
                        }
                    if (success) {
                        // Message 0 makes connectionHandler dismiss the connect dialog and start
                        // foolProofSync on the UI thread.
                        connectionHandler.sendEmptyMessage(0);
                    } else {
                        exceptionHandler.sendEmptyMessage(0);
                    }
                }
            });
            // The thread is built either way but started only when a server is set. Otherwise the
            // dialog just shown is closed and the user is told no account exists.
            if (!server.equals("")) {
                initThread.start();
            } else {
                initDialog.dismiss();
                showDialogFragment(
                        getResources().getString(R.string.no_ftp_account),
                        getResources().getString(R.string.no_ftp_account_setup),
                        getResources().getString(R.string.OK),
                        null);
            }

        } else {

            showDialogFragment(getResources().getString(R.string.mislykket_login),
                    getResources().getString(R.string.no_connection_to_internet),
                    getResources().getString(R.string.OK),
                    null);

        }
    }

    /**
     * Rejects null, empty, "." and "..", and any name containing '/' or the platform separator.
     * For example "a.dat" passes, while "../a.dat" and "sub/a.dat" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * The title doubles as the fragment tag.
     */
    private void showDialogFragment(String title, String message, String positiveText, String negativeText) {
        ConfigurableDialogFragment df = ConfigurableDialogFragment.newInstance(title, message, positiveText, negativeText);
        df.show(getActivity().getSupportFragmentManager(), title);
    }

    /**
     * Merges local .dat files into syncList. A file with no matching remote entry is either
     * removed along with its DB entry, when the DB manager allows deleting its ID, or queued as
     * restored so foolProofInspection uploads it. Files already listed remotely are left to the
     * normal comparison.
     */
    private void checkLocalFilesToSync(File[] localFiles) {
        if (localFiles != null && localFiles.length > 0) {
            for (File f:localFiles) {
                SyncHelper s = new SyncHelper();
                s.filename = f.getName();
                s.filesize = f.length();
                if (s.filename.endsWith(".dat")) {
                    s.type = SimpleSyncFragment.FILE_TYPE.DAT;
                } else if (s.filename.endsWith(".CINFO")) {
                    s.type = SimpleSyncFragment.FILE_TYPE.CINFO;
                } else if (s.filename.endsWith(".CINFOX")) {
                    s.type = SimpleSyncFragment.FILE_TYPE.CINFOX;
                }
                // contains relies on SyncHelper.equals, so only the filename matters. Local
                // "A1.dat" matches remote "A1.dat" even if their sizes differ.
                if (!syncList.contains(s)) {
                    // Drops the last four characters, the extension the caller's filter
                    // guarantees. "A1.dat" becomes the ID "A1".
                    String fileNoEnding = f.getName().substring(0, f.getName().length() - 4);
                    if (global.level_dbm.canDeleteDB(fileNoEnding)) {
                        cleanDB(f);
                        f.delete();
                    } else {
                        // Path comes from the local parent folder and size from the local length,
                        // since no server entry exists to supply them.
                        s.filePath = f.getParent();
                        s.restored = true;
                        syncList.add(s);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the file exists and its name minus the last four characters was
     * passed to the DB delete. A missing file leaves the DB untouched.
     */
    private boolean cleanDB(File f) {
        // Remove inspection from DB if it exists
        // Same file name w/o extension is uniqueID
        if (f.exists()) {
            String fileNoEnding = f.getName().substring(0, f.getName().length() - 4);
            global.level_dbm.DeleteInspectionFromDB(fileNoEnding);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the dialog once per fragment and reuses it on later syncs. Reset, total and title
     * are applied in the ready callback. The total is one step per entry, because the sync thread
     * sends one message 0 per entry. ALL matches neither case, so the title is left unchanged.
     */
    private void showSyncDialogFragment(int syncSize) {

        if (_synchronizationDialogFragment == null ) {
            _synchronizationDialogFragment = SynchronizationDialogFragment.newInstance(mode);
        }
        _synchronizationDialogFragment.show(getActivity().getSupportFragmentManager(), "SynchronizationDF");
        _synchronizationDialogFragment.setOnReadyListener(() -> {
            _synchronizationDialogFragment.resetProgresses();
            _synchronizationDialogFragment.setTotalMax(syncSize);
            switch (mode) {
                case CUSTOMER:
                    _synchronizationDialogFragment.setTitle(getResources().getString(R.string.synchronizing_customers));
                    break;
                case INSPECTION:
                    _synchronizationDialogFragment.setTitle(getResources().getString(R.string.synchronizing_inspections));
                    break;
            }
        });
    }

    /**
     * Parses the headers of every local .dat file and writes each inspection to the DB under
     * userFolder. The unique ID is the file name minus its last four characters, so "/x/A1.dat"
     * gives "A1". It runs on the sync thread before any transfer. An exception stops the remaining
     * writes and is only printed.
     */
    private void saveLocalFiles(File[] localFiles) {
        ArrayList<String> files = new ArrayList<String>();
        for (File f:localFiles) {
            files.add(f.getAbsolutePath());
        }
        try {
            for (Header h:new FileParser().LoadHeaderTablesDB(files).values()) {
                h.Inspection.InspectionUniqueID = new File(h.inspectionFile).getName();
                h.Inspection.InspectionUniqueID = h.Inspection.InspectionUniqueID.substring(0, h.Inspection.InspectionUniqueID.length() - 4);
                Log.d("Writing", "Writing " + h.Inspection.InspectionUniqueID);
                global.level_dbm.WriteInspectionFile(h, userFolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both messages dismiss the connect dialog and show the OK button of a sync dialog that is on
     * screen. Only message 0, sent after a successful listing, starts foolProofSync. Message 1
     * marks the end of the sync thread.
     */
    Handler connectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (initDialog != null) {
                initDialog.dismiss();
            }
            if (_synchronizationDialogFragment != null && _synchronizationDialogFragment.isShowing()) {
                _synchronizationDialogFragment.showOKButton();
            }
            switch (msg.what) {
                case 0:
                    foolProofSync();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message -1 carries the SyncHelper in obj and starts a per-file bar sized from its filesize.
     * Message 0 advances the overall bar by one entry. Both use the sync dialog, which
     * showSyncDialogFragment creates before the sync thread starts.
     */
    Handler progressUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    SyncHelper h = (SyncHelper) msg.obj;
                    _synchronizationDialogFragment.setNewFile(h.filename, Utilities.safeLongToInt(h.filesize));
                    break;
                case 0:
                    _synchronizationDialogFragment.incrementTotalProgressBy(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the byte count under "progress_update" to the current file's bar.
     * serverFileIsNewerFoolProof sends one message per chunk read, and serverFileIsEqual sends
     * simulated steps.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            long progress = b.getLong("progress_update");
            _synchronizationDialogFragment.incrementFileProgressBy(Utilities.safeLongToInt(progress));
        }
    };

    /**
     * Turns an error code in msg.what into dialog text. The login thread here sends only 0. A code
     * not listed leaves the text empty, but the failure dialog still appears.
     */
    Handler exceptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initDialog.dismiss();
            String exceptionMessage = "";
            // FTP Error codes:
            /*
            421 Service not available, closing control connection. (This may be a reply to any command if the service knows it must shut down)
            425 Can't open data connection
            430 Invalid username or password
            434 Requested host unavailable.
            530 Not logged in.
            550 Requested file action not taken.  File unavailable (e.g., file not found, no access).
            10068 Too many users, server is full.
            10060 Cannot connect to remote server
            10061 server denies access
             */
            switch (msg.what) {
                case 0: exceptionMessage = getResources().getString(R.string.no_connection_to_server) + " " + getResources().getString(R.string.code) + " 0";
                    break;
                case 421: exceptionMessage = getResources().getString(R.string.server_has_closed_access) + " " + getResources().getString(R.string.code) + " 421";
                    break;

                case 425: exceptionMessage = getResources().getString(R.string.no_data_connection) + " " + getResources().getString(R.string.code) + " 425";
                    break;

                case 430: exceptionMessage = getResources().getString(R.string.invalid_username_or_password) + " " + getResources().getString(R.string.code) + " 430";
                    break;

                case 434: exceptionMessage = getResources().getString(R.string.server_not_accessible) + " " + getResources().getString(R.string.code) + " 434";
                    break;

                case 530: exceptionMessage = getResources().getString(R.string.not_logged_in) + " " + getResources().getString(R.string.code) + " 530";
                    break;

                case 550: exceptionMessage = getResources().getString(R.string.files_are_not_accessible) + " " + getResources().getString(R.string.code) + " 550";
                    break;

                case 10068: exceptionMessage = getResources().getString(R.string.too_many_users_server_is_full) + " " + getResources().getString(R.string.code) + " 10068";
                    break;

                case 10060: exceptionMessage = getResources().getString(R.string.cannot_connect_to_server) + " " + getResources().getString(R.string.code) + " 10060";
                    break;

                case 10061: exceptionMessage = getResources().getString(R.string.server_denies_access) + " " + getResources().getString(R.string.code) + " 10061";
                    break;

                default:
                    break;
            }
            String MEOK = getResources().getString(R.string.OK);
            String MEMISLYKKET = getResources().getString(R.string.mislykket_login);
            showDialogFragment(MEMISLYKKET, exceptionMessage, MEOK, null);
        }
    };

    /**
     * Adds local files to the sync list, then syncs every file with the server
     * on a background thread, retrying each file up to 10 times.
     */
     private void foolProofSync() {
         // Lists local inspection files from path, matching the extension in any case.
         final File[] localFiles = new File(path).listFiles(new FilenameFilter() {
             @Override
             public boolean accept(File dir, String name) {
                 return name.toLowerCase().endsWith(".dat");
             }
         });
         // Customer-only syncs skip local-only inspections, so restored uploads and local
         // deletions happen only in INSPECTION and ALL.
         if (mode != CUSTOMER) {
             checkLocalFilesToSync(localFiles);
         }
         // The size is taken before the thread sorts the list. The thread never adds or removes
         // entries, so this equals the number of message 0 it will send.
         showSyncDialogFragment(syncList.size());
         new Thread(new Runnable() {
             @Override
             public void run() {
                 // With nothing to sync the thread goes straight to the finish message, so the
                 // dialog still gets its OK button.
                 if (syncList.size() > 0) {
                     // Local headers reach the DB before any transfer. A later inspection download
                     // calls cleanDB, which removes the entry just written for that file.
                     saveLocalFiles(localFiles);
                     List<String> photoList = new LinkedList<>();
                     // Inspections come before customer files, with names descending within each
                     // group; see SyncComparator.
                     Collections.sort(syncList, new SyncComparator());
                     for (SyncHelper helper:syncList) {
                         int i = 0;
                         // Retry until the file is completed
                         for (i = 0; i < 10; i++) {
                             // Each attempt sends -1 again, so the dialog is told about the file
                             // once per attempt. An entry still incomplete after 10 attempts is
                             // dropped with no message.
                             Message msg = new Message();
                             msg.obj = helper;
                             msg.what = -1;
                             progressUpdateHandler.sendMessage(msg);
                             File fSingle = new File(helper.filePath + "/" + helper.filename);
                             if (helper != null) {

                                 /**
                                  * 1. Get first bytes and compare with local file
                                  * 2. If equal, do nothing
                                  * 3. If local file is newer
                                  *      - Upload updated/changed local file
                                  * 4. If server file is newer, download it
                                  */
                                 if (helper.type != null) {
                                     switch (helper.type) {
                                         case DAT:
                                             foolProofInspection(helper, fSingle, photoList);
                                             break;
                                         case CINFO:
                                             /**
                                              * 1. Compare
                                              * 2. Download if server file is newer
                                              * 3. Otherwise do nothing
                                              */
                                             foolProofCustomer(helper, fSingle);
                                             break;
                                         case CINFOX:
                                             /**
                                              * Upload the local change file if it has content
                                              */
                                             foolProofChange(helper, fSingle);
                                             break;
                                         default:
                                     }
                                     // Only the transfer helpers set completed, and only on
                                     // success. Otherwise the thread waits 500 ms before the next
                                     // attempt.
                                     if (helper.completed) {
                                         break;
                                     } else {
                                         try {
                                             Thread.sleep(500 );
                                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                                         }
                                         Log.d("Fool", "Trying again: " + i);
                                     }
                                 }
                             }
                         }
                         // One overall step per entry, whether or not it completed.
                         progressUpdateHandler.sendEmptyMessage(0);
                     }
                 }
                 // Tells connectionHandler the sync thread is done, so the OK button appears.
                 connectionHandler.sendEmptyMessage(1);
             }
         }).start();
    }

    /**
     * Handles a .CINFOX change file. After a 1-second wait it uploads the local copy under the
     * same name if that copy exists and is non-empty. Otherwise nothing is sent and the entry
     * completes with simulated progress. An upload exception leaves it incomplete, so the caller
     * retries.
     */
    private void foolProofChange(SyncHelper helper, File fSingle) {
        Log.d("Fool", "Doing change file");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("Fool", "Done sleeping change");
        if (fSingle.exists() && fSingle.length() > 0) {
            // File length > 0, upload the local file
            Log.d("Fool", "File size > 0");
            try {
                serverFileIsOlderEdt(helper, fSingle);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }

        } else {
            // File length = 0 or missing, so nothing to transfer
            Log.d("Fool", "File size = 0");
            helper.filesize = 100; // Workaround for 0-filesize, so progressbar on dialog can be set
            // Re-sent so the dialog takes the new size of 100 before the simulated progress
            // starts.
            Message msg = new Message();
            msg.obj = helper;
            msg.what = -1;
            progressUpdateHandler.sendMessage(msg);
            try {
                serverFileIsEqual(helper);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads helper.filename into a sibling temp file ("/d/A1.dat" becomes "/d/A1.dattemp"),
     * reporting each chunk size to updateHandler, then copies it over fSingle. With saveFile
     * false, for inspections, the copy happens only if Utilities.checkFileEnd accepts the temp
     * file; the DB entry is then removed and two backups written. With saveFile true, for
     * customers, it copies directly. completed is set only after a successful copy.
     */
    private void serverFileIsNewerFoolProof(File fSingle, boolean saveFile, SyncHelper helper) {
        File f = new File(fSingle + "temp");
        Log.d("All", "Server file is newer");
        InputStream si = null;
        byte buffer[] = new byte[1024];
        int count;
        FileOutputStream fos = null;
        try {
            si = ftp.downloadStream(helper.filename);
        } catch (FTPException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The download could not start. Returning here leaves completed false and creates no temp
        // file.
        if (si == null) {
            return;
        }

        try { fos = (new FileOutputStream(f)); }
        catch (FileNotFoundException e) { e.printStackTrace(); }

        // Read from the input stream until all the bytes have been read
        boolean readOK = true;
        try {
            while ((count = si.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, count);
                Bundle b = new Bundle();
                b.putLong("progress_update", count);
                Message m = Message.obtain();
                m.setData(b);
                updateHandler.sendMessage(m);
            }
        } catch (IOException e2) { e2.printStackTrace(); readOK = false; }

        // close the input stream

        try { si.close(); } catch (IOException e) { e.printStackTrace(); readOK = false; }

        try {
            fos.flush();
            fos.close();
        }
        catch (IOException e2) { e2.printStackTrace(); }

        // A failed read deletes the partial temp file, so fSingle is never replaced by an
        // incomplete download.
        if (!readOK) {
            f.delete();
            return;
        }

        // Try copying the file to original destination
        // If .END exists test ok!
        if (!saveFile) {
            try {
                if (Utilities.checkFileEnd(f)) {
                    Log.d("Fool", "File downloaded OK with [End] tag");
                    // File downloaded OK with [End] tag
                    Utilities.copyFile(f,fSingle);
                    // Remove inspection from DB if it exists
                    cleanDB(fSingle);

                    // Backups go into a Backup subfolder of the entry's folder. One copy keeps the
                    // file name and the other appends "original", as in "A1.dat" and
                    // "A1.datoriginal". A failed backup is printed and does not block completion.
                    File newFile = new File(helper.filePath + "/Backup/" + helper.filename);
                    try {
                        Utilities.copyFile(fSingle, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    newFile = new File(helper.filePath + "/Backup/" + helper.filename + "original");
                    try {
                        Utilities.copyFile(fSingle, newFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    helper.completed = true;
                } else {
                    Log.e("Fool", "File not properly downloaded - there is no [End] tag!");

                }
            } catch (IllegalCharsetNameException e) {
                e.printStackTrace();
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Utilities.copyFile(f,fSingle);
                helper.completed = true;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Delete temporary file
        f.delete();
    }

    /**
     * Marks the entry done without any transfer and fills its bar in 50 steps of filesize/50,
     * pausing 7 ms between steps. Filesize 1000 gives 50 x 20 = 1000, while 1234 gives 50 x 24 =
     * 1200 because of integer division.
     */
    private void serverFileIsEqual(SyncHelper helper) throws InterruptedException {
        //TODO could spawn update equaling of number of bytes in file and call it every x miliseconds
        Log.d("All", "Server file is equal");
        helper.completed = true;
        for (int i = 0; i < 50; i++) {
            Bundle b = new Bundle();
            b.putLong("progress_update", helper.filesize / 50);
            Message m = Message.obtain();
            m.setData(b);
            updateHandler.sendMessage(m);
            Thread.sleep(7);
        }
    }

    /**
     * Uploads the whole local file under helper.filename, replacing the server copy, through a
     * ProgressInputStream given updateHandler. completed is set only after every stream closes
     * without an exception; the callers catch and print such exceptions.
     */
    private void serverFileIsOlderEdt(SyncHelper helper, File fSingle) throws IOException, FTPException {
        Log.d("All", "Server file is older");

        // copy file from device folder to server
        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(fSingle));
        ProgressInputStream pis = new ProgressInputStream(bis, updateHandler);

            byte buffer[] = new byte[1024];
            int count=0;
            OutputStream outstr = ftp.uploadStream(helper.filename);
            while((count = pis.read(buffer,0,buffer.length)) >= 0) {
                outstr.write(buffer,0,count);
            }
            outstr.close();
            pis.close();
            bis.close();
            helper.completed = true;


    }

    /**
     * Handles an inspected .dat. It uploads the file as name._dat, collects its photo names into
     * photos, then checks the upload count. If the count is positive and above 90% of
     * helper.filesize, it deletes the server .dat and the local file and marks the entry
     * completed. With filesize 1000 the threshold is 900, so 950 bytes qualifies while 850 leaves
     * it incomplete, and the next attempt uploads again.
     */
    private void completeAndUploadDoneFilesFoolProof(SyncHelper h, File f, List<String> photos) throws IOException, FTPException {

        // This is a completed inspection
        // 1. Upload it to the server as *._dat
        // 2. Delete the server's *.dat and the local file
        String filenameTemp = h.filename.split("(?i)\\.dat")[0];
        filenameTemp += "._dat";

        // Now upload
        BufferedInputStream bis = new BufferedInputStream(
                new FileInputStream(f));
        ProgressInputStream pis = new ProgressInputStream(bis, updateHandler);

        byte buffer[] = new byte[1024];
        int count = 0;
        long totalCount = 0;
        OutputStream outstr = ftp.uploadStream(filenameTemp);
        while ((count = pis.read(buffer, 0, buffer.length)) >= 0) {
            totalCount += count;
            outstr.write(buffer, 0, count);
        }
        outstr.close();
        pis.close();
        bis.close();
        List<String> newPhotos = FileParser.GetPhotos(f);
        if (newPhotos != null && newPhotos.size() > 0) {
            photos.addAll(newPhotos);
        }
        double percentage = h.filesize * 0.1;
        Log.d("All", "Total: " + totalCount + ", filesize: " + h.filesize + ", percentage: " + percentage);
        if ((totalCount > 0) && (totalCount > h.filesize - percentage)) {
            Log.d("All", "Deleting now");
            // Okay it made it and it is at least almost the same size, so proceed to delete server file and local file
            ftp.deleteFile(h.filename);
            f.delete();
            h.completed = true;
        }

    }


    private void foolProofCustomer(SyncHelper helper, File fSingle) {
        // 1. Initial read from serverstream
        // 2. Compare (by local date)
        //      if newer - download and replace
        //      otherwise nothing happens
        // if file doesn't exist as local, just download
        InputStream si = null;
        byte buffer[] = new byte[1024];
        try {
            // Only one read of up to 1024 bytes is taken and the rest of the stream is left
            // unread. Any unread part of the new buffer stays zero.
            si = ftp.downloadStream(helper.filename);
        } catch (FTPException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (si == null) {
            Log.d("Fool", "Inputstream is null");
            return;
        }

        int result;

        try {
            si.read(buffer, 0, 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // sleep 1 sec
        Log.d("Fool", "Sleeping");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Log.d("Fool", "Closing is");
            si.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Fool", "is closed");

        if (fSingle.exists()) {
            result = SimpleSyncFragment.checkIfNewerCustomer(buffer, fSingle);
        } else {
            // Local file doesn't exist - download it
            result = 1;
        }

        // Only result 1 causes a transfer. Results -1 and 0 both complete the entry with simulated
        // progress, and any other value leaves it incomplete for the caller's retry.
        switch (result) {
            // Server customerfile is newer
            case 1:
                // saveFile true skips the [End] check, the DB cleanup and the backups used for
                // inspections.
                serverFileIsNewerFoolProof(fSingle, true, helper);
                break;
            // Local customerfile is newer - DISCARD CHANGES
            case -1:
                try {
                    serverFileIsEqual(helper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;

            // Local and server have same date
            case 0:
                try {
                    serverFileIsEqual(helper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Decides what happens to one inspection file. The server header is read only for non-restored
     * entries with a positive listed size. The result starts at -1 (upload) for restored entries
     * and 1 (download) otherwise. checkIfNewer2 refines it when both copies exist. An empty server
     * entry forces -1 or 0 depending on whether a local copy exists. An inspected local file
     * overrides the result.
     */
    private void foolProofInspection(SyncHelper helper, File fSingle, List<String> photoList) {
        // Read the first bytes of the server file (unless restored or empty)
        // and compare them with the local file
        InputStream si = null;
        byte buffer[] = new byte[1024];
        if (!helper.restored && helper.filesize > 0) {
            try {
                si = ftp.downloadStream(helper.filename);
            } catch (FTPException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (si == null) {
                Log.d("Fool", "Inputstream is null");
                return;
            }

            try {
                si.read(buffer, 0, 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // sleep 1 sec
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                si.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A restored file is stored on FTP (-1), otherwise download by default (1)
        int result = helper.restored ? -1 : 1;

        boolean inspected = false;
        // For a restored entry filesize is the local length, so an empty restored file falls to
        // the else branch and is uploaded as -1.
        if (helper.filesize > 0) {
            if (fSingle.exists()) {
                if (!helper.restored) {
                    result = SimpleSyncFragment.checkIfNewer2(buffer, fSingle);
                }
                try {
                    // Checked only when filesize is positive and the local file exists, so an
                    // empty server entry never takes the completion path.
                    inspected = FileParser.GetInspected(fSingle);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else { // h.filesize = 0
            // Server has no file
            if (fSingle.exists()) {
                result = -1;
            } else {
                // Result is 0 and nothing happens
                result = 0;
            }
        }

        if (inspected) {
            // This is a completed inspection: upload it as ._dat and remove the originals
            try {
                // The return skips the switch. If the upload throws, execution falls through to
                // the normal comparison below.
                completeAndUploadDoneFilesFoolProof(helper, fSingle, photoList);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
        }
        // Any result other than 1, -1 or 0 leaves the entry incomplete, so the caller's loop
        // retries it.
        switch (result) {
            // Server is newer
            case 1:
                serverFileIsNewerFoolProof(fSingle, false, helper);
                break;
            // Local file is newer
            case -1:
                // Do the actual upload here
                try {
                    serverFileIsOlderEdt(helper, fSingle);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPException e) {
                    e.printStackTrace();
                }

                break;

            // Local and server have same date
            case 0:
                try {
                    serverFileIsEqual(helper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }

    }

    /**
     * One unit of sync work. filePath is the local folder, and filesize is the listed server size,
     * or the local length for restored entries. completed is written by the transfer methods and
     * read by the retry loop. restored marks a local file with no server entry.
     */
    private class SyncHelper {
        public String filename;
        public String filePath;
        public SimpleSyncFragment.FILE_TYPE type;
        public long filesize;
        public boolean completed;
        public boolean restored;

        private AdvancedSyncFragment getOuterType() {
            return AdvancedSyncFragment.this;
        }

        /**
         * hashCode and equals use only the owning fragment and filename, so type, size and flags
         * never affect syncList.contains.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((getOuterType() == null) ? 0 : getOuterType().hashCode());
            result = prime * result + ((filename == null) ? 0 : filename.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SyncHelper other = (SyncHelper) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (filename == null) {
                if (other.filename != null)
                    return false;
            } else if (!filename.equals(other.filename))
                return false;
            return true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnSynchronizationListener, or attaching throws.
        if (context instanceof OnSynchronizationListener) {
            _onSynchronizationListener = (OnSynchronizationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; initiateSync needs it to be set.
        _onSynchronizationListener = null;
    }

    /**
     * Puts names that do not end in .dat (any case) but contain ".CINFO" (exact case) after all
     * others, then sorts each group in descending name order. For example "A.dat", "A.CINFO",
     * "B.dat", "C.CINFOX" sorts to B.dat, A.dat, C.CINFOX, A.CINFO.
     */
    private class SyncComparator implements Comparator<SyncHelper> {

        // Customer files go last; within a group names are sorted descending
        @Override
        public int compare(SyncHelper h1, SyncHelper h2) {
            int m1 = 0;
            int m2 = 0;
            if (!h1.filename.toLowerCase().endsWith(".dat") && h1.filename.contains(".CINFO")) {
                m1 = 1;
            }
            if (!h2.filename.toLowerCase().endsWith(".dat") && h2.filename.contains(".CINFO")) {
                m2 = 1;
            }
            // Within a group the arguments are swapped to sort descending. Across groups m1 - m2
            // is -1 or 1; a .dat (0) against a .CINFO (1) gives -1, so the .dat sorts first.
            if (m1 == m2) {
                return h2.filename.compareTo(h1.filename);
            } else{
                return m1 - m2;
            }
        }


    }
}

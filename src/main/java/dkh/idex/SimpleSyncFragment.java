/*
 * Synchronizes inspection (.dat) and customer (.CINFO and .CINFOX) files between a local folder
 * and an FTP server, and loads bundled demo content when the configured path is the demo folder. A
 * tap on the sync button checks Data Saver and network state. A worker thread then logs in, lists
 * the server folder and builds syncList. On success connectionHandler starts foolProofSync, which
 * merges local-only files, sorts the list so inspections come first, and for each entry compares
 * header dates to decide whether to upload, download, finish or skip, retrying up to CONN_TRIES
 * times. Worker threads report through the Handler fields, which drive the progress dialogs, error
 * dialogs and the last-sync label; the shared ftp client, syncList and dialog fields carry state
 * between these steps.
 */
package dkh.idex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import dkh.control.FileSynchronizer;
import dkh.control.SharedPreferencesManager;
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
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The host context must implement OnSynchronizationListener; onAttach throws otherwise, and the
 * SFTP path depends on that listener.
 */
public class SimpleSyncFragment extends Fragment {
    /**
     * Maximum attempts per entry in foolProofSync; an entry not marked completed is retried after
     * a 500 ms pause, so one file can take up to 10 attempts.
     */
    protected static final int CONN_TRIES = 10;
    int DownloadCount;
    /**
     * initDialog is shown while connecting or while copying demo content, and the handler or
     * branch that ends each step dismisses it.
     */
    ProgressDialog dialog, initDialog;
    Button SyncButton;
    String fileText = "";
    String standardText = "";
    boolean serverLoginOK = true, completedShown;
    /**
     * Rebuilt by every login thread; syncList holds one SyncHelper per file to process, and
     * checkLocalFilesToSync later appends the restored local-only entries.
     */
    ArrayList<String> fileNames;
    ArrayList<String> filesOnServer = new ArrayList<>();
    ArrayList<String> removeFiles;
    ArrayList<SyncHelper> syncList;
    /**
     * Application object; its level_dbm is the local inspection database used by cleanDB,
     * saveLocalFiles and checkLocalFilesToSync.
     */
    private MyApp global;

    public SimpleSyncFragment() {
        // Required empty public constructor
    }

    /**
     * Supplies an empty argument bundle; every setting comes from shared preferences in initViews
     * instead.
     */
    public static SimpleSyncFragment newInstance() {
        SimpleSyncFragment fragment = new SimpleSyncFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.sync_window, container, false);

        // Set before initViews because the database helpers read global.level_dbm.
        global = (MyApp) this.getActivity().getApplicationContext();
        initViews(rootView);
        return rootView;
    }
    /**
     * Connection settings and folders, read once per view creation in initViews; a later
     * preference change only takes effect when the view is created again.
     */
    String server, user, pass, folder, path, userFolder;
    private void initViews(View rootView) {
        SharedPreferences local = SharedPreferencesManager.getNormalSharedPreferences(getContext());
        server = local.getString("Server", "");
        user = local.getString("User", "");
        pass = local.getString("Password", "");
        folder = local.getString("Folder", "");
        // path decides which sync flow the button gets below; it defaults to the inspection files
        // folder.
        path = local.getString("Path", MyApp.getInstance().getFilelocation().getInspectionFilesFolder());
        // The display name with each ':' turned into '_', so "A:B" becomes "A_B"; saveLocalFiles
        // passes this to WriteInspectionFile.
        userFolder = local.getString("Name", "Default").replace(":", "_");

        _lastSyncLayout = rootView.findViewById(R.id.sync_last_sync_layout);
        _lastSyncText = rootView.findViewById(R.id.sync_last_sync);
        // The last-sync label appears only when a name is set and connectionHandler saved a
        // nonzero time under LAST_SYNC plus that name.
        String username = local.getString("Name", null);
        if(username != null) {
            SharedPreferences sync = SharedPreferencesManager.getSyncSharedPreferences(getContext());
            long lastsync = sync.getLong(LAST_SYNC + username, 0);
            if(lastsync != 0) {
                String date = new Date(lastsync).toLocaleString();
                _lastSyncLayout.setVisibility(View.VISIBLE);
                _lastSyncText.setText(date);
            }
        }

        SyncButton = rootView.findViewById(R.id.sync_SyncButton);

        // Checks run in order: a path containing the FTP folder gets the FTP flow, the exact demo
        // folder gets demo loading, and a path containing the SFTP folder hands off to the host;
        // any other path leaves the button with no listener.
        if (path.contains(MyApp.getInstance().getFilelocation().getFTPFolder())) {
            SyncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkServerLoginEdt();
                }
            });
        } else if (path.equals(MyApp.getInstance().getFilelocation().getDemoFolder())) {
            SyncButton.setText(getResources().getString(R.string.Demo_indhold));
            SyncButton.setEnabled(true);
            SyncButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileText = "";
                    initDemoContent2();
                }
            });

            // The label shows whether the demo folder already holds a .dat file (any case): none
            // means download, otherwise reset.
            File folder = new File(path);
            File[] listOfFiles = folder.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".dat");
                }
            });

            if(listOfFiles.length==0){
                SyncButton.setText(getResources().getString(R.string.download_demo_indhold));
            }
            else{
                SyncButton.setText(getResources().getString(R.string.reset_demo_content));
            }


        } else if (path.contains(MyApp.getInstance().getFilelocation().getSFTPFolder())) {
            SyncButton.setOnClickListener(v -> {
                initiateSync();
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("SimpleSyncFragment", "Entering onPause");
    }

    /**
     * The host runs the SFTP flow; this fragment only requests it, so the listener set in onAttach
     * must still be present.
     */
    private void initiateSync() {
           _onSynchronizationListener.startSynchronization(OnSynchronizationListener.SyncType.SFTP, OnSynchronizationListener.SyncMode.ALL);
    }

    /**
     * Enables the image sync fragment under R.id.fragment1 and, outside the demo folder,
     * re-enables the sync button with the inspections label; the cast needs that id to hold an
     * ImageSyncFragment.
     */
    private void enablePicturesInFragment() {
        ((ImageSyncFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment1)).EnableSync();
        if (!path.equals(MyApp.getInstance().getFilelocation().getDemoFolder())) {
            SyncButton.setEnabled(true);
            SyncButton.setText(R.string.sync_inspections);
        }
    }

    static final int CONNECTION_TRIES = 2;

    /**
     * Codes that exceptionHandler maps to messages. FTP replies arrive from
     * FTPException.getReplyCode, REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER is also used for
     * a ConnectException, and REPLY_NO_CONNECTION_AT_ALL is the default when neither case applies.
     */
    public static final int REPLY_NOT_LOGGED_IN = 530;
    public static final int REPLY_TOO_MANY_USERS_SERVER_IS_FULL = 10068;
    public static final int REPLY_NO_CONNECTION_AT_ALL = 0;
    public static final int REPLY_CANNOT_CONNECT_TO_SERVER = 10060;
    public static final int REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER = 10061;
    public static final int REPLY_SERVER_REFUSED_CONNECTION = 421;
    public static final int REPLY_NO_DATA_CONNECTION = 425;
    public static final int REPLY_INVALID_USERNAME_OR_PASSWORD = 430;
    public static final int REPLY_REQUESTED_HOST_UNAVAILABLE = 434;
    public static final int REPLY_FILE_UNAVAILABLE = 550;

    public static boolean isBackgroundDataRestricted(Context context) {
        // Below API 24 background data counts as unrestricted. From API 24, ENABLED gives true,
        // while WHITELISTED and DISABLED give false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            switch (connectivityManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    return true;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    return false;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    return false;
            }
        }

        // Any other status is treated as restricted
        return true;
    }

        /**
         * The single FTP client shared by the login thread and the sync thread; each login
         * disconnects the previous client before replacing it.
         */
        FileTransferClient ftp;
        protected static final int NEW_FILE_SIZE = -1;
    /**
     * Key prefix for the per-user last-sync time; a user named X is stored under "LastSync_X".
     */
    protected static final String LAST_SYNC = "LastSync_";

    /**
     * Checks preconditions on the UI thread, then logs in and lists the server on a worker thread.
     * The result comes back through connectionHandler with what 0, or through exceptionHandler
     * with what set to the reply code.
     */
    private void checkServerLoginEdt() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Data Saver is checked before connectivity, so a restricted app sees the Data Saver
        // dialog even while a network is up.
        if (isBackgroundDataRestricted(getActivity())) {
            showDialogFragment(
                    getResources().getString(R.string.data_saver_is_enabled_title),
                    getResources().getString(R.string.data_saver_is_enabled_message),
                    getResources().getString(R.string.OK),
                    null);
        } else {
            // Any connected Wi-Fi or mobile network allows the attempt; a null NetworkInfo counts
            // as not connected.
            if (((networkInfoWifi != null && networkInfoWifi.isConnected())
                    || (networkInfoMobile != null && networkInfoMobile.isConnected()))) {
            // Not cancelable, so the user cannot start a second login while this one is running.
            initDialog = new ProgressDialog(getContext());
            initDialog.setCancelable(false);
            initDialog.setMessage(getResources().getString(R.string.forbinder_til_server));
            initDialog.show();

                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // The thread is only started when the server is nonempty (see below), so
                        // this branch always runs once started.
                        if (!server.equals("")) {
                            boolean connected;
                            int replyCode = REPLY_NO_CONNECTION_AT_ALL;
                            Log.d("FTP", "Try " + 0);

                            // Closes any client left from an earlier attempt before the shared
                            // field is replaced.
                            disconnectFtp();
                            ftp = new FileTransferClient();

                            try {
                                // Host, user and password must be set before connect; transfer
                                // type and passive mode are applied right after login, before any
                                // listing or transfer.
                                ftp.setTimeout(TIME_OUT);
                                ftp.setRemoteHost(server);
                                ftp.setUserName(user);
                                ftp.setPassword(pass);


                                ftp.connect();

                                ftp.setContentType(FTPTransferType.BINARY);
                                ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

                                // An empty folder setting lists the login directory.
                                if (!folder.equals("")) {
                                    ftp.changeDirectory(folder);
                                }
                                FTPFile[] files = ftp.directoryList();

                                fileNames = new ArrayList<String>();
                                syncList = new ArrayList<SyncHelper>();
                                // Only plain files count. Names ending in .dat in any case become
                                // DAT entries bound for path. Names ending in .CINFO or .CINFOX
                                // with that exact case become customer entries bound for the
                                // customer files folder. The two standard text names are
                                // downloaded right away, and any other name is ignored.
                                for (FTPFile file : files) {
                                    if (file.isFile()) {
                                        if (file.getName().toLowerCase().endsWith(".dat")
                                                || file.getName().endsWith(".CINFO")
                                                || file.getName().endsWith(".CINFOX")) {
                                            // Empty customer files are skipped
                                            if (!file.getName().endsWith(".CINFO") || file.size() != 0) {
                                                SyncHelper helper = new SyncHelper();
                                                helper.filename = file.getName();
                                                if (helper.filename.toLowerCase().endsWith(".dat")) {
                                                    helper.filePath = path;
                                                    helper.type = FILE_TYPE.DAT;
                                                } else {
                                                    helper.filePath = MyApp.getInstance().getFilelocation().getCustomerFilesFolder();
                                                    if (helper.filename.endsWith(".CINFOX")) {
                                                        helper.type = FILE_TYPE.CINFOX;
                                                    } else {
                                                        helper.type = FILE_TYPE.CINFO;
                                                    }
                                                }
                                                // The server size, later used for progress, for the
                                                // 90 percent upload check and to tell whether the
                                                // server file has content.
                                                helper.filesize = file.size();
                                                // Server-listed entries are never restored; only the
                                                // local-only entries added by checkLocalFilesToSync
                                                // are.
                                                helper.restored = false;

                                                // A name whose canonical path leaves its target
                                                // folder, such as "../a.dat", is logged and kept out
                                                // of both lists.
                                                if (isInsideFolder(helper.filePath, helper.filename)) {
                                                    fileNames.add(file.getName());
                                                    syncList.add(helper);
                                                    Log.d("FTP", file.getName() + "; size: " + file.size());
                                                } else {
                                                    Log.w("FTP", "Skipping file outside folder: " + file.getName());
                                                }
                                            }
                                        } else if (file.getName().equals("IdexStandardNotes.txt") || file.getName().equals("dkh-standardtext.txt")) {
                                            Log.d("All", "Downloading MainActivity standard notes");
                                            FileOutputStream out = null;
                                            // Both server names are stored under the same local
                                            // file in the system files folder, overwriting any
                                            // earlier copy.
                                            out = new FileOutputStream(MyApp.getInstance().getFilelocation().getSystemFilesFolder() + "/" + "dkh-standardtekst.txt");
                                            byte[] buf = new byte[1024];
                                            FileTransferInputStream is = null;
                                            try {
                                                is = ftp.downloadStream(file.getName());
                                                int len1 = 0;
                                                // Copies until read returns -1; the nested finally
                                                // closes the remote stream first, and still closes
                                                // the local file if that close throws.
                                                while ((len1 = is.read(buf, 0, buf.length)) >= 0) {
                                                    out.write(buf, 0, len1);
                                                }
                                            } finally {
                                                try {
                                                    if (is != null) {
                                                        is.close();
                                                    }
                                                } finally {
                                                    out.close();
                                                }
                                            }
                                            Log.d("All", "Done loading MainActivity standard notes");
                                        }
                                    }
                                }

                                Log.d("FTP", "Connected in " + 1 + " tries.");
                                // Reached only when connect, listing and any standard text
                                // download all succeeded.
                                connected = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                connected = false;
                                // An FTPException with a positive reply code passes that code on,
                                // a ConnectException maps to
                                // REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER, and anything
                                // else keeps REPLY_NO_CONNECTION_AT_ALL. For example, a 530 reply
                                // makes exceptionHandler show the not-logged-in text with code
                                // 530.
                                if (e instanceof FTPException && ((FTPException) e).getReplyCode() > 0) {
                                    replyCode = ((FTPException) e).getReplyCode();
                                } else if (e instanceof ConnectException) {
                                    replyCode = REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER;
                                }
                                // The client is closed on failure; on success it stays connected
                                // for foolProofSync, which disconnects when it ends.
                                disconnectFtp();
                            }

                            if (connected) {
                                connectionHandler.sendEmptyMessage(0);
                            } else {
                                exceptionHandler.sendEmptyMessage(replyCode);
                            }

                        }
                    }
                });

            // Without a server the progress dialog just shown is dismissed at once and an account
            // setup message replaces it.
            if (!server.equals("")) {
                thread.start();
            } else {
                initDialog.dismiss();
                showDialogFragment(getResources().getString(R.string.no_ftp_account), getResources().getString(R.string.no_ftp_account_setup), getResources().getString(R.string.OK), null);
            }
        } else {
                showDialogFragment(getResources().getString(R.string.mislykket_login), getResources().getString(R.string.no_connection_to_internet), getResources().getString(R.string.OK), null);
            }
        }
    }

    /**
     * Does nothing when the client is null or already disconnected; a failing disconnect is only
     * printed.
     */
    private void disconnectFtp() {
        if (ftp != null && ftp.isConnected()) {
            try {
                ftp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves both paths canonically and accepts the name only if its canonical parent is exactly
     * the base folder. With base /x, "a.dat" passes, while "../a.dat" and "sub/a.dat" fail; an
     * IOException during resolution also rejects the name.
     */
    private static boolean isInsideFolder(String folderPath, String name) {
        try {
            File base = new File(folderPath).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Merges local .dat files into syncList. SyncHelper equality uses only filename, so a local
     * file already listed from the server keeps the server entry. A local-only file is deleted
     * together with its DB entry when canDeleteDB allows it; otherwise it is added as restored,
     * with its own folder and local length, and foolProofInspection then uploads it.
     */
    private void checkLocalFilesToSync(File[] lokalfiler) {
        if (lokalfiler != null && lokalfiler.length > 0) {
            for (File f : lokalfiler) {
                SyncHelper helper = new SyncHelper();
                helper.filename = f.getName();
                helper.filesize = f.length();
                if (helper.filename.endsWith(".dat")) {
                    helper.type = FILE_TYPE.DAT;
                } else if (helper.filename.endsWith(".CINFO")) {
                    helper.type = FILE_TYPE.CINFO;
                } else if (helper.filename.endsWith(".CINFOX")) {
                    helper.type = FILE_TYPE.CINFOX;
                }

                if (!syncList.contains(helper)) {
                    String filename = f.getName();
                    // Drops the four-character extension, so "Insp12.dat" becomes "Insp12", the
                    // same DB key that cleanDB uses.
                    filename = filename.substring(0, filename.length() - 4);
                    if (global.level_dbm.canDeleteDB(filename)) {
                        cleanDB(f);
                        f.delete();
                    } else {
                        helper.filePath = f.getParent();
                        helper.restored = true;
                        syncList.add(helper);
                    }
                }
            }
        }
    }

    /**
     * Parses the headers of the given .dat files and writes each into the local DB under
     * userFolder. Any exception stops the remaining writes and is only printed.
     */
    private void saveLocalFiles(File[] files) {
        if (files != null) {
            ArrayList<String> allfiles = new ArrayList<String>();

            for (File file : files) {
                allfiles.add(file.getAbsolutePath());
            }
            try {
                FileParser fp = new FileParser();
                for (Header head : fp.LoadHeaderTablesDB(allfiles).values()) {
                    // The unique ID becomes the inspection file name without its last four
                    // characters, replacing whatever the header held.
                    head.Inspection.InspectionUniqueID = (new File(head.inspectionFile)).getName();
                    head.Inspection.InspectionUniqueID = head.Inspection.InspectionUniqueID.substring(0, head.Inspection.InspectionUniqueID.length() - 4);
                    Log.d("Writing", "Writing " + head.Inspection.InspectionUniqueID);
                    global.level_dbm.WriteInspectionFile(head, userFolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads a finished inspection under a ._dat name and collects its photo names into
     * allphotos. Both the server .dat and the local file are removed only when enough bytes were
     * sent; otherwise completed stays false and foolProofSync retries.
     */
    private void completeAndUploadDoneFilesFoolProof(SyncHelper file, File f, List<String> allphotos) throws IOException, FTPException {
        Log.d("Filename", file.filename);
        // Only the final ".dat" is removed, whatever its case. For
        // example, "Insp12.dat" becomes "Insp12" + "._dat" = "Insp12._dat".
        String newfilename = file.filename.replaceAll("(?i)\\.dat$", "");
        newfilename += "._dat";
        Log.d("Filename", "After split: " + file.filename);
        Log.d("Filename", newfilename);

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
        // Wraps the local stream so each read reports progress through updateHandler.
        ProgressInputStream is = new ProgressInputStream(in, updateHandler);

        byte[] buf = new byte[1024];
        OutputStream out = null;
        int len1 = 0;
        long total = 0;
        // The nested finally closes the upload stream before the input streams, and still closes
        // them if that close throws.
        try {
            out = ftp.uploadStream(newfilename);
            while ((len1 = is.read(buf, 0, buf.length)) >= 0) {
                total += len1;
                out.write(buf, 0, len1);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                is.close();
                in.close();
            }
        }

        // Photo names referenced by the inspection are added to the caller's list whether or not
        // the upload counts as complete.
        List<String> photos = FileParser.GetPhotos(f);
        if (photos != null && photos.size() > 0) {
            allphotos.addAll(photos);
        }

        // Tolerance is 10 percent of the server-listed size. With filesize 2000 the threshold is
        // 1800, so 1801 or more uploaded bytes count as complete; an empty upload never does.
        final double PERCENTAGE = file.filesize * 0.1d;
        Log.d("All", "Total: " + total + ", filesize: " + file.filesize + ", percentage: " + PERCENTAGE);
        if (total > 0 && total > (file.filesize - PERCENTAGE)) {
            Log.d("All", "Deleting now");

            try {
                // A failed server delete is only printed; the local file is still deleted and the
                // entry completed.
                ftp.deleteFile(file.filename);
            } catch (FTPException e) {
                e.printStackTrace();
            }
            f.delete();
            file.completed = true;
        }
    }

    /**
     * Overwrites the server copy with the local file under the same name and reports progress.
     * Completion is set only after the streams close, so an exception reaches the caller with the
     * entry still open for a retry.
     */
    private void serverFileIsOlderEdt(SyncHelper file, File f) throws IOException, FTPException {
        Log.d("All", "Server file is older");

        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
        ProgressInputStream is = new ProgressInputStream(in, updateHandler);

        byte[] buf = new byte[1024];
        OutputStream out = null;
        int len;
        try {
            out = ftp.uploadStream(file.filename);
            while ((len = is.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                is.close();
                in.close();
            }
        }
        file.completed = true;
    }

    /**
     * Nothing is transferred: the entry is completed and the file bar gets 50 equal steps, 8 ms
     * apart, so it still moves. Filesize 5000 gives 50 steps of 100; integer division drops the
     * remainder, so 5049 also reports 5000 in total.
     */
    private void serverFileIsEqual(SyncHelper file) throws InterruptedException {
        Log.d("All", "Server file is equal");
        file.completed = true;
            for(int a = 0; a < 50; a++){
                Bundle b = new Bundle();
                b.putLong("progress_update", file.filesize/50);
                Message out = Message.obtain();
                out.setData(b);
                updateHandler.sendMessage(out);
                Thread.sleep(8);
                }
    }

    /**
     * Passed to the FTP client's setTimeout before connecting.
     */
    static final int TIME_OUT = 15000;


    /**
     * Downloads the server file into a sibling temp file (the local path plus "temp", as in
     * Insp12.dattemp) and copies it over the local file only when the download finished. A failed
     * open or read returns without completing, so foolProofSync retries. customer selects the
     * unchecked copy used for customer files.
     */
    private void serverFileIsNewerFoolProof(File f, boolean customer, SyncHelper file) {


        File tempfile = new File(f + "temp");

        Log.d("All", "Server file is newer");
        byte[] buf = new byte[1024];
        InputStream is = null;
        FileOutputStream out = null;

        try {
            is = ftp.downloadStream(file.filename);
        } catch (FTPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No stream means the download never started, and no temp file exists yet.
        if (is == null) {
            return;
        }

        try {
            out = new FileOutputStream(tempfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The temp file could not be opened, so the remote stream is closed before giving up.
        if (out == null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        int len1 = 0;
        boolean isReadOK = true;
        try {
            while ((len1 = is.read(buf, 0, buf.length)) >= 0) {
                out.write(buf, 0, len1);

                // Each chunk's byte count goes to updateHandler, so the file bar advances by the
                // bytes actually read.
                Bundle udpate = new Bundle();
                udpate.putLong("progress_update", len1);
                Message output = Message.obtain();
                output.setData(udpate);
                updateHandler.sendMessage(output);
            }
        } catch (IOException e) {
            e.printStackTrace();
            isReadOK = false;
        }
        // A failing close of the remote stream also counts as a failed download.
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            isReadOK = false;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A partial download is discarded and the local file is left as it was.
        if (!isReadOK) {
            tempfile.delete();
            return;
        }

        boolean isFileDownloadedOK = false;
        // An inspection replaces the local copy only if Utilities.checkFileEnd accepts the temp
        // file; otherwise the entry stays incomplete and is retried.
        if (!customer) {
            try {
                isFileDownloadedOK = Utilities.checkFileEnd(tempfile);

                if (isFileDownloadedOK) {
                    Log.d("Fool", "File downloaded OK with [End] tag");
                    Utilities.copyFile(tempfile, f);
                    // Removes the DB entry for the replaced inspection, keyed by the name without
                    // its extension.
                    cleanDB(f);

                    // Two backups go under filePath/Backup, one with the plain name and one with
                    // "original" appended; a failed backup is only printed and does not undo
                    // completion.
                    File backup = new File(file.filePath + "/" + "Backup" + "/" + file.filename);
                    try {
                        Utilities.copyFile(f, backup);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    backup = new File(file.filePath + "/" + "Backup" + "/" + file.filename + "original");
                    try {
                        Utilities.copyFile(f, backup);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    file.completed = true;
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
            // Customer files are copied without any content check.
            try {
                Utilities.copyFile(tempfile, f);
                file.completed = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Every path that reached the copy loop ends here or at the failed-read return, so the
        // temp file never remains after this call.
        tempfile.delete();
    }





    /**
     * Each Handler field uses the no-argument constructor, which binds it to the looper of the
     * thread that constructs the fragment. Worker threads send messages here. In this handler,
     * what 0 marks the login failed, 1 marks it OK and enables picture sync, 2 only enables
     * picture sync, and other values are ignored.
     */
    Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    serverLoginOK = false;
                    break;
                case 1:
                    serverLoginOK = true;
                    enablePicturesInFragment();
                    break;
                case 2:
                    enablePicturesInFragment();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * msg.what is one of the REPLY_ codes. An unmatched code shows the no-connection message with that code.
     */
    Handler exceptionHandler = new Handler() {
        // Dismisses the connecting dialog first, so checkServerLoginEdt must have shown
        // initDialog. The message joins the reason text, the code word and the number with spaces.
        @Override
        public void handleMessage(Message msg) {
            initDialog.dismiss();
            // msg.what is the code
            String returnmsg = "";
            switch (msg.what) {
                case REPLY_NO_CONNECTION_AT_ALL:
                    returnmsg = getResources().getString(R.string.no_connection_to_server) + " " + getResources().getString(R.string.code) + " " + REPLY_NO_CONNECTION_AT_ALL;
                    break;
                case REPLY_CANNOT_CONNECT_TO_SERVER:
                    returnmsg = getResources().getString(R.string.cannot_connect_to_server) + " " + getResources().getString(R.string.code) + " " + REPLY_CANNOT_CONNECT_TO_SERVER;
                    break;
                case REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER:
                    returnmsg = getResources().getString(R.string.server_denies_access) + " " + getResources().getString(R.string.code) + " " + REPLY_CANNOT_CONNECT_TO_SERVER_REFUSED_BY_SERVER;
                    break;
                case REPLY_SERVER_REFUSED_CONNECTION:
                    returnmsg = getResources().getString(R.string.server_has_closed_access) + " " + getResources().getString(R.string.code) + " " + REPLY_SERVER_REFUSED_CONNECTION;
                    break;
                case REPLY_NO_DATA_CONNECTION:
                    returnmsg = getResources().getString(R.string.no_data_connection) + " " + getResources().getString(R.string.code) + " " + REPLY_NO_DATA_CONNECTION;
                    break;
                case REPLY_INVALID_USERNAME_OR_PASSWORD:
                    returnmsg = getResources().getString(R.string.invalid_username_or_password) + " " + getResources().getString(R.string.code) + " " + REPLY_INVALID_USERNAME_OR_PASSWORD;
                    break;
                case REPLY_REQUESTED_HOST_UNAVAILABLE:
                    returnmsg = getResources().getString(R.string.server_not_accessible) + " " + getResources().getString(R.string.code) + " " + REPLY_REQUESTED_HOST_UNAVAILABLE;
                    break;
                case REPLY_NOT_LOGGED_IN:
                    returnmsg = getResources().getString(R.string.not_logged_in) + " " + getResources().getString(R.string.code) + " " + REPLY_NOT_LOGGED_IN;
                    break;
                case REPLY_FILE_UNAVAILABLE:
                    returnmsg = getResources().getString(R.string.files_are_not_accessible) + " " + getResources().getString(R.string.code) + " " + REPLY_FILE_UNAVAILABLE;
                    break;
                case REPLY_TOO_MANY_USERS_SERVER_IS_FULL:
                    returnmsg = getResources().getString(R.string.too_many_users_server_is_full) + " " + getResources().getString(R.string.code) + " " + REPLY_TOO_MANY_USERS_SERVER_IS_FULL;
                    break;
                default:
                    returnmsg = getResources().getString(R.string.no_connection_to_server) + " " + getResources().getString(R.string.code) + " " + msg.what;
                    break;

            }
            String title = getResources().getString(R.string.mislykket_login);
            String positive = getResources().getString(R.string.OK);
            showDialogFragment(title, returnmsg, positive, null);
        }
    };


    /**
     * what -1 starts a new file in the sync dialog with the name and size of msg.obj; what 0
     * advances the total by one and is sent once per entry. Both need
     * _synchronizationDialogFragment, which showSyncDialogFragment creates before the sync thread
     * starts.
     */
    Handler progressUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("SynchronizationDF", "progressUpdateHandler " + msg.what);
            switch (msg.what) {
                case -1:
                    SyncHelper send = (SyncHelper)msg.obj;
                    // The size is narrowed to int through safeLongToInt before it reaches the
                    // dialog.
                    _synchronizationDialogFragment.setNewFile(send.filename, Utilities.safeLongToInt(send.filesize));
                    break;
                case 0:
                    _synchronizationDialogFragment.incrementTotalProgressBy(1);
                    break;
            }
        }
    };

    /**
     * what 0 follows a successful login and starts foolProofSync; what 1 follows the end of the
     * sync thread and records the finish time. Before either, it dismisses the connecting dialog
     * and shows the OK button of a visible sync dialog.
     */
    Handler connectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("SynchronizationDF", "connectionHandler " + msg.what);
            if(initDialog != null) initDialog.dismiss();
            Log.d("SynchronizationDF", "_synchronizationDialogFragment " + (_synchronizationDialogFragment == null ? "null" : _synchronizationDialogFragment.isShowing()));
            if(_synchronizationDialogFragment != null && _synchronizationDialogFragment.isShowing()) _synchronizationDialogFragment.showOKButton();
         if (msg.what == 0) {
            foolProofSync();
         }

            if (msg.what == 1) {
                // The finish time is stored only when a name is set, under LAST_SYNC plus that
                // name in the sync preferences, and is shown in the label that initViews fills;
                // commit writes it synchronously.
                SharedPreferences mySharedPreferences = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                String name = mySharedPreferences.getString("Name", null);
                if(name != null) {
                    SharedPreferences sync = SharedPreferencesManager.getSyncSharedPreferences(getContext());
                    SharedPreferences.Editor syncEditor = sync.edit();
                    long time = System.currentTimeMillis();
                    syncEditor.putLong(LAST_SYNC + name, time);
                    syncEditor.commit();
                    String date = new Date(time).toLocaleString();
                    _lastSyncLayout.setVisibility(View.VISIBLE);
                    _lastSyncText.setText(date);
                }
            }
        }
    };

    /**
     * Adds the byte count stored under progress_update to the current file's bar; a bundle without
     * that key adds 0.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long update = msg.getData().getLong("progress_update");

            _synchronizationDialogFragment.incrementFileProgressBy(Utilities.safeLongToInt(update));
        }
    };

    /**
     * The demo thread sends what 0 here to dismiss its progress dialog on the handler's thread.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                initDialog.dismiss();
            }
        }
    };

    /**
     * Dismisses dialog and shows a non-cancelable alert about corrupt files; its close button does
     * nothing besides closing the alert.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getResources().getString(R.string.corrupt_files_Sync))
                    .setCancelable(false)
                    .setNeutralButton(getResources().getString(R.string.Luk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * One file to process. filePath is the local folder it belongs in; filesize is the server size
     * or, for restored entries, the local length; completed is set by whichever step finishes it.
     * equals and hashCode use only the outer fragment and filename, so list lookups ignore path,
     * type and size.
     */
    private class SyncHelper {
        public String filename;
        public String filePath;
        public long filesize;
        public FILE_TYPE type;
        public boolean completed;
        public boolean restored;

        public SyncHelper(){
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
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

        private SimpleSyncFragment getOuterType() {
            return SimpleSyncFragment.this;
        }
    }

    /**
     * Chosen from the extension: .dat gives DAT, .CINFO gives CINFO and .CINFOX gives CINFOX.
     */
    public enum FILE_TYPE {
        DAT,
        CINFO,
        CINFOX
    }

    // Inspection files come before customer files; within a group names are sorted descending
    private class SyncComparator implements Comparator<SyncHelper> {
        /**
         * A name ranks as a customer file (1) only if it does not end in .dat and contains .CINFO.
         * Inspections must come first because they fill allfiles, which gates the customer
         * entries. Reversed name order puts Insp2.dat before Insp10.dat, since '2' > '1', and puts
         * A.CINFOX before A.CINFO.
         */
        public int compare(SyncHelper a, SyncHelper b) {

            int aa = (a.filename.toLowerCase().endsWith(".dat") || !a.filename.contains(".CINFO")) ? 0 : 1;
            int bb = (b.filename.toLowerCase().endsWith(".dat") || !b.filename.contains(".CINFO")) ?  0 : 1;


            if (bb == aa) {
                return b.filename.compareTo(a.filename);
            } else {
                return aa - bb;
            }
        }
    }

    /**
     * Must run after a successful login listing, because it merges into the syncList built there.
     * The dialog is sized with the entry count before the worker starts; the worker writes local
     * headers to the DB, sorts, handles each entry with retries, then disconnects and sends
     * connectionHandler what 1.
     */
    private void foolProofSync() {
        // Matches .dat in any case; a null result, when path is not a readable folder, is accepted
        // by checkLocalFilesToSync.
        final File[] localFiles = (new File(path)).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".dat");
            }
        });
        checkLocalFilesToSync(localFiles);

        showSyncDialogFragment(syncList.size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (syncList.size() > 0) {
                    // Local headers are written to the DB before any file is replaced or removed;
                    // the array is the one listed before checkLocalFilesToSync ran.
                    saveLocalFiles(localFiles);

                    // allfiles collects the customer file names referenced by processed
                    // inspections and gates the CINFO and CINFOX cases below.
                    List<String> allphotos = new LinkedList<String>();
                    List<String> allfiles = new ArrayList<String>();

                    Collections.sort(syncList, new SyncComparator());

                    for (SyncHelper file : syncList) {
                        // Each attempt sends the entry to the dialog again with what -1 before
                        // working on it.
                        for (int a = 0; a < CONN_TRIES; a++) {
                            Message m = new Message();
                            m.obj = file;
                            m.what = -1;
                            progressUpdateHandler.sendMessage(m);

                            final File f = new File(file.filePath + "/" + file.filename);
                            Log.d("Sync", "Fullpath: " + f.getAbsolutePath());


                            Log.d("Sync", "Syncfile: " + file + ", type: " + file.type);
                            if (file != null && file.type != null) {

                                switch (file.type) {
                                    case DAT:
                                        foolProofInspection(file, f, allphotos, allfiles);
                                        break;
                                    case CINFO:
                                        // A customer file is synced only if an inspection handled
                                        // earlier named it; otherwise it is marked done and left
                                        // untouched.
                                        if (allfiles.contains(file.filename)) {
                                            foolProofCustomer(file, f);
                                        } else {
                                            file.completed = true;
                                        }
                                        break;
                                    case CINFOX:
                                        // Dropping the last character turns the .CINFOX name into
                                        // its .CINFO name, so A.CINFOX checks for A.CINFO.
                                        if (allfiles.contains(file.filename.substring(0, file.filename.length() - 1))) {
                                            foolProofChange(file, f);
                                        } else {
                                            file.completed = true;
                                        }
                                        break;
                                }

                                // Retrying stops once the entry completes; otherwise it waits 500
                                // ms, up to CONN_TRIES attempts in all.
                                if (file.completed) {
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Log.d("Fool", "Trying again: " + a);
                                }
                            }
                        }

                        // Advances the total bar once per entry, whether or not the entry
                        // completed.
                        progressUpdateHandler.sendEmptyMessage(0);
                    }
                }
                // Also runs for an empty list, so the last-sync time is recorded even then.
                disconnectFtp();
                connectionHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Handles a .CINFOX entry: a nonempty local copy is uploaded over the server one, while a
     * missing or empty local copy completes with simulated progress. The one-second pause runs
     * before either branch.
     */
    private void foolProofChange(SyncHelper file, File f) {

        Log.d("Fool", "Doing change file");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d("Fool", "Done sleeping change");
        if (f.exists() && f.length() > 0) {
            Log.d("Fool", "File size > 0");
            try {
                serverFileIsOlderEdt(file, f);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Fool", "File size = 0");
            // A fixed size of 100 gives serverFileIsEqual 50 steps of 2; the entry is sent again
            // with what -1 so the bar uses that size.
            file.filesize = 100;

            Message m = new Message();
            m.obj = file;
            m.what = -1;
            progressUpdateHandler.sendMessage(m);
            try {
                serverFileIsEqual(file);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the first bytes of the server customer file, up to 1024, as its header, then closes
     * the stream after a one-second pause. A missing local file counts as newer on the server.
     * Older and equal both just complete the entry, so this path never uploads customer files.
     */
    private void foolProofCustomer(SyncHelper file, File f) {
        byte[] buf = new byte[1024];

        InputStream is = null;
        try {
            is = ftp.downloadStream(file.filename);
        } catch (FTPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed download start returns without completing, so the caller retries.
        if (is == null) {
            Log.d("Fool", "Inputstream is null");
            return;
        }

        try {
            // A single read may fill less than the buffer; the unfilled bytes stay zero.
            is.read(buf, 0, buf.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("Fool", "Sleeping");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Log.d("Fool", "Closing is");
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Fool", "is closed");

        int ret = -1;
        if (f.exists()) {
            // Compares the server header bytes with the local file's date code.
            ret = checkIfNewerCustomer(buf, f);
        } else {
            ret = 1;
        }

        switch (ret) {
            case SERVER_FILE_OLDER:
                try {
                    serverFileIsEqual(file);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_EQUAL:
                try {
                    serverFileIsEqual(file);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_NEWER:
                serverFileIsNewerFoolProof(f, true, file);
                break;
        }
    }

    /**
     * Chooses the action for one inspection. ret starts as upload (-1) for restored entries and as
     * download (1) otherwise. For an entry with content, the header adds its customer file name to
     * allfiles, and with a local copy present the header dates refine ret while GetInspected
     * checks whether the inspection is finished. An empty server entry uploads the local file if
     * one exists and otherwise completes as equal.
     */
    private void foolProofInspection(SyncHelper file, File f, List<String> allphotos, List<String> allfiles) {
        byte[] buf = new byte[1024];

        int ret = -1;
        // A restored entry exists only locally, so no server read is done and the local file is
        // sent up.
        if (file.restored) {
            ret = -1;
        } else {
            if (file.filesize > 0) {
                InputStream is = null;
                try {
                    is = ftp.downloadStream(file.filename);
                } catch (FTPException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (is == null) {
                    Log.d("Fool", "Inputstream is null");
                    return;
                }

                try {
                    // Only this first read's bytes form the header used for the date check and the
                    // customer name lookup.
                    is.read(buf, 0, buf.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ret = 1;
        }
        boolean isCompleted = false;
        if (file.filesize > 0) {

            // Added before the date check, so customer entries later in the sorted list can see
            // the name.
            allfiles.add(FileSynchronizer.getCustomerFileNameFromInspection(buf));

            if (f.exists()) {
                if (!file.restored) {
                    // Restored entries keep -1 whatever the headers say.
                    ret = checkIfNewer2(buf, f);
                }

                try {
                    isCompleted = FileParser.GetInspected(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (f.exists()) {
                // Empty server entry: upload the local copy if there is one, otherwise there is
                // nothing to transfer.
                ret = -1;
            } else {
                ret = 0;
            }
        }

        if (isCompleted) {
            try {
                completeAndUploadDoneFilesFoolProof(file, f, allphotos);
                // Returns only after a successful upload; an exception falls through to the
                // date-based action below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
        }

        switch (ret) {
            case SERVER_FILE_OLDER:
                try {
                    serverFileIsOlderEdt(file, f);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_EQUAL:
                try {
                    serverFileIsEqual(file);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_NEWER:
                serverFileIsNewerFoolProof(f, false, file);
                break;
        }
    }

    /**
     * Results of checkIfNewer2 and checkIfNewerCustomer, seen from the server side. For
     * inspections OLDER uploads, NEWER downloads and EQUAL transfers nothing; customer files never
     * upload on OLDER.
     */
    public static final int SERVER_FILE_NEWER = 1;
    public static final int SERVER_FILE_OLDER = -1;
    public static final int SERVER_FILE_EQUAL = 0;

    // Compares the newest date in the server file header with the local file's date
    public static int checkIfNewer2(byte[] buf, File localFile) {
        // Decodes the header as ISO-8859-1 and splits on CRLF when present, else on LF. The server
        // date is the later of InspectedData and FileDateTime, both parsed as dd-MM-yyyy HH:mm:ss,
        // and is then compared with the local date. Any exception returns SERVER_FILE_OLDER.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String fileString = new String(buf, "ISO-8859-1");
            if (fileString.length() == 0) return SERVER_FILE_OLDER;

            String newlineChar = "\r\n";
            if (!fileString.contains(newlineChar)) {
                newlineChar = "\n";
            }

            String[] tempText = fileString.split(newlineChar);

            Date serverDate, serverFileDate, localDate;

            String sInspDate = "";
            String sFileDate = "";
            for (String s : tempText) {
                // The value starts after 15 characters, the 13-letter key plus two more; a later
                // InspectedData line before FileDateTime replaces an earlier one.
                if (s.length() > 15 && s.startsWith("InspectedData")) {
                    sInspDate = s.substring(15).trim();
                }
                if (s.length() > 12) {
                    // The first FileDateTime line ends the scan, so lines after it are never read;
                    // its value starts after 14 characters, the 12-letter key plus two more.
                    if (s.substring(0, 12).equals("FileDateTime")) {
                        sFileDate = s.substring(14).trim();
                        break;
                    }
                }

            }

            String localDateText = FileParser.GetDate(localFile);

            Calendar c = Calendar.getInstance();
            // Fallback for any value that fails to parse: a time in year 100, earlier than any
            // parsed time. If only the server date is missing, the local copy wins; if only the
            // local date is missing, the server copy wins; if both are missing, the result is
            // equal.
            c.set(100, 01, 01, 01, 01, 01);
            try {
                Log.d("FP", "sInspDate: " + sInspDate);
                serverDate = sdf.parse(sInspDate);
            } catch (Exception e) {
                serverDate = c.getTime();
            }

            try {
                Log.d("FP", "sFileDate: " + sFileDate);
                serverFileDate = sdf.parse(sFileDate);
            } catch (Exception e) {
                serverFileDate = c.getTime();
            }

            // Keeps the later server time, so an inspected time after the file time wins; equal
            // times keep FileDateTime.
            if (serverDate.compareTo(serverFileDate) > 0) {
                Log.d("FP", sInspDate);
            } else {
                Log.d("FP", sFileDate);
                serverDate = serverFileDate;
            }

            try {
                localDate = sdf.parse(localDateText);
            } catch (Exception e) {
                localDate = c.getTime();
            }

            // Against the local date, later means download, earlier means upload, and equal means
            // no transfer.
            if (serverDate.compareTo(localDate) > 0) {
                return SERVER_FILE_NEWER;
            } else if (serverDate.compareTo(localDate) < 0) {
                return SERVER_FILE_OLDER;
            } else {
                return SERVER_FILE_EQUAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_FILE_OLDER;
        }
    }

    /**
     * Shows a ConfigurableDialogFragment tagged with its title; a null negativeText is passed
     * through unchanged.
     */
    private void showDialogFragment(String title, String message, String positiveText, String negativeText) {
        ConfigurableDialogFragment.newInstance(
                title,
                message,
                positiveText,
                negativeText)
                .show(getActivity().getSupportFragmentManager(), title);
    }

    /**
     * Reuses one dialog instance across syncs. The ready listener resets both bars and sets the
     * total maximum to the entry count, which matches the one total step per entry in
     * foolProofSync.
     */
    private void showSyncDialogFragment(int totalSize) {
        if(_synchronizationDialogFragment == null) {
            _synchronizationDialogFragment = SynchronizationDialogFragment.newInstance(AdvancedSyncFragment.ALL);
        }
        _synchronizationDialogFragment.show(getActivity().getSupportFragmentManager(), "SynchronizationDF");
        _synchronizationDialogFragment.setOnReadyListener(() -> {
            Log.d("SynchronizationDF", "onReadyListener called");
            _synchronizationDialogFragment.resetProgresses();
            _synchronizationDialogFragment.setTotalMax(totalSize);
        });
    }

    /**
     * Replaces the demo folder content. It clears every file in path and its DB entry on the UI
     * thread, then copies three bundled assets on a worker thread. Whatever the outcome, the
     * finally block dismisses the progress dialog and finishes the host activity with RESULT_OK.
     */
    private void initDemoContent2() {
        initDialog = new ProgressDialog(getContext());
        initDialog.setCancelable(false);
        initDialog.setMessage(getResources().getString(R.string.downloader_demo_indhold));
        initDialog.show();
        // Removes this demo inspection and its DB entry before the general sweep below.
        File file = new File(path + "/Insp2" + (char) 35 + "DEMO.dat");
        if (file.exists()) {
            cleanDB(file);
            file.delete();
        }

        File folder = new File(path);
        if (folder.isDirectory()) {
            // Only plain files are removed, so subfolders such as Backup stay in place.
            String[] allfiles = folder.list();
            if (allfiles != null && allfiles.length > 0) {
                for (String s : allfiles) {
                    File f = new File(path + File.separator + s);
                    if (f.isFile()) {
                        cleanDB(f);
                        f.delete();
                    }
                }
            }
        }

        final int DEMO_FILES = 3;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager am = getActivity().getAssets();
                // The .dat asset goes to path; both customer assets go to the customer files
                // folder, chosen by .CINFO in the name.
                String[] demoFiles = new String[]{"demo" + File.separator + "Insp2#DEMO.dat",
                                                "demo" + File.separator + "CustomerInfoDEMO.CINFO",
                                                "demo" + File.separator + "CustomerInfoDEMO.CINFOX"};

                String filename = "demo" + File.separator + "demo.dat";
                try {
                    for (int a = 0; a < DEMO_FILES; a++) {
                        filename = demoFiles[a];
                        // Create new file to copy into.
                        InputStream is = am.open(filename);
                        OutputStream out = null;
                        try {
                            // The part after the demo folder segment, so
                            // demo/CustomerInfoDEMO.CINFO gives CustomerInfoDEMO.CINFO.
                            String name = filename.split(File.separator)[1];
                            if (filename.contains(".CINFO")) {
                                out = new FileOutputStream(MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/" + name);
                            } else {
                                out = new FileOutputStream(path + "/" + name);
                            }

                            copyFile(is, out);
                            out.flush();
                        } finally {
                            try {
                                is.close();
                            } finally {
                                if (out != null) {
                                    out.close();
                                }
                            }
                        }
                    }


                    try {
                        // A short pause before the activity is finished.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    // A failed copy leaves any assets copied before it in place, and the activity
                    // still finishes.
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                } finally {
                    dialogHandler.sendEmptyMessage(0);

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }


            }
        });
        thread.start();
    }


    /**
     * Copies until end of stream in 1024-byte chunks; the caller flushes and closes both streams.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Removes the DB entry named by the file name without its last four characters. It returns
     * false and leaves the DB alone when the file does not exist, and it never deletes the file
     * itself.
     */
    private boolean cleanDB(File f) {
        if (f.exists()) {
            String filename = f.getName();
            filename = filename.substring(0, filename.length() - 4);
            global.level_dbm.DeleteInspectionFromDB(filename);
            return true;
        }
        return false;
    }

    /**
     * Strips a trailing ._Delete suffix (X._Delete becomes X), then deletes the DB entry only if
     * the header line after [Inspection] starts with ID and the next one starts with UserID.
     * Returns whether it deleted.
     */
    private boolean removeInspectionFromDB(byte[] buf, String filename) {
        try {
            if (filename.endsWith("._Delete")) {
                filename = filename.substring(0, filename.length() - 8);
            }
            Log.d("Remove", "Removing");
            String fileString = new String(buf, "ISO-8859-1");

            Log.d("Remove", fileString);
            String newlineChar = "\r\n";
            if (!fileString.contains(newlineChar)) {
                newlineChar = "\n";
            }

            String[] tempSt = fileString.split(newlineChar);
            int a = 0;
            // After the loop, a points just past the [Inspection] line.
            for (a = 0; a < tempSt.length; a++) {
                if (tempSt[a].equals("[Inspection]")) {
                    a++;
                    break;
                }
            }
            if (tempSt[a].startsWith("ID")) {
                if (tempSt[a + 1].startsWith("UserID")) {
                    Log.d("Remove", filename);
                    global.level_dbm.DeleteInspectionFromDB(filename);
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Compares the date code in the server customer file header with the local customer file
    public static int checkIfNewerCustomer(byte[] buf, File localFile) {
        // Reads the FileDateCode value, starting 15 characters in, and compares it as a number
        // with the local code, reading commas as decimal points, so "4,5" becomes 4.5. Any
        // exception, such as a missing line leaving an empty value, returns SERVER_FILE_NEWER and
        // the server copy is downloaded.
        try {
            String fileString = new String(buf, "ISO-8859-1");

            String newlineChar = "\r\n";
            if (!fileString.contains(newlineChar)) {
                newlineChar = "\n";
            }

            String[] tempText = fileString.split(newlineChar);

            String sFileDate = "";
            for (String s : tempText) {
                if (s.length() > 11 && s.substring(0, 12).equals("FileDateCode")) {
                    sFileDate = s.substring(15).trim();
                    break;
                }
            }

            double serverDateCode = Double.parseDouble(sFileDate.replace(",", "."));
            double localDateCode = Double.parseDouble(FileParser.GetDateCodeCustomer(localFile).replace(",", "."));

            if (serverDateCode == localDateCode) {
                Log.d("DateCompare", "Server file is equal to file");
                return SERVER_FILE_EQUAL;
            }
            if (serverDateCode > localDateCode) {
                Log.d("DateCompare", "Server file is newer than file");
                return SERVER_FILE_NEWER;
            }
            Log.d("DateCompare", "Server file is older than file");
            return SERVER_FILE_OLDER;
        } catch (Exception e) {
            e.printStackTrace();
            return SERVER_FILE_NEWER;
        }
    }

    /**
     * Host callback, set in onAttach and cleared in onDetach; initiateSync needs it to be
     * non-null.
     */
    private OnSynchronizationListener _onSynchronizationListener;
    /**
     * Created on first use by showSyncDialogFragment and updated by the progress handlers.
     */
    private SynchronizationDialogFragment _synchronizationDialogFragment;
    private LinearLayout _lastSyncLayout;
    private TextView _lastSyncText;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing OnSynchronizationListener is accepted; any other host fails at
        // attach time.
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
        _onSynchronizationListener = null;
    }
}

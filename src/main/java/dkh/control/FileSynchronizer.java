/*
 * Synchronizes inspection files (.dat) and customer files (.CINFO, .CINFOX) between a local folder
 * and an FTP server. performSync opens one FTP session and builds a sync list from the server
 * listing. It then adds local files that are missing on the server, or deletes them, and writes
 * the local inspections to the database before syncFiles works through the sorted list. For each
 * file, syncFiles reads about the first 1 KB of the server copy and compares the date stamps in it
 * with the local file, then downloads, uploads, uploads as finished, or does nothing. A customer
 * file is synced only after an inspection handled earlier in the same run has named it. Each entry
 * gets up to CONN_TRIES attempts, and the handlers report success by setting the SyncHelper's
 * completed flag.
 */
package dkh.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.net.ftp.FileTransferInputStream;

import dkh.classes.Header;
import dkh.classes.MyApp;
import dkh.database.LevelData;
import dkh.idex.SimpleSyncFragment;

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
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Handling synchronizing file with FTP server.
 *
 */
public class FileSynchronizer {

    private static final String TAG = "FileSynchronizer";

    /**
     * Optional listener; performSync checks it for null before calling it.
     */
    private ProgressCallback _callback;

    /**
     * Result codes of checkIfNewerCustomer and checkIfNewer, as seen from the server copy.
     * foolProofCustomer and foolProofInspection switch on exactly these three values.
     */
    public static final int SERVER_FILE_EQUAL = 0;
    public static final int SERVER_FILE_NEWER = 1;
    public static final int SERVER_FILE_OLDER = -1;

    public FileSynchronizer(ProgressCallback callback) {
        _callback = callback;
    }

    /**
     * Check if Wifi or 3G is ON
     */
    public static boolean hasInternetConnection(Context context) {
        // Asks for the Wi-Fi and mobile networks separately. A null NetworkInfo means that network
        // type is not available, so it counts as not connected. The result is true if either one
        // is connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        boolean mobile = false;

        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni != null) {
            wifi = ni.isConnected();
        }

        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni != null) {
            mobile = ni.isConnected();
        }

        return wifi || mobile;
    }

    /**
     * Return: 0 = equal | 1 = newer than local | -1 = not newer than local
     *
     * @return 0 if dates equals
     * -1 if local date is newer than server
     * 1 if server date is newer than local
     */
    public static int checkIfNewerCustomer(byte[] data, File originalFile) {
        // The server revision comes from the first line beginning with "FileDateCode". Its value
        // is read from character 15 onward, and a decimal comma is turned into a point before
        // parsing. For example, "FileDateCode = 44123,5" gives 44123.5, which is compared with the
        // local value from FileParser.GetDateCodeCustomer.
        String sServerRevision = "";
        try {
            // ISO-8859-1 maps every byte to one char, so the buffer turns into text without
            // decoding errors; unused buffer bytes just become extra characters.
            String downloadedMessageString = new String(data, "ISO-8859-1");
            String line;
            String seperator = "\r\n";
            // Lines are split on CRLF when the text has any, otherwise on LF alone.
            if (!downloadedMessageString.contains("\r\n"))
                seperator = "\n";
            for (String s : downloadedMessageString.split(seperator)) {
                line = s;
                // The length check keeps substring(0, 12) within bounds for short lines.
                if (line.length() > 11 && line.substring(0, 12).equals("FileDateCode")) {
                    sServerRevision = line.substring(15).trim();
                    break;
                }
            }
            // If no FileDateCode line was found, the empty string fails to parse. That exception
            // is caught below.
            double dateServer = Double.parseDouble(sServerRevision.replace(",", "."));
            String sClientRevision = FileParser.GetDateCodeCustomer(originalFile);
            double dateClient = Double.parseDouble(sClientRevision.replace(",", "."));


            if (dateServer == dateClient) {
                Log.d("DateCompare", "Server file is equal to file");
                return SERVER_FILE_EQUAL;
            } else if (dateServer > dateClient) {
                Log.d("DateCompare", "Server file is newer than file");
                return SERVER_FILE_NEWER;
            } else {
                Log.d("DateCompare", "Server file is older than file");
                return SERVER_FILE_OLDER;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing or unparsable date code or an unreadable local
            // file, returns 1 (SERVER_FILE_NEWER). The caller then downloads the server copy.
            return 1;
        }
    }

    /**
     * Returns the trimmed text after the first "=" on the first line that starts with
     * "CustomerInfoFilename" and is longer than 20 characters. For example, "CustomerInfoFilename
     * = K17.CINFO" gives "K17.CINFO". Empty text or no matching line gives null.
     */
    public static String getCustomerFileNameFromInspection(byte[] data) {
        try {
            String downloadedMessageString = new String(data, "ISO-8859-1");
            String line;
            String seperator = "\r\n";
            if (downloadedMessageString.length() == 0) {
                return null;
            }
            if (!downloadedMessageString.contains("\r\n"))
                seperator = "\n";
            for (String s : downloadedMessageString.split(seperator)) {
                line = s;
                if (line.length() > 20 && line.startsWith("CustomerInfoFilename")) {
                    return line.split("=")[1].trim();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return: 0 = equal | 1 = newer than local | -1 = not newer than local
     *
     * @return 0 if dates equals
     * -1 if local date is newer than server
     * 1 if server date is newer than local
     */
    public static int checkIfNewer(byte[] data, File originalFile) {
        try {
            String sServerRevision;
            String sServerInspectedData;
            String received, line;
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            String seperator = "\r\n";
            received = new String(data, "ISO-8859-1");
            // Empty server text returns -1 (SERVER_FILE_OLDER), so the local copy wins.
            if (received.length() == 0) {
                return -1;
            }
            if (!received.contains("\r\n"))
                seperator = "\n";
            sServerRevision = "";
            sServerInspectedData = "";
            String[] split = received.split(seperator);
            for (String s : split)
            {
                line = s;
                // An InspectedData line counts only if it comes before the first FileDateTime
                // line, because the loop stops there.
                if (line.length() > 15 && line.startsWith("InspectedData"))
                {
                    sServerInspectedData = line.substring(15).trim();
                }
                if (line.length() > 12 && line.substring(0, 12).equals("FileDateTime")) {
                    sServerRevision = line.substring(14).trim();
                    break;
                }
            }
            Date serverDate;// Latest datetime of the server version
            String sClientRevision = FileParser.GetDate(originalFile);
            Calendar defaultDate = Calendar.getInstance();
            // Calendar months count from 0, so month 1 here is February. The fallback only has to
            // be earlier than any real date.
            defaultDate.set(100, 1, 1, 1, 1, 1);
            try {
                Log.d("FP", "sInspDate: " + sServerInspectedData);
                serverDate = format.parse(sServerInspectedData);
            } catch (Exception e) {
                serverDate = defaultDate.getTime();
            }
            try {//Datetime of the server version
                Date serverFileDate;
                try {
                    Log.d("FP", "sFileDate: " + sServerRevision);
                    serverFileDate = format.parse(sServerRevision);

                } catch (Exception e) {
                    serverFileDate = defaultDate.getTime();
                }

                // When both server values parse, the later one is kept. When InspectedData is
                // missing, the fallback loses to FileDateTime.
                if (serverDate.compareTo(serverFileDate) > 0)
                {
                    Log.d("FP", sServerInspectedData);
                } else {
                    serverDate = serverFileDate;
                    Log.d("FP", sServerRevision);
                }
            } catch (Exception e) {
                serverDate = defaultDate.getTime();
            }
            Date localDate;
            try { //Datetime of the old client
                localDate = format.parse(sClientRevision);
            } catch (Exception e) {
                localDate = defaultDate.getTime();
            }
            // Date.compareTo gives a negative, zero or positive result, which the callers match
            // against SERVER_FILE_OLDER, SERVER_FILE_EQUAL and SERVER_FILE_NEWER.
            return serverDate.compareTo(localDate);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Runs one full sync over a single FTP session. The order is: connect, read the server
     * listing, prepare local files, notify the callback, save local inspections to the database,
     * then sync. The local .dat list is taken before preparation, so the files saved are the ones
     * that existed when the sync started. FTP errors from connecting or listing propagate to the
     * caller, but the session is still closed.
     */
    public void performSync(String sIP, String sHeader, String sPassword,
                            String sUri, String sInspector,
                            String localPath, LevelData db)
            throws FTPException, IOException, ParseException {
        Log.d(TAG, "Start performSync");

        FileTransferClient ftp = establishConnection(sIP, sHeader, sPassword, sUri);

        if (ftp == null) {
            throw new FTPException("FTP client is null");
        }
        try {

        // Reading the listing can also download the standard notes file as a side effect.
        List<SyncHelper> filesToSync = getSyncListFromFTP(ftp, localPath);

        // listFiles gives null if localPath is not a readable directory. Both
        // prepareLocalFilesForSync and saveLocalFiles accept null. The filter lowercases the name,
        // so ".DAT" files are included too.
        File[] localFilesArray = new File(localPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(".dat");
            }
        });

        // Prepare local files that should be assessed.
        prepareLocalFilesForSync(localFilesArray, filesToSync, db);

        if (_callback != null) {
            // Called once, after local files were deleted or queued and before any transfer.
            _callback.afterPrepareLocalFiles();
        }

        // The list is empty only when the server had no syncable files and no local file was kept.
        // The finally block still disconnects.
        if (filesToSync.size() == 0) {
            return; // Nothing to sync.
        }

        // Save loaded inspections to db.
        saveLocalFiles(localFilesArray, sInspector, db);

        syncFiles(filesToSync, ftp, db);
        } finally {
            try {
                // Runs on every exit from the try, including the early return and thrown
                // exceptions, so the session is always closed.
                ftp.disconnect();
            } catch (FTPException | IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "Done performSync");
    }

    /**
     * Connect to FTP server and open uri path
     *
     * @param sIP FTP server IP.
     * @param sHeader FTP server username.
     * @param sPassword FTP server password.
     * @param sUri FTP server folder path.
     */
    private FileTransferClient establishConnection(String sIP, String sHeader,
                                                   String sPassword, String sUri) throws FTPException, IOException {
        // Settings are applied before connect. The transfer settings and directory change come
        // after it, because they need a live session.
        FileTransferClient ftp = new FileTransferClient();
        // Uses the class's TIME_OUT constant.
        ftp.setTimeout(TIME_OUT);
        ftp.setRemoteHost(sIP);
        ftp.setUserName(sHeader);
        ftp.setPassword(sPassword);
        // Connect to host and log in
        ftp.connect();
        // If anything fails after a successful connect, the session is closed before the exception
        // is rethrown, so no open connection is left behind.
        try {
            // Binary mode keeps file bytes unchanged; text mode could alter line endings.
            ftp.setContentType(FTPTransferType.BINARY);
            ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);
            // An empty sUri stays in the login directory.
            if (!sUri.equals("")) {
                ftp.changeDirectory(sUri);
            }
        } catch (FTPException | IOException e) {
            try {
                ftp.disconnect();
            } catch (FTPException | IOException e2) {
                e2.printStackTrace();
            }
            throw e;
        }
        return ftp;
    }

    /**
     * Return file names from ftp server. Ignores user created standard notes.
     */
    private List<String> getFileNamesFromFTP(FileTransferClient ftp) throws FTPException, IOException, ParseException {
        // Keeps regular files ending in .dat (any case), .CINFO or .CINFOX (exact case).
        // Directories and empty .CINFO files are skipped.
        List<String> fileNamesFromFtp = new ArrayList<>();
        FTPFile[] files;
        files = ftp.directoryList();

        for (FTPFile file : files) {
            if (!file.isFile()) {
                continue;
            }
            // Add if it is .dat file or it has .CINFO extension.
            if (file.getName().toLowerCase().endsWith(".dat") || file.getName().endsWith(".CINFO") || file.getName().endsWith(".CINFOX")) {
                if (file.getName().endsWith(".CINFO") && file.size() == 0) {
                    continue;
                }
                // Ignore user created standard notes.
                if (file.getName().equals("IdexStandardNotes.txt") || file.getName().equals("dkh-standardtext.txt")) {
                    continue;
                }

                fileNamesFromFtp.add(file.getName());
            }
        }
        return fileNamesFromFtp;
    }

    private List<SyncHelper> getSyncListFromFTP(FileTransferClient ftp, String localPath) throws FTPException, IOException, ParseException {
        List<SyncHelper> syncList = new ArrayList<>();

        FTPFile[] files;
        // Lists the current remote directory, which establishConnection set from sUri.
        files = ftp.directoryList();

        for (FTPFile file : files) {
            if (!file.isFile()) {
                continue;
            }
            // Only names that stay directly inside the local folder are synced.
            if (!isPlainFileName(file.getName())) {
                continue;
            }
            // Download user created standard notes instead of syncing them.
            if (file.getName().equals("IdexStandardNotes.txt") || file.getName().equals("dkh-standardtext.txt")) {
                downloadStandardNotes(ftp, file);
                continue;
            }
            // Add if it is .dat file or it has .CINFO extension.
            if (file.getName().toLowerCase().endsWith(".dat") || file.getName().endsWith(".CINFO") || file.getName().endsWith(".CINFOX")) {
                // An empty .CINFO is left out. An empty .dat or .CINFOX stays in the list, and the
                // handlers deal with size 0.
                if (file.getName().endsWith(".CINFO") && file.size() == 0) {
                    continue;
                }

                SyncHelper syncHelper = new SyncHelper();
                syncHelper.filename = file.getName();

                // Inspections go to the caller's local folder; both customer types go to the app's
                // customer files folder.
                if (syncHelper.filename.toLowerCase().endsWith(".dat")) {
                    syncHelper.filePath = localPath;
                    syncHelper.type = SimpleSyncFragment.FILE_TYPE.DAT;
                } else {
                    syncHelper.filePath = MyApp.getInstance().getFilelocation().getCustomerFilesFolder();
                    if (syncHelper.filename.endsWith(".CINFOX")) {
                        syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFOX;
                    }
                    else {
                        syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFO;
                    }
                }
                // The server size is later used to skip reading empty files and to check the
                // length of an upload.
                syncHelper.filesize = file.size();
                // false marks an entry that came from the server listing, as opposed to a
                // local-only file kept for upload.
                syncHelper.restored = false;

                syncList.add(syncHelper);
            }
        }

        return syncList;
    }

    /**
     * Adds local files that are not on the ftp server to the sync list,
     * or deletes them when the inspection may be deleted.
     */
    private static void prepareLocalFilesForSync(File[] localFilesArray, List<SyncHelper> syncList, LevelData db) {
        // Each local file is turned into a SyncHelper and checked against the server list with
        // SyncHelper's own equality. A local file that is not on the server is either removed or
        // added for upload, depending on the database.
        if (localFilesArray == null || localFilesArray.length == 0) {
            return;
        }

        for (File localFile : localFilesArray) {
            SyncHelper syncHelper = new SyncHelper();
            syncHelper.filename = localFile.getName();
            syncHelper.filesize = localFile.length();
            if (syncHelper.filename.endsWith(".dat")) {
                syncHelper.type = SimpleSyncFragment.FILE_TYPE.DAT;
            } else if (syncHelper.filename.endsWith(".CINFO")) {
                syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFO;
            } else if (syncHelper.filename.endsWith(".CINFOX")) {
                syncHelper.type = SimpleSyncFragment.FILE_TYPE.CINFOX;
            }

            // Files already on the server need no handling here; syncFiles compares them later.
            if (!syncList.contains(syncHelper)) {
                // File is not on the ftp server.
                // Check if inspection can be deleted.
                String uniqueId = localFile.getName();
                // Drops the four-character extension to get the inspection id, so "A123.dat" gives
                // "A123".
                uniqueId = uniqueId.substring(0, uniqueId.length() - 4);

                // When the database allows deletion, the inspection's database rows are removed
                // first, then the file itself.
                if (db.canDeleteDB(uniqueId)) {
                    cleanDB(localFile, db);
                    localFile.delete();
                } else {
                    // Otherwise the file is queued as restored with its own folder.
                    // foolProofInspection then treats it as newer than the server and uploads it.
                    syncHelper.filePath = localFile.getParent();
                    syncHelper.restored = true;
                    syncList.add(syncHelper);
                }
            }
        }
    }

    /**
     * Parses the headers of the given local files and writes each inspection to the database under
     * the inspector name. Its id is the file name without its four-character extension. Every
     * exception is caught, so a parse failure never stops the sync.
     */
    private void saveLocalFiles(File[] localFilesArray, String sInspector, LevelData db) {
        if (localFilesArray == null) return;

        ArrayList<String> filePaths = new ArrayList<>();
        for (File file : localFilesArray) {
            filePaths.add(file.getAbsolutePath());
        }

        try {
            FileParser fp = new FileParser();

            for (Header hdr : fp.LoadHeaderTablesDB(filePaths).values()) {
                // The id comes from the header's own file path, not from the list order, so the
                // map order of LoadHeaderTablesDB does not matter.
                hdr.Inspection.InspectionUniqueID = new File(hdr.inspectionFile).getName();
                hdr.Inspection.InspectionUniqueID = hdr.Inspection.InspectionUniqueID.substring(0, hdr.Inspection.InspectionUniqueID.length() - 4);

                Log.d("Writing", "Writing " + hdr.Inspection.InspectionUniqueID);
                db.WriteInspectionFile(hdr, sInspector);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one entry is an inspection (DAT); an empty list gives false.
     */
    private boolean containsInspectionFiles(List<SyncHelper> files) {
        boolean res = false;
        for (SyncHelper file : files) {
            if (file.type == SimpleSyncFragment.FILE_TYPE.DAT) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Sorts the list with SyncComparator, then handles each entry with up to CONN_TRIES attempts.
     * Customer names are collected from inspections as they are processed, so a customer or change
     * file is synced only if an inspection earlier in the sorted order named it. A handler that
     * returns without setting completed causes a 500 ms pause and another attempt. After the last
     * attempt the entry is left unsynced without any error.
     */
    private void syncFiles(List<SyncHelper> filesToSync, FileTransferClient ftp, LevelData db) {
        Collections.sort(filesToSync, new SyncComparator());
        List<String> photosOfFiles = new LinkedList<>();
        // List of customers who should be downloaded.
        List<String> customersFileNames = new ArrayList<>();

        // Without at least one inspection in the list, nothing is transferred, including customer
        // files.
        if (!containsInspectionFiles(filesToSync)) {
            return;
        }

        SyncHelper syncHelper;
        File fileObj;
        nextFile:
        for (int i = 0; i < filesToSync.size(); i++) {
            int count = 0;
            syncHelper = filesToSync.get(i);
            while (count < CONN_TRIES) {
                // The local target is the entry's folder plus its file name.
                fileObj = new File(syncHelper.filePath + "/" + syncHelper.filename);
                if (syncHelper == null || syncHelper.type == null) {
                    break;
                }

                boolean check;
                switch (syncHelper.type) {
                    case DAT:
                        Log.d(TAG, "Syncing inspection " + syncHelper.filename);
                        foolProofInspection(syncHelper, fileObj, photosOfFiles, ftp, db, customersFileNames);
                        break;
                    case CINFO:
                        // Check if customer is used by one of current inspections.
                        check = customersFileNames.contains(syncHelper.filename);
                        // An unreferenced customer file is skipped at once, with no retries.
                        if (check) {
                            Log.d(TAG, "Syncing customer file " + syncHelper.filename);
                            foolProofCustomer(syncHelper, fileObj, ftp, db);
                            break;
                        } else {
                            // Go to next file.
                            continue nextFile;
                        }
                    case CINFOX:
                        // Dropping the last character maps a change file to its customer file, so
                        // "K17.CINFOX" is checked as "K17.CINFO".
                        String baseName = syncHelper.filename.substring(0, syncHelper.filename.length() - 1);
                        check = customersFileNames.contains(baseName);
                        if (check) {
                            Log.d(TAG, "Syncing customer change file " + syncHelper.filename);
                            foolProofChange(syncHelper, fileObj, ftp);
                            break;
                        } else {
                            // Go to next file.
                            continue nextFile;
                        }
                    default:
                        break;
                }
                // Ends the retries once a handler has marked the entry done.
                if (syncHelper.completed) break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("Fool", "Trying again: " + count);
                count++;
            }
        }

    }

    /**
     * A change file only ever goes from the device to the server. If a non-empty local copy
     * exists, it overwrites the server file. If not, the entry is just marked done. Upload errors
     * are logged and leave completed false, so syncFiles tries again.
     */
    private void foolProofChange(SyncHelper syncHelper, File fileObj, FileTransferClient ftp) {
        Log.d("Fool", "Doing change file");
        try {
            // Waits one second before the transfer.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("Fool", "Done sleeping change");
        if (fileObj.exists() && fileObj.length() > 0) {
            Log.d("Fool", "File size > 0");
            try {
                serverFileIsOlderEdt(syncHelper, fileObj, ftp);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Fool", "File size = 0");
            syncHelper.filesize = 100;
            try {
                serverFileIsEqual(syncHelper);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the first 1 KB of the server customer file and compares its FileDateCode with the
     * local copy. It downloads only when the server copy is newer or no local copy exists. An
     * older server copy is not replaced by the local one; the entry is only marked done.
     */
    private void foolProofCustomer(SyncHelper syncHelper, File fileObj, FileTransferClient ftp, LevelData db) {
        byte[] buffer = new byte[1024];
        InputStream is = null;
        try {
            is = ftp.downloadStream(syncHelper.filename);
        } catch (FTPException | IOException e) {
            e.printStackTrace();
        }
        // A failed download leaves completed false, so syncFiles tries again.
        if (is == null) {
            Log.d("Fool", "Inputstream is null");
            return;
        }
        try {
            // A single read may return fewer than 1024 bytes; the rest of the buffer stays zero.
            is.read(buffer, 0, buffer.length);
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
            // The stream is closed after reading only part of the file.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Fool", "is closed");
        // true selects the customer branch of serverFileIsNewerFoolProof, which needs no end
        // check.
        Boolean check = true;// customer file
        int response;
        if (fileObj.exists())
            response = checkIfNewerCustomer(buffer, fileObj);
        else
            response = SERVER_FILE_NEWER;

        switch (response) {
            case SERVER_FILE_NEWER:
                serverFileIsNewerFoolProof(fileObj, check, syncHelper, ftp, db);
                break;
            case SERVER_FILE_OLDER:
                try {
                    serverFileIsEqual(syncHelper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_EQUAL:
                try {
                    serverFileIsEqual(syncHelper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * We can check if the length of the file descripted by InputStream is greater then 0
     *
     * @param syncHelper Object which contains filesize
     * @param fileObj    Used to check the date of a file
     * @param ftp        Connection with server
     */
    private void foolProofInspection(SyncHelper syncHelper, File fileObj, List<String> photosOfFiles,
                                     FileTransferClient ftp, LevelData db, List<String> customersUsed) {
        // Chooses what to do with one inspection. A restored (local-only) entry is always treated
        // as older on the server. A server entry with data is judged by the dates in its first 1
        // KB. An empty server file is replaced by the local copy if there is one. Before any date
        // is used, a local file that FileParser.GetInspected reports as inspected is uploaded as
        // finished instead.
        byte[] buffer = new byte[1024];
        InputStream is;
        int response = SERVER_FILE_NEWER;
        boolean serverFileComplete = false;
        if (syncHelper.restored) {
            // Restored entries skip the server read; their buffer stays zero-filled.
            response = SERVER_FILE_OLDER;
        } else {
            if (syncHelper.filesize > 0) {//there is data in the file
                is = null;
                try {
                    is = ftp.downloadStream(syncHelper.filename);
                } catch (FTPException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (is == null) {
                    Log.d("Fool", "Inputstream is null");
                    return;
                }
                // Read first 1KB of file for to find CustomerInfoFilename = ...
                try {
                    // Only the head of the file is read, which is enough for the
                    // CustomerInfoFilename and date lines.
                    is.read(buffer, 0, buffer.length);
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
        }
        if (syncHelper.filesize > 0) {
            // Adds the referenced customer file name even when it is null or already present, and
            // again on each retry; contains lookups in syncFiles are unaffected.
            customersUsed.add(getCustomerFileNameFromInspection(buffer));
            // When there is no local copy, response stays SERVER_FILE_NEWER and the file is
            // downloaded.
            if (fileObj.exists()) {
                if (!syncHelper.restored) {
                    response = checkIfNewer(buffer, fileObj);
                }
                try {
                    // Reads the inspected state from the local file, not the server copy.
                    serverFileComplete = FileParser.GetInspected(fileObj);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {//there is no data -> overwrite
            if (fileObj.exists()) {
                response = SERVER_FILE_OLDER;
            } else {
                response = SERVER_FILE_EQUAL;
            }
        }
        // If the finished upload throws, control falls through to the date-based switch below.
        if (serverFileComplete) {
            try {
                completeAndUploadDoneFilesFoolProof(syncHelper, fileObj, photosOfFiles, ftp);
                // Returns even if the size check left completed false; syncFiles then retries the
                // entry.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
        }
        switch (response) {
            case SERVER_FILE_NEWER:
                serverFileIsNewerFoolProof(fileObj, false, syncHelper, ftp, db);
                break;
            case SERVER_FILE_OLDER:
                try {
                    serverFileIsOlderEdt(syncHelper, fileObj, ftp);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FTPException e) {
                    e.printStackTrace();
                }
                break;
            case SERVER_FILE_EQUAL:
                try {
                    serverFileIsEqual(syncHelper);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The file is completed on the local device: upload it as ._dat, collect its photos
     * and delete the inspection from the server and the device.
     *
     * @param syncHelper contains full path to the local inspection file until the filename
     * @param fileObj    fileObject (locally)
     * @param ftp        server connection
     * @throws IOException  When file and path are invalid
     * @throws FTPException When the FTP commands are failing
     */
    private void completeAndUploadDoneFilesFoolProof(SyncHelper syncHelper, File fileObj, List<String> photosOfFiles,
                                                     FileTransferClient ftp) throws IOException, FTPException {
        // Uploads the local inspection under a "._dat" name, adds its photo list to photosOfFiles,
        // and then deletes the server .dat and the local file only if the upload looks complete.
        // The size check compares bytes sent with syncHelper.filesize, which is the server size,
        // or the local size for restored entries.
        Log.d("Filename", syncHelper.filename);
        // The case-insensitive split turns "A1.DAT" or "A1.dat" into "A1._dat".
        String dest = syncHelper.filename.split("(?i)\\.dat")[0] + "._dat";//case insenstive split
        Log.d("Filename", "After split: " + syncHelper.filename);
        Log.d("Filename", dest);
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileObj));
        byte[] buffer = new byte[1024];
        int status;
        OutputStream os = null;
        long total = 0;
        try {
            os = ftp.uploadStream(dest);
            // read returns -1 at end of file, which ends the loop. The running total counts every
            // byte written.
            while ((status = bis.read(buffer, 0, buffer.length)) >= 0) {
                total += status;
                os.write(buffer, 0, status);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                // The inner finally closes the local file even if closing the upload stream
                // throws.
                bis.close();
            }
        }

        List<String> photosPerFile = FileParser.GetPhotos(fileObj);
        if (photosPerFile != null && photosPerFile.size() > 0) {
            photosOfFiles.addAll(photosPerFile);
        }

        // The upload counts as complete when it is more than 90% of the known size. For example,
        // filesize 2000 gives 200, so total must be over 1800.
        double percentage = (double) syncHelper.filesize * 0.1;
        Log.d("All", "Total: " + total + ", filesize: " + syncHelper.filesize + ", percentage: " + percentage);
        if (total > 0 && total > syncHelper.filesize - percentage) {
            Log.d("All", "Deleting now");
            try {
                // A failed server delete is only logged; the local file is still deleted and the
                // entry marked done.
                ftp.deleteFile(syncHelper.filename);
            } catch (FTPException e) {
                e.printStackTrace();
            }

            fileObj.delete();
            syncHelper.completed = true;
        }
    }

    /**
     * This server file is older, upload the local file
     *
     * @throws IOException  When file and path are invalid
     * @throws FTPException When the FTP commands are failing
     */
    private void serverFileIsOlderEdt(SyncHelper syncHelper, File fileObj, FileTransferClient ftp)
            throws IOException, FTPException {
        // Streams the whole local file to the server under the same name, replacing the server
        // copy. completed is set only after both streams are closed. Any exception leaves it
        // false, so syncFiles tries again.
        Log.d("All", "Server file is older");
        BufferedInputStream bistemp = new BufferedInputStream(new FileInputStream(fileObj));
        byte[] tempbuffer = new byte[1024];
        int statustemp;
        OutputStream os = null;
        try {
            os = ftp.uploadStream(syncHelper.filename);
            while ((statustemp = bistemp.read(tempbuffer, 0, tempbuffer.length)) >= 0) {
                os.write(tempbuffer, 0, statustemp);
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                bistemp.close();
            }
        }
        syncHelper.completed = true;
    }

    /**
     * This server file date and the local date are equal
     * We dont have to syncronize anything
     * We mark the syncHelper as completed
     */
    private void serverFileIsEqual(SyncHelper syncHelper) throws InterruptedException {
        // Only marks the entry done. It is also used for customer files that are older on the
        // server and for empty inspection files that have no local copy.
        Log.d("All", "Server file is equal");
        syncHelper.completed = true;
    }

    /**
     * The file is newer on the server, we download it to a temporary file
     * and copy it over the local file.
     * An inspection file is only accepted if it was downloaded completely.
     *
     * @param customer true for a customer file, false for an inspection file
     */
    private void serverFileIsNewerFoolProof(File fileObj, boolean customer, SyncHelper syncHelper,
                                            FileTransferClient ftp, LevelData db) {
        // The download goes to a temporary file beside the target, for example "A1.dat" gives
        // "A1.dattemp", so a broken transfer never overwrites the local file.
        File tempFileObj = new File(fileObj + "temp");
        Log.d("All", "Server file is newer");
        byte[] tempbuffer = new byte[1024];
        int statustemp;
        InputStream istemp = null;
        try {
            istemp = ftp.downloadStream(syncHelper.filename);
        } catch (FTPException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed download leaves completed false and no temporary file behind.
        if (istemp == null) {
            return;
        }
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(tempFileObj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the temporary file cannot be opened, the server stream is closed before returning.
        if (fs == null) {
            try {
                istemp.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        // Goes false if reading or closing the server stream fails; a customer file is then not
        // copied.
        boolean downloadOk = true;
        try {
            while ((statustemp = istemp.read(tempbuffer, 0, tempbuffer.length)) >= 0) {
                fs.write(tempbuffer, 0, statustemp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadOk = false;
        }
        try {
            istemp.close();
        } catch (IOException e) {
            e.printStackTrace();
            downloadOk = false;
        }
        try {
            fs.flush();
            fs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (customer) {
            try {
                if (downloadOk) {
                    // Utilities.copyFile replaces the local customer file with the temporary copy.
                    Utilities.copyFile(tempFileObj, fileObj);
                    syncHelper.completed = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {// A inspection file has to be complete tested because it will be important avoiding errors in reading the inspection
            try {
                // Utilities.checkFileEnd decides whether the inspection arrived whole; only then
                // does it replace the local file. An incomplete download is dropped and left for a
                // retry.
                if (Utilities.checkFileEnd(tempFileObj)) {//File is consistent
                    Log.d("Fool", "File downloaded OK with [End] tag");
                    Utilities.copyFile(tempFileObj, fileObj);
                    // Removes the inspection's database rows after the file is replaced.
                    cleanDB(fileObj, db);
                    // Two identical copies go to the Backup subfolder, one with the plain name and
                    // one with "original" appended. A failure there is only logged and does not
                    // block completion.
                    File backup = new File(syncHelper.filePath + "/Backup/" + syncHelper.filename);
                    try {
                        Utilities.copyFile(fileObj, backup);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File original = new File(syncHelper.filePath + "/Backup/" + syncHelper.filename + "original");
                    try {
                        Utilities.copyFile(fileObj, original);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    syncHelper.completed = true;
                } else {// File should be downloaded again
                    Log.e("Fool", "File not properly downloaded - there is no [End] tag!");
                }
            } catch (IllegalCharsetNameException e) {
                e.printStackTrace();
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The temporary file is removed once it has been opened, whatever the outcome.
        tempFileObj.delete();
    }

    /**
     * Accepts only a bare file name. Null, empty, "." and ".." are rejected, as is any name with
     * '/' or '\' or one that File.getName would shorten. For example, "sub/a.dat" is rejected and
     * "a.dat" is accepted.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Deletes the inspection's database rows, using the file name minus its four-character
     * extension as the id. Returns false without touching the database when the file does not
     * exist.
     */
    private static boolean cleanDB(File localFile, LevelData db) {
        if (!localFile.exists()) {
            return false;
        }
        String uniqueId = localFile.getName();
        uniqueId = uniqueId.substring(0, uniqueId.length() - 4);
        db.DeleteInspectionFromDB(uniqueId);
        return true;
    }

    /**
     * Saves a server standard notes file into the system files folder under one fixed local name.
     * Whichever of the two server names is downloaded last wins. Read or write errors propagate to
     * the caller.
     */
    private void downloadStandardNotes(FileTransferClient ftp, FTPFile file) throws FTPException, IOException {
        FileOutputStream os = new FileOutputStream(MyApp.getInstance().getFilelocation().getSystemFilesFolder() +"/dkh-standardtekst.txt");
        byte[] buffer = new byte[1024];
        int status;
        FileTransferInputStream is = ftp.downloadStream(file.getName());
        while ((status = is.read(buffer, 0, buffer.length)) >= 0) {
            os.write(buffer, 0, status);
        }
        is.close();
        os.close();
    }

    /**
     * Receives one notice per performSync, after local files have been prepared and before any
     * transfer.
     */
    public interface ProgressCallback {

        void afterPrepareLocalFiles();
    }

    /**
     * After this many incomplete attempts, syncFiles moves on to the next entry.
     */
    private static final int CONN_TRIES = 3; // attempts per file
    /**
     * Timeout handed to FileTransferClient.setTimeout for every session this class opens.
     */
    static final int TIME_OUT = 15000;
}

/*
 * Keeps one SFTP session to a remote folder and synchronizes app data with it: inspection .dat
 * files, customer .cinfo/.cinfox files and per-inspection photos. A caller connects first, which
 * stores the host, credentials, remote directory and a per-account user folder; synchronize then
 * runs sync, which lists the server folder once and drives the upload, download and delete helpers
 * in turn. Progress goes out through three optional listener interfaces, and library events are
 * routed to them through callback fields wired in init. The _isActive, _canDisconnect and
 * _requestDisconnect flags let another caller stop a photo pass or defer a disconnect while an
 * upload runs.
 */
package dkh.control;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.Base.TSBString;
import ObnoRix.SFTPClient.TElSimpleSFTPClient;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHMemoryKeyStorage;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;

import android.content.Context;
import android.util.Log;

import dkh.beans.PhotoStatusBean;
import dkh.classes.Header;
import dkh.classes.MyApp;
import dkh.classes.SyncFileInfo;
import dkh.database.LevelData;
import dkh.https.repositories.FileRepository;
import dkh.idex.PhotoGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.freepascal.rtl.TObject;

public class SFTPService {

	public static final String TAG = "SFTPService";

	/**
	 * Bit flags combined with OR for sync and countTotalFiles; for example 1|4 = 5 asks for
	 * inspections and photos but not customers.
	 */
	public static final int SYNC_OPTION_INSPECTIONS = 1;
	public static final int SYNC_OPTION_CUSTOMERS = 2;
	public static final int SYNC_OPTION_PHOTOS = 4;
	
	/**
	 * Created once in init and reused across connect and disconnect; every remote path passed to
	 * it is built by absPath from _currentDir.
	 */
	private TElSimpleSFTPClient sftpClient;
	// False while a file upload is in progress
	private boolean _canDisconnect = true;
	// Used if SFTP disconnection is asked while we're operating
	private boolean _requestDisconnect;
	
	/**
	 * Connection settings stored by connect and applied by doConnect only when the client is not
	 * already active.
	 */
	private String _host;
	/**
	 * Account name with ':' replaced by '_'; photo log entries and database writes are matched
	 * against it, and it stays null if connect got a null account name, so no photo entry then
	 * matches.
	 */
	private String _userFolder;
	private String _accountName;
	private String _username;
	private String _password;
	private int _port;
	/**
	 * Remote base directory that absPath prefixes to every server file name.
	 */
	private String _currentDir;
	
	/**
	 * Read by synchronizePhotos and uploadImage before each photo; setting it false stops the
	 * photo pass at the next photo.
	 */
	private boolean _isActive;
	/**
	 * Set true by image_onSyncStart and reset only by image_onSynchronizationDone.
	 */
	private boolean _isUploadingPhotosActive;
	
	private SFTPMessageCallback _callback;
	private SFTPSynchronizationCallback _synchronizationCallback;
	private SFTPImageSynchronizationCallback _imageCallback;
	private TElSSHMemoryKeyStorage keyStorage;
	
	private Context _context;

	/**
	 * Leaves the synchronization and image listeners null, so the wrappers below drop those events
	 * and only connection messages reach a caller.
	 */
	public SFTPService(Context context, SFTPMessageCallback callback) {
		this._callback = callback;
		_context = context;
		init();
	}
	
	public SFTPService(Context context, SFTPMessageCallback callback,
			SFTPSynchronizationCallback synchronizationCallback, SFTPImageSynchronizationCallback imageCallback) {
		this._synchronizationCallback = synchronizationCallback;
		_context = context;
		this._callback = callback;
		this._imageCallback = imageCallback;
		init();
	}

	/**
	 * Each image_ wrapper forwards to the image listener only when one was given;
	 * image_onSyncStart and image_onSynchronizationDone also set and clear
	 * _isUploadingPhotosActive.
	 */
	private void image_onEarlyReturn() {
		if (_imageCallback != null)
			_imageCallback.onEarlyReturn();
	}
	
	private void image_onSyncStart(int totalFiles) {
		_isUploadingPhotosActive = true;
		if (_imageCallback != null)
			_imageCallback.onSyncStart(totalFiles);
	}
	
	private void image_onFileSynced(int syncedFiles, int totalFiles) {
		if (_imageCallback != null)
			_imageCallback.onFileSynced(syncedFiles, totalFiles);
	}
	
	private void image_onError(String message) {
		if (_imageCallback != null)
			_imageCallback.onError(message);
	}
	
	private void image_onSynchronizationDone(int syncedFiles) {
		_isUploadingPhotosActive = false;
		if (_imageCallback != null)
			_imageCallback.onSynchronizationDone(syncedFiles);
	}
	
	/**
	 * These wrappers forward to the synchronization listener only when it is non-null, so a
	 * service built with the short constructor can still sync silently.
	 */
	private void onError(String message) {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onError(message);
	}
	
	private void onReadyToSync(int totalFiles) {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onReadyToSync(totalFiles);
	}
	
	private void onFileStart(String fileName, long fileSize) {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onFileStart(fileName, fileSize);
	}
	
	private void onFileProgress(long progress, long fileSize) {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onFileProgress(progress, fileSize);
	}
	
	private void onFileSynchronized(int filesSynchronized) {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onFileSynchronized(filesSynchronized);
	}

	private void onSynchronizationDone() {
		if (_synchronizationCallback != null)
			_synchronizationCallback.onSynchronizationDone();
	}

	private void onMessage(String message) {
		if (_callback != null)
			_callback.onMessage(message);
	}
	
	private void onConnection(boolean connected) {
		if (_callback != null)
			_callback.onConnection(connected);
	}

	public boolean isActive() {
		return this._isActive;
	}

	public void setActive(boolean value) {
		this._isActive = value;
	}
	
	public boolean isUploadingPhotosActive() {
		return _isUploadingPhotosActive;
	}

	/**
	 * Stores every setting before connecting so later path and photo lookups use them; for example
	 * an account name "a:b" gives the user folder "a_b".
	 */
	public boolean connect(String host, String username, String password, String currentDir, int port, String accountName) {
		this._host = host;
		this._username = username;
		this._password = password;
		this._port = port;
		this._currentDir = currentDir;
		this._accountName = accountName;
		if (accountName != null)
			_userFolder = accountName.replace(":","_");

		return doConnect();
	}
	
	/**
	 * Writes a one-byte local file, uploads it into the current remote directory and removes the
	 * remote copy on success; upload reports failure as false rather than throwing. A failure in
	 * removeFile is caught after success was set, so the result stays true, and the local file is
	 * deleted in every case that reaches the end.
	 */
	public boolean testIfCurrentDirIsValid() throws IOException {
		boolean success = false;
		File srcFile = new File(MyApp.getInstance().getFilelocation().getRootFolder() + "/sftptest.txt");
		srcFile.createNewFile();
		FileOutputStream os = new FileOutputStream(srcFile);
		os.write('W');
		os.close();
		try {
			success = upload("sftptest.txt", srcFile.getAbsolutePath());
			if (success) {
				sftpClient.removeFile(absPath("sftptest.txt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		srcFile.delete();
		return success;
	}
	

	/**
	 * Returns true at once when the client is already active, without applying new credentials or
	 * host.
	 */
	private boolean doConnect() {
		if (this.sftpClient.getActive()) {
			Log.d(TAG, "SFTP Connection Status: Already connected");
		} else {
			this.sftpClient.setUsername(this._username);
			this.sftpClient.setPassword(this._password);
			this.sftpClient.setAddress(_host);
			this.sftpClient.setPort(_port);

			// A host written as "name:2222" overrides the port argument: the address becomes
			// "name" and the port 2222. A leading colon (index 0) is not split, and a non-numeric
			// suffix makes parseInt throw outside the try, so connect throws instead of returning
			// false.
			int ix = this.sftpClient.getAddress().indexOf(':');
			if (ix > 0) {
				this.sftpClient.setPort(Integer.parseInt(this.sftpClient.getAddress().substring(ix + 1)));
				this.sftpClient.setAddress(this.sftpClient.getAddress().substring(0, ix));
			}

			// Clears any keys left in the memory key storage before a fresh connection.
			this.keyStorage.clear();

			TElSSHKey knownKey = new TElSSHKey();
			this.sftpClient.setAuthenticationTypes(20);
			this.sftpClient.setAuthenticationTypes(this.sftpClient.getAuthenticationTypes() & ~2);

			Log.d(TAG, "Connecting to " + _host);
			onMessage("Connecting to " + _host);

			try {
				// Blocks until the session opens or fails; the key, authentication and error
				// callbacks from initEvents fire during this call.
				this.sftpClient.open();
			} catch (Exception E) {
				Log.d(TAG, "Connection failed due to exception: " + E.getMessage());
				Log.d(TAG, "If you have ensured that all connection parameters are correct and you still can't connect,");
				Log.d(TAG, "please contact ObnoRix support via HelpDesk on http://sbb.eldos.com/helpdesk/");
				Log.d(TAG, "Remember to provide details about the error that happened.");
				
				// Failure is reported to the synchronization listener and to the message listener
				// as disconnected, then the client is closed and false returned.
				onError("Connection failed due to exception: " + E.getMessage());
				onConnection(false);
				if (this.sftpClient.getServerSoftwareName().length() > 0) {
					Log.d(TAG, "Server software identified itself as: " + this.sftpClient.getServerSoftwareName());
				}

				// Errors while closing a half-open session are ignored so the method still returns
				// false.
				try {
					this.sftpClient.close(true);
				} catch (Exception E2) {
				}

				return false;
			}
			
			Log.d(TAG,"SFTP connection established");
			onMessage("SFTP connection established");
			onConnection(true);
		}
		
		return true;
	}
	
	/**
	 * Lists the remote directory and counts server .DAT files when inspections are selected plus
	 * .CINFO/.CINFOX files when customers are selected; local files and photos are not counted
	 * here.
	 */
	public int countTotalFiles(int options) {
		boolean syncInspections = containsFlag(options, SYNC_OPTION_INSPECTIONS);
		boolean syncCustomers = containsFlag(options, SYNC_OPTION_CUSTOMERS);
		boolean syncPhotos = containsFlag(options, SYNC_OPTION_PHOTOS);
		ArrayList fileList = getAllFiles(_currentDir);
		List<TElSftpFileInfo> inspections = getInspectionFiles(fileList);
		List<TElSftpFileInfo> customers = getCustomerFiles(fileList);
		
		int numFiles = 0;
		numFiles += syncInspections ? inspections.size() : 0;
		numFiles += syncCustomers ? customers.size() : 0;
		
		return numFiles;
	}

	/**
	 * While uploadImage holds _canDisconnect false, the call only records the request; uploadImage
	 * calls disconnect again once the transfer ends, and the flag is cleared first so that second
	 * call closes the session.
	 */
	public void disconnect() {
		Log.d(TAG, "Start disconnect");
		_requestDisconnect = false;
		
		if (_canDisconnect) {
			Log.d(TAG, "Disconnecting");
			onMessage("Disconnecting");	
			if (this.sftpClient.getActive()) {
				this.sftpClient.close(true);
				Log.d(TAG, "Connection closed");
				onMessage("Connection closed");
			}
		}
		else {
			_requestDisconnect = true;
		} 		
	}
	
	/**
	 * Uploads or removes the photos listed per inspection ID in photoMap, reporting a running
	 * count to the image listener. The photo log is saved in the finally block even after an early
	 * stop or an exception, and the done event fires only when at least one photo was counted.
	 */
	public void synchronizePhotos(Map<String, Map<String, PhotoStatusBean>> photoMap, int totalFiles) {
		if (totalFiles == 0) {
			image_onEarlyReturn();
			return;
		}
		
		image_onSyncStart(totalFiles);
		int totalFilesSynced = 0;
		image_onFileSynced(totalFilesSynced, totalFiles);
		try {
			for (Map.Entry<String, Map<String, PhotoStatusBean>> entry : photoMap.entrySet()) {

				String inspID = entry.getKey();
				String folder = getRemotePhotoFolderName(inspID);

				// Creates the remote Photo/<inspection ID> folder before any upload into it.
				if (!sftpClient.dirExists(folder)) {
					sftpClient.createDirectoryPath(folder);
				}
				// Deletions are collected here and applied after the loop over this inspection's
				// map, so no entry is removed while that map is being iterated.
				List<String> photosToDelete = new java.util.ArrayList<>();

	        	for (Map.Entry<String, PhotoStatusBean> photoEntry : entry.getValue().entrySet()) {
	        		// Returning here still runs the finally block, so the log is saved with the
	        		// changes made so far.
	        		if (!_isActive)
	        			return;
	        		
	        		PhotoStatusBean bean = photoEntry.getValue();
	        		// Entries logged for another account's user folder are left untouched and not
	        		// counted.
	        		if (!bean.UserFolder.equals(_userFolder))
	        			continue;

					File photoFile = new File(getLocalPhotoFolderName(inspID) + File.separator + bean.FileName);
					
					// A photo in the log whose local file is gone is removed from the log, counted
					// as synced and queued for removal from the map.
					if (!photoFile.exists()) {
						PhotoGallery.RemovePhotoFromLog(photoFile.getName(), getLocalPhotoFolderName(inspID), _userFolder);
						totalFilesSynced++;
						image_onFileSynced(totalFilesSynced, totalFiles);
						onFileSynchronized(totalFilesSynced);
						photosToDelete.add(bean.FileName);	        		
	        		} else {
		        		// IS_UPLOADED and SHOULD_DELETE skip the counter below; NEEDS_UPLOAD and
		        		// UPLOAD_AND_DELETE are counted whether or not the upload succeeded, and
		        		// only a successful upload changes the action.
		        		switch (bean.Action) {
						case IS_UPLOADED:
							Log.d("ImageUploadService","Image is uploaded");
							continue;
						case NEEDS_UPLOAD:{
							if (uploadImage(photoFile, inspID)) {
								bean.Action = PhotoGallery.PHOTO_ACTION.IS_UPLOADED;
								Log.d("ImageUploadService","Uploaded " + photoFile.getName() + " to " + inspID);
							}
							break;
						}
						case SHOULD_DELETE: {
							photosToDelete.add(bean.FileName);
							continue;
						}
						case UPLOAD_AND_DELETE: {
							if (uploadImage(photoFile, inspID)) {
								bean.Action = PhotoGallery.PHOTO_ACTION.SHOULD_DELETE;
								photosToDelete.add(bean.FileName);
								Log.d("ImageUploadService","Uploaded " + photoFile.getName() + " to " + inspID + " marked for deletion");
							}
							break;
						}
						default:
							break;
						}
	        			totalFilesSynced++;
						image_onFileSynced(totalFilesSynced, totalFiles);
						onFileSynchronized(totalFilesSynced);
	        		}
	        	}
	        	// Removes each queued name from this inspection's map and deletes the local file
	        	// if it is still present.
	        	if (photosToDelete.size() > 0) {
	        		Map<String, PhotoStatusBean> tempPhotoMap = photoMap.get(inspID);

	        		for (String photoFileName : photosToDelete) {
	        			tempPhotoMap.remove(photoFileName);
	        			File photoFile = new File(getLocalPhotoFolderName(inspID) + File.separator + photoFileName);
	        			if (photoFile.exists())
	        				photoFile.delete();
	        		}
	        	}
			}
		} finally {
			PhotoGallery.SavePhotoLog(photoMap,MyApp.getInstance().getFilelocation().getPhotosFolder());
			// With photos listed but none counted, no done event fires and
			// _isUploadingPhotosActive stays true.
			if (totalFilesSynced > 0) {
				image_onSynchronizationDone(totalFilesSynced);
			}
		}
		
	}
	
	/**
	 * Returns false without trying when the service is inactive or the client is not connected.
	 */
	private boolean uploadImage(File photoFile, String inspID) {
		boolean fileUploaded = false;
		if (!_isActive)
			return false;
		
		if (sftpClient.getActive()) {
			try {
				// Do not allow disconnection while sending a file
				_canDisconnect = false;
				String dest = getRemotePhotoFolderName(inspID) + File.separator + photoFile.getName();
				Log.d(TAG, "Start to upload "
						+ photoFile.getName());
				this.sftpClient.uploadFile(photoFile.getAbsolutePath(), dest);
				Log.d(TAG, "File " + photoFile.getName() + " uploaded");
				TElSftpFileAttributes attr = new TElSftpFileAttributes();
				fileUploaded = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			_canDisconnect = true;
			// Carries out a disconnect that was asked for during the transfer.
			if (_requestDisconnect)
			{
				disconnect();				
			}
		}
		
		return fileUploaded;
	}

	/**
	 * Remote folder Photo/<inspection ID> under the current directory, for example Photo/A1.
	 */
	private String getRemotePhotoFolderName(String inspID) {
		return absPath("Photo" + File.separator + inspID);
	}

	private String getLocalPhotoFolderName(String inspID) {
		return MyApp.getInstance().getFilelocation().getPhotosFolder() + File.separator + inspID;
	}

	/**
	 * Scans each subfolder of the local photos folder except one named DEMO in any case and
	 * returns, keyed by folder name, the log map of every folder that has at least one photo of
	 * this user folder needing upload. File.list returns null when the photos folder is missing or
	 * unreadable; the loop then throws, and synchronize reports that as an error.
	 */
	private Map<String, Map<String, PhotoStatusBean>> findPhotos() {
		File currDir = new File(MyApp.getInstance().getFilelocation().getPhotosFolder());
		String[] children = currDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File current, String name) {
				return new File(current, name).isDirectory();
			}
		});
		Map<String, Map<String, PhotoStatusBean>> photoMap = new HashMap<>();
		for (String folderName : children) {
			if (folderName.toUpperCase().equals("DEMO"))
				continue;
			String inspFolder = getLocalPhotoFolderName(folderName);
			File photoDir = new File(inspFolder);
			if (!photoDir.exists() || !photoDir.isDirectory())
				continue;

			String fileLogFilename = inspFolder + File.separator + "PhotoStatus.log";
			Map<String, PhotoStatusBean> tempPhotoMap = PhotoGallery.GetPhotoMap(fileLogFilename, _userFolder);
			// A folder without a readable log gets a new log built from its files, saved, and read
			// back before use.
			if (tempPhotoMap == null) {
				java.util.ArrayList<PhotoStatusBean> newInspLogList = new java.util.ArrayList<>();
				PhotoGallery.checkPhotosInLog(newInspLogList, inspFolder, _userFolder);
				PhotoGallery.SavePhotoLog(newInspLogList, fileLogFilename);
				tempPhotoMap = PhotoGallery.GetPhotoMap(fileLogFilename, _userFolder);
			}
			
			if (tempPhotoMap.size() == 0) {
				continue;
			}
			
			for (Map.Entry<String, PhotoStatusBean> entry : tempPhotoMap.entrySet()) {
				PhotoStatusBean bean = entry.getValue();
				if (bean.Action == PhotoGallery.PHOTO_ACTION.NEEDS_UPLOAD || bean.Action == PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE) {
					if (bean.UserFolder.equals(_userFolder)) {
						photoMap.put(folderName, tempPhotoMap);
						break;
					}
				}
			}
			
		}
		
		return photoMap;
	}
	
	/**
	 * Synchronize files in specified directory using the set up session 
	 * @param localFolder local folder of the inspection files
	 * @param options combination of the SYNC_OPTION_ flags
	 */
	private void sync(String localFolder, int options) {

		boolean syncInspections = containsFlag(options, SYNC_OPTION_INSPECTIONS);
		boolean syncCustomers = containsFlag(options, SYNC_OPTION_CUSTOMERS);
		boolean syncPhotos = containsFlag(options, SYNC_OPTION_PHOTOS);
		ArrayList fileList = getAllFiles(_currentDir);
		List<TElSftpFileInfo> inspections = getInspectionFiles(fileList);
		List<TElSftpFileInfo> customers = getCustomerFiles(fileList);
		// Database named from the local folder; it receives inspection headers and is asked
		// whether a local-only inspection may be deleted.
		LevelData data = new LevelData(_context, FileRepository.constructDatabaseName(localFolder));

		Map<String, Map<String, PhotoStatusBean>> photoMap = null;
		int numPhotos = 0;
		if (syncPhotos) {
			photoMap = findPhotos();
			// Counts the same photos that findPhotos selected: entries of this user folder marked
			// NEEDS_UPLOAD or UPLOAD_AND_DELETE.
			for (Map.Entry<String, Map<String, PhotoStatusBean>> entry : photoMap.entrySet()) {
	        	for (Map.Entry<String, PhotoStatusBean> photoEntry : entry.getValue().entrySet()) {
	        		PhotoStatusBean bean = photoEntry.getValue();
					if (bean.Action == PhotoGallery.PHOTO_ACTION.NEEDS_UPLOAD || bean.Action == PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE) {
						if (bean.UserFolder.equals(_userFolder)) {
							numPhotos++;
						}
					}
	        	}
			}
		}
		
		File[] localInspections = null;
		// Stays null when inspections are not synced, which later lets every customer file pass
		// the name checks.
		List<String> customerNames = null;
		List<SyncFileInfo> inspectionSyncInfo = new LinkedList<>();
		// Only do inspections if we're set to do them
		if (syncInspections) {
			customerNames = new LinkedList<>();
			// Build a list from all the filenames of the inspections that need syncing + their sizes
			for (TElSftpFileInfo inspection : inspections) {
				SyncFileInfo siTemp = fromTElSftpFileInfo(inspection);
				siTemp.setFilePath(localFolder);
				inspectionSyncInfo.add(siTemp);
			}
			// Filter names by DAT
			localInspections = new File(localFolder).listFiles( (File current, String name) ->
				name.toLowerCase().endsWith(".dat"));
			// Add local inspections missing on the server, or delete them if the database allows it
			checkLocalFilesToSync(localInspections, inspectionSyncInfo, data);
		}
		
		// Report how many files are to be synchronized overall
		onReadyToSync((syncInspections ? inspectionSyncInfo.size() : 0) + (syncCustomers ? customers.size() : 0) + numPhotos);
		
		// Local headers are written before any inspection is downloaded so the database reflects
		// the local state first.
		if (syncInspections) {
			// If there's anything to be synchronized
			if (inspectionSyncInfo.size() > 0) {
				saveLocalFiles(localInspections, data);	
				for (SyncFileInfo info : inspectionSyncInfo) {
					// Each call adds the customer name read from the server file to customerNames,
					// except for restored local files, which are not read from the server.
					synchronizeInspectionFile(info, localFolder, data, customerNames);
					onFileProgress(info.getFilesize(), info.getFilesize());
				}
			}	
		}

		if (syncCustomers) {
			List<SyncFileInfo> customerSyncInfo = new LinkedList<>();
			for (TElSftpFileInfo customer : customers) {
				SyncFileInfo siTemp = fromTElSftpFileInfo(customer);
				siTemp.setFilePath(MyApp.getInstance().getFilelocation().getCustomerFilesFolder() + "/");
				customerSyncInfo.add(siTemp);
			}
			if (customerSyncInfo.size() > 0) {
				for (SyncFileInfo info : customerSyncInfo) {
					onFileStart(info.getFilename(), info.getFilesize());
					// For a change file such as "ABC.CINFOX", the name without its final X,
					// "ABC.CINFO", must be among the collected customer names before it is
					// uploaded; with inspections not synced, every change file is uploaded.
					if (info.getFilename().toUpperCase().endsWith("X")) {
						if (customerNames == null || customerNames.contains(info.getFilename().substring(0, info.getFilename().length() - 1))) {
							uploadCustomerChangeFile(info);
						}
					} else {
						// A plain customer file not named by any synced inspection is marked
						// completed without download.
						if (customerNames != null && !customerNames.contains(info.getFilename())) {
							info.setCompleted(true);
						} else {					
							synchronizeCustomerFile(info);
						}
						onFileProgress(info.getFilesize(), info.getFilesize());
					}
					onFileSynchronized(0);
				}
			}
		}
		
		if (syncPhotos) {
			synchronizePhotos(photoMap, numPhotos);
		}
		
		onSynchronizationDone();
	}
	
	/**
	 * Any exception from the pass, such as a failed listing or download, ends the pass and reaches
	 * the listener's onError with its message.
	 */
	public void synchronize(String localFolder, int options) {
		try {
			sync(localFolder, options);
		} catch (Exception e) {
			e.printStackTrace();
			onError(e.getMessage());
		}
	}
	
	/**
	 * Uploads the local change file only when it exists and is not empty.
	 */
	private void uploadCustomerChangeFile(SyncFileInfo info) {
		String userFile = info.getFilePath() + File.separator + info.getFilename();
		File file = new File(userFile);
		if (file.exists() && file.length() > 0) {
			upload(info.getFilename(), userFile);
		}
	}

	/**
	 * A missing local file defaults to status 1, so the server copy is downloaded; otherwise the
	 * first bytes of the server file decide, where -1 means server older, 0 equal and 1 newer.
	 */
	private void synchronizeCustomerFile(SyncFileInfo info) {
		String userFile = info.getFilePath() + File.separator + info.getFilename();
		int status = 1;
		if (new File(userFile).exists())
			status = getDownloadIsNewerCustomerStatus(info.getFilename(), userFile);
		
		switch (status) {
		case -1:
		{
			Log.d(TAG, "Server file is older - do nothing: "
					+ info.getFilename());
			break;
		}
		case 0:
		{
			Log.d(TAG, "Server file is equal - do nothing: "
					+ info.getFilename());
			break;
		}
		case 1:
		{
			Log.d(TAG, "Server file is newer - download: "
					+ info.getFilename());
			download(info, userFile, true, null);
		}
		}
	}
	
	/**
	 * Decides per inspection file whether to upload, download, or finish it. A restored file, one
	 * present only locally, is forced to upload; a missing local file is forced to download, but
	 * the server header is still read to collect its customer name.
	 */
	private void synchronizeInspectionFile(SyncFileInfo info, String localFolder, LevelData data, List<String> customerNames) {
		String userFile = localFolder + File.separator + info.getFilename();
		onFileStart(info.getFilename(), info.getFilesize());
		File currentFile = new File(userFile);
		int status;
		if (info.isRestored()) {
			status = -1;
		} else if (!currentFile.exists()) {
			getDownloadIsNewerStatus(info.getFilename(), userFile, customerNames);
			status = 1;
		} else {
			status = getDownloadIsNewerStatus(info.getFilename(), userFile, customerNames);
		}
		
		boolean inspected = false;
		if (currentFile.exists()) {
			try {
				// A read error leaves inspected false, so the file falls through to the normal
				// status handling.
				inspected = FileParser.GetInspected(currentFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A finished inspection is sent as a ._dat file instead of being compared.
		if (inspected) {
			handleFinishedInspection(info, userFile);
		}
		else {
			switch (status) {
			case -1: // local file is newer, upload
			{
				Log.d(TAG, "Server file is older - upload: "
						+ info.getFilename());
				upload(info.getFilename(), userFile);
				break;
			}
			case 0: // same, do nothing
			{
				Log.d(TAG, "Server file is equal - do nothing: "
						+ info.getFilename());
				break;
			}
			case 1: // server file is newer, download
			{
				Log.d(TAG, "Server file is newer - download: "
						+ info.getFilename());
				download(info, userFile, false, data);
			}
			}
		}
		onFileSynchronized(0);
	}
	
	/**
	 * Reads the start of the server customer file and lets FileSynchronizer compare it with the
	 * local file.
	 */
	private int getDownloadIsNewerCustomerStatus(String fileName, String userFile) {
		byte[] buffer = readBeginningOfFile(fileName);
		
		return FileSynchronizer.checkIfNewerCustomer(buffer, new File(userFile));
	}
	
	/**
	 * customerNames must be non-null here; sync only calls this path while inspections are being
	 * synced, where the list exists.
	 */
	private int getDownloadIsNewerStatus(String fileName, String userFile, List<String> customerNames) {
		byte[] buffer = readBeginningOfFile(fileName);
		customerNames.add(FileSynchronizer.getCustomerFileNameFromInspection(buffer));
		return FileSynchronizer.checkIfNewer(buffer, new File(userFile));
	}
	
	/**
	 * Writes each local inspection's header to the database under an ID made from its file name
	 * minus four characters, for example "A1.dat" gives "A1". An exception stops the remaining
	 * writes and is only printed.
	 */
	private void saveLocalFiles(File[] localInspections, LevelData data) {
		if (localInspections != null) {
			java.util.ArrayList<String> files = new java.util.ArrayList<String>();
			for (File file : localInspections) {
				files.add(file.getAbsolutePath());
			}
			try {
				FileParser reader = new FileParser();
				for (Header hdr : reader.LoadHeaderTablesDB(files).values()) {
					hdr.Inspection.InspectionUniqueID = new File(hdr.inspectionFile).getName();
					hdr.Inspection.InspectionUniqueID = hdr.Inspection.InspectionUniqueID
							.substring(0, hdr.Inspection.InspectionUniqueID.length() - 4);
					Log.d(TAG, "Writing " + hdr.Inspection.InspectionUniqueID);
					data.WriteInspectionFile(hdr, _userFolder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A local .dat file with no matching server entry is either removed from the database and
	 * disk, when the database allows it, or added as a restored entry that will be uploaded. The
	 * match uses SyncFileInfo equality against entries built from the server listing.
	 */
	private void checkLocalFilesToSync(File[] localInspections, List<SyncFileInfo> inspections, LevelData data) {
		if (localInspections != null && localInspections.length > 0) {
			for (File localFile : localInspections) {
				SyncFileInfo temp = new SyncFileInfo();
				temp.setFilename(localFile.getName());
				temp.setFilesize(localFile.length());
				if (!inspections.contains(temp)) { // local inspection that is not on the server
					String inspectionUniqueID = localFile.getName();
					inspectionUniqueID = inspectionUniqueID.substring(0, inspectionUniqueID.length() - 4);
					if (data.canDeleteDB(inspectionUniqueID)) {
	        			data.removeInspection(localFile);
	        			localFile.delete();
					} else {
						temp.setFilePath(localFile.getParent());
						temp.setRestored(true);
						inspections.add(temp);
					}
				}
			}
		}
	}
	
	/**
	 * The server path set here is replaced by callers with a local folder before use.
	 */
	private static SyncFileInfo fromTElSftpFileInfo(TElSftpFileInfo obj) {
		SyncFileInfo info = new SyncFileInfo();
		info.setFilename(obj.getName());
		info.setFilePath(obj.getPath());
		info.setFilesize(obj.getAttributes().getSize());
		info.setRestored(false);
		info.setCompleted(false);
		
		return info;
	}
	
	/**
	 * Resolves path to an absolute server path and lists it into the library's ArrayList, whose
	 * items are filtered by type by the get*Files helpers.
	 */
	private ArrayList getAllFiles(String path) {
		ArrayList fileList = new ArrayList();
		String currentDir = sftpClient.requestAbsolutePath(path);
		
		sftpClient.listDirectory(currentDir, fileList);
		
		return fileList;
	}
	/**
	 * Resolves _currentDir to an absolute path, falling back to "." when resolution fails, then
	 * logs counts of all, inspection and customer files; a listing error is reported as a message,
	 * not thrown.
	 */
	private void refreshData() {
	    ArrayList fileList = new ArrayList();

	    if (!this.sftpClient.getActive())
    		return;
    	try {
			_currentDir = this.sftpClient.requestAbsolutePath(_currentDir);
    	}
    	catch (Exception E) {
    		_currentDir = ".";
    	}
    	
	    Log.d(TAG, "Retrieving file list");
	    onMessage("Retrieving file list");
	    try {
	      this.sftpClient.listDirectory(_currentDir, fileList);
	 
	      Log.d(TAG,"Number of files in " + _currentDir + ": " + fileList.size());
	      onMessage("Number of files in " + _currentDir + ": " + fileList.size());

	      List<TElSftpFileInfo> inspections = getInspectionFiles(fileList);
	      Log.d(TAG,"Number of inspection files in " + _currentDir + ": " + inspections.size());
	      onMessage("Number of inspection files in " + _currentDir + ": " + inspections.size());

	      List<TElSftpFileInfo> customers = getCustomerFiles(fileList);
	      Log.d(TAG,"Number of customers files in " + _currentDir + ": " + customers.size());
	      onMessage("Number of customers files in " + _currentDir + ": " + customers.size());
	    }
	    catch (Exception E) {
	    	Log.d(TAG,"Failed to retrieve file list" + E.getMessage());
	    	onMessage("Failed to retrieve file list" + E.getMessage());
	    }

	}
	
	/**
	 * Always returns 1024 bytes; for a shorter server file the rest of the buffer stays zero. The
	 * handle is closed in finally so it is released even if the read throws.
	 */
	private byte[] readBeginningOfFile(String fileName) {
		byte[] buffer = new byte[1024];
		
		// 1: open for reading
		byte[] handle = sftpClient.openFile(absPath(fileName), 1, null);
		try {
			sftpClient.read(handle, 0L, buffer, 0, buffer.length);
		} finally {
			sftpClient.closeHandle(handle);
		}
		
		return buffer;
	}

	/**
	 * Uploads the finished inspection under a ._dat name, for example "A1.DAT" becomes "A1._dat";
	 * only after that succeeds are the local file and the server .dat removed and the entry marked
	 * completed.
	 */
	private void handleFinishedInspection(SyncFileInfo info, String localFile) {
		if (upload(info.getFilename().split("(?i)\\.dat")[0] + "._dat", localFile)) {
			try {
				File localInspection = new File(localFile);
	        	List<String> photos = FileParser.GetPhotos(localInspection);
	        	int numFailed = 0;
	        	if (photos != null) {
	        		numFailed = photos.size();
	        	}
				localInspection.delete();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				this.sftpClient.removeFile(absPath(info.getFilename()));
			} catch (EElSFTPError e) {
				e.printStackTrace();
			}
			info.setCompleted(true);
		}
	}

	/**
	 * Returns false on any upload exception instead of throwing, and does not check whether the
	 * client is connected.
	 */
	private boolean upload(String serverFile, String userFile) {
		boolean status = true;
		String dest = absPath(serverFile);
		try {
			
			Log.d(TAG, "Start to upload "
					+ serverFile);
			this.sftpClient.uploadFile(userFile, dest);
			Log.d(TAG, "File " + serverFile
					+ " uploaded");
			TElSftpFileAttributes attr = new TElSftpFileAttributes(); 
		}
		catch (Exception e) {
			status = false;
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Downloads to userFile + "temp" first so a partial transfer never replaces the local file.
	 * Customer files are copied over directly; inspection files are copied only if they end with
	 * the [End] tag, after which the database entry is cleaned and two copies go to the Backup
	 * folder. A downloadFile exception propagates and leaves the temp file in place.
	 */
	private void download(SyncFileInfo info, String userFile, boolean isCustomerInfo, LevelData data) {
		String serverFile = info.getFilename();
		String tempDownloadDest = userFile + "temp";
		File tempFile = new File(tempDownloadDest);
		File userFileObj = new File(userFile);
		
		
		Log.d(TAG, "Start to download "
				+ serverFile);
		this.sftpClient.downloadFile(absPath(serverFile), tempDownloadDest);
		Log.d(TAG, "File " + serverFile + " downloaded");
		
		if (isCustomerInfo) {
			try {
				Utilities.copyFile(tempFile, userFileObj);
				info.setCompleted(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			try {

				if (Utilities.checkFileEnd(tempFile)) {
					Log.d("Fool", "File downloaded OK with [End] tag");
					Utilities.copyFile(tempFile, userFileObj);
					data.cleanDB(userFileObj);

					// info's path is the local inspection folder here, as set in sync.
					File backupFolder = new File( info.getFilePath() + "/Backup/" + info.getFilename());
					try {
						Utilities.copyFile(userFileObj, backupFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					File bakop = new File( info.getFilePath() + "/Backup/" + info.getFilename() + "original");
					try {
						Utilities.copyFile(userFileObj, bakop);
					} catch (IOException e) {
						e.printStackTrace();
					}
					info.setCompleted(true);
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
		}
		tempFile.delete();
	}

	
	/**
	 * Adds a '/' only when _currentDir does not already end in '/' or '\'; "/data" and "/data/"
	 * both give "/data/x", and an empty directory gives "/x".
	 */
	public String absPath(String s) {
		char LS = _currentDir.length() > 0 ? _currentDir.charAt(_currentDir.length() - 1) : 0;

	    if ((_currentDir.length() == 0) || ((LS != '\\') && (LS != '/')))
	    	return this._currentDir + '/' + s;
		else
			return this._currentDir + s;		
	}	
	
	/**
	 * Keeps listing entries whose trimmed name ends with .DAT in any case.
	 */
	private List<TElSftpFileInfo> getInspectionFiles(ArrayList fileList) {
		List<TElSftpFileInfo> temp = new java.util.ArrayList<>();
		
		for (Object obj : fileList) {
			if (obj instanceof TElSftpFileInfo) {
				TElSftpFileInfo fileInfo = (TElSftpFileInfo) obj;
				if (fileInfo.getName().trim().toUpperCase().endsWith(".DAT")) {
					temp.add(fileInfo);
				}
			}
		}
		
		return temp;
	}
	
	/**
	 * Keeps entries ending in .CINFO or .CINFOX in any case; sync tells the two apart by the final
	 * X.
	 */
	private List<TElSftpFileInfo> getCustomerFiles(ArrayList fileList) {
		List<TElSftpFileInfo> temp = new java.util.ArrayList<>();
		
		for (Object obj : fileList) {
			if (obj instanceof TElSftpFileInfo) {
				TElSftpFileInfo fileInfo = (TElSftpFileInfo) obj;
				if (fileInfo.getName().trim().toUpperCase().endsWith(".CINFO") || fileInfo.getName().trim().toUpperCase().endsWith(".CINFOX")) {
					temp.add(fileInfo);
				}
			}
		}
		
		return temp;
	}
	
	/**
	 * Both constructors call this, so the client, key storage and event wiring exist before
	 * connect.
	 */
	private void init() {
		this.sftpClient = new TElSimpleSFTPClient();
		this.sftpClient.setClientHostname("");
		this.sftpClient.setClientUsername("");
		this.sftpClient.setCompressionLevel(6);
		this.sftpClient.setForceCompression(false);
		this.sftpClient.setPassword("");
		this.sftpClient.setSoftwareName("ObnoRix SFTP");
		this.sftpClient.setUsername("");
		this.sftpClient.setVersions((short) 28);
		this.keyStorage = new TElSSHMemoryKeyStorage();
		this.sftpClient.setKeyStorage(keyStorage);
		initEvents();
	}
	
	private void initEvents() {
		sftpClient.setOnKeyValidate(new TSSHKeyValidateEvent(onKeyValidate));
		sftpClient.setOnAuthenticationSuccess(new TNotifyEvent(onAuthenticationSuccess));
		sftpClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(onAuthenticationKeyboard));
		sftpClient.setOnCloseConnection(new TSSHCloseConnectionEvent(onCloseConnection));
		// Refers to the onError callback field declared below, not the onError(String) method;
		// library errors therefore go to the message listener, not the synchronization listener.
		sftpClient.setOnError(new TSSHErrorEvent(onError));
		sftpClient.setMessageLoop(new TSBSftpMessageLoopEvent(messageLoop));
		sftpClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(onAuthenticationFailed));
		sftpClient.setOnProgress(new TSBProgressEvent(onProgress));
	}
	
	/**
	 * True when every bit of flag is set in sum; with sum 5, flag 1 gives 1|5 = 5, true, while
	 * flag 2 gives 7, false.
	 */
	private static boolean containsFlag(int sum, int flag) {
		return (flag | sum) == sum;
	}

	TSBProgressEvent.Callback onProgress = new TSBProgressEvent.Callback() {
		
		@Override
		public void tsbProgressEventCallback(TObject Sender, long Total, long Progress, TSBBoolean Abort) {
			// Percent is guarded against a zero total; 512 of 2048 logs 25.
			Log.d(TAG,"Progress1: " + (Total == 0 ? 0 : (int) (Progress * 100 / Total)));
			Log.d(TAG,"Progress2: " + Progress + " / " + Total);
			onFileProgress(Progress, Total);
			// Leaves Abort false so the transfer continues.
			Abort.value = false;
		}
	};
	TSSHAuthenticationFailedEvent.Callback onAuthenticationFailed = new TSSHAuthenticationFailedEvent.Callback() {
		
		@Override
		public void tsshAuthenticationFailedEventCallback(TObject Sender, int AuthenticationType) {
			Log.d(TAG,"Authentication type [" + AuthenticationType + "] failed");
			onMessage("Authentication type [" + AuthenticationType + "] failed");
		}
	};
	TSBSftpMessageLoopEvent.Callback messageLoop = new TSBSftpMessageLoopEvent.Callback() {
		
		@Override
		public boolean tsbSftpMessageLoopEventCallback() {
			return true;
		}
	};
	
	TSSHErrorEvent.Callback onError = new TSSHErrorEvent.Callback() {
		
		@Override
		public void tsshErrorEventCallback(TObject Sender, int ErrorCode) {
			Log.d(TAG,"Error " + ErrorCode);
			onMessage("Error " + ErrorCode);
		}
	};
	TSSHCloseConnectionEvent.Callback onCloseConnection = new TSSHCloseConnectionEvent.Callback() {
		
		@Override
		public void tsshCloseConnectionEventCallback(TObject sender) {
			Log.d(TAG,"SFTP connection closed");
			onMessage("SFTP connection closed");
		}
	};
	TSSHAuthenticationKeyboardEvent.Callback onAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent.Callback() {
		
		@Override
		public void tsshAuthenticationKeyboardEventCallback(TObject sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses) {
			Log.d(TAG,"onAuthenticationKeyboard");
			onMessage("onAuthenticationKeyboard");
			
			Responses.clear();
			for (int i = 0; i < Prompts.getCount(); i++) {
				TSBString response = new TSBString();
			}
		}
	};
	TNotifyEvent.Callback onAuthenticationSuccess = new TNotifyEvent.Callback() {
		
		@Override
		public void tNotifyEventCallback(TObject sender) {
			Log.d(TAG,"Authentication succeeded");
			onMessage("Authentication succeeded");
		}
	};
	/**
	 * Logs the MD5 fingerprint of the server key and sets Validate to true, so the handshake
	 * proceeds.
	 */
	TSSHKeyValidateEvent.Callback onKeyValidate = new TSSHKeyValidateEvent.Callback() {
		
		@Override
		public void tsshKeyValidateEventCallback(TObject sender, TElSSHKey Key, TSBBoolean Validate) {
			Log.d(TAG,"Server key [" + SBUtils.digestToStr128(Key.getFingerprintMD5(), true) + "] received");
			onMessage("Server key [" + SBUtils.digestToStr128(Key.getFingerprintMD5(), true) + "] received");
			Validate.value = true;
		}
	};
	
	/**
	 * Receives status text and whether doConnect opened the session.
	 */
	public interface SFTPMessageCallback {
		void onMessage(String message);
		void onConnection(boolean connected);
	}
	
	/**
	 * onReadyToSync carries the total from sync; onFileSynchronized receives 0 from the inspection
	 * and customer paths but the running count from the photo path.
	 */
	public interface SFTPSynchronizationCallback {
		void onReadyToSync(int totalFiles);

		void onFileStart(String fileName, long filesize);
		void onFileProgress(long progress, long length);
		void onFileSynchronized(int syncedFiles);
		void onSynchronizationDone();
		void onError(String message);
	}
	
	/**
	 * Follows synchronizePhotos: onEarlyReturn when there is nothing to do, then start, counts per
	 * photo, and done only when something was counted.
	 */
	public interface SFTPImageSynchronizationCallback {
		void onEarlyReturn();
		void onSyncStart(int totalFiles);
		void onFileSynced(int syncedFiles, int totalFiles);
		void onSynchronizationDone(int syncedFiles);
		void onError(String message);
	}
}

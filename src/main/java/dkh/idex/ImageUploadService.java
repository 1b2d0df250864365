/*
 * Uploads the user's photos, kept in per-inspection folders below the app's photos folder, to an
 * FTP server and reports progress while it runs. doStart reads server settings from the
 * "MyPrefsFile" preferences and registers a connectivity receiver. findPhotos then builds photoMap
 * from each folder's PhotoStatus.log, and Upload works through that map on a background thread.
 * The thread logs in, mirrors each local folder as a directory under Photo on the server, changes
 * each PhotoStatusBean's Action, deletes local files queued for removal and saves the logs. It
 * then sends a result code to doneHandler, which posts a notification and stops the service.
 * Worker threads, the receiver and the handlers share IsActive, WaitForConnection and the index
 * fields, so a lost connection pauses the work and a restored one restarts Upload.
 */
package dkh.idex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;

import dkh.beans.PhotoStatusBean;
import dkh.classes.MyApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ImageUploadService extends Service
{
	/**
	 * Broadcast action sent instead of starting an upload when findPhotos counts no photo that
	 * needs uploading.
	 */
	public static final String NO_IMAGES_TO_UPLOAD = "NO_IMAGES_TO_UPLOAD";
	public static final int UPLOAD = 0;
	public static final int UPLOAD_DELETE = 1;
	public static final int DELETE = 2;
	private static final String TAG = "ImageUploadService";

	/**
	 * Workers check this before each photo and stop their loops once it is false. onDestroy posts
	 * the "interrupted" notification only while it is false, so a normal finish, which leaves it
	 * true, stays silent.
	 */
	boolean IsActive;
	/**
	 * Set when an IOException ends a worker. While it is true, the workers' finally blocks send no
	 * result message, so the service stays alive until the receiver sees connectivity again and
	 * resumes.
	 */
	boolean WaitForConnection;
	/**
	 * folderIndex and imageIndex are StartUpload's position in folderNames and in the current
	 * folder's listing. folderStop and imageStop record where a connection drop happened, so
	 * photos before that point are not counted twice after a resume.
	 */
	int folderIndex;
	int folderStop;
	int imageIndex;
	int imageStop;
	/**
	 * Progress counters published by GetUploadCount. totalCount comes from findPhotos, and
	 * uploadCount grows as photos are finished.
	 */
	int uploadCount = 0;
	int totalCount = 0;
	/**
	 * Message code that StartUploadDelete sends to firstHandler after a full delete pass;
	 * firstHandler acts on 1 (start StartUpload) and 2 (finish).
	 */
	int State = 0;
	Thread background;
	/**
	 * One client shared by the worker threads; each worker replaces it with a new instance before
	 * calling FTPlogin, and FTPlogin and UploadImage use whichever instance is current.
	 */
	FileTransferClient client;
	String server;
	String user;
	String pass;
	String folder;
	String path;
	/**
	 * Mirrors the DeleteImages preference; DeleteAssociatedFiles clears both the field and the
	 * preference.
	 */
	boolean delete;
	boolean noConnection;
	/**
	 * Full local paths of photos handled by StartUploadDelete and removed by
	 * DeleteAssociatedFiles.
	 */
	ArrayList<String> photoList;
	String photoPath;

	public final static String IMAGE_UPLOADED = "IMAGE_UPLOADED";
	public final static String IMAGE_UPLOAD_READY = "IMAGE_UPLOAD_READY";
	public final static String COMPLETED_UPLOAD = "Image_upload_completed";
	public static final String LOG_PATH_NAME = "LogPathName";
	private static final int HELLO_ID = 1;
	/**
	 * Passed to the FTP client's setTimeout before connecting.
	 */
	static final int TIME_OUT = 15000;

	/**
	 * Directory below the configured server folder that holds one subdirectory per local photo
	 * folder.
	 */
	private static final String PHOTO_DIRECTORY_NAME = "Photo";

	/**
	 * Result code a worker sends to doneHandler when an IOException signals a lost connection.
	 */
	private static final int CONNECTION_LOST = -2;

	/**
	 * Keyed by local photo folder name, each value is that folder's PhotoStatusBean map read from
	 * PhotoStatus.log. findPhotos builds it, Upload changes actions and removes entries by
	 * FileName, and saveLogFiles writes it back.
	 */
	Map<String, Map<String, PhotoStatusBean>> photoMap;

	String logPathName;
	ArrayList<File> folderNames;
	
	ConnectivityManager connManager;
	
	/**
	 * Value of the Name preference with ':' replaced by '_', for example "a:b" becomes "a_b". Only
	 * beans whose UserFolder equals it are counted or uploaded.
	 */
	private String userFolder;

	private BroadcastReceiver myWifiReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra defaults to false, so a broadcast without it is treated as "connected".
			noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnection)
			{
				// No connection
				Log.d("Connection", "Has connection = false");

				// Remember where the drop happened and step both indexes back by one so the photo
				// in flight is retried. For example, imageIndex 3 gives imageStop 3 and imageIndex
				// 2. Indexes never go below 0.
				imageStop = imageIndex;
				folderStop = folderIndex;

				if (imageIndex > 0)
					imageIndex--;

				if (folderIndex > 0)
					folderIndex--;
			}
			else
			{
				// Connected
				if (WaitForConnection)
				{
					// Clearing the flag first means later "connected" broadcasts do not start
					// another worker. The restarted Upload logs in again and walks photoMap, where
					// beans already changed to IS_UPLOADED are skipped.
					WaitForConnection = false;
					Log.d("Connection", "Continue upload");
					IsActive = true;
					if (delete)
						Upload();
					else 
						Upload();
				}

				Log.d("Connection", "Has connection = true");
			}
		}
	};
	private final IBinder mBinder = new ImageBinder();

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the service. Code 1 starts StartUpload and code 2 forwards a normal finish (0) to
	 * doneHandler.
	 */
	Handler firstHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
				case 1:
					StartUpload();
					break;
				case 2:
					doneHandler.sendEmptyMessage(0);
					break;
			}
		}
	};

	Handler secondHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
			}
		}
	};

	/**
	 * Receives the final result from a worker thread. -2 (CONNECTION_LOST) pauses without
	 * stopping, -1 posts an upload-error notification and stops, and 0 posts the uploaded count
	 * when it is above zero and stops.
	 */
	Handler doneHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
				case CONNECTION_LOST:
					Log.d("Connection", "Image: " + imageIndex + ", Folder: " + folderIndex);
					IsActive = false;
					WaitForConnection = true;
					break;
				case -1:
					// A random id gives each notification its own slot, so it does not replace
					// earlier ones.
					sendNotification(new Random().nextInt(), "IDEX", getResources().getString(R.string.fejl_ved_upload_billed));
					ImageUploadService.this.stopSelf();
					break;
				case 0:
					// Send notification only if any photos were uploaded
					if (uploadCount > 0)
						sendNotification(new Random().nextInt(), "IDEX", String.format(getResources().getString(R.string.billeder_uploadet), uploadCount));

					ImageUploadService.this.stopSelf();
					break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Bound clients get an ImageBinder and call getService to reach this instance, for example
		// to read GetUploadCount.
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		Log.d("Connection", "Service stopped.");
		// Clears UploadActive so the rest of the app sees that no upload is running, whether the
		// service finished or was stopped.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("UploadActive", false);
		editor.commit();
		if (!IsActive)
			sendNotification(new Random().nextInt(), "IDEX", getResources().getString(R.string.brugeren_har_afbrudt_synk));
		IsActive = false;
		// unregisterReceiver requires that doStart has registered myWifiReceiver on this instance.
		unregisterReceiver(myWifiReceiver);
	}

	public class ImageBinder extends Binder
	{
		ImageUploadService getService()
		{
			return ImageUploadService.this;
		}
	}

	/**
	 * Stores and broadcasts the current upload progress.
	 *
	 * @return uploadCount
	 */
	public int GetUploadCount()
	{
		// Writes both counters to preferences before broadcasting them. When they are equal, it
		// also stores UploadTime and sets Image_upload_completed; for example, 4 of 4 marks the
		// upload complete, but 3 of 4 does not. The broadcast extras carry the same counts plus a
		// timestamp.
		Intent intent = new Intent(IMAGE_UPLOADED);
		Bundle bundle = new Bundle();

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("TotalCount", totalCount);
		editor.putInt("UploadCount", uploadCount);

		if (totalCount == uploadCount)
		{
			editor.putLong("UploadTime", System.currentTimeMillis());
			editor.putBoolean("Image_upload_completed", true);
		}

		editor.commit();

		bundle.putInt("UploadCount", uploadCount);
		bundle.putInt("TotalCount", totalCount);
		bundle.putLong("TimeStamp", System.currentTimeMillis());

		intent.putExtras(bundle);

		sendBroadcast(new Intent(intent));

		return uploadCount;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Each start request runs doStart again, which rereads settings, registers the receiver
		// and resets both indexes.
		Log.d(TAG, "Enter onStartCommand()");

		doStart();

		return super.onStartCommand(intent, flags, startId);
	}

	private void doStart()
	{
		Log.d(TAG, "Enter doStart()");

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);

		server = settings.getString("Server", "");
		user = settings.getString("User", "");
		pass = settings.getString("Password", "");
		folder = settings.getString("Folder", "");
		delete = settings.getBoolean("DeleteImages", false);
		userFolder = settings.getString("Name", "Default").replace(":", "_");
		logPathName = settings.getString(LOG_PATH_NAME, "");
		// photoPath always ends with "/" and is the root whose subfolders findPhotos scans.
		photoPath = MyApp.getInstance().getFilelocation().getPhotosFolder() + "/";

		connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		registerReceiver(myWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		imageIndex = 0;
		folderIndex = 0;

		final File logFileName = new File(logPathName);
		// path ends up as the Path preference, falling back to the inspection files folder;
		// DeleteAssociatedFiles looks there for deletelist.txt.
		path = logFileName.getParent();
		path = settings.getString("Path", MyApp.getInstance().getFilelocation().getInspectionFilesFolder());

		// Set before the worker starts, because its photo loop runs only while this is true.
		IsActive = true;
		WaitForConnection = false;

		// findPhotos must run before Upload, because it fills the photoMap that Upload iterates.
		totalCount = findPhotos();
		Log.d("TotalCount", "TotalCount = " + totalCount);

		if (totalCount == 0)
		{
			// Notify listeners that there are no images to upload.
			sendEarlyReturnMessage();
		}
		else
		{
			// Publishes "0 of N" progress before the worker thread starts.
			GetUploadCount();

			Upload();
		}
	}

	/**
	 * sendEarlyReturnMessage
	 * Broadcasts a message letting listeners know there are no
	 * images to be uploaded.
	 */
	private void sendEarlyReturnMessage()
	{
		Intent intent = new Intent(NO_IMAGES_TO_UPLOAD);
		sendBroadcast(new Intent(intent));
	}

	/**
	 * Scans each directory in folderNames for an entry equal to fileName and returns its absolute
	 * path joined with "/" and the name, or null when nothing matches. The matching folder is
	 * swapped to position 0 so the next lookup checks it first; for example, a match in element 2
	 * swaps elements 2 and 0. With no match, index ends at folderNames.length and no swap happens.
	 */
	private String findFilePath(String fileName, File[] folderNames)
	{
		String result = null;
		int index;

		Log.d("FindFile", "To find: " + fileName);

		for (index=0 ; index < folderNames.length ; index++)
		{
			if (folderNames[index].isDirectory())
			{
				Log.d("FindFile", "Folder: " + folderNames[index].getName());

				for (String str : folderNames[index].list())
				{
					Log.d("FindFile", str);
					if (str.equals(fileName))
					{
						Log.d("FindFile", "Match!");
						Log.d("FindFile", "Returns " + folderNames[index].getAbsolutePath() + "/" + fileName);
						result = folderNames[index].getAbsolutePath() + "/" + fileName;
						break;
					}
				}

				if (result != null)
					break;
			}
		}

		// Check if the matching folder was on top of the list, if not then swap
		// it with the first position.
		if (index > 0 && index < folderNames.length)
		{
			File f = folderNames[0];
			folderNames[0] = folderNames[index];
			folderNames[index] = f;
		}

		return result;
	}

	/**
	 * findPhotos
	 * This procedure creates a hashmap of lists of photos.
	 * @return number of photos to upload
	 */
	private int findPhotos()
	{
		// The filter keeps only subdirectories of photoPath, one per inspection.
		String[] directories = new File(photoPath).list(new FilenameFilter()
		{
			@Override
			public boolean accept(File current, String name)
			{
				return new File(current, name).isDirectory();
			}
		});

		int total = 0;
		photoMap = new HashMap<>();

		for (String dir : directories)
		{
			// The DEMO folder is never counted or uploaded.
			if (!dir.equals("DEMO"))
			{
				String filepath = photoPath + File.separator + dir;
				File fil = new File(filepath);

				// Only directories are included
				if (fil.exists() && fil.isDirectory())
				{
					// The filepath points to the photo status log in the photo directory
					filepath = photoPath + File.separator + dir + File.separator + "PhotoStatus.log";
					Log.d("Image", "Filepath: " + filepath);

					// Get the local photolog
					Map<String, PhotoStatusBean> map = PhotoGallery.GetPhotoMap(filepath, userFolder);

					// If no photo log exists create one.
					if (null == map)
					{
						ArrayList<PhotoStatusBean> photoStatusList = new ArrayList<>();
						PhotoGallery.checkPhotosInLog(photoStatusList, photoPath + File.separator + dir, userFolder);
						PhotoGallery.SavePhotoLog(photoStatusList, filepath);
						map = PhotoGallery.GetPhotoMap(filepath, userFolder);
					}

					// Counts beans of this user whose Action is NEEDS_UPLOAD or UPLOAD_AND_DELETE.
					// For example, a folder with two such beans and one IS_UPLOADED adds 2 to the
					// total. A folder enters photoMap only if it has at least one; the map added
					// still holds its other beans, so Upload filters again.
					if (map.size() != 0)
					{
						boolean found = false;
						// Check all items for images that should be uploaded.
						for (Map.Entry<String, PhotoStatusBean> entry : map.entrySet())
						{
							PhotoStatusBean photoStatusBean = entry.getValue();

							// Find images of this user that need upload.
							if ((photoStatusBean.Action == PhotoGallery.PHOTO_ACTION.NEEDS_UPLOAD || photoStatusBean.Action == PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE) &&
											photoStatusBean.UserFolder.equals(userFolder))
							{
								found = true;
								total += 1;
							}
						}

						// If any photos are found
						if (found)
						{
							// Add the Map to the HashMap
							photoMap.put(dir, map);
						}
					}
				}
			}
		}

		return total;
	}

	/**
	 * Precondition: client has been set to a new FileTransferClient. It connects with binary
	 * transfers in passive mode, changes into the configured folder if one is set, then into
	 * Photo, creating Photo when the change fails. An IOException from connecting is swallowed,
	 * and the isConnected check then throws a plain Exception, which workers report as error -1
	 * rather than as a lost connection. An FTPException propagates to the worker.
	 */
	private void FTPlogin() throws Exception
	{
		try
		{
			client.setTimeout(TIME_OUT);
			client.setRemoteHost(server);
			client.setUserName(user);
			client.setPassword(pass);
			client.connect();
			client.setContentType(FTPTransferType.BINARY);

			client.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);

			if (!folder.equals(""))
			{
				client.changeDirectory(folder);
			}
		}
		// An FTPException is passed on to the caller.
		catch (IOException e)
		{
			// Ignored, a failed connection is detected below.
		}

		if (!client.isConnected())
			throw new Exception("Can't connect to server: " + server);

		// Changes to Photo on server or creates it if not present
		try
		{
			client.changeDirectory(PHOTO_DIRECTORY_NAME);
		}
		catch (FTPException e)
		{
			client.createDirectory(PHOTO_DIRECTORY_NAME);
			try
			{
				client.changeDirectory(PHOTO_DIRECTORY_NAME);
			}
			catch (Exception e2)
			{
				throw new Exception("Can't create directory " + PHOTO_DIRECTORY_NAME + " on server");
			}
		}
	}

	private void StartUploadDelete() {
		// Uploads each path in photoList into the server directory named after its local parent
		// folder, then deletes the local copies once every path has been processed. Names are
		// checked against a single listing of the Photo directory taken before the loop. Every
		// processed path counts toward uploadCount, whether it was uploaded or skipped.
		background = new Thread(new Runnable() {
			
			public void run() {
				uploadCount = 0;
				boolean done = false;
				client = new FileTransferClient();

				try {
					FTPlogin();

					if (!client.isConnected())
						done = false;
					else
					{
						SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("UploadActive", true);
						editor.commit();
						
						List<String> files = Arrays.asList(client.directoryNameList());
						Log.d(TAG, "Client connected in Delete");
						Log.d(TAG, "Photolist size: " + photoList.size());
						int processed = 0;
						for (String str : photoList)
						{
							Log.d(TAG, "Idx: 1" + " " + str);
							File tmpFile = new File(str); // Full path for photo
							Log.d(TAG, "Idx: 2");
							File tmpParent = tmpFile.getParentFile(); // The directory holding the photo
							Log.d(TAG, "Idx: 3");
						
							if (IsActive)
							{
								Log.d(TAG, "Idx: 4");

								try {
									// Each photo changes into its folder's directory and back to
									// Photo afterwards, creating the directory when the change
									// fails.
									client.changeDirectory(tmpParent.getName());
								}
								catch (FTPException e)
								{
									client.createDirectory(tmpParent.getName());
									try
									{
										client.changeDirectory(tmpParent.getName());
									}
									catch (Exception e2)
									{
										throw new Exception("Can't create directory " + tmpParent.getName() + " on server");
									}
								}

								Log.d(TAG, "Idx: 5");
								if (files != null && !files.contains(tmpFile.getName()))
								{
									if (UploadImage(tmpFile))
										Log.d(TAG, "Idx: 6");
								}

								uploadCount++;
								processed++;
								GetUploadCount();
							
								Log.d(TAG, "Idx: 7");
								client.changeToParentDirectory();
							}
							else
								break;
						}	

						// done stays false when the loop broke because IsActive was cleared, so
						// local files are deleted only after a complete pass.
						if (processed == photoList.size()) done = true;
					}
				}
				
				catch(IOException e) // No connection
				{
					WaitForConnection = true;
					doneHandler.sendEmptyMessage(CONNECTION_LOST);
				}
				catch (Exception e) {
					if (!WaitForConnection)
					{
						doneHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				} 
				finally {
					Log.d("ExitTag", "Reached finally, value of done=" + done);
					
					if (client.isConnected())
						try {	
							client.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						}
						
					// After a connection loss nothing is sent, because the receiver resumes the
					// work. Otherwise a complete pass deletes files and passes State to
					// firstHandler, while any other outcome reports a normal finish.
					if (!WaitForConnection)
					{
						if (done)
						{	
							DeleteAssociatedFiles();
							firstHandler.sendEmptyMessage(State);
						}
						else
						{
							doneHandler.sendEmptyMessage(0);
						}
					}
				}
			}
		});
		
		background.start();
	}

	/**
	 * Removes each local photo in photoList and deletelist.txt under path. It then clears the
	 * DeleteImages preference and the delete field so the next start does not repeat the deletion.
	 */
	protected void DeleteAssociatedFiles() {
		Log.d("ExitTag", "Deleting files");
		
		for (String str : photoList)
		{
			File tmpFile = new File(str);
			
			if (tmpFile.exists())
				tmpFile.delete();
		}
		
		File file = new File(path + "/deletelist.txt");

		if (file.exists())
			file.delete();
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("DeleteImages", false);
		editor.commit();
		delete = false;
	}

	private void Upload() {
		// Walks photoMap folder by folder, ensures the matching server directory under Photo
		// exists, and handles each bean of the current user according to its Action. File names to
		// drop are collected in pathStrings and removed after the inner loop, so a folder's entry
		// set is not changed while it is being iterated.
		background = new Thread(new Runnable() {
			
			public void run() {
				client = new FileTransferClient();

				try {
					FTPlogin();

					if (client.isConnected()) {
						SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("UploadActive", true);
						editor.commit();

						Log.d(TAG, "Upload()::Client connected");
						// For each list
						Log.d(TAG, "Upload()::photoMap size: " + photoMap.size());

						// Outer HashMap loop for each directory that has images to be uploaded
						for (Map.Entry<String, Map<String, PhotoStatusBean>> map : photoMap.entrySet())
						{
							// map is a map with the values for one folder
							Log.d(TAG, "Upload()::dir size: " + map.getValue().size());
							Log.d(TAG, "Upload()::dir name: " + map.getKey());

							// Makes sure the needed directory exists on the server.
							try
							{
								client.changeDirectory(map.getKey());
							}
							catch (FTPException e)
							{
								client.createDirectory(map.getKey());
								try
								{
									client.changeDirectory(map.getKey());
								}
								catch (Exception e1)
								{
									throw new Exception("Can't create directory " + map.getKey() + " on server");
								}
							}

							List<String> pathStrings = new ArrayList<>();

							// Inner loop over the photos of the current folder.
							// Each value holds the name of the photo, the status and other details.
							for (Map.Entry<String, PhotoStatusBean> entry : map.getValue().entrySet())
							{
								Log.d(TAG, "Upload()::IsActive is " + (IsActive ? "true" : "false"));
								if (IsActive)
								{
									PhotoStatusBean tmpBean = entry.getValue();

									// Skip files that is not in this users folder.
									if (!tmpBean.UserFolder.equals(userFolder))
										continue;

									// Always use the full path of the local photo.
									File photoFile = new File(photoPath + File.separator + map.getKey() +
											File.separator + tmpBean.FileName);
									// If the file is not found delete it from the log

									if (!photoFile.exists())
									{
										PhotoGallery.RemovePhotoFromLog(photoFile.getName(), photoPath + File.separator +
												map.getKey(), userFolder);

										uploadCount++;
										GetUploadCount();

										// Add the name to the list of files that should be deleted
										pathStrings.add(tmpBean.FileName);
										continue;
									}
									
									Log.d(TAG, "Upload()::image name: " + tmpBean.FileName + " status: " + tmpBean.Action.name());
									Log.d(TAG, "Upload()::image filepath: " + photoFile.getAbsolutePath());

									// IS_UPLOADED is skipped without counting. NEEDS_UPLOAD
									// becomes IS_UPLOADED, and UPLOAD_AND_DELETE becomes
									// SHOULD_DELETE and is queued, only when UploadImage confirms
									// the byte count. SHOULD_DELETE is queued without uploading or
									// counting. A failed upload keeps its Action, so a later run
									// retries it.
									switch (tmpBean.Action)
									{
										case IS_UPLOADED:						
											Log.d(TAG, "Image is uploaded");
											continue;
										case NEEDS_UPLOAD:
											if (UploadImage(photoFile))
											{
												// Update the status in the map to reflect the upload to server.
												tmpBean.Action = PhotoGallery.PHOTO_ACTION.IS_UPLOADED;
												Log.d(TAG, "Uploaded " + photoFile.getName() + " to " + folder);
											}
											break;
										case UPLOAD_AND_DELETE:
											if (UploadImage(photoFile))
											{
												tmpBean.Action = PhotoGallery.PHOTO_ACTION.SHOULD_DELETE;
												pathStrings.add(tmpBean.FileName);
												Log.d(TAG, "Uploaded " + photoFile.getName() + " to " + folder + " marked for deletion");
											}
											break;
										case SHOULD_DELETE:
											pathStrings.add(tmpBean.FileName);
											continue;
										default:
											// Other states are not processed.
											break;
									}
									
									// upload count
									if (tmpBean.Action == PhotoGallery.PHOTO_ACTION.IS_UPLOADED || tmpBean.Action == PhotoGallery.PHOTO_ACTION.SHOULD_DELETE)
										uploadCount++;

									GetUploadCount();
								}
								else
									break;
							}

							// For each filename added to the list of photos to be removed we have to remove them
							// from both the photolog and the storage location.
							if (pathStrings.size() > 0)
							{
								// The Map<String, PhotoStatusBean> with the images of interest.
								Map<String, PhotoStatusBean> tmpMap = photoMap.get(map.getKey());

								// Removing the entry keeps the file out of the saved log, and
								// deleting the file frees local storage after the upload.
								for (String filename : pathStrings)
								{
									tmpMap.remove(filename);

									File photoFile = new File(photoPath + File.separator + map.getKey() +
											File.separator + filename);

									if (photoFile.exists())
									{
										photoFile.delete();
									}
								}
							}

							// Returns to Photo so the next folder's changeDirectory is relative to
							// it.
							client.changeToParentDirectory();
						}
					}
				}
				catch(IOException e) // No connection
				{
					e.printStackTrace();
					
					// The receiver restarts Upload when connectivity returns, and doneHandler
					// marks the service inactive in the meantime.
					WaitForConnection = true;
					doneHandler.sendEmptyMessage(CONNECTION_LOST);
				}
				catch (Exception e) {
					if (!WaitForConnection)
					{
						doneHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				} 
				finally {
					Log.d("Image", "Upload()::Entering finally");

					// Save all log files
					saveLogFiles(photoMap);

					if (client.isConnected())
						try {	
							client.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						}
	
					// Reports a normal finish unless the worker is waiting for a connection.
					if (!WaitForConnection)
					{	
						doneHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		background.start();
	}

	/**
	 * Save the modified photo status logs below photoPath.
	 *
	 * @param map	HashMap with Map<String, PhotoStatusBean> for each of the folders with photos.
	 */
	private void saveLogFiles(Map<String, Map<String, PhotoStatusBean>> map)
	{
		PhotoGallery.SavePhotoLog(map, photoPath);
	}

	private void StartUpload() {
		// Uploads every file in each folder of folderNames, skipping names already listed in that
		// folder's server directory. Because folderIndex and imageIndex are fields, a resumed call
		// starts at the photo where the last one stopped.
		background = new Thread(new Runnable() {
			
			public void run() {
				client = new FileTransferClient();
				
				try {
					FTPlogin();
					
					if (client.isConnected())
					{
						SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("UploadActive", true);
						editor.commit();
						
						Log.d(TAG, "Client connected");
						// The indexes are fields so an interrupted upload can continue where it stopped
						while (folderIndex < folderNames.size())
						{
							File photoFolder = folderNames.get(folderIndex);
							
							if (!IsActive)
								break;	
						
							try {
								client.changeDirectory(photoFolder.getName());
							}
							catch (FTPException e)
							{
								client.createDirectory(photoFolder.getName());
								try
								{
									client.changeDirectory(photoFolder.getName());
								}
								catch (Exception e1)
								{
									throw new Exception("Can't create directory " + photoFolder.getName() + " on server");
								}
							}
							
							List<String> files = Arrays.asList(client.directoryNameList());

							File[] tmpFile = photoFolder.listFiles();

							while (imageIndex < tmpFile.length && IsActive)
							{
								File tmpFil = tmpFile[imageIndex];

								if (files != null && !files.contains(tmpFil.getName()))
								{
									UploadImage(tmpFil);
									Log.d(TAG, "Uploaded " + tmpFil.getName() + " to " + photoFolder.getName());
								}
								Log.d(TAG, "Image " + tmpFil.getName() + " is already on " + photoFolder.getName());
								
								// Counts a photo only once the position reaches the recorded stop.
								// For example, with stops 0/5 and a resume at image 4, image 4 is
								// not counted, image 5 is counted and both stops reset to 0.
								if (folderIndex >= folderStop && imageIndex >= imageStop)
								{
									if (folderStop != 0)
										folderStop = 0;
									
									if (imageStop != 0)
										imageStop = 0;
									
									uploadCount++;
								}
								
								GetUploadCount();
								imageIndex ++;
							}
							// The image index restarts at 0 for the next folder, and the folder
							// index advances only after a folder is finished.
							imageIndex = 0;
							
							client.changeToParentDirectory();
							folderIndex ++;
						}
					}
				}
				catch(IOException e) // No connection
				{
					WaitForConnection = true;
					doneHandler.sendEmptyMessage(CONNECTION_LOST);
				}
				catch (Exception e) {
					if (!WaitForConnection)
					{
						doneHandler.sendEmptyMessage(-1);
						e.printStackTrace();
					}
				} 
				finally {
					Log.d("Image", "StartUpload()::Entering finally");

					if (client.isConnected())
						try {	
							client.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FTPException e) {
							e.printStackTrace();
						}
						
					if (!WaitForConnection)
						doneHandler.sendEmptyMessage(0);
				}
			}
		});
		
		background.start();
	}

	/**
	 * Uploads a file to the server of the current FileTransferClient
	 * @param tmpFil	The local file to upload
	 * @return 		True if upload succeeded
	 * @throws FTPException
	 * @throws IOException
	 */
	private boolean UploadImage(File tmpFil) throws FTPException, IOException {
		boolean flag;

		// Returns false without touching the server when the client is not connected; FTP and I/O
		// errors propagate to the calling worker.
		if (client.isConnected())
		{
			BufferedInputStream inStream = new BufferedInputStream(new FileInputStream(tmpFil));
			byte[] buf = new byte[1024];

			OutputStream outStream = null;

			int readCount;
			long writeCount = 0;

			try
			{
				outStream = client.uploadStream(tmpFil.getName());

				// Copies in chunks of 1024 bytes until read returns -1. Closing the upload stream
				// in finally completes the transfer, and the input is closed even if that close
				// throws.
				while ( (readCount = inStream.read(buf, 0, buf.length)) >= 0)
				{
					outStream.write(buf, 0, readCount);
					writeCount += readCount;
				}
			}
			finally
			{
				try
				{
					if (outStream != null)
						outStream.close();
				}
				finally
				{
					inStream.close();
				}
			}

			Log.d(TAG, "Done. Bytes uploaded: " + writeCount + ", file length: " + tmpFil.length());

			// In order to ensure the photo was uploaded we verify the number of bytes
			// read from the inputstream and compare it to the length of the file.
			flag = (writeCount == tmpFil.length());
		}
		else
			flag = false;

		return flag;
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(CharSequence ticker, CharSequence title, CharSequence time)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
		int icon = R.drawable.notification_icon;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, ticker, when);
		

		Context context = getApplicationContext();

		Intent notificationIntent = new Intent(this, SyncActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Pass the Notification to the NotificationManager:
		mNotificationManager.notify(HELLO_ID, notification);
	}
	
	/**
	 * requestCode is the notification id, so the random ids used by callers keep notifications
	 * separate. Tapping one opens SyncActivity with CLEAR_TOP and SINGLE_TOP, which reuses an
	 * instance already on top.
	 */
	private void sendNotification(int requestCode, String title, String text)
	{
		Intent notificationIntent = new Intent(this, SyncActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			// Create the NotificationChannel
			int importance = NotificationManagerCompat.IMPORTANCE_HIGH;
			// The channel id is TAG, the same id the builder below passes to setChannelId.
			NotificationChannel mChannel = new NotificationChannel(TAG, "IDEX", importance);
			mChannel.setDescription("Image upload");

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}

		// Create the notification to be shown
		Notification notification = new NotificationCompat.Builder(this, TAG)
						.setContentTitle(title)
						.setContentText(text)
						.setAutoCancel(true)
						.setChannelId(TAG)
						.setSound(null)
						.setContentIntent(contentIntent)
						.setSmallIcon(R.drawable.notification_icon)
						.setShowWhen(true)
						.setColor(Color.WHITE)
						.setLocalOnly(true)
						.build();

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.notify(requestCode, notification);
	}

}

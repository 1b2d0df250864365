/*
 * Runs the photo screen for the current level's room: it shows the room's pictures in a grid,
 * launches the camera to take new ones, and keeps a per-folder text log of each photo's upload
 * status. A camera shot is written to a FileProvider URI under the customer photo folder. On
 * return, handleSavePhoto may shrink and re-encode the file, records it as NEEDS_UPLOAD in
 * PhotoStatus.log and appends its name to the shared RoomData.PicturePaths list, which the grid
 * adapter reads. The static log helpers read and write colon-separated lines, one per photo.
 * Leaving through back or a shortcut sets a result that says whether the photos changed.
 */
package dkh.idex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import dkh.beans.PhotoStatusBean;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.control.Utilities;
import dkh.views.custom.ShortcutBar;
import dkh.views.fragments.ConfigurableDialogFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;


/**
 * The activity state shared across camera round trips is fileName, _fileUri and _backupFileUri,
 * which onSaveInstanceState stores so a recreated activity can still finish saving the shot.
 */
public class PhotoGallery extends AppCompatActivity {

    private Toolbar _toolbar;
    private MyApp global;
    private Level level;
    private String photoPath;
    private String userFolder;
    /**
     * Longest edge in pixels for a resized photo; onCreate may replace this default when reduced
     * size is enabled.
     */
    private int photoSize = 1024;
    /**
     * JPEG quality from 0 to 100 passed to Bitmap.compress; onCreate may replace this default.
     */
    private int photoQuality = 95;
    /**
     * Set once a photo is added or a child screen is cancelled, and sent to the caller under
     * PHOTO_GALLERY_CHANGED by setActivityResult.
     */
    private boolean _photosChanged;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int PHOTO_VIEW_REQUEST_CODE = 200;
    private static final int PERMISSION_REQUEST_CODE = 464;
    public static final int PHOTOS_CHANGED = 52345;
    public static final String PHOTO_GALLERY_CHANGED = "dkh.idex.PhotoGalleryChanged";
    /**
     * The log is stored inside each photo folder, next to the images it describes.
     */
    public static final String PHOTO_LOG_FILE_NAME = "PhotoStatus.log";
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT; the camera writes into the file behind
     * it.
     */
    Uri _contentFileUri;
    /**
     * Absolute file path of the pending shot, used by the resize and EXIF steps after the camera
     * returns.
     */
    String _fileUri;
    /**
     * Path of the temporary copy that reducePhotoSize can restore if re-encoding fails, formed by
     * putting "[b]" before the file name.
     */
    String _backupFileUri;

    GridView gridView;
    ImageAdapter adapter;
    Uri[] imageURIs;
    private String fileName;
    boolean useReducedSize;

    /**
     * The log stores each action as its ordinal, so the order of these constants decides how
     * existing log lines are read back; an unparsable number becomes ordinal 0, NEEDS_UPLOAD.
     */
    public enum PHOTO_ACTION
    {
        NEEDS_UPLOAD, IS_UPLOADED, SHOULD_DELETE,UPLOAD_AND_DELETE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Set up the layout etc
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        // The camera permission request runs asynchronously, and onRequestPermissionsResult
        // handles the answer.
        askForStoragePermission();
        initializeToolbar();
        global = (MyApp) this.getApplicationContext();
        level = global.currentLevel;
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // This stored path is only a starting value, because useCustomerFolder below replaces
        // photoPath with the customer's own subfolder.
        photoPath = prefs.getString("PhotoPath", MyApp.getInstance().getFilelocation().getPhotosFolder() + "/");

        // Colons are replaced because the photo log uses ":" as its field separator, and a colon
        // in the folder name would add an extra field to each line.
        userFolder = prefs.getString("Name", "Default").replace(":", "_");
        Log.d("SFTPService", "UserFolder is " + userFolder);


        useCustomerFolder();

        // After the camera app has run, the activity may have been recreated, so the pending file
        // names are restored here for handleSavePhoto.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
            _fileUri = savedInstanceState.getString("fileUri");
            _backupFileUri = savedInstanceState.getString("backupFileUri");
        }

        //ensure photo properties
        useReducedSize = prefs.getBoolean("PhotoOptionsUseReduced", true);
        // Stored preference codes map to pixel sizes and JPEG qualities, for example size 20 gives
        // photoSize 1200 and quality 50 gives photoQuality 85; any other code keeps the field
        // defaults of 1024 and 95.
        if (useReducedSize) {
            int  quality = prefs.getInt("PhotoOptionsQuality", 60);
            int  size = prefs.getInt("PhotoOptionsSize", 10);

            switch (size){
                case 30:
                    photoSize = 600;
                    break;
                case 20:
                    photoSize = 1200;
                    break;
                case 10:
                    photoSize = 1800;
                    break;
            }

            switch (quality){
                case 60:
                    photoQuality = 95;
                    break;
                case 50:
                    photoQuality = 85;
                    break;
                case 40:
                    photoQuality = 75;
                    break;
            }
        }

        //Make sure Picture paths exist
        if(global.currentLevel.RoomData.PicturePaths==null) {
            global.currentLevel.RoomData.PicturePaths = new ArrayList<String>();
            Log.d("Photo", "Size of pictures: " + global.currentLevel.RoomData.PicturePaths.size());
        }

        //Set up the gridview
        gridView = (GridView) findViewById(R.id.gallery_gridView);
        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);

        //Setup click listener
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                Intent intent = new Intent(PhotoGallery.this, PhotoView.class);
                Bundle b = new Bundle();
                // The list holds bare file names, and the full path is formed by prefixing the
                // customer photo folder.
                b.putString("Path", photoPath + global.currentLevel.RoomData.PicturePaths.get(position));
                intent.putExtras(b);

                startActivityForResult(intent, PHOTO_VIEW_REQUEST_CODE);
            }
        });

        //Set up the button to launch a photo
        Button galleryButton = (Button) findViewById(R.id.gallery_pictureButton);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Used only when the path name list does not hold exactly four entries; fileName
                // is then left unchanged and may be null, which makes handleSavePhoto skip the
                // save step.
                File file = new File(MyApp.getInstance().getFilelocation().getRootFolder() + String.format("/test_%d.jpg", System.currentTimeMillis()));

                Log.d("Photo", "Size: " + global.photoPathNames.size());
                // Indices 1 to 3 supply the customer, client and address parts of the name, while
                // index 0 is not used here.
                if (global.photoPathNames.size() == 4) {

                    String customerName = global.photoPathNames.get(1);
                    String clientName = global.photoPathNames.get(2);
                    String address = global.photoPathNames.get(3);
                    String userid = "ID" + level.UserID;

                    // Add the time zone offset to the timestamp in the file name
                    TimeZone timeZone = TimeZone.getDefault();
                    // getOffset returns milliseconds, including daylight saving, so a device at
                    // UTC+2 adds 7200000 to the epoch time and the number in the name reads as
                    // local time.
                    int timeoffset = timeZone.getOffset(System.currentTimeMillis());
                    Log.d("Time", "Offset: " + timeoffset);

                    fileName = String.format("%1$s_%2$s_%3$s_%4$s_%5$d.jpg", customerName, clientName, address, userid, (System.currentTimeMillis() + timeoffset));

                    // Replace characters that are invalid in file names or not ASCII
                    fileName = sanitizeFileName(fileName);
                    fileName = asciifyString(fileName);

                    file = new File(photoPath + fileName);
                    _fileUri = file.getAbsolutePath();
                    // The backup path sits in the same folder as the photo, so the later copy and
                    // rename stay within one directory.
                    _backupFileUri = photoPath + "[b]" + fileName;
                }
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                _contentFileUri = FileProvider.getUriForFile(PhotoGallery.this,
                        "dkh.idex.fileprovider", file);

                Log.d("Photo", "File: " + _contentFileUri);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, _contentFileUri);

                // Binder.getCallingUid is called here outside an incoming IPC, so it yields this
                // process's own uid, and the read grant goes to that package's name.
                int permCamera = Binder.getCallingUid();
                String packName = PhotoGallery.this.getPackageManager().getNameForUid(permCamera);

                PhotoGallery.this.getApplicationContext().grantUriPermission(packName,
                        _contentFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                List<ResolveInfo> resInfoList = PhotoGallery.this.getApplicationContext().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                // Every activity that can handle the capture intent is granted read and write
                // access, because the chosen camera app has to write the image into the content
                // URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    PhotoGallery.this.getApplicationContext().grantUriPermission(packageName,
                            _contentFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });

        setupShortcuts();
    }
    /**
     * Each shortcut sets its own result code, along with the changed flag, and then closes the
     * screen so the caller can navigate to the chosen section.
     */
    private void setupShortcuts(){
        ShortcutBar shortcutBar = (ShortcutBar) findViewById(R.id.photoGallery_shortcutBar);
        shortcutBar.initializeWithHeader(global.currentHead.Settings, ShortcutBar.ScreenType.Photos, new ShortcutBar.ShortcutCallback() {
            @Override
            public void onInstaClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Insta);
                finish();
            }

            @Override
            public void onHygieneClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Hygiene);
                finish();
            }

            @Override
            public void onAddReqClicked() {
                setActivityResult(ShortcutBar.ResultCodes.AddReq);
                finish();
            }

            @Override
            public void onNirClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Nir);
                finish();
            }

            @Override
            public void onRemarksClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Remarks);
                finish();
            }

            @Override
            public void onPhotosClicked() {
                setActivityResult(ShortcutBar.ResultCodes.Photos);
                finish();
            }
        });
    }

    /**
     * Despite its name, this only requests the CAMERA permission, and only when it has not been
     * granted yet.
     */
    private void askForStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }
                else{
                    // When the permission is denied, the dialog's only button closes the gallery,
                    // because no photo can be taken without it.
                    showDialogFragment("Permissions needed", "You must give IDEX permissions to access the camera, otherwise you cannot take any pictures.", "Go back", null, new ConfigurableDialogFragment.OnClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            finish();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
                }
                break;
        }
    }

    /**
     * The title doubles as the fragment tag; passing a null listener leaves the dialog's buttons
     * without callbacks.
     */
    private void showDialogFragment(String title, String description, String positiveText, String negativeText, ConfigurableDialogFragment.OnClickListener clickListener){
        ConfigurableDialogFragment infoFragment = ConfigurableDialogFragment.newInstance(title, description, positiveText, negativeText);
        if(clickListener != null){
            infoFragment.setOnClickListener(clickListener);
        }
        infoFragment.show(getSupportFragmentManager(), title);
    }

    private void initializeToolbar(){
        _toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.photos));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the nine characters is replaced with "-", for example "A/B:C" becomes "A-B-C".
     */
    public static String sanitizeFileName(String fileName) {
        return fileName.replace("\\", "-").replace("/", "-").replace(":", "-")
                .replace("*", "-").replace("?", "-").replace("\"", "-")
                .replace("<", "-").replace(">", "-").replace("|", "-");
    }

    public static String asciifyString(String fileName)
    {
        // Any character above 0x7F becomes "-", one per UTF-16 unit, so a character outside the
        // Basic Multilingual Plane gives two dashes.
        return fileName.replaceAll("[^\\x00-\\x7F]", "-");
    }

    /**
     * This sets photoPath to the customer subfolder, with a trailing slash, before it knows
     * whether the folder exists, and then creates it if needed; the returned success flag is not
     * used by onCreate. The substring call needs a file name at least 18 characters long, or it
     * throws.
     */
    private boolean useCustomerFolder() {
        String filePath = MyApp.getInstance().getFilelocation().getPhotosFolder() + "/";
        String fAddress = global.currentHead.FileInfo.CustomerInfoFilename;

        // Strip the fixed prefix and suffix of the customer info file name
        fAddress = fAddress.substring(12, fAddress.length() - 6);

        fAddress = sanitizeFileName(fAddress);

        File photoDirectory = new File(filePath + fAddress);
        photoPath = photoDirectory.getAbsolutePath() + "/";
        Log.d("Photo", "Path is " + photoPath);

        boolean success = false;
        if (photoDirectory.exists()) {
            photoPath = photoDirectory.getAbsolutePath() + "/";
            success = true;
        } else success = photoDirectory.mkdirs();

        return success;
    }

    /**
     * Decodes the captured JPEG at full size, scales it so its longer side equals photoSize,
     * keeping the aspect ratio, and overwrites the same file with a new JPEG at photoQuality. Only
     * IOException is caught; a failed decode gives a null bitmap and a NullPointerException that
     * reaches reducePhotoSize.
     */
    private void resizeAndSavePhoto(){
        try {
            BitmapFactory.Options origOptions = new BitmapFactory.Options();
            origOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap unscaledBitmap = BitmapFactory.decodeFile(_fileUri, origOptions);

            // Part 1: Decode image
            double widthDouble = unscaledBitmap.getWidth();
            double heightDouble = unscaledBitmap.getHeight();
            double widthValue;
            double heightValue;

            // Part 2: Scale image
            if (widthDouble > heightDouble) {
                heightValue = heightDouble / widthDouble * photoSize;
                widthValue = photoSize;

            } else {
                widthValue = widthDouble / heightDouble * photoSize;
                heightValue = photoSize;
            }

            int widthResult = (int) widthValue;
            int heightResult = (int) heightValue;
            // The filter flag is false, so scaling uses nearest-neighbour sampling rather than
            // bilinear filtering.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, widthResult, heightResult, false);

            // Part 3: Compress image
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, photoQuality, outputStream);

            //Part 4: Save image into the directory
            File destination = new File(_fileUri);
            // createNewFile has no effect when the file already exists, and FileOutputStream
            // truncates it before writing.
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            try {
                fo.write(outputStream.toByteArray());
            } finally {
                fo.close();
            }
            // Both bitmaps are recycled only after a successful write, because an exception skips
            // these calls.
            unscaledBitmap.recycle();
            scaledBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the pending photo while keeping its EXIF tags. success becomes true only after the
     * tags are rewritten, and any failed run goes through the rollback below, with backedUp
     * telling it whether a copy exists to restore.
     */
    private void reducePhotoSize() {
        // Reduce size of photo
        boolean success = false;
        boolean backedUp = false;

        try
        {
            // The tags are read before resizing, because Bitmap.compress writes a fresh JPEG
            // without the camera's EXIF data, and saveAttributes later writes them back into the
            // new file.
            ExifInterface exif = new ExifInterface(_fileUri);
            String attr = exif.getAttribute(ExifInterface.TAG_DATETIME);

            resizeAndSavePhoto();

            // Keep a backup copy of the resized photo
            File originalFile = new File(_fileUri);
            File newFile = new File(_backupFileUri);
            Utilities.copyFile(originalFile, newFile);
            backedUp = true;

            // Write Exif data to photo
            exif.saveAttributes();
            success = true;

            // Delete the copied file afterwards
            newFile.delete();
        }

        catch (NullPointerException e)
        {
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }

        // If the copy exists, the photo file is deleted and the copy renamed back into place; if
        // no copy was made, only a leftover backup path is removed.
        if(!success){
            // Return file to its former state
            File originalFile = new File(_fileUri);
            File newFile = new File(_backupFileUri);
            if (backedUp) {
                originalFile.delete();
                newFile.renameTo(originalFile);
            } else {
                newFile.delete();
            }
        }
    }

    /**
     * This runs only for a named shot, that is, when the four path names were available at
     * capture. The order is resize, log the photo as NEEDS_UPLOAD in the customer folder's log,
     * then add it to the list the grid shows.
     */
    private void handleSavePhoto() {
        Log.d("Photo", "Result: " + fileName);

        if(fileName!=null) {
            // Reduce photo size
            if (useReducedSize) {
                reducePhotoSize();
            }

            // Updating the log also rescans the folder through checkPhotosInLog, so other image
            // files there may be added to the log in the same write.
            UpdatePhotoLog(fileName, photoPath, PHOTO_ACTION.NEEDS_UPLOAD, userFolder);

            global.currentLevel.RoomData.PicturePaths.add(fileName);
            _photosChanged = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on the result code first. Only an OK result from the camera saves a photo,
        // and any OK result then refreshes the grid through findPictures.
        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode) {
                    case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                        handleSavePhoto();
                        break;
                    case PHOTO_VIEW_REQUEST_CODE:
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                findPictures();
                break;
            case RESULT_CANCELED:
                // A cancelled camera or viewer still counts as a change, so the caller is told to
                // reload the photos.
                _photosChanged = true;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;

        }

    }

    /**
     * Deletes the first log entry whose file name matches, in the log inside photoPath. The log is
     * rewritten even when nothing matched, and lines that lack a folder field take folderName when
     * reloaded.
     */
    public static void RemovePhotoFromLog(String fileName, String photoPath, String folderName)
    {
        Log.d("RemovePhoto", "Removing " + fileName);

        // Path of the photo log in the photo folder
        String photoName = File.separator + PHOTO_LOG_FILE_NAME;
        photoPath = photoPath + photoName;

        // Get a list of all photos used in this room
        List<PhotoStatusBean> photoList = PhotoGallery.GetPhotoLogList(photoPath, folderName);
        PhotoStatusBean removedPhoto = null;

        // Search for our photo
        for (PhotoStatusBean ii : photoList) {
            if (ii.FileName.equals(fileName)) {
                Log.d("RemovePhoto", "Found photo in list");
                removedPhoto = ii;
                break;
            }
        }

        // If it is not in the list, do not do anything
        if (removedPhoto != null) {
            Log.d("RemovePhoto", "Removing photo from list");
            photoList.remove(removedPhoto);
        }
        else{
            Log.d("RemovePhoto", "No photo found?");
        }

        // Save our update
        SavePhotoLog(photoList, photoPath);
    }

    /**
     * Loads folderPath's log, sets the status of fileName, or appends it as a new entry, merges in
     * untracked image files from the folder, then writes the log back. A missing log simply starts
     * as an empty list.
     */
    public static void UpdatePhotoLog(String fileName, String folderPath, PHOTO_ACTION status, String userFolder)
    {
        // Path of the photo log in the photo folder
        String photoName = File.separator + PHOTO_LOG_FILE_NAME;
        String photoPath = folderPath + photoName;

        // Get a list of all photos used in this room
        List<PhotoStatusBean> photoList = PhotoGallery.GetPhotoLogList(photoPath, userFolder);

        // Put the photo and its status into the log
        PhotoStatusBean currentPhoto = new PhotoStatusBean();
        currentPhoto.FileName = fileName;
        currentPhoto.Action = status;
        currentPhoto.UserFolder = userFolder;
        // If it is already in the list, change its value
        if (photoList.contains(currentPhoto))
        {
            PhotoStatusBean currentPhotoBean = photoList.get(photoList.indexOf(currentPhoto));
            currentPhotoBean.Action = status;
        }
        // Otherwise, put it in the list
        else
        {
            photoList.add(currentPhoto);
        }

        checkPhotosInLog(photoList, folderPath, userFolder);

        // Save our update
        SavePhotoLog(photoList, photoPath);
    }

    /**
     * Writes each entry as "name:ordinal:folder" to a sibling file with the suffix "temp", and
     * only after a full write deletes the old log and renames the temp file over it, so a failed
     * write leaves the previous log in place.
     */
    public static void SavePhotoLog(Collection<PhotoStatusBean> photoList, String photoPath) {
        // Write to a temporary file first, then replace the log
        File photoFile = new File(photoPath);
        File tempFile = new File(photoPath + "temp");
        boolean success = false;

        try {
            BufferedWriter bufferedWriter;

            bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(tempFile),
                            Charset.forName("ISO-8859-1")));
            for (PhotoStatusBean ii : photoList) {
                // For example, an uploaded photo in folder "Default" is written as
                // "a.jpg:1:Default", since IS_UPLOADED has ordinal 1.
                String photoStatusLine = ii.FileName + ":" + ii.Action.ordinal() + ":" + ii.UserFolder + CommentForm.newline;
                bufferedWriter.write(photoStatusLine);
            }

            bufferedWriter.close();
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(success){
            photoFile.delete();
            tempFile.renameTo(photoFile);
        }
    }

    /**
     * Takes a map of user folder to (file name to entry) and writes one log per folder at
     * rootPhotoPath/folder/PhotoStatus.log, using the same temp-then-rename steps. An exception
     * ends the loop, so folders later in the iteration are not written.
     */
    public static void SavePhotoLog(Map<String, Map<String, PhotoStatusBean>> organizedMap, String rootPhotoPath)
    {
        try {
            for (Map.Entry<String, Map<String, PhotoStatusBean>> userFolderMap : organizedMap.entrySet()) {
                String photoPath = rootPhotoPath + File.separator + userFolderMap.getKey() + File.separator + PhotoGallery.PHOTO_LOG_FILE_NAME;

                File photoFile = new File(photoPath);
                File tempFile = new File(photoPath + "temp");

                BufferedWriter bufferedWriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(tempFile),
                                Charset.forName("ISO-8859-1")));

                // Entries are written in the HashMap's iteration order, not in insertion order.
                for (Map.Entry<String, PhotoStatusBean> ii : userFolderMap.getValue().entrySet()) {
                    PhotoStatusBean bean = ii.getValue();
                    String photoStatusLine = bean.FileName + ":" + bean.Action.ordinal() + ":" + bean.UserFolder + CommentForm.newline;
                    bufferedWriter.write(photoStatusLine);
                }

                bufferedWriter.close();
                photoFile.delete();
                tempFile.renameTo(photoFile);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Update the photoList in case there are pictures that actually exist
    // but are not in the list
    public static void checkPhotosInLog(final List<PhotoStatusBean> photoList, String rootPhotoPath, String folder_name){
        // Lists the image files in the folder by extension, ignoring case, so the log file itself
        // is never counted as a photo.
        File directory = new File(rootPhotoPath);
        String[] files = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return  s.toLowerCase().endsWith(".jpg") ||
                        s.toLowerCase().endsWith(".jpeg") ||
                        s.toLowerCase().endsWith(".png") ||
                        s.toLowerCase().endsWith(".bmp") ||
                        s.toLowerCase().endsWith(".tff") ||
                        false;
            }
        });

        if (files != null)
        {
            Log.d("PhotoGallery", "Files is not null, size: " + files.length);
        }
        else
        {
            Log.d("PhotoGallery", "Files is null");
        }

        // New entries are looked for only when there are more image files than log entries; with
        // equal or fewer counts, no file is added even if some are untracked.
        if (files != null && files.length > photoList.size())
        {
            for (String filename : files) {
                PhotoStatusBean candidateNewPhotoStatus = new PhotoStatusBean();
                candidateNewPhotoStatus.FileName = filename;

                if (!photoList.contains(candidateNewPhotoStatus))
                {
                    candidateNewPhotoStatus.Action = PHOTO_ACTION.NEEDS_UPLOAD;
                    candidateNewPhotoStatus.UserFolder = folder_name;
                    photoList.add(candidateNewPhotoStatus);
                }
            }
        }
    }

    /**
     * Reads a log into a map keyed by file name, so a later line with a repeated name replaces the
     * earlier one. It returns null when the log file does not exist, but an empty or partly filled
     * map when reading fails.
     */
    public static Map<String, PhotoStatusBean> GetPhotoMap(String photoPath, String defaultFolder)
    {
        File photoFile = new File(photoPath);
        Map<String, PhotoStatusBean> photoMap = new HashMap<>();

        if (photoFile.exists())
        {
            try {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(photoPath),
                                Charset.forName("ISO-8859-1")));
                String currentPhotoStatusLine;

                // Read all lines of the photo log
                while ((currentPhotoStatusLine = bufferedReader.readLine()) != null)
                {
                    // Fields are colon-separated: file name, action, user folder
                    String[] elements = currentPhotoStatusLine.split(":");
                    // Lines with fewer than two fields are skipped; a line without the third field
                    // takes defaultFolder, for example "a.jpg:0" read with "Default".
                    if (elements.length >= 2) {
                        String userFolder;
                        if (elements.length == 3) userFolder = elements[2];
                        else userFolder = defaultFolder;

                        PhotoStatusBean photo = new PhotoStatusBean();
                        int photoStatus = 0;
                        photo.FileName = elements[0];

                        try {
                            photoStatus = Integer.parseInt(elements[1]);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An ordinal that parses but lies outside the enum range throws here, and
                        // the outer catch then returns whatever was read up to that line.
                        photo.Action = PHOTO_ACTION.values()[photoStatus];

                        photo.UserFolder = userFolder;

                        photoMap.put(photo.FileName, photo);
                    }
                }

                bufferedReader.close();
                return photoMap;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return photoMap;
        }
        else
        {
            // Callers must handle null here, unlike GetPhotoLogList, which returns an empty list
            // for a missing file.
            return null;
        }
    }

    /**
     * Reads the same line format as GetPhotoMap into a list in file order, keeping duplicate names
     * as separate entries. A missing file or a read error gives the entries read so far, which may
     * be none.
     */
    public static List<PhotoStatusBean> GetPhotoLogList(String photoPath, String defaultFolder)
    {
        File photoFile = new File(photoPath);
        List<PhotoStatusBean> photoList = new ArrayList<>();
        if (photoFile.exists())
        {
            try {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(photoPath),
                                Charset.forName("ISO-8859-1")));
                String currentPhotoStatusLine;

                // Read all lines of the photo log
                while ((currentPhotoStatusLine = bufferedReader.readLine()) != null)
                {
                    // Fields are colon-separated: file name, action, user folder
                    String[] elements = currentPhotoStatusLine.split(":");
                    if (elements.length >= 2) {
                        String userFolder;
                        if (elements.length == 3) userFolder = elements[2];
                        else userFolder = defaultFolder;

                        PhotoStatusBean photo = new PhotoStatusBean();
                        int photoStatus = 0;
                        photo.FileName = elements[0];

                        try {
                            photoStatus = Integer.parseInt(elements[1]);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An unparsable action number stays 0, so the entry is read as
                        // NEEDS_UPLOAD.
                        photo.Action = PHOTO_ACTION.values()[photoStatus];

                        photo.UserFolder = userFolder;

                        photoList.add(photo);
                    }
                }

                bufferedReader.close();
                return photoList;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return photoList;
    }

    /**
     * Attaching the adapter again after notifying it makes the grid rebuild its views from the
     * current PicturePaths list.
     */
    private void findPictures() {
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

    }

    /**
     * Grid adapter backed directly by global.currentLevel.RoomData.PicturePaths: the position is
     * used both as item and as id, and each cell decodes its image from the photo folder when it
     * is shown.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;


        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return global.currentLevel.RoomData.PicturePaths.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Doubles the sample factor while both halves stay larger than the request. For example, a
         * 4000x3000 image with a 500x500 request gives 2, then 4, and stops once 2000/4 is no
         * longer greater than 500, returning 4.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if(height > reqHeight || width > reqWidth){
                final int halfHeight = height/2;
                final int halfWidth = width/2;

                while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                    inSampleSize *=2;
            }
            return inSampleSize;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Cells are square, at half the screen width less 8 percent of it; a 1080-pixel-wide
            // display gives 540 - 86.4, which truncates to 453.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            width = (int) (width/2 - width*0.08f );

            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                imageView.setBackgroundColor(Color.argb(100,200,200, 200));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoPath + global.currentLevel.RoomData.PicturePaths.get(position), bitmapOptions);

            //Loading Image
            Log.d("Photo", "ImageView at " + position);
            Log.d("Photo", "PicturePaths length=" + global.currentLevel.RoomData.PicturePaths.size());

            //calculate the sampleSize
            int sample = 1;

            // Only the bounds were decoded above, so the sample factor comes from the header size.
            // A 3000-pixel side gives 4, a 1800-pixel side gives 2, and an unreadable file, which
            // leaves both bounds unset, gives 1.
            if (bitmapOptions.outHeight > 2400 || bitmapOptions.outWidth > 2400)
                sample = 4;
            else if (bitmapOptions.outHeight > 1200 || bitmapOptions.outWidth > 1200)
                sample = 2;


            //set the loaded image sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;

            Log.d("Photo", "Sample size: " + sample);

            //apply the sample size to the image view
            imageView.setImageBitmap(BitmapFactory.decodeFile(photoPath + global.currentLevel.RoomData.PicturePaths.get(position), options));

            return imageView;
        }
    }

    // Set the result, telling whether the photos changed
    private void setActivityResult(int option){
        // The option is either a ShortcutBar result code or RESULT_OK from the back button, and
        // the bundle always carries the changed flag.
        Intent dataIntent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean(PHOTO_GALLERY_CHANGED, _photosChanged);
        dataIntent.putExtras(b);
        setResult(option, dataIntent);
    }

    /**
     * These three values tie the camera's output file to this activity, so they must survive if
     * the system destroys it while the camera app is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
        outState.putString("fileUri", _fileUri);
        outState.putString("backupFileUri", _backupFileUri);
    }

    /**
     * Back and the toolbar's up button both end here, returning RESULT_OK with the changed flag.
     */
    @Override
    public void onBackPressed() {
        setActivityResult(RESULT_OK);
        super.onBackPressed();
    }

}

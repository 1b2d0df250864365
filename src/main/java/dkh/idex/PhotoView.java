/*
 * Shows one photo file at full resolution, lets the user turn it in 90-degree steps or delete it,
 * and writes any net rotation back to the same file. onCreate decodes the file named by the "Path"
 * extra, works out the customer photo folder used by the photo log, and puts the pixel size and
 * file size in the toolbar subtitle. Rotating changes only the bitmap on screen; the JPEG is
 * rewritten only in onBackPressed, which the home button also calls. Deleting removes the file,
 * its photo-log entry and its name in the current room's picture list, then finishes with
 * RESULT_CANCELED instead of RESULT_OK.
 */
package dkh.idex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.classes.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoView extends AppCompatActivity {
    /**
     * Decoded image from path; every rotation is computed from this bitmap, not from the previous
     * rotated one, so turns do not compound.
     */
    Bitmap _bitmap;
    ImageView _imageView;
    String path;
    private Toolbar _toolbar;
    private MyApp global;
    /**
     * Latest rotated bitmap on screen; _currentRotation is the net angle applied to _bitmap, kept
     * between -360 and 360 by the remainder in rotateAndSaveBitmap.
     */
    private Bitmap _rotatedBitmap;
    private float _currentRotation = (float) 0;
    private String photoPath;
    private String userFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);

        initializeToolbar();
        global = (MyApp) getApplicationContext();

        path = getIntent().getExtras().getString("Path");

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
        // This preference value is only a starting point: useCustomerFolder below replaces
        // photoPath with the customer's folder. Colons in the user name become underscores, e.g.
        // "a:b" gives "a_b".
        photoPath = settings.getString("PhotoPath", MyApp.getInstance().getFilelocation().getPhotosFolder() + "/");
        userFolder = settings.getString("Name", "Default").replace(":", "_");
        useCustomerFolder();

        BitmapFactory.Options bitmap_options = new BitmapFactory.Options();
        // Sample size 1 decodes at full resolution; the options object also receives outWidth and
        // outHeight, which build the subtitle below.
        bitmap_options.inSampleSize = 1;
        _bitmap = BitmapFactory.decodeFile(path, bitmap_options);

        _imageView = (ImageView) this.findViewById(R.id.photoview_image);
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _imageView.setImageBitmap(_bitmap);

        File photo_file = new File(path);
        // For example, a 4000 by 3000 image gives "4000 x 3000 (...)" with the file length in
        // short size form.
        String format = bitmap_options.outWidth + " x " + bitmap_options.outHeight + " (" + Formatter.formatShortFileSize(this, photo_file.length()) + ")";
        setSubtitle(format);
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so a 90-degree turn of a 400x300 source yields 300x400.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The dialog cannot be cancelled; only the positive button calls deletePicture, and the
     * negative button just closes it.
     */
    private void onDeleteClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.do_you_wish_to_delete_picture))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.Ja), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        deletePicture();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Nej), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void initializeToolbar() {
        _toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
        setSupportActionBar(_toolbar);

        getSupportActionBar().setTitle(R.string.image_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setSubtitle(String subTitle) {
        getSupportActionBar().setSubtitle(subTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.photo_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Left and right items pass -90 and 90 degrees; home goes through onBackPressed so a
        // pending rotation is saved.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.delete_photo_menuItem:
                onDeleteClicked();
                return true;
            case R.id.rotate_left_menuItem:
                rotateAndSaveBitmap(-90f);
                return true;
            case R.id.rotate_right_menuItem:
                rotateAndSaveBitmap(90f);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void rotateAndSaveBitmap(final float rotation) {

        // Java's remainder keeps the sign: four left turns give -90, -180, -270, then -360 % 360 =
        // 0. Right then left also returns to 0, which onBackPressed treats as nothing to save.
        _currentRotation += rotation;
        _currentRotation %= 360f;
        _rotatedBitmap = RotateBitmap(_bitmap, _currentRotation);

        _imageView.setImageBitmap(_rotatedBitmap);
    }

    /**
     * Sets photoPath to the current customer's folder under the photos folder and creates it if
     * absent, returning whether it exists or was made. The name drops the first 12 and last 6
     * characters of the customer info filename, which therefore needs at least 18 characters,
     * before PhotoGallery.sanitizeFileName.
     */
    private boolean useCustomerFolder() {
        String photoFolder = MyApp.getInstance().getFilelocation().getPhotosFolder() + "/";

        String customerFileName = global.currentHead.FileInfo.CustomerInfoFilename;
        String customerName = customerFileName.substring(12, customerFileName.length() - 6);
        customerName = PhotoGallery.sanitizeFileName(customerName);

        File folder = new File(photoFolder + customerName);

        photoPath = folder.getAbsolutePath() + "/";
        Log.d("Photo", "Path is " + photoPath);

        if (folder.exists()) {
            photoPath = folder.getAbsolutePath() + "/";
            return true;
        } else {
            return folder.mkdirs();
        }
    }

    /**
     * The file name is read before deleting so it can be removed from the photo log under
     * photoPath and userFolder and from the room's picture list.
     */
    private void deletePicture() {


        File pictureFile = new File(path);
        String fileName = pictureFile.getName();
        PhotoGallery.RemovePhotoFromLog(fileName, photoPath, userFolder);
        global.currentLevel.RoomData.PicturePaths.remove(fileName);
        pictureFile.delete();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Only a nonzero net rotation is written; right then left nets 0 and the file is left
        // untouched.
        if (_currentRotation != 0 && _rotatedBitmap != null) {
            SharedPreferences settings = getSharedPreferences("MyPrefsFile", 0);
            boolean useReduced = settings.getBoolean("PhotoOptionsUseReduced", true);
            // Quality stays 95 unless reduced photos are on and the quality setting is 40 or 50,
            // which gives 75; any other setting, including the default 60, keeps 95.
            int quality = 95;
            if (useReduced) {
                int settingsQuality = settings.getInt("PhotoOptionsQuality", 60);
                if (settingsQuality == 40 || settingsQuality == 50) {
                    quality = 75;
                }
            }

            // The JPEG is encoded fully into memory before the file at path is overwritten; an
            // IOException is swallowed and the activity still closes.
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                _rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

                File photoFile = new File(path);
                photoFile.createNewFile();
                FileOutputStream newPhotoFileStream = new FileOutputStream(photoFile);
                try {
                    byte[] bitmapBytes = bytes.toByteArray();
                    newPhotoFileStream.write(bitmapBytes);
                } finally {
                    newPhotoFileStream.close();
                }
                _rotatedBitmap.recycle();
            } catch (IOException ignored) {
            }
        }
        // The decoded original is recycled before returning whether or not a rotation was saved.
        if (_bitmap != null) {
            _bitmap.recycle();
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

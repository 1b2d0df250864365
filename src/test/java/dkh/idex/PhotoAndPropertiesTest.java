/*
 * Tests the photo screens and the properties form reached from a room's InfoForm, with native
 * graphics so that JPEG encoding and decoding work on real pixel data. No camera app runs: shoot
 * captures the ACTION_IMAGE_CAPTURE intent the gallery starts, writes a JPEG to its EXTRA_OUTPUT
 * uri itself, and receiveResult then hands RESULT_OK back to the gallery in the camera's place.
 * takePhoto combines these and returns the new picture's name from the current level's
 * PicturePaths, photo maps a name to its file in the DEMO photos folder, and bounds reads only a
 * file's size. The properties tests edit or change the first tab of the header table and check the
 * form, its result and the customer change file.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dkh.classes.MyApp;
import dkh.classes.Property;
import dkh.database.InspectionWriteService;

/** Photos of a room (gallery, camera, one photo's view) and its properties from the customer file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndPropertiesTest {

    /**
     * The camera is asked through its intent to write to the FileProvider uri; the photo is named
     * after the path walked in the overview (customer, building, floor) and joins the room's
     * Images; here in the demo inspection.
     */
    @Test
    public void photoTakenWithTheCameraJoinsTheRoom() throws Exception {
        InfoForm info = StartedApp.room(new File("src/main/assets/demo"), 10, 15, 20, 30);
        info.findViewById(R.id.info_PhotoButton).performClick();
        PhotoGallery gallery = StartedApp.next(info, PhotoGallery.class);
        // A 40 × 20 picture; its name is read back from the level rather than chosen by the test.
        String name = takePhoto(gallery, 40, 20);
        gallery.onBackPressed();
        StartedApp.returnResult(info, gallery);
        info.onBackPressed();

        // The digits before .jpg vary between runs, so only the name's pattern is matched.
        assertTrue(name, name.matches("Demokunde_Hovedbygning_Stueetage_IDR-30_\\d+\\.jpg"));
        assertTrue(photo(name).exists());
        StartedApp.runService(InspectionWriteService.class);
        assertTrue(StartedApp.datFile("Insp2#DEMO").contains("Images = \"" + name + "\"\n"));
    }

    /** A photo opened from the gallery is saved turned on Back, and deleted from the room. */
    @Test
    public void photoViewRotatesAndDeletes() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        shadowOf(info).clickMenuItem(R.id.info_photos);
        PhotoGallery gallery = StartedApp.next(info, PhotoGallery.class);
        String name = takePhoto(gallery, 40, 20);
        // Keeps only the dimensions before rotation, to compare with the turned file.
        BitmapFactory.Options taken = bounds(photo(name));

        PhotoView view = open(gallery);
        // Rotate right, then Back saves the turned picture; returnResult passes PhotoView's result
        // to the gallery.
        shadowOf(view).clickMenuItem(R.id.rotate_right_menuItem);
        view.onBackPressed();
        StartedApp.returnResult(gallery, view);
        BitmapFactory.Options turned = bounds(photo(name));
        // A quarter turn swaps the sides: a 40 × 20 picture reads back as 20 × 40, so the old
        // width must equal the new height and the old height the new width.
        assertEquals(taken.outWidth, turned.outHeight);
        assertEquals(taken.outHeight, turned.outWidth);

        view = open(gallery);
        shadowOf(view).clickMenuItem(R.id.delete_photo_menuItem);
        // The positive button confirms the deletion dialog; settle lets the follow-up work run
        // before the result is passed back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedApp.settle();
        StartedApp.returnResult(gallery, view);
        // Both the file and its entry in PicturePaths must be gone.
        assertFalse(photo(name).exists());
        assertTrue(StartedApp.app().currentLevel.RoomData.PicturePaths.isEmpty());
    }

    /** A photo taken while the gallery is recreated (the screen turned) still joins the room. */
    @Test
    public void photoTakenWhileTheGalleryIsRecreatedJoinsTheRoom() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        shadowOf(info).clickMenuItem(R.id.info_photos);
        // Built through ActivityController so recreate is available.
        ActivityController<PhotoGallery> gallery = Robolectric.buildActivity(PhotoGallery.class, StartedApp.started(info)).setup();
        // The camera intent is taken before recreate, and its result is then delivered to the
        // rebuilt instance from gallery.get(), as after a screen turn.
        Intent camera = shoot(gallery.get(), 40, 20);
        gallery.recreate();
        shadowOf(gallery.get()).receiveResult(camera, Activity.RESULT_OK, null);
        StartedApp.settle();

        // The photo file exists, so the rebuilt gallery still knew where the camera wrote.
        assertTrue(photo(StartedApp.app().currentLevel.RoomData.PicturePaths.get(0)).exists());
    }

    /** A camera picture that can't be decoded for resizing is kept as the camera wrote it. */
    @Test
    public void undecodablePhotoIsKept() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        shadowOf(info).clickMenuItem(R.id.info_photos);
        PhotoGallery gallery = StartedApp.next(info, PhotoGallery.class);
        Intent camera = shoot(gallery, 40, 20);
        // Overwrites the JPEG that shoot wrote with ten bytes no bitmap decoder accepts.
        try (OutputStream out = gallery.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("no picture".getBytes(StandardCharsets.ISO_8859_1));
        }
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        StartedApp.settle();

        File photo = photo(StartedApp.app().currentLevel.RoomData.PicturePaths.get(0));
        // The file holds exactly those ten bytes, so the gallery kept the camera's file unchanged
        // and still listed it for the room.
        assertEquals("no picture", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.ISO_8859_1));
    }

    /** An edited property goes into the customer change file (…CINFOX) and marks the room changed. */
    @Test
    public void propertyEditGoesToTheChangeFile() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_PropertiesButton).performClick();
        PropertiesForm properties = StartedApp.next(info, PropertiesForm.class);
        // The short-name field is found by position on the current tab: first child, its first
        // child, then that one's second child, so a layout reorder breaks this lookup.
        ViewGroup tab = (ViewGroup) ((TabHost) properties.findViewById(R.id.parameters_tabhost)).getCurrentView();
        EditText shortName = (EditText) ((ViewGroup) ((ViewGroup) tab.getChildAt(0)).getChildAt(0)).getChildAt(1);
        // Checking K1 first shows the lookup reached the short-name field before it is edited.
        assertEquals("K1", shortName.getText().toString());
        shortName.setText("KX");
        properties.onBackPressed();
        // The result code is read from the finished form before returnResult passes it to
        // InfoForm.
        assertEquals(InfoForm.HAS_CHANGED, shadowOf(properties).getResultCode());
        StartedApp.returnResult(info, properties);
        assertTrue(info.hasChanged);

        // The change file is polled up to 50 times, 100 ms apart, about five seconds in all, until
        // the entry for ID 30 appears.
        File changes = new File(StartedApp.app().getFilelocation().getCustomerFilesFolder(), "CustomerInfoDEMO.CINFOX");
        String text = "";
        for (int i = 0; i < 50 && !text.contains("ID = 30"); i++) {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(changes.toPath()), StandardCharsets.ISO_8859_1);
        }
        assertTrue(text, text.contains("[Level]\nID = 30\nShortName = KX\n"));
        // Level 31, which this test does not edit, is also expected in the same file with
        // ShortName MØ.
        assertTrue(text, text.contains("[Level]\nID = 31\nShortName = MØ\n"));
    }

    /** A tab whose properties are all read-only still opens. */
    @Test
    public void tabOfReadOnlyPropertiesOpens() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        MyApp app = StartedApp.app();
        // Takes currentHead when set, else the first header table in the map, and makes each
        // property on its first tab read-only before the form opens.
        for (Property prop : (app.currentHead != null ? app.currentHead : app.headerTables.values().iterator().next())
                .FieldLayout.Tabs.get(0).PropertiesOnTab) {
            prop.ReadOnly = true;
        }
        info.findViewById(R.id.info_PropertiesButton).performClick();
        PropertiesForm properties = StartedApp.next(info, PropertiesForm.class);
        // A non-null current view shows the read-only tab was built.
        assertTrue(((TabHost) properties.findViewById(R.id.parameters_tabhost)).getCurrentView() != null);
    }

    /** Takes a photo of width × height through the gallery's camera button; returns its name. */
    private static String takePhoto(PhotoGallery gallery, int width, int height) throws Exception {
        // The data intent is null, so the gallery has to take the picture from the output uri it
        // gave the camera.
        shadowOf(gallery).receiveResult(shoot(gallery, width, height), Activity.RESULT_OK, null);
        StartedApp.settle();
        // get(0) is the new photo only while the room held no photos before, as in each test here.
        return StartedApp.app().currentLevel.RoomData.PicturePaths.get(0);
    }

    /** Presses the gallery's camera button and writes a photo of width × height where the camera is asked to. */
    private static Intent shoot(PhotoGallery gallery, int width, int height) throws Exception {
        // Camera permission is granted up front so the button press can go on to the capture
        // intent.
        shadowOf(StartedApp.app()).grantPermissions(Manifest.permission.CAMERA);
        gallery.findViewById(R.id.gallery_pictureButton).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        // The gallery may start other activities first; the loop skips ahead to the capture
        // intent.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(gallery).getNextStartedActivity();
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            // A blank ARGB bitmap compressed as JPEG at quality 90 gives a decodable file of the
            // requested size at the camera's output uri.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    /**
     * Clicks the first grid cell, building its view through the adapter, and returns the PhotoView
     * this starts.
     */
    private static PhotoView open(PhotoGallery gallery) {
        GridView grid = gallery.findViewById(R.id.gallery_gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return StartedApp.next(gallery, PhotoView.class);
    }

    /**
     * Photos are looked up in the DEMO subfolder of the photos folder, whichever input folder the
     * room came from.
     */
    private static File photo(String name) {
        return new File(StartedApp.app().getFilelocation().getPhotosFolder() + "/DEMO/" + name);
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without decoding
     * pixels, so the options object is the result.
     */
    private static BitmapFactory.Options bounds(File photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        return options;
    }
}

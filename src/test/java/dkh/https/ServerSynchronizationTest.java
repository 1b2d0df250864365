/*
 * Robolectric tests of ServerSynchronizationService against the ApiServer that ServerStandIn
 * starts for each test. They cover downloads, inspection and photo uploads, customer change files
 * and token refresh. Most tests select the login with selectLogin, which stores it and writes the
 * ConnectServer, Path and Name preferences. They then run the service through
 * ServerStandIn.syncAll or runSync, which block until it broadcasts SYNC_COMPLETED or
 * MISSING_AUTHENTICATION. Outcomes are checked on the server's files under api.root and its
 * inspection records, and on local files, photo logs and the database.
 */
package dkh.https;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.control.DateNow;
import dkh.control.FileParser;
import dkh.control.SharedPreferencesManager;
import dkh.database.InspectionWriteService;
import dkh.database.LevelData;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.models.InspectionResponse;
import dkh.https.models.UserLogin;
import dkh.https.utilities.DateUtilities;
import dkh.idex.Form2;
import dkh.idex.PhotoGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** ServerSynchronizationService against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSynchronizationTest {

    private ServerStandIn api;
    /**
     * The Form2 controller is kept here so stop() can tear it down before the server stops.
     */
    private ActivityController<Form2> overview;

    @Before
    public void start() throws Exception {
        api = new ServerStandIn();
    }

    @After
    public void stop() {
        // Only the upload test builds Form2; in the other tests this field stays null.
        if (overview != null)
            overview.pause().stop().destroy();
        api.stop();
    }

    @Test
    public void syncOfAllFilesDownloadsTheUsersInspectionsAndTheirCustomerFiles() throws Exception {
        UserLogin login = api.selectLogin();

        Intent done = ServerStandIn.syncAll();

        assertEquals(ServerSynchronizationService.Constants.SYNC_COMPLETED, done.getAction());
        // Files are downloaded byte for byte: the inspection into the login's folder, the customer
        // file into CustomerFiles.
        assertArrayEquals(Files.readAllBytes(new File(ServerStandIn.DEMO + "Insp2#DEMO.dat").toPath()),
                Files.readAllBytes(new File(login.getPath(), "Insp2#DEMO.dat").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(ServerStandIn.DEMO + "CustomerInfoDEMO.CINFO").toPath()),
                Files.readAllBytes(new File(MyApp.getInstance().getFilelocation().getCustomerFilesFolder(), "CustomerInfoDEMO.CINFO").toPath()));
    }

    @Test
    public void anInspectionWhoseCustomerTheServerLacksIsStillDownloaded() throws Exception {
        UserLogin login = api.selectLogin();
        // The sync still completes and downloads the inspection when the server has no customer
        // file.
        new File(api.root, "IDEX/CustomerFiles/CustomerInfoDEMO.CINFO").delete();

        assertEquals(ServerSynchronizationService.Constants.SYNC_COMPLETED, ServerStandIn.syncAll().getAction());
        assertTrue(new File(login.getPath(), "Insp2#DEMO.dat").exists());
    }

    @Test
    public void aSavedInspectionIsUploadedZippedThroughTheSyncBarComesBackAndItsNextUploadArrivesToo() throws Exception {
        UserLogin login = api.selectLogin();
        ServerStandIn.syncAll();
        MyApp app = MyApp.getInstance();
        app.level_dbm = new LevelData(app, "ORG_anna");
        // Loads the downloaded inspection and makes header 100 current, which Form2 then shows.
        new FileParser().LoadFromFileToDB(Collections.singletonList(login.getPath() + "/Insp2#DEMO.dat"), app);
        app.currentHead = app.headerTables.get(100);
        overview = Robolectric.buildActivity(Form2.class).setup();
        // A room registered now, as InfoForm records it.
        app.currentHead.State.InspectedData = DateNow.now();

        // The service is started with inspection ID 100 and SaveCount 1. The intent it starts is
        // then run through runSync, so the sync runs as the app launches it, with SYNC_TYPE 1.
        Robolectric.buildService(InspectionWriteService.class, new Intent().putExtra("InspectionID", 100).putExtra("SaveCount", 1))
                .create().startCommand(0, 1);
        ServerStandIn.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent done = ServerStandIn.runSync(shadowOf(app).getNextStartedService());

        assertEquals(1, done.getIntExtra(ServerSynchronizationService.Constants.SYNC_TYPE, 0));
        File local = new File(login.getPath(), "Insp2#DEMO.dat");
        byte[] saved = Files.readAllBytes(local.toPath());
        // The server sets the upload time once it has processed the upload.
        ServerStandIn.await(() -> api.server.inspection(api.userId, "Insp2#DEMO.dat").getUploadedTime() != null);
        InspectionResponse onServer = api.server.inspection(api.userId, "Insp2#DEMO.dat");
        // The server reports status 4 and counts three rooms from the demo file.
        assertEquals(4, onServer.getInspectionStatus());
        assertEquals(3, onServer.getTotalRooms());
        // The server keeps the inspection file taken out of the zip.
        assertArrayEquals(saved, Files.readAllBytes(new File(api.root, onServer.getInspectionBlobId()).toPath()));

        // With the local copy gone, a full sync downloads the server's copy, which matches the
        // saved file.
        local.delete();
        ServerStandIn.syncAll();
        assertArrayEquals(saved, Files.readAllBytes(local.toPath()));

        // The rest of the rooms and the end, as Form2 records them, in a later second (the sync
        // compares times to the second).
        Thread.sleep(1000);
        // Rooms 30 to 32 are accepted and inspected. The inspection is then ended and written back
        // to the local file.
        for (int id = 30; id <= 32; id++) {
            Level room = app.level_dbm.getLevelFromID(id, "Insp2#DEMO", true);
            room.ControlStatus = 1;
            room.RoomData.Inspected = true;
            app.level_dbm.updateLevel(room, "Insp2#DEMO");
        }
        app.level_dbm.setInfoInspectedAndDate(100, "I-100", 1, "Insp2#DEMO");
        app.level_dbm.WriteInspectionFile(app.currentHead, "ORG - anna");
        byte[] ended = Files.readAllBytes(local.toPath());

        ServerStandIn.syncAll();

        // After the ended file is uploaded, the local copy is removed, the server status becomes
        // 5, and the file is stored as Insp2#DEMO._dat.
        ServerStandIn.await(() -> !local.exists());
        assertEquals(5, api.server.inspection(api.userId, "Insp2#DEMO.dat").getInspectionStatus());
        assertArrayEquals(ended, Files.readAllBytes(new File(api.root, "InspectionFiles/" + api.userId + "/Insp2#DEMO._dat").toPath()));
    }

    @Test
    public void anEndedInspectionAndItsPhotosAreHandedInAndFilesTheServerDropsAreRemoved() throws Exception {
        UserLogin login = api.selectLogin();
        ServerStandIn.syncAll();
        MyApp app = MyApp.getInstance();
        app.level_dbm = new LevelData(app, "ORG_anna");
        File local = new File(login.getPath(), "Insp2#DEMO.dat");
        new FileParser().LoadFromFileToDB(Collections.singletonList(local.getPath()), app);
        // Ended, as Form2's end dialog records it.
        app.level_dbm.setInfoInspectedAndDate(100, "I-100", 1, "Insp2#DEMO");
        // Snapshot of the local file before the sync, compared later with the server's
        // Insp2#DEMO._dat.
        byte[] ended = Files.readAllBytes(local.toPath());
        File photos = new File(app.getFilelocation().getPhotosFolder(), "DEMO");
        photos.mkdirs();
        Files.write(new File(photos, "room30.jpg").toPath(), new byte[]{1, 2, 3});
        // The photo is logged as NEEDS_UPLOAD in PhotoStatus.log in the DEMO folder.
        PhotoGallery.UpdatePhotoLog("room30.jpg", photos.getPath(), PhotoGallery.PHOTO_ACTION.NEEDS_UPLOAD, "ORG - anna");
        // A local inspection file that the server does not list; the sync deletes it.
        File dropped = new File(login.getPath(), "Insp9#OLD.dat");
        Files.write(dropped.toPath(), ended);

        ServerStandIn.syncAll();

        ServerStandIn.await(() -> !local.exists());
        assertFalse(dropped.exists());
        assertEquals(5, api.server.inspection(api.userId, "Insp2#DEMO.dat").getInspectionStatus());
        assertArrayEquals(ended, Files.readAllBytes(new File(api.root, "InspectionFiles/" + api.userId + "/Insp2#DEMO._dat").toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(api.root, "IDEXPhotos/DEMO/room30.jpg").toPath()));
        // After the upload, the photo's log entry reads IS_UPLOADED.
        assertEquals(PhotoGallery.PHOTO_ACTION.IS_UPLOADED,
                PhotoGallery.GetPhotoLogList(photos + "/PhotoStatus.log", "").get(0).Action);
    }

    @Test
    public void aPhotoToUploadAndDeleteThatTheServerRefusedIsKept() throws Exception {
        api.selectLogin();
        File photos = new File(MyApp.getInstance().getFilelocation().getPhotosFolder(), "DEMO");
        photos.mkdirs();
        Files.write(new File(photos, "room30.jpg").toPath(), new byte[]{1, 2, 3});
        PhotoGallery.UpdatePhotoLog("room30.jpg", photos.getPath(), PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE, "ORG - anna");
        // With uploads refused, the photo file stays and its log entry keeps UPLOAD_AND_DELETE.
        api.server.setRefuseUploads(true);

        ServerStandIn.syncAll();

        assertTrue(new File(photos, "room30.jpg").exists());
        assertEquals(PhotoGallery.PHOTO_ACTION.UPLOAD_AND_DELETE,
                PhotoGallery.GetPhotoLogList(photos + "/PhotoStatus.log", "").get(0).Action);
    }

    /** The demo customer change file, placed here and recorded as changed, as PropertiesForm records a change. */
    private static File customerChangeFileChangedHere() throws Exception {
        File change = new File(MyApp.getInstance().getFilelocation().getCustomerFilesFolder(), "CustomerInfoDEMO.CINFOX");
        // Files.copy without REPLACE_EXISTING throws if the file is already there. The stored time
        // under getCustomerChangeKey marks the file as changed locally.
        Files.copy(new File(ServerStandIn.DEMO + "CustomerInfoDEMO.CINFOX").toPath(), change.toPath());
        SharedPreferencesManager.getNormalSharedPreferences(MyApp.getInstance()).edit()
                .putLong(DateUtilities.getCustomerChangeKey("CustomerInfoDEMO.CINFOX"), System.currentTimeMillis()).commit();
        return change;
    }

    @Test
    public void aCustomerChangeFileIsUploadedOnlyWhenChangedHereSinceTheServersCopy() throws Exception {
        api.selectLogin();
        File change = customerChangeFileChangedHere();
        File onServer = new File(api.root, "IDEX/CustomerFiles/CustomerInfoDEMO.CINFOX");

        // The first sync uploads the copy because its change time is newer than the server's copy.
        ServerStandIn.syncAll();
        assertArrayEquals(Files.readAllBytes(change.toPath()), Files.readAllBytes(onServer.toPath()));

        // The content changes but the recorded change time does not, so the next sync leaves the
        // server holding the demo content.
        Files.write(change.toPath(), "[Level]\nID = 31\n".getBytes(StandardCharsets.ISO_8859_1));
        ServerStandIn.syncAll();
        assertArrayEquals(Files.readAllBytes(new File(ServerStandIn.DEMO + "CustomerInfoDEMO.CINFOX").toPath()), Files.readAllBytes(onServer.toPath()));
    }

    @Test
    public void aCustomerChangeFileTheServerRefusedIsUploadedOnTheNextSync() throws Exception {
        api.selectLogin();
        File change = customerChangeFileChangedHere();
        api.server.setRefuseUploads(true);
        ServerStandIn.syncAll();
        // The refused upload is retried on the next sync once the server accepts again.
        api.server.setRefuseUploads(false);

        ServerStandIn.syncAll();
        assertArrayEquals(Files.readAllBytes(change.toPath()), Files.readAllBytes(new File(api.root, "IDEX/CustomerFiles/CustomerInfoDEMO.CINFOX").toPath()));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnceAndThenTheSyncAsksForAuthentication() throws Exception {
        // The login's token is already expired, so the first sync must refresh it and then
        // completes.
        api.server.setTokenLifetime(0);
        UserLogin login = api.selectLogin();
        api.server.setTokenLifetime(3600);

        assertEquals(ServerSynchronizationService.Constants.SYNC_COMPLETED, ServerStandIn.syncAll().getAction());
        assertTrue(new File(login.getPath(), "Insp2#DEMO.dat").exists());

        // The app keeps the first token, whose refresh token the server has used up.
        Intent second = ServerStandIn.syncAll();
        // The second sync reports MISSING_AUTHENTICATION with SYNC_TYPE 2 instead of completing.
        assertEquals(ServerSynchronizationService.Constants.MISSING_AUTHENTICATION, second.getAction());
        assertEquals(2, second.getIntExtra(ServerSynchronizationService.Constants.SYNC_TYPE, 0));
    }
}

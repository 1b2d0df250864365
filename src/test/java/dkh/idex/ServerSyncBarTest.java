/*
 * Checks MainActivity's server sync bar with a fresh ServerStandIn per test. A login is selected
 * through api before MainActivity is started with external storage mounted. The
 * ServerSynchronizationService intent the activity queued is then run by hand through
 * ServerStandIn.runSync, and settle lets the result reach the screen. The second test makes the
 * server refuse the stored token. It then answers the password dialog and checks the new token
 * before a second sync completes.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import dkh.https.ServerStandIn;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.models.UserLogin;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.UserLoginListHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The server sync bar on the start screen when the app syncs with the server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncBarTest {

    /**
     * Created anew in start and stopped in stop, so server state does not carry from one test to
     * the next.
     */
    private ServerStandIn api;
    /**
     * Set only by startApp, so it stays null when a test fails before starting the app; stop
     * checks for that.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        api = new ServerStandIn();
    }

    @After
    public void stop() {
        // Walks the activity down through pause, stop and destroy in that order before api is
        // stopped.
        if (controller != null)
            controller.pause().stop().destroy();
        api.stop();
    }

    private MainActivity startApp() throws Exception {
        // settle after setup lets the activity's background work post its results before the
        // caller reads the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartedApp.settle();
        return controller.get();
    }

    @Test
    public void startScreenSyncsAllFilesAndListsTheDownloadedInspection() throws Exception {
        // Selecting the login before the activity is built means the first screen already shows it
        // and a sync is already queued.
        api.selectLogin();

        MainActivity activity = startApp();
        List<String> screen = StartedApp.screen(activity);
        assertTrue(screen.toString(), screen.contains("text: ORG - anna"));
        assertTrue(screen.toString(), screen.contains("text: Synchronizing..."));
        // Robolectric only records the started service, so nothing syncs until runSync; that is
        // why "Synchronizing..." is still on screen here.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(ServerSynchronizationService.class.getName(), sync.getComponent().getClassName());

        // The settle after runSync is what lets the bar turn to "In sync" and list the downloaded
        // customer.
        ServerStandIn.runSync(sync);
        StartedApp.settle();

        screen = StartedApp.screen(activity);
        assertTrue(screen.toString(), screen.contains("text: In sync"));
        assertTrue(screen.toString(), screen.contains("text: Demokunde"));
    }

    @Test
    public void whenTheServerRefusesTheLoginTheBarAsksForThePasswordAndSyncsAgain() throws Exception {
        // With a lifetime of 0 the token issued at selectLogin is expired at once. Restoring 3600
        // and revoking refresh tokens leaves a password as the only way back, so the sync ends
        // with MISSING_AUTHENTICATION.
        api.server.setTokenLifetime(0);
        UserLogin login = api.selectLogin();
        api.server.setTokenLifetime(3600);
        api.server.revokeRefreshTokens();
        MainActivity activity = startApp();

        // runSync hands back the intent the service sent, whose action says how the sync ended.
        Intent missing = ServerStandIn.runSync(shadowOf(activity).getNextStartedService());
        StartedApp.settle();

        assertEquals(ServerSynchronizationService.Constants.MISSING_AUTHENTICATION, missing.getAction());
        // The latest dialog is the password prompt the bar opened next to its "Login again" text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartedApp.screen(activity).toString(), StartedApp.screen(activity).contains("text: Login again"));
        ((EditText) dialog.findViewById(R.id.add_login_password_editText)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek leaves the newly queued sync intent in place for the getNextStartedService call
        // further down.
        ServerStandIn.await(() -> shadowOf(activity).peekNextStartedService() != null);

        // Keeps the last ProgressDialog among all dialogs shown; the assertion needs one to have
        // been shown for the login and to be closed by now.
        ProgressDialog loading = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ProgressDialog)
                loading = (ProgressDialog) shown;
        assertFalse(loading == null || loading.isShowing());
        // The new token must differ from the refused one and equal the first saved login's, so
        // both the selected login and the stored list were updated.
        String newToken = AuthenticationManager.getSelectedUserLogin().getTokenResponse().getAccessToken();
        assertNotEquals(login.getTokenResponse().getAccessToken(), newToken);
        assertEquals(newToken, UserLoginListHelper.loadUserLogins().get(0).getTokenResponse().getAccessToken());
        assertEquals(ServerSynchronizationService.Constants.SYNC_COMPLETED,
                ServerStandIn.runSync(shadowOf(activity).getNextStartedService()).getAction());
        StartedApp.settle();
        assertTrue(StartedApp.screen(activity).contains("text: Demokunde"));
    }
}

/*
 * Robolectric tests that drive ManageLoginsActivity and FTPForm against the ApiServer that
 * ServerStandIn starts fresh for each test. ServerStandIn also stops that server and clears the
 * server URL property afterwards. Each test acts on the real views and dialogs, then uses
 * ServerStandIn.await to let the main looper and background calls run until rows, dialogs or files
 * reach the expected state. Results are read from UserLoginListHelper's stored logins, the
 * activity's result and started intents, and AuthenticationManager's selected login.
 */
package dkh.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dkh.classes.MyApp;
import dkh.control.FileParser;
import dkh.database.LevelData;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.models.UserLogin;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.UserLoginListHelper;
import dkh.https.views.ManageLoginsActivity;
import dkh.idex.FTPForm;
import dkh.idex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Managing the server logins (ManageLoginsActivity, AddLoginDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class ManageLoginsActivityTest {

    /**
     * Created before each test; its constructor adds the default user and puts the demo inspection
     * on the server.
     */
    private ServerStandIn api;

    @Before
    public void start() throws Exception {
        api = new ServerStandIn();
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void addingALoginStoresItWithItsTokenAndFolderAndReturnsTheList() throws Exception {
        ActivityController<ManageLoginsActivity> controller =
                Robolectric.buildActivity(ManageLoginsActivity.class, new Intent(MyApp.getInstance(), ManageLoginsActivity.class)).setup();
        ManageLoginsActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.manage_logins_add_item);
        // The add dialog is waited for because it may not exist straight after the menu click.
        ServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_login_orgCode_editText)).setText(" org ");
        ((EditText) dialog.findViewById(R.id.add_login_username_editText)).setText("anna");
        ((EditText) dialog.findViewById(R.id.add_login_password_editText)).setText("secret");
        ((CheckBox) dialog.findViewById(R.id.add_login_storePassword_checkBox)).setChecked(true);
        // Confirming starts the login call against the server.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListView list = activity.findViewById(R.id.active_logins_listView);
        // The row appears once the login call has returned and the adapter shows its status text.
        ServerStandIn.await(() -> list.getChildCount() == 1
                && "Password OK".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.active_login_passwordStatus_text)).getText()));
        List<UserLogin> stored = UserLoginListHelper.loadUserLogins();
        assertEquals(1, stored.size());
        // The input " org " is stored as "ORG", so the code is trimmed and upper-cased.
        assertEquals("ORG", stored.get(0).getOrganizationCode());
        // The token's user ID matches the ID the server returned from addUser.
        assertEquals(api.userId, stored.get(0).getTokenResponse().getUserID());
        assertTrue(stored.get(0).isPasswordStored());
        assertTrue(new File(stored.get(0).getPath()).isDirectory());

        // Back returns RESULT_OK with the login list as JSON under USER_LIST_JSON.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String json = shadowOf(activity).getResultIntent().getStringExtra(ManageLoginsActivity.USER_LIST_JSON);
        assertTrue(json, json.contains("\"username\":\"anna\""));
    }

    @Test
    public void onOpeningExpiredTokensAreRefreshedAndARefusedOneAsksForThePasswordAgain() throws Exception {
        // The second user's token is issued already expired and its refresh token is then revoked.
        // The default user's token is issued expired but after the revocation, so it can still be
        // refreshed. Saved order puts the default user in row 0.
        api.server.addUser("ORG", "bo", "pw");
        api.server.setTokenLifetime(-60);
        UserLogin bo = api.login("bo", "pw");
        api.server.revokeRefreshTokens();
        UserLogin anna = api.login("anna", "secret");
        api.server.setTokenLifetime(3600);
        UserLoginListHelper.saveUserLogins(Arrays.asList(anna, bo));

        ManageLoginsActivity activity = Robolectric.buildActivity(ManageLoginsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.active_logins_listView);
        // Opening the list refreshes row 0. Row 1's refused refresh asks for the password instead.
        ServerStandIn.await(() -> status(list, 0).equals("Password OK") && status(list, 1).equals("Tap to re-enter password"));

        // A wrong password leaves row 1 reporting "Wrong credentials" and keeps it in the list.
        reenterPassword(list, "wrong");
        ServerStandIn.await(() -> status(list, 1).equals("Wrong credentials"));
        reenterPassword(list, "pw");
        ServerStandIn.await(() -> status(list, 1).equals("Password OK"));
        // A successful re-entry starts the sync service with SYNC_TYPE 2, selects that login, and
        // stores a new access token for row 1.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(2, sync.getIntExtra(ServerSynchronizationService.Constants.SYNC_TYPE, 0));
        assertEquals("bo", AuthenticationManager.getSelectedUserLogin().getUsername());
        assertNotEquals(bo.getTokenResponse().getAccessToken(), UserLoginListHelper.loadUserLogins().get(1).getTokenResponse().getAccessToken());
    }

    @Test
    public void aLoginWhoseRefreshIsRefusedInTheSettingsLeadsToManageLogins() throws Exception {
        // The selected login gets an expired token whose refresh is then refused.
        api.server.setTokenLifetime(-60);
        api.selectLogin();
        api.server.revokeRefreshTokens();

        FTPForm settings = Robolectric.buildActivity(FTPForm.class).setup().get();
        ServerStandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // loadingShown becomes true when any shown ProgressDialog has been dismissed, so a loading
        // dialog ran before the alert.
        boolean loadingShown = false;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            loadingShown |= shown instanceof ProgressDialog && !shown.isShowing();
        assertTrue(loadingShown);
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the alert starts ManageLoginsActivity for a result with request code 1312.
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerStandIn.await(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ManageLoginsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1312, started.requestCode);
    }

    @Test
    public void deletingALoginRemovesItsFolderAndItsInspectionsFromTheDatabase() throws Exception {
        UserLogin anna = api.selectLogin();
        // Sync downloads the demo inspection into the login's folder. It is then loaded into a new
        // LevelData so the deletion has database rows to remove.
        ServerStandIn.syncAll();
        MyApp app = MyApp.getInstance();
        app.level_dbm = new LevelData(app, "ORG_anna");
        new FileParser().LoadFromFileToDB(Collections.singletonList(anna.getPath() + "/Insp2#DEMO.dat"), app);

        ManageLoginsActivity activity = Robolectric.buildActivity(ManageLoginsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.active_logins_listView);
        ServerStandIn.await(() -> status(list, 0).equals("Password OK"));
        list.getChildAt(0).findViewById(R.id.active_login_delete_button).performClick();
        ServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the login's folder is gone, then checks that the inspection rows, stored
        // logins and adapter are all empty.
        ServerStandIn.await(() -> !new File(anna.getPath()).exists());

        assertFalse(app.level_dbm.checkIfInspectionExistsInDb("Insp2#DEMO"));
        assertTrue(UserLoginListHelper.loadUserLogins().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static String status(ListView list, int row) {
        // Returns "" while the row does not exist yet, so await conditions can poll before the
        // adapter fills the list.
        return list.getChildCount() <= row ? ""
                : ((TextView) list.getChildAt(row).findViewById(R.id.active_login_passwordStatus_text)).getText().toString();
    }

    private static void reenterPassword(ListView list, String password) throws Exception {
        // Taps row 1, waits for the dialog to show, enters the password and confirms.
        list.getChildAt(1).performClick();
        ServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_login_password_editText)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

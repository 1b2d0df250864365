/*
 * Exercises the settings screen, FTPForm, which each test opens from the start screen's menu after
 * starting the app with no input files. Tests fill account fields by setting EditText text and
 * clicking buttons. They then check what the form leaves behind: the encrypted account files, the
 * MyPrefsFile shared preferences, the account folders and the result code. PendingResultShadow
 * records results delivered to the form, so the SFTP connection test can check the codes that come
 * back from SFTPIntentService.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dkh.classes.MyApp;
import dkh.control.SimpleCrypto;
import dkh.utilities.IFileLocation;

/** Settings (FTPForm with its SFTP accounts fragment), opened from the start screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PendingResultShadow.class)
public class FTPFormTest {

    /**
     * Set before each test and shared by the helpers and assertions.
     */
    private MainActivity main;
    private IFileLocation location;
    private SharedPreferences prefs;

    @Before
    public void openSettings() throws Exception {
        main = StartedApp.start(null);
        location = MyApp.getInstance().getFilelocation();
        // Mode 0 is private mode; this is the preferences file the form writes the chosen
        // connection to.
        prefs = main.getSharedPreferences("MyPrefsFile", 0);
    }

    private FTPForm settings() throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.start_settings);
        // Each call opens a new FTPForm, which is how later tests see what the previous one saved.
        return StartedApp.startNext(main, FTPForm.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the first view whose text contains the given text, ignoring case; it throws if no
     * view matches.
     */
    private static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** An FTP account is kept in the encrypted account file and, chosen, is the connection. */
    @Test
    public void ftpAccountIsStoredEncryptedAndBecomesTheConnectionOnBack() throws Exception {
        FTPForm form = settings();
        saveFtpAccount(form);

        // Trimmed before decryption so a trailing line break doesn't reach the decrypt call.
        String stored = new String(Files.readAllBytes(new File(location.getFTPAccountListFile()).toPath()),
                StandardCharsets.ISO_8859_1).trim();
        // The password typed in must not appear in the raw file.
        assertFalse(stored.contains("secret"));
        // Decrypted, the file holds the five fields on one line each.
        assertEquals("Name: Office 1\nServer: 127.0.0.1:2121\nFolder: idex\nUser: inspector\nPassword: secret",
                SimpleCrypto.insecureDecrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", stored));

        form.findViewById(R.id.ftp_NewButton).performClick();
        tap(form, "Office 1");
        // Drawing mode and medium photos are chosen before Back so the same result writes them
        // together with the account.
        form.findViewById(R.id.ftp_showDrawing).performClick();
        form.findViewById(R.id.ftp_photoMedium).performClick();
        form.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(Arrays.asList("Office 1", "127.0.0.1:2121", "idex", "inspector", "secret"), Arrays.asList(
                prefs.getString("Name", null), prefs.getString("Server", null), prefs.getString("Folder", null),
                prefs.getString("User", null), prefs.getString("Password", null)));
        // The account folder name is the account name with its space turned into an underscore:
        // Office 1 becomes Office_1.
        assertEquals(location.getFTPFolder() + "/Office_1", prefs.getString("Path", null));
        assertTrue(new File(location.getFTPFolder(), "Office_1").isDirectory());
        assertEquals(1, prefs.getInt("ShowMethod", 0));
        assertEquals(FTPForm.PHOTO_SIZE_MEDIUM, prefs.getInt(FTPForm.PHOTO_OPTIONS_SIZE, 0));
        // The default passed is true, so this checks that false was actually stored.
        assertFalse(prefs.getBoolean(FTPForm.USE_AUTO_SYNC, true));

        // Handing the result to MainActivity brings up its synchronise button.
        StartedApp.returnResult(main, form);
        assertTrue(StartedApp.screen(main).contains("button: " + main.getString(R.string.synkroniser)));
    }

    /** Deleting the chosen FTP account deletes its folder and leaves no FTP connection set. */
    @Test
    public void deletingTheChosenFtpAccountLeavesNoConnection() throws Exception {
        FTPForm form = settings();
        saveFtpAccount(form);
        form.findViewById(R.id.ftp_NewButton).performClick();
        tap(form, "Office 1");
        form.findViewById(R.id.ftp_delete_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the deletion finish before Back is pressed.
        StartedApp.settle();
        form.onBackPressed();

        assertFalse(new File(location.getFTPFolder(), "Office_1").exists());
        // Name and Server are stored as empty strings rather than removed; a removed key would
        // give null here.
        assertEquals("", prefs.getString("Name", null));
        assertEquals("", prefs.getString("Server", null));
    }

    private static void saveFtpAccount(FTPForm form) {
        form.findViewById(R.id.ftp_NewButton).performClick();
        type(form, R.id.ftp_NameTextBox, "Office 1");
        type(form, R.id.ftp_ServerTextBox, "127.0.0.1:2121");
        type(form, R.id.ftp_FolderTextBox, "idex");
        type(form, R.id.ftp_UserTextBox, "inspector");
        type(form, R.id.ftp_PasswordTextBox, "secret");
        form.findViewById(R.id.ftp_SaveButton).performClick();
    }

    /** The connection method decides the inspection folder (Path) and FTP auto-sync. */
    @Test
    public void connectionMethodChoosesTheInspectionFolder() throws Exception {
        // One local site to list, and a stored account Name that the FTP path is built from.
        new File(location.getLocalFolder(), "Site A").mkdirs();
        prefs.edit().putString("Name", "Office 1").commit();

        FTPForm form = settings();
        form.findViewById(R.id.ftp_connectFTPAuto).performClick();
        form.onBackPressed();
        assertTrue(prefs.getBoolean(FTPForm.USE_AUTO_SYNC, false));
        // The FTP path comes from the stored Name, with its space turned into an underscore as in
        // the account test.
        assertEquals(location.getFTPFolder() + "/Office_1", prefs.getString("Path", null));

        form = settings();
        form.findViewById(R.id.ftp_connectLocal).performClick();
        tap(form, "Site A");
        form.onBackPressed();
        assertFalse(prefs.getBoolean(FTPForm.USE_AUTO_SYNC, true));
        // A local site keeps its folder name as it is, space included.
        assertEquals(location.getLocalFolder() + "/Site A", prefs.getString("Path", null));

        form = settings();
        form.findViewById(R.id.ftp_useDemoCheckBox).performClick();
        form.onBackPressed();
        // The demo box points Path at the demo folder whatever was chosen before.
        assertEquals(location.getDemoFolder(), prefs.getString("Path", null));
    }

    /** Without a local folder to list, the local connection still leads to the local folder. */
    @Test
    public void localConnectionWithoutALocalFolderIsKept() throws Exception {
        // The local folder is empty at start, so delete succeeds and the form finds nothing to
        // list.
        assertTrue(new File(location.getLocalFolder()).delete());
        FTPForm form = settings();
        form.findViewById(R.id.ftp_connectLocal).performClick();
        form.onBackPressed();
        assertEquals(location.getLocalFolder(), prefs.getString("Path", null));
    }

    /** An SFTP account is added, stored encrypted, selected as the folder, read back and deleted. */
    @Test
    public void sftpAccountIsAddedSelectedReadBackAndDeleted() throws Exception {
        FTPForm form = settings();
        // Switching to SFTP shows the SFTP account fields; settle lets the switch finish before
        // typing.
        form.findViewById(R.id.ftp_connectSFTP).performClick();
        StartedApp.settle();
        typeSftpAccount(form);
        form.findViewById(R.id.sftp_SaveButton).performClick();
        StartedApp.settle();
        // Confirms that the typed account is to be created as a new one.
        StartedApp.answer(form, form.getString(R.string.sftp_create_new_account), DialogInterface.BUTTON_POSITIVE);

        String stored = new String(Files.readAllBytes(new File(location.getSFTPAccountListFile()).toPath()),
                StandardCharsets.ISO_8859_1).trim();
        // The SFTP list is stored as an encrypted JSON array, with the port as a number.
        assertEquals("[{\"_name\":\"Office\",\"_server\":\"127.0.0.1\",\"_folder\":\"idex\",\"_user\":\"anna\","
                + "\"_password\":\"pw\",\"_port\":2222}]", SimpleCrypto.insecureDecrypt("YOUR_ENCRYPTION_KEY", stored));
        String folder = location.getSFTPFolder() + "/Office";
        assertTrue(new File(folder).isDirectory());
        // Saving also selects the account: Path, the selected-account key and Name all point at
        // it.
        assertEquals(Arrays.asList(folder, "Office", "Office"), Arrays.asList(prefs.getString("Path", null),
                prefs.getString("dkh.idex.SFTP_selected_account", null), prefs.getString("Name", null)));

        form.onBackPressed();
        // Back stores SFTP as the connection method and keeps the account's folder as Path.
        assertTrue(prefs.getBoolean(FTPForm.CONNECT_SFTP, false));
        assertEquals(folder, prefs.getString("Path", null));

        form = settings();
        // Opened again, the form shows the SFTP layout filled with the saved account and one
        // account button.
        assertEquals(View.VISIBLE, form.findViewById(R.id.sftp_layout).getVisibility());
        assertEquals("Office", ((EditText) form.findViewById(R.id.sftp_name_editText)).getText().toString());
        assertEquals(1, ((LinearLayout) form.findViewById(R.id.sftp_button_list)).getChildCount());

        form.findViewById(R.id.sftp_delete_button).performClick();
        StartedApp.settle();
        StartedApp.answer(form, form.getString(R.string.delete_sftp_account), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((LinearLayout) form.findViewById(R.id.sftp_button_list)).getChildCount());
        stored = new String(Files.readAllBytes(new File(location.getSFTPAccountListFile()).toPath()), StandardCharsets.ISO_8859_1);
        // With its only account deleted, the stored list decrypts to an empty array.
        assertEquals("[]", SimpleCrypto.insecureDecrypt("YOUR_ENCRYPTION_KEY", stored.trim()));
    }

    /**
     * "test connection" goes through SFTPIntentService to SFTPService.connect, which
     * the licence refuses; the failure comes back as result 43 and shows as "no connection".
     */
    @Test
    public void sftpTestConnectionEndsInTheLicenceRefusalShownAsNoConnection() throws Exception {
        FTPForm form = settings();
        form.findViewById(R.id.ftp_connectSFTP).performClick();
        StartedApp.settle();
        typeSftpAccount(form);
        form.findViewById(R.id.sftp_testConnection_button).performClick();
        // The button is hidden while a test runs.
        assertEquals(View.GONE, form.findViewById(R.id.sftp_testConnection_button).getVisibility());

        // The service the form started is run by hand: created, given the intent and destroyed, so
        // its work and the results it sends are done before the checks.
        Robolectric.buildIntentService(SFTPIntentService.class, shadowOf(form).getNextStartedService())
                .create().handleIntent().destroy();
        StartedApp.settle();

        // The results recorded for the form, among them 43 for the refused connection.
        assertEquals(Arrays.asList("13:1", "13:43", "13:1", "13:0", "13:1"), PendingResultShadow.delivered(form));
        List<String> screen = StartedApp.screen(form);
        assertTrue(screen.toString(), screen.contains("text: " + form.getString(R.string.connection_failed)));
        assertTrue(screen.toString(), screen.contains("text: " + form.getString(R.string.no_connection_to_server)));
        // Once the failure is shown, the button comes back for another try.
        assertEquals(View.VISIBLE, form.findViewById(R.id.sftp_testConnection_button).getVisibility());
    }

    /**
     * The port field takes 2222, which is stored as the number seen in the account file.
     */
    private static void typeSftpAccount(FTPForm form) {
        type(form, R.id.sftp_name_editText, "Office");
        type(form, R.id.sftp_server_editText, "127.0.0.1");
        type(form, R.id.sftp_folder_editText, "idex");
        type(form, R.id.sftp_user_editText, "anna");
        type(form, R.id.sftp_password_editText, "pw");
        type(form, R.id.sftp_port_editText, "2222");
    }
}

package dkh.https;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dkh.classes.MyApp;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.TokenRepository;
import dkh.https.server.ApiServer;
import dkh.control.SharedPreferencesManager;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.UserLoginListHelper;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The stand-in API server on loopback with one user (ORG / anna / secret) who has the demo inspection,
 * the app pointed at it, and the app's parts of the server sync run as the program runs them.
 */
public final class ServerStandIn {

    static {
        // The host's part: Retrofit sees it runs on Android (whose VM reports "Dalvik") and delivers
        // the app's callbacks on the main looper, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, ServerStandIn.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static final String DEMO = "src/main/assets/demo/";
    public final ApiServer server;
    public final File root;
    public final String userId;

    public ServerStandIn() throws Exception {
        root = Files.createTempDirectory("api").toFile();
        server = new ApiServer(root);
        System.setProperty("idex.server.url", server.start());
        userId = server.addUser("ORG", "anna", "secret");
        // The folders the app made on its first start (MainActivity.initIdexDirectories2).
        new File(MyApp.getInstance().getFilelocation().getCustomerFilesFolder()).mkdirs();
        new File(MyApp.getInstance().getFilelocation().getPhotosFolder()).mkdirs();
        new File(MyApp.getInstance().getFilelocation().getServerFolder()).mkdirs();
        new File(MyApp.getInstance().getFilelocation().getFTPFolder()).mkdirs();
        serve("Insp2#DEMO.dat", "InspectionFiles/" + userId);
        serve("CustomerInfoDEMO.CINFO", "IDEX/CustomerFiles");
    }

    /** Puts a demo file into the server's store. */
    private void serve(String demoFile, String folder) throws Exception {
        File to = new File(root, folder + "/" + demoFile);
        to.getParentFile().mkdirs();
        Files.copy(new File(DEMO + demoFile).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Placed on the server a day ago.
        to.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000);
    }

    public void stop() {
        server.stop();
        System.clearProperty("idex.server.url");
    }

    /** Logs the user in through the app's TokenRepository; gives the login with its token and folder. */
    public UserLogin login(String username, String password) throws Exception {
        List<TokenResponse> token = new ArrayList<>();
        new TokenRepository().login("ORG", username, password, new TokenRepository.TokenCallback() {
            public void onLoginSuccess(String userId, TokenResponse response) {
                token.add(response);
            }

            public void onLoginFailure(int errorCode) {
            }
        });
        await(() -> !token.isEmpty());
        UserLogin login = new UserLogin();
        login.setOrganizationCode("ORG");
        login.setUsername(username);
        login.setTokenResponse(token.get(0));
        login.setPath(MyApp.getInstance().getFilelocation().getServerFolder() + "/ORG/" + username);
        new File(login.getPath()).mkdirs();
        return login;
    }

    /**
     * Logs anna in, stores her login as ManageLoginsActivity does and selects it with the settings
     * FTPForm writes for server sync.
     */
    public UserLogin selectLogin() throws Exception {
        UserLogin login = login("anna", "secret");
        UserLoginListHelper.saveUserLogins(Collections.singletonList(login));
        AuthenticationManager.setSelectedUserLogin(login);
        SharedPreferencesManager.getNormalSharedPreferences(MyApp.getInstance()).edit().putBoolean("ConnectServer", true)
                .putString("Path", login.getPath()).putString("Name", "ORG - anna").commit();
        return login;
    }

    /** Runs the sync service with the intent given until it broadcasts what it did; returns that broadcast. */
    public static Intent runSync(Intent intent) throws Exception {
        Context context = MyApp.getInstance();
        List<Intent> replies = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context c, Intent reply) {
                replies.add(reply);
            }
        };
        IntentFilter filter = new IntentFilter(ServerSynchronizationService.Constants.SYNC_COMPLETED);
        filter.addAction(ServerSynchronizationService.Constants.MISSING_AUTHENTICATION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        Robolectric.buildService(ServerSynchronizationService.class, intent).create().startCommand(0, 1);
        await(() -> !replies.isEmpty());
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        return replies.get(0);
    }

    public static Intent syncAll() throws Exception {
        return runSync(new Intent(MyApp.getInstance(), ServerSynchronizationService.class)
                .putExtra(ServerSynchronizationService.Constants.SYNC_TYPE, 2));
    }

    /** Lets the main looper and the app's threads run until the condition holds (at most 10 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.call())
            throw new AssertionError("timed out");
    }
}

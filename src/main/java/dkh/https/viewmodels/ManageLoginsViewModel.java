/*
 * Manages the screen's saved logins. It loads them and renews expired tokens, adds a login by
 * signing in, signs an existing one in again, and deletes a login together with its local folder
 * and the inspections found there. Each signed-in login gets a folder under the app's server
 * folder, organization then username, stored as its path. Changes go to one ViewModelCallback,
 * which is also told to start a service after a successful re-login. The list is saved after adds,
 * deletes and cleanup. init must run first, since it creates the token repository and loads the
 * list.
 */
package dkh.https.viewmodels;

import android.util.Log;

import com.google.gson.Gson;

import dkh.classes.MyApp;
import dkh.database.LevelData;
import dkh.https.models.BlobResponse;
import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.BlobRepository;
import dkh.https.repositories.FileRepository;
import dkh.https.repositories.TokenRepository;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.DateUtilities;
import dkh.https.utilities.UserLoginListHelper;
import dkh.idex.PhotoGallery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ManageLoginsViewModel {
    /**
     * Single listener for list changes and service start; notifications are dropped while it is
     * null.
     */
    private ViewModelCallback _callback;
    private ArrayList<UserLogin> _userLoginList;
    private TokenRepository _tokenRepository;
    private FileRepository _fileRepository;

    public interface ViewModelCallback {
        void userLoginDatasetChanged();

        void startService();
    }

    public void setCallback(ViewModelCallback callback) {
        _callback = callback;
    }

    /**
     * The token check starts right away, so set the callback before init. Otherwise the
     * notifications from logins with still-valid tokens are lost.
     */
    public void init() {
        _tokenRepository = new TokenRepository();
        _userLoginList = UserLoginListHelper.loadUserLogins();
        refreshLoginTokens();
    }

    public ArrayList<UserLogin> getUserLogins() {
        return _userLoginList;
    }

    /**
     * Logins without a token are skipped. Expired ones go to Waiting and are renewed
     * asynchronously. Valid ones become OK and notify at once, one notification per login. For
     * example, three logins with no token, an expired token and a valid token give one
     * notification now and one when the renewal returns. Renewed tokens are not saved here.
     */
    public void refreshLoginTokens() {
        for (final UserLogin userLogin : _userLoginList) {
            if (userLogin.getTokenResponse() == null)
                continue;

            TokenResponse tokenResponse = userLogin.getTokenResponse();
            Date dateExp = DateUtilities.formatExpirationDate(tokenResponse.getExpires());
            Date dateNow = new Date();
            // Strict comparison, so an expiry equal to the current time is still treated as valid.
            if (dateNow.after(dateExp)) {
                userLogin.setStatus(UserLogin.LoginStatus.Waiting);
                _tokenRepository.refreshTokenAsync(tokenResponse, new TokenRepository.TokenCallback() {
                    @Override
                    public void onLoginSuccess(String orgCode, TokenResponse token) {
                        userLogin.setTokenResponse(token);
                        userLogin.setStatus(UserLogin.LoginStatus.OK);
                        boolean notified = notifyUserLoginChanged();
                        Log.d("RefreshToken", "Refreshed for " + orgCode + ", did notify: " + notified);
                    }

                    @Override
                    public void onLoginFailure(int responseCode) {
                        // A failed renewal leaves the login Expired with its old token still
                        // attached.
                        userLogin.setStatus(UserLogin.LoginStatus.Expired);
                        notifyUserLoginChanged();
                    }
                });
            } else {
                userLogin.setStatus(UserLogin.LoginStatus.OK);
                notifyUserLoginChanged();
            }
        }
    }

    /**
     * Unlike addLogin, this neither stores the password nor saves the whole list. The single login
     * goes through UserLoginListHelper.updateUserLogin instead.
     */
    public void updateLogin(final UserLogin userLogin, String password) {
        userLogin.setStatus(UserLogin.LoginStatus.Waiting);
        final ManageLoginsViewModel loginViewModel = this;
        _tokenRepository.login(userLogin.getOrganizationCode(), userLogin.getUsername(), password, new TokenRepository.TokenCallback() {
            @Override
            public void onLoginSuccess(String userId, TokenResponse token) {
                userLogin.setTokenResponse(token);
                userLogin.setStatus(UserLogin.LoginStatus.OK);
                // A folder is made only for a login with no path yet, so existing logins keep
                // theirs. When it is made, createFolderForNewUser also notifies, so the listener
                // hears twice.
                if (userLogin.getPath() == null || userLogin.getPath().length() == 0)
                    createFolderForNewUser(userLogin.getOrganizationCode(), userLogin.getUsername(), userLogin);

                loginViewModel.notifyUserLoginChanged();
                if (UserLoginListHelper.updateUserLogin(userLogin)) {
                    AuthenticationManager.setSelectedUserLogin(userLogin);
                }
                Log.d("IDEX-SERVER", "User id: " + userId);
                // The service is requested only after a successful sign-in, never on failure.
                startService();
            }

            @Override
            public void onLoginFailure(int responseCode) {
                userLogin.setStatus(UserLogin.LoginStatus.Failed);
                loginViewModel.notifyUserLoginChanged();
            }
        });
    }

    public void downloadFileTest(UserLogin login) {
    }

    /**
     * The login is added to the list before the request finishes, so it appears right away as
     * Waiting. On failure it stays in the list marked Failed and is not saved at that point.
     * cleanup or a later save still writes it out.
     */
    public void addLogin(final String orgCode, final String username, final String password, final boolean remember) {
        final UserLogin nUserLogin = new UserLogin();
        nUserLogin.setOrganizationCode(orgCode);
        nUserLogin.setUsername(username);
        _userLoginList.add(nUserLogin);
        nUserLogin.setStatus(UserLogin.LoginStatus.Waiting);
        final ManageLoginsViewModel loginsViewModel = this;
        _tokenRepository.login(orgCode, username, password, new TokenRepository.TokenCallback() {
            @Override
            public void onLoginSuccess(String userId, TokenResponse token) {
                nUserLogin.setTokenResponse(token);
                nUserLogin.setStatus(UserLogin.LoginStatus.OK);
                // The password is kept only when requested and only after the server accepted it.
                if (remember) {
                    nUserLogin.setPassword(password);
                    nUserLogin.setStorePassword(true);
                }
                loginsViewModel.notifyUserLoginChanged();
                Log.d("IDEX-SERVER", "User id: " + userId);
                createFolderForNewUser(orgCode, username, nUserLogin);
                // Saving comes after createFolderForNewUser so that the stored record includes the
                // new folder path.
                UserLoginListHelper.saveUserLogins(_userLoginList);
            }

            @Override
            public void onLoginFailure(int responseCode) {
                nUserLogin.setStatus(UserLogin.LoginStatus.Failed);
                loginsViewModel.notifyUserLoginChanged();
            }
        });
    }

    /**
     * mkdir creates one level only, so the organization folder is made before the user folder
     * inside it. The return values of mkdir are not checked, and the path is recorded either way.
     */
    private void createFolderForNewUser(String organization, String username, UserLogin login) {
        // Each name is passed through sanitizeFileName and then asciifyString before it becomes a
        // path segment.
        String orgPath = MyApp.getInstance().getFilelocation().getServerFolder() + "/" + PhotoGallery.asciifyString(PhotoGallery.sanitizeFileName(organization));
        File folderOrg = new File(orgPath);
        if (!folderOrg.exists())
            folderOrg.mkdir();

        String userOrgPath = orgPath + "/" + PhotoGallery.asciifyString(PhotoGallery.sanitizeFileName(username));
        File folderUserOrg = new File(userOrgPath);
        if (!folderUserOrg.exists())
            folderUserOrg.mkdir();

        login.setPath(userOrgPath);

        notifyUserLoginChanged();
    }

    /**
     * Uploads the root folder's db.db file as a blob and logs the URL of each blob returned.
     */
    private void testUpload(TokenResponse tokenResponse) {
        BlobRepository repository = new BlobRepository(tokenResponse);
        repository.uploadBlob(new File(MyApp.getInstance().getFilelocation().getRootFolder() + "/db.db"), "InspectionFiles", "inspId", "txt/csv", new BlobRepository.BlobCallback() {
            @Override
            public void uploadSuccess(List<BlobResponse> result) {
                for (BlobResponse response : result)
                    Log.d("IDEX-SERVER", "Blob url: " + response.getFileUrl());
            }

            @Override
            public void uploadFailed() {

            }
        });
    }

    /**
     * Copies the resource at fileUrl to path in 1024-byte chunks, replacing any existing file.
     * Errors are printed and not passed to the caller.
     */
    private void downloadFile(String fileUrl, String path) {
        try {
            URL url = new URL(fileUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            Log.d("IDEX-SERVER", "Downloading to " + path);
            OutputStream output = new FileOutputStream(path);

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            Log.d("IDEX-SERVER", "Done downloading to " + path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The login is removed and the listener notified before any file work, so the list updates
     * even if cleanup is slow. Each .dat file in its folder has its inspection deleted from the
     * database first. Then the whole folder tree is removed, and finally the list is saved.
     */
    public void deleteLogin(UserLogin userLogin, LevelData DB) {
        _userLoginList.remove(userLogin);
        notifyUserLoginChanged();

        if (userLogin.getPath() != null) {
            File folder = new File(userLogin.getPath());
            if (folder.exists() && folder.isDirectory()) {
                File[] files = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // Matching is case-insensitive, so "A.DAT" and "a.dat" both count.
                        return pathname.getName().toLowerCase().endsWith(".dat");
                    }
                });
                // The database cleanup must run before deleteRecursive, because cleanDB does
                // nothing for a file that no longer exists.
                for (File file : files) {
                    cleanDB(file, DB);
                }
                deleteRecursive(folder);
            }
        }

        UserLoginListHelper.saveUserLogins(_userLoginList);
    }

    /**
     * Returns false, and leaves the database untouched, when the file is already gone. For
     * example, a file named "1234.dat" deletes inspection "1234".
     */
    private static boolean cleanDB(File folderInsp, LevelData DB) {
        if (folderInsp.exists()) {
            String name = folderInsp.getName();
            // strip the ".dat" extension to get the inspection id
            DB.DeleteInspectionFromDB(name.substring(0, name.length() - 4));
            return true;
        }
        return false;
    }

    /**
     * Depth-first, so each directory is emptied before its own delete, since File.delete fails on
     * a directory that still has children.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private void startService() {
        if (_callback != null)
            _callback.startService();
    }

    /**
     * Returns whether a listener was present; refreshLoginTokens logs this value.
     */
    private boolean notifyUserLoginChanged() {
        if (_callback != null) {
            _callback.userLoginDatasetChanged();
            return true;
        }
        return false;
    }

    /**
     * Serializes the list as a JSON array of UserLogin. This is the same shape
     * FTPFormServerViewModel.updateUserLoginList parses back with Gson.
     */
    public String getUserListJSON() {
        return new Gson().toJson(_userLoginList);
    }

    /**
     * Saves the list as it stands, including logins still Waiting or marked Failed.
     */
    public void cleanup() {
        UserLoginListHelper.saveUserLogins(_userLoginList);
    }
}

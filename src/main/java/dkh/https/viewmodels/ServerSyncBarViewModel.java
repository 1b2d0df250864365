/*
 * Backs a sync status bar for the login currently selected in AuthenticationManager. It holds that
 * login, online and no-password flags, and a SyncStatus, and can sign the login in again with a
 * password. The login is read at construction and re-read only in refreshUserLogin, so a selection
 * changed elsewhere is not seen until that call. It starts online with status Done.
 */
package dkh.https.viewmodels;

import android.util.Log;

import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.TokenRepository;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.UserLoginListHelper;

public class ServerSyncBarViewModel {
    /**
     * Set only through setSyncStatus after construction; nothing in this class moves it on its
     * own.
     */
    public enum SyncStatus {
        Done,
        Synchronizing,
        NoPassword,
        NoInternet
    }

    /**
     * May be null when nothing is selected; check loginExists before calling members that
     * dereference it.
     */
    private UserLogin _userLogin;
    private boolean _noPassword;
    private TokenRepository _tokenRepository;
    private boolean _isOnline;
    private SyncStatus _syncStatus;

    public interface LoginCallback {
        void onSuccess();

        void onFailure(int responseCode);
    }

    /**
     * Construction captures the selected login once; a later selection change needs
     * refreshUserLogin.
     */
    public ServerSyncBarViewModel() {
        _userLogin = AuthenticationManager.getSelectedUserLogin();
        _tokenRepository = new TokenRepository();
        _isOnline = true;
        _syncStatus = SyncStatus.Done;
    }

    public void refreshUserLogin() {
        _userLogin = AuthenticationManager.getSelectedUserLogin();
    }

    public boolean loginExists() {
        return _userLogin != null;
    }

    public boolean isOnline() {
        return _isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        _isOnline = isOnline;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        _syncStatus = syncStatus;
    }

    public SyncStatus getSyncStatus() {
        return _syncStatus;
    }

    /**
     * Joins organization code and username with " - ", for example "ABC" and "user1" give "ABC -
     * user1". Throws if no login is selected.
     */
    public String getUsernameForText() {
        return _userLogin.getOrganizationCode() + " - " + _userLogin.getUsername();
    }

    public UserLogin getUserLogin() {
        return _userLogin;
    }

    public void setNoPassword(boolean noPassword) {
        _noPassword = noPassword;
    }

    public boolean getNoPassword() {
        return _noPassword;
    }

    /**
     * Works on the held login, not a fresh read of the selection. It becomes selected again only
     * when UserLoginListHelper.updateUserLogin returns true. The callback must be non-null, since
     * both outcomes call it.
     */
    public void updateLogin(String password, final LoginCallback callback) {
        _userLogin.setStatus(UserLogin.LoginStatus.Waiting);
        _tokenRepository.login(_userLogin.getOrganizationCode(), _userLogin.getUsername(), password, new TokenRepository.TokenCallback() {
            @Override
            public void onLoginSuccess(String userId, TokenResponse token) {
                _userLogin.setTokenResponse(token);
                _userLogin.setStatus(UserLogin.LoginStatus.OK);
                if (UserLoginListHelper.updateUserLogin(_userLogin)) {
                    AuthenticationManager.setSelectedUserLogin(_userLogin);
                }
                Log.d("IDEX-SERVER", "User id: " + userId);
                callback.onSuccess();
            }

            @Override
            public void onLoginFailure(int responseCode) {
                // A failed sign-in marks the held login Failed and passes the response code
                // through unchanged.
                _userLogin.setStatus(UserLogin.LoginStatus.Failed);
                callback.onFailure(responseCode);
            }
        });
    }
}

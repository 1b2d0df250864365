/*
 * Holds the saved user logins for a form screen and renews a login's token once it has expired.
 * The list is loaded through UserLoginListHelper in init, or replaced by parsing a JSON array in
 * updateUserLoginList. A dataset listener hears when the list is replaced. A separate refresh
 * listener hears when a renewal starts and how it ended. init must run before refreshToken,
 * because it creates the token repository the renewal uses.
 */
package dkh.https.viewmodels;

import com.google.gson.Gson;

import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.TokenRepository;
import dkh.https.utilities.DateUtilities;
import dkh.https.utilities.UserLoginListHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FTPFormServerViewModel {
    /**
     * Listener told when the whole list is replaced; it may stay null.
     */
    private ViewModelCallback _callback;
    /**
     * Null until init or updateUserLoginList runs, so getUserLogins returns null before then.
     */
    private ArrayList<UserLogin> _userLoginList;
    private TokenRepository _tokenRepository;
    private RefreshTokenCallback _refreshTokenCallback;

    public interface ViewModelCallback {
        void userLoginDatasetChanged();
    }

    public void setCallback(ViewModelCallback callback) {
        _callback = callback;
    }

    public ArrayList<UserLogin> getUserLogins() {
        return _userLoginList;
    }

    public interface RefreshTokenCallback {
        void onRefreshed(UserLogin.LoginStatus status);

        void onStartRefreshing();
    }

    public void setRefreshTokenCallback(RefreshTokenCallback callback) {
        _refreshTokenCallback = callback;
    }

    /**
     * Forwards only when a refresh listener is set; otherwise the result is silently dropped.
     */
    private void onRefreshed(UserLogin.LoginStatus status) {
        if (_refreshTokenCallback != null) {
            _refreshTokenCallback.onRefreshed(status);
        }
    }

    private void onStartRefreshing() {
        if (_refreshTokenCallback != null) {
            _refreshTokenCallback.onStartRefreshing();
        }
    }

    /**
     * Returns true only when a listener was there to hear the change.
     */
    private boolean notifyUserLoginChanged() {
        if (_callback != null) {
            _callback.userLoginDatasetChanged();
            return true;
        }
        return false;
    }

    public void init() {
        _tokenRepository = new TokenRepository();
        _userLoginList = UserLoginListHelper.loadUserLogins();
    }

    /**
     * Gson parses a JSON array of UserLogin objects. They are copied into a new ArrayList because
     * Arrays.asList gives a fixed-size view. The new list is not saved here.
     */
    public void updateUserLoginList(String userListJSON) {
        UserLogin[] nUserLoginList = new Gson().fromJson(userListJSON, UserLogin[].class);
        _userLoginList = new ArrayList<>(Arrays.asList(nUserLoginList));
        notifyUserLoginChanged();
    }

    /**
     * There are three outcomes. With no token, Failed is reported and the login's status is left
     * unchanged. With an expired token, the status goes to Waiting and an async renewal follows.
     * With a valid token, the status is set to OK without calling any listener.
     */
    public void refreshToken(final UserLogin userLogin) {
        TokenResponse tokenResponse = userLogin.getTokenResponse();
        if (tokenResponse == null) {
            onRefreshed(UserLogin.LoginStatus.Failed);
            return;
        }
        Date dateExp = DateUtilities.formatExpirationDate(tokenResponse.getExpires());
        Date dateNow = new Date();
        // after() is strict, so a token whose expiry equals the current instant still counts as
        // valid. For example, expiry 10:00:00 and now 10:00:01 leads to a renewal.
        if (dateNow.after(dateExp)) {
            onStartRefreshing();
            userLogin.setStatus(UserLogin.LoginStatus.Waiting);
            _tokenRepository.refreshTokenAsync(tokenResponse, new TokenRepository.TokenCallback() {
                @Override
                public void onLoginSuccess(String orgCode, TokenResponse token) {
                    userLogin.setTokenResponse(token);
                    userLogin.setStatus(UserLogin.LoginStatus.OK);
                    // Only a successful renewal writes to storage, and it saves the whole held
                    // list rather than just this login.
                    UserLoginListHelper.saveUserLogins(_userLoginList);
                    onRefreshed(userLogin.getStatus());
                }

                @Override
                public void onLoginFailure(int responseCode) {
                    // A failed renewal marks the login Expired, not Failed, and nothing is saved.
                    userLogin.setStatus(UserLogin.LoginStatus.Expired);
                    onRefreshed(userLogin.getStatus());
                }
            });
        } else {
            userLogin.setStatus(UserLogin.LoginStatus.OK);
        }
    }
}

/*
 * Signs an already saved login in again with a password and passes the outcome to the caller. On
 * success, the new token and OK status are put on the login. It becomes the selected login in
 * AuthenticationManager only when UserLoginListHelper.updateUserLogin returns true. On failure,
 * the status becomes Failed and the server response code is handed to the callback.
 */
package dkh.https.viewmodels;

import android.util.Log;

import dkh.https.models.TokenResponse;
import dkh.https.models.UserLogin;
import dkh.https.repositories.TokenRepository;
import dkh.https.utilities.AuthenticationManager;
import dkh.https.utilities.UserLoginListHelper;

public class Form2LoginViewModel {
    private TokenRepository _tokenRepository;

    public interface LoginCallback {
        void onSuccess();

        void onFailure(int responseCode);
    }

    public Form2LoginViewModel() {
        _tokenRepository = new TokenRepository();
    }

    /**
     * Status is set to Waiting before the request is sent, so it shows as pending until a
     * TokenCallback method runs. The callback is used without a null check, so it must be
     * supplied.
     */
    public void updateLogin(final UserLogin userLogin, String password, final LoginCallback callback) {
        userLogin.setStatus(UserLogin.LoginStatus.Waiting);
        _tokenRepository.login(userLogin.getOrganizationCode(), userLogin.getUsername(), password, new TokenRepository.TokenCallback() {
            @Override
            public void onLoginSuccess(String userId, TokenResponse token) {
                userLogin.setTokenResponse(token);
                userLogin.setStatus(UserLogin.LoginStatus.OK);
                // The selected login changes only when the helper reports the update succeeded;
                // the caller is told of success either way.
                if (UserLoginListHelper.updateUserLogin(userLogin)) {
                    AuthenticationManager.setSelectedUserLogin(userLogin);
                }
                Log.d("IDEX-SERVER", "User id: " + userId);
                callback.onSuccess();
            }

            @Override
            public void onLoginFailure(int responseCode) {
                userLogin.setStatus(UserLogin.LoginStatus.Failed);
                callback.onFailure(responseCode);
            }
        });
    }
}

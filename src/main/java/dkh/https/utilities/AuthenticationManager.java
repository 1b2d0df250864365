/*
 * Persists the selected UserLogin as Gson JSON under one key of the private "AuthPref" shared
 * preferences and reads it back as a new object. It also builds the bearer Authorization value
 * that HttpConnection and TokenAuthenticator put on API requests.
 */
package dkh.https.utilities;

import android.content.Context;

import com.google.gson.Gson;

import dkh.classes.MyApp;
import dkh.https.models.UserLogin;

public class AuthenticationManager {

    public interface Constants {

        String PREF_NAME = "AuthPref";
        String SELECTED_USER_LOGIN = "SelectedUserLogin";
        String ORGANIZATION_CODE = "OrganizationCode";
        String TOKEN_RESPONSE = "TokenResponse";
        String USER_ID = "UserId";
    }

    public static void setSelectedUserLogin(UserLogin userLogin) {

        Gson gson = new Gson();
        String userLoginJson = gson.toJson(userLogin);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getSelectedUserLogin already sees the new value.
        MyApp.getInstance().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(Constants.SELECTED_USER_LOGIN, userLoginJson)
                .apply();
    }

    public static UserLogin getSelectedUserLogin() {

        UserLogin result = null;

        Gson gson = new Gson();
        String userLoginJson = MyApp.getInstance().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE)
                .getString(Constants.SELECTED_USER_LOGIN, null);

        // Returns null when no login has been stored yet.
        if (userLoginJson != null)
            result = gson.fromJson(userLoginJson, UserLogin.class);

        return result;
    }

    /**
     * Used for the Authorization header; for example, an access token "abc" becomes "bearer abc".
     */
    public static String createBearerToken(String accessToken) {

        return "bearer " + accessToken;
    }
}

/*
 * Obtains and renews access tokens from the server's token endpoint through Retrofit, passing
 * "password" or "refresh_token" as the first argument of the web service call. login and
 * refreshTokenAsync enqueue their calls and report back through TokenCallback, with either the
 * user id and TokenResponse or a numeric error code. refreshToken does the same renewal but blocks
 * and returns the result, which suits TokenAuthenticator during an OkHttp retry. Each method
 * builds a fresh Retrofit from HttpConnection.getTokenConnection, so no state is shared between
 * calls.
 */
package dkh.https.repositories;

import android.util.Log;

import dkh.https.models.TokenResponse;
import dkh.https.utilities.HttpConnection;
import dkh.https.webservices.TokenWebService;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRepository {

    private static String TAG = "TokenRepository";

    /**
     * The codes are negative so that callers can tell them apart from the positive HTTP status
     * codes that login passes to onLoginFailure when the server answers without a body.
     */
    public interface Constants {

        int SOCKET_TIMEOUT = -2;
        int NO_INTERNET = -3;
        int UNKNOWN = -1;
        int EXPIRED = -4;
    }

    public interface TokenCallback {

        void onLoginSuccess(String userId, TokenResponse response);
        void onLoginFailure(int errorCode);
    }

    public void login(final String organizationCode,
                      String username,
                      String password,
                      final TokenCallback tokenCallback) {

        TokenWebService tokenWebService =
                HttpConnection.getTokenConnection().create(TokenWebService.class);
        Call<TokenResponse> call = tokenWebService.getToken("password", username, password, organizationCode);
        call.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {

                // Retrofit leaves body() null for non-2xx responses, so the HTTP status (for
                // example 400 or 401) is passed on as the error code. Exactly one of the two
                // branches below runs.
                if (response.body() == null)
                    tokenCallback.onLoginFailure(response.code());
                if (response.body() != null) {
                    Log.d("response", response.body().getUserID());
                    tokenCallback.onLoginSuccess(response.body().getUserID(), response.body());
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // onFailure covers network and I/O errors where no HTTP response arrived. A
                // timeout is reported as SOCKET_TIMEOUT and every other throwable as UNKNOWN.
                if (t instanceof SocketTimeoutException)
                    tokenCallback.onLoginFailure(Constants.SOCKET_TIMEOUT);
                else
                    tokenCallback.onLoginFailure(Constants.UNKNOWN);
            }
        });
    }

    public void refreshTokenAsync(TokenResponse tokenResponse, final TokenCallback tokenCallback) {

        String refreshToken = tokenResponse.getRefreshToken();
        // Without a refresh token no request is made, and the callback fires at once on the
        // caller's thread with EXPIRED.
        if (refreshToken == null) {
            tokenCallback.onLoginFailure(Constants.EXPIRED);
            return;
        }

        TokenWebService tokenWebService = HttpConnection.getTokenConnection().create(TokenWebService.class);
        Call<TokenResponse> call = tokenWebService.refreshToken("refresh_token", refreshToken);
        call.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                Log.i(TAG, "RefreshToken onResponse");
                Log.i(TAG, "RefreshToken: " + response.body());
                // Unlike login, a response without a body is reported as EXPIRED rather than by
                // its HTTP code.
                if (response.body() != null) {
                    tokenCallback.onLoginSuccess(response.body().getUserID(), response.body());
                } else {
                    tokenCallback.onLoginFailure(Constants.EXPIRED);
                }
            }
            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                if (t instanceof SocketTimeoutException)
                    tokenCallback.onLoginFailure(Constants.SOCKET_TIMEOUT);
                else
                    tokenCallback.onLoginFailure(Constants.UNKNOWN);

                Log.i(TAG, "RefreshToken onFailure");
            }
        });
    }

    /**
     * Blocks until the server answers, so it must run off the main thread, as OkHttp's
     * authenticator does. It returns null when there is no refresh token or the response has no
     * body, and it throws IOException when the call itself fails.
     */
    public TokenResponse refreshToken(TokenResponse tokenResponse) throws IOException {

        Log.i(TAG, "Refreshing token");

        String refreshToken = tokenResponse.getRefreshToken();
        if (refreshToken == null) return null;

        TokenWebService tokenWebService = HttpConnection.getTokenConnection().create(TokenWebService.class);
        Call<TokenResponse> call = tokenWebService.refreshToken("refresh_token", refreshToken);
        Response<TokenResponse> response = call.execute();
        if (response.body() != null) {
            Log.d(TAG, "RefreshToken response body is not null");
            return response.body();
        } else {
            Log.d(TAG, "RefreshToken response body is null");
            Log.d(TAG, "RefreshToken response code: " + response.code());
            return null;
        }
    }
}

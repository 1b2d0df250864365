/*
 * Plugs into OkHttp as the Authenticator that runs after a 401 response. At most once per
 * instance, it renews the token synchronously through TokenRepository.refreshToken and retries the
 * failed request with the new bearer token. Returning null makes OkHttp stop and hand the 401 to
 * the caller.
 */
package dkh.https.utilities;

import android.util.Log;

import dkh.https.models.TokenResponse;
import dkh.https.repositories.TokenRepository;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class TokenAuthenticator implements Authenticator {

    private TokenResponse _token;

    /**
     * Set before refreshing so that a failed refresh or a second 401 cannot loop through further
     * refresh attempts.
     */
    private boolean _didTryRefresh;

    public TokenAuthenticator(final TokenResponse token) {
        super();
        _didTryRefresh = false;
        _token = token;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Log.i("TokenAuthenticator", "Authenticating token");

        if (_didTryRefresh)
            return null;

        _didTryRefresh = true;

        TokenResponse tokenResponse = new TokenRepository().refreshToken(_token);

        // Give up authenticating when the token could not be refreshed.
        if (tokenResponse == null)
            return null;

        // Application interceptors run before OkHttp's retry handling, so the bearer header set
        // here is not overwritten on the retried request.
        Request request = response.request().newBuilder()
                .header("Content-Type", "application/json")
                .header("User-Agent", "android")
                .header("Authorization", AuthenticationManager.createBearerToken(
                        tokenResponse.getAccessToken()))
                .build();

        return request;
    }
}

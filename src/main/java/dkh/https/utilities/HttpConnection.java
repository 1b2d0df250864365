/*
 * Builds Retrofit instances for two kinds of server calls. The token connection sends HTTP Basic
 * client credentials with a form content type. The authenticated connection sends a bearer access
 * token, and when the server answers 401 its TokenAuthenticator renews the token once. Each call
 * creates a new OkHttpClient and Retrofit, so nothing is cached or shared between them. The base
 * URL comes from the system property "idex.server.url" when it is set, and from
 * Constants.Connection.BASE_URL otherwise.
 */
package dkh.https.utilities;

import android.util.Base64;
import android.util.Log;

import dkh.https.models.TokenResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpConnection {

    private static String TAG = "HttpConnection";

    public static Retrofit getTokenConnection() {

        String credentials = Constants.Connection.AUTH_ID + ":" + Constants.Connection.AUTH_PASSWORD;
        // Base64.DEFAULT ends its output with a line break, which trim() removes, because header
        // values may not contain newlines.
        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.DEFAULT).trim();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request original = chain.request();

                        // Add authorization header
                        Request.Builder builder = original.newBuilder()
                                .header("Content-Type", "application/x-www-form-urlencoded")
                                .header("Authorization", basicAuth);

                        Request request = builder.build();

                        Response response = chain.proceed(request);
                        response.cacheResponse();

                        Log.i(TAG, request.body().contentType().type().toString());

                        return response;
                    }
                })
                .build();

        // Retrofit requires a base URL that ends in "/", so an override in the system property
        // needs the trailing slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("idex.server.url", Constants.Connection.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static Retrofit getAuthenticatedConnection(final TokenResponse token) {
        return getAuthenticatedConnection(token, null);
    }

    public static Retrofit getAuthenticatedConnection(final TokenResponse token, final String md5) {

        // Each connection gets its own authenticator, so the refresh-once flag applies per built
        // client.
        final TokenAuthenticator tokenAuthenticator = new TokenAuthenticator(token);

        // Only the connect timeout is raised, to 60 s; the token client keeps OkHttp's default
        // timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(tokenAuthenticator)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request original = chain.request();

                        // Add authorization header
                        Request.Builder builder = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("User-Agent", "android")
                                .header("Authorization",
                                        AuthenticationManager.createBearerToken(
                                                token.getAccessToken()));

                        // Content-MD5 is added only when a checksum was passed to the two-argument
                        // overload.
                        if (md5 != null)
                            builder = builder.header("Content-MD5", md5);

                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("idex.server.url", Constants.Connection.BASE_URL) + "api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }
}

/*
 * Declares two Retrofit form POSTs to the TOKEN path, each answered with a TokenResponse: a login
 * with user name, password and organization code, and a refresh.
 */
package dkh.https.webservices;

import dkh.https.models.TokenResponse;
import dkh.https.utilities.Constants;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth 2.0 token requests, form encoded, below Constants.Connection.BASE_URL.
 */
public interface TokenWebService {

    /**
     * Both methods post to the same path, so the grant_type value the caller passes tells the
     * server which grant is meant.
     */
    @FormUrlEncoded
    @POST(Constants.Api.TOKEN)
    Call<TokenResponse> getToken(@Field("grant_type") String grantType,
                                 @Field("username") String username,
                                 @Field("password") String password,
                                 @Field("organization_code") String organizationCode);

    @FormUrlEncoded
    @POST(Constants.Api.TOKEN)
    Call<TokenResponse> refreshToken(@Field("grant_type") String grantType,
                                     @Field("refresh_token") String refreshToken);
}

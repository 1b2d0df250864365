/*
 * Holds a token request reply as Gson reads it: access and refresh tokens, their type and
 * lifetime, issue and expiry stamps, the organization and user ids, and an error description.
 * Whichever keys the reply carries are filled and the rest stay null, so one class covers both the
 * success and the error shape.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("access_token")
    @Expose
    private String _accessToken;
    @SerializedName("token_type")
    @Expose
    private String _tokenType;
    /**
     * Integer rather than int, so a missing expires_in yields null instead of 0. Callers must
     * check it before unboxing.
     */
    @SerializedName("expires_in")
    @Expose
    private Integer _expiresIn;
    @SerializedName("refresh_token")
    @Expose
    private String _refreshToken;
    @SerializedName(".refresh")
    @Expose
    private String _refresh;
    @SerializedName(".issued")
    @Expose
    private String _issued;
    @SerializedName(".expires")
    @Expose
    private String _expires;
    @SerializedName("organization_id")
    @Expose
    private String _organizationID;
    @SerializedName("user_id")
    @Expose
    private String _userID;
    /**
     * The annotations are in the opposite order from the fields above; order has no effect, so
     * this field maps the same way.
     */
    @Expose
    @SerializedName("error_description")
    private String _errorDescription;

    public String getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(String accessToken) {
        _accessToken = accessToken;
    }

    public String getTokenType() {
        return _tokenType;
    }

    public void setTokenType(String tokenType) {
        _tokenType = tokenType;
    }

    public Integer getExpiresIn() {
        return _expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        _expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return _refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        _refreshToken = refreshToken;
    }

    public String getRefresh() {
        return _refresh;
    }

    public void setRefresh(String refresh) {
        _refresh = refresh;
    }

    public String getIssued() {
        return _issued;
    }

    public void setIssued(String issued) {
        _issued = issued;
    }

    public String getExpires() {
        return _expires;
    }

    public void setExpires(String expires) {
        _expires = expires;
    }

    public String getOrganizationID() {
        return _organizationID;
    }

    public void setOrganizationID(String organizationID) {
        _organizationID = organizationID;
    }

    public String getUserID() { return _userID; }

    public void setUserID(String userID) { _userID = userID; }

    public String getErrorDescription() { return _errorDescription; }

    public void setErrorDescription(String errorDescription) { _errorDescription = errorDescription; }

}

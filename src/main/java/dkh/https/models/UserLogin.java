/*
 * Keeps one saved login: organization code, username, a password with a flag for whether it is
 * stored, a path and the TokenResponse obtained for it, all mapped for Gson. A LoginStatus without
 * annotations tracks the state and starts at Waiting. Two logins are equal when username,
 * organization code and path match, and hashCode combines the same three fields.
 */
package dkh.https.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLogin
{
	public enum LoginStatus { OK, Expired, Waiting, Failed }

	@Expose
	@SerializedName("organizationCode")
	private String _organizationCode;
	@Expose
	@SerializedName("tokenResponse")
	private TokenResponse _tokenResponse;
	@Expose
	@SerializedName("username")
	private String _username;
	@Expose
	@SerializedName("password")
	private String _password;
	@Expose
	@SerializedName("storePassword")
	private boolean _storePassword;
	@Expose
	@SerializedName("path")
	private String _path;

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public boolean isPasswordStored() {
		return _storePassword;
	}

	public void setStorePassword(boolean storePassword) {
		this._storePassword = storePassword;
	}

	private LoginStatus _status;

	public LoginStatus getStatus() {
		return _status;
	}

	public void setStatus(LoginStatus status) {
		this._status = status;
	}

	public String getOrganizationCode() {
		return _organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this._organizationCode = organizationCode;
	}

	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		this._username = username;
	}

	public TokenResponse getTokenResponse() {
		return _tokenResponse;
	}

	public void setTokenResponse(TokenResponse tokenResponse) {
		this._tokenResponse = tokenResponse;
	}

	public UserLogin()
	{
		_status = LoginStatus.Waiting;
	}

	public void setPath(String path) {
		_path = path;
	}

	public String getPath() {
		return _path;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (!(obj instanceof UserLogin))
			return false;

		UserLogin login = (UserLogin) obj;

		// Password, storePassword, token and status take no part here, so two entries that differ
		// only in those count as the same login.
		if (getUsername().equals(login.getUsername()) &&
				getOrganizationCode().equals(login.getOrganizationCode()) &&
				getPath().equals(login.getPath()))
			return true;

		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, with null counted as 0. For username "a" and the
		// others null: 97, then 31*97 = 3007, then 31*3007 = 93217.
		int result = _username == null ? 0 : _username.hashCode();
		result = 31 * result + (_organizationCode == null ? 0 : _organizationCode.hashCode());
		result = 31 * result + (_path == null ? 0 : _path.hashCode());
		return result;
	}
}

/*
 * Holds one FTP account's name, server, folder, user and password in private fields behind plain
 * getters and setters that do no validation.
 */
package dkh.classes;

public class FTPAccount {

    private String _name;
    private String _server;
    private String _folder;
    private String _user;
    private String _password;

    public FTPAccount() {
    }

    /**
     * Stores the five values exactly as given with no null or empty checks; the no-argument
     * constructor leaves all five null.
     */
    public FTPAccount(String _name, String _server, String _folder, String _user, String _password) {
        this._name = _name;
        this._server = _server;
        this._folder = _folder;
        this._user = _user;
        this._password = _password;
    }

    public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getServer() {
		return _server;
	}

	public void setServer(String _server) {
		this._server = _server;
	}

	public String getFolder() {
		return _folder;
	}

	public void setFolder(String _folder) {
		this._folder = _folder;
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String _user) {
		this._user = _user;
	}

	/**
	 * The password is kept and returned as a plain String.
	 */
	public String getPassword() {
		return _password;
	}

	public void setPassword(String _password) {
		this._password = _password;
	}
}

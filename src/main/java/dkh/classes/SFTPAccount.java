/*
 * Stores the connection details for one SFTP target behind getters and setters, and no value is
 * validated. The port is a plain int, so it reads zero until setPort is called.
 */
package dkh.classes;

public class SFTPAccount {
    private String _name;
    private String _server;
    private String _folder;
    private String _user;
    private String _password;
    private int _port;

    public SFTPAccount() {

    }

    /**
     * Overwrites all six fields of this account with the other account's values. The strings are
     * shared by reference, which is harmless because String is immutable. A null argument throws
     * NullPointerException.
     */
    public void copy(SFTPAccount Account) {
        setName(Account.getName());
        setServer(Account.getServer());
        setFolder(Account.getFolder());
        setUser(Account.getUser());
        setPassword(Account.getPassword());
        setPort(Account.getPort());
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getServer() {
        return _server;
    }

    public void setServer(String server) {
        _server = server;
    }

    public String getFolder() {
        return _folder;
    }

    public void setFolder(String folder) {
        _folder = folder;
    }

    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int port) {
        _port = port;
    }
}

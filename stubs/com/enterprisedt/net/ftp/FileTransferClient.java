/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is handed on to Apache commons-net's FTPClient.
 * The remote host may be given as "host:port"; otherwise the FTP port 21 is used.
 */
package com.enterprisedt.net.ftp;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An FTP client: set host, user and password, connect (which also logs in), then work in the
 * remote current directory.
 */
public class FileTransferClient {

    private final FTPClient ftp = new FTPClient();
    private final AdvancedFTPSettings advancedSettings = new AdvancedFTPSettings(this);
    private String remoteHost;
    private String userName;
    private String password;
    private int timeout;

    /** Timeout in milliseconds for connecting and for each reply and data transfer. */
    public void setTimeout(int millis) {
        timeout = millis;
    }

    public void setRemoteHost(String host) {
        remoteHost = host;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return advancedSettings;
    }

    /**
     * Connects to the remote host and logs in.
     */
    public void connect() throws FTPException, IOException {
        String host = remoteHost;
        int port = FTPClient.DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && colon == host.indexOf(':') && host.substring(colon + 1).matches("\\d+")) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        if (timeout > 0) {
            ftp.setConnectTimeout(timeout);
            ftp.setDefaultTimeout(timeout);
            ftp.setDataTimeout(timeout);
        }
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            int code = ftp.getReplyCode();
            ftp.disconnect();
            throw new FTPException("Connection refused: " + reply, code);
        }
        if (!ftp.login(userName, password)) {
            String reply = ftp.getReplyString();
            int code = ftp.getReplyCode();
            ftp.disconnect();
            throw new FTPException("Login failed: " + reply, code);
        }
        applyConnectMode();
    }

    void applyConnectMode() {
        if (advancedSettings.connectMode == FTPConnectMode.PASV) {
            ftp.enterLocalPassiveMode();
        }
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    /**
     * Logs out and closes the connection.
     */
    public void disconnect() throws FTPException, IOException {
        try {
            ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    public void setContentType(FTPTransferType type) throws FTPException, IOException {
        check(ftp.setFileType(type.fileType), "TYPE");
    }

    public void changeDirectory(String directory) throws FTPException, IOException {
        check(ftp.changeWorkingDirectory(directory), "CWD " + directory);
    }

    public void changeToParentDirectory() throws FTPException, IOException {
        check(ftp.changeToParentDirectory(), "CDUP");
    }

    public void createDirectory(String directory) throws FTPException, IOException {
        check(ftp.makeDirectory(directory), "MKD " + directory);
    }

    public void deleteFile(String remoteFile) throws FTPException, IOException {
        check(ftp.deleteFile(remoteFile), "DELE " + remoteFile);
    }

    /**
     * Lists the current directory.
     */
    public FTPFile[] directoryList() throws FTPException, IOException {
        org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles();
        check(FTPReply.isPositiveCompletion(ftp.getReplyCode()), "LIST");
        FTPFile[] files = new FTPFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            files[i] = new FTPFile(entries[i].getName(), entries[i].getSize(), entries[i].isFile());
        }
        return files;
    }

    /**
     * Lists the names in the current directory; an empty directory gives an empty array.
     */
    public String[] directoryNameList() throws FTPException, IOException {
        String[] names = ftp.listNames();
        if (names == null) {
            int reply = ftp.getReplyCode();
            check(reply == FTPReply.FILE_ACTION_NOT_TAKEN || reply == FTPReply.FILE_UNAVAILABLE, "NLST");
            names = new String[0];
        }
        return names;
    }

    /**
     * Starts downloading a remote file; close the stream to end the transfer.
     */
    public FileTransferInputStream downloadStream(String remoteFile) throws FTPException, IOException {
        java.io.InputStream data = ftp.retrieveFileStream(remoteFile);
        check(data != null, "RETR " + remoteFile);
        return new FileTransferInputStream(ftp, data);
    }

    /**
     * Starts uploading to a remote file, replacing it; close the stream to end the transfer.
     */
    public OutputStream uploadStream(String remoteFile) throws FTPException, IOException {
        OutputStream data = ftp.storeFileStream(remoteFile);
        check(data != null, "STOR " + remoteFile);
        return new FilterOutputStream(data) {
            private boolean closed;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                if (!ftp.completePendingCommand()) {
                    throw new IOException("Upload failed: " + ftp.getReplyString());
                }
            }
        };
    }

    private void check(boolean ok, String command) throws FTPException {
        if (!ok) {
            throw new FTPException(command + " failed: " + ftp.getReplyString(), ftp.getReplyCode());
        }
    }
}

/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

/**
 * Settings of a FileTransferClient beyond host and login.
 */
public class AdvancedFTPSettings {

    private final FileTransferClient client;
    FTPConnectMode connectMode;

    AdvancedFTPSettings(FileTransferClient client) {
        this.client = client;
    }

    /**
     * Takes effect at once, and again after each connect.
     */
    public void setConnectMode(FTPConnectMode mode) {
        connectMode = mode;
        client.applyConnectMode();
    }
}

/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

/**
 * How data connections are opened.
 */
public final class FTPConnectMode {

    /** Passive mode: the client opens each data connection to the address the server gives. */
    public static final FTPConnectMode PASV = new FTPConnectMode();

    private FTPConnectMode() {
    }
}

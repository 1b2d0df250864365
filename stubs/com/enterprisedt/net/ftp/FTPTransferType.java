/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

import org.apache.commons.net.ftp.FTP;

/**
 * The content type of transfers (FTP TYPE command).
 */
public final class FTPTransferType {

    /** Bytes are transferred unchanged (TYPE I). */
    public static final FTPTransferType BINARY = new FTPTransferType(FTP.BINARY_FILE_TYPE);

    final int fileType;

    private FTPTransferType(int fileType) {
        this.fileType = fileType;
    }
}

/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

/**
 * A refused FTP command: the message holds the server's reply.
 */
public class FTPException extends Exception {

    private int replyCode = -1;

    public FTPException(String message) {
        super(message);
    }

    public FTPException(String message, int replyCode) {
        super(message);
        this.replyCode = replyCode;
    }

    /** The server's reply code, or -1 where no reply came. */
    public int getReplyCode() {
        return replyCode;
    }
}

/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

/**
 * One entry of a directory listing.
 */
public class FTPFile {

    private final String name;
    private final long size;
    private final boolean file;

    FTPFile(String name, long size, boolean file) {
        this.name = name;
        this.size = size;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    /** Size in bytes as listed by the server. */
    public long size() {
        return size;
    }

    /** True for a plain file, false for a directory or link. */
    public boolean isFile() {
        return file;
    }
}

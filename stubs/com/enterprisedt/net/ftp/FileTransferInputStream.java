/*
 * Stand-in for edtFTPj 2.x (com.enterprisedt.net.ftp), which no registry serves; only the members
 * the app calls. The FTP work is done by Apache commons-net (see FileTransferClient).
 */
package com.enterprisedt.net.ftp;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of one remote file being downloaded. close() ends the transfer, so it must be called
 * before the client is used again.
 */
public class FileTransferInputStream extends InputStream {

    private final FTPClient ftp;
    private final InputStream data;
    private boolean atEnd;
    private boolean closed;

    FileTransferInputStream(FTPClient ftp, InputStream data) {
        this.ftp = ftp;
        this.data = data;
    }

    @Override
    public int read() throws IOException {
        int b = data.read();
        if (b < 0) {
            atEnd = true;
        }
        return b;
    }

    /**
     * Blocks until len bytes have arrived or the file has ended, so a single read of a buffer
     * sees the whole start of the file.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = data.read(b, off + total, len - total);
            if (n < 0) {
                atEnd = true;
                break;
            }
            total += n;
        }
        return (total == 0 && len > 0) ? -1 : total;
    }

    /**
     * Reads the server's reply to the transfer. A download closed before its end is aborted,
     * and the server's reply to that is no error.
     */
    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        data.close();
        if (!ftp.completePendingCommand() && atEnd) {
            throw new IOException("Download failed: " + ftp.getReplyString());
        }
    }
}

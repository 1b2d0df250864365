package dkh.custom;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Passes reads through and, after each read of a buffer that got bytes, sends the handler a
 * Message whose data holds the number of bytes just read as the long "progress_update".
 */
public class ProgressInputStream extends FilterInputStream {

    private static final String PROGRESS_UPDATE = "progress_update";

    private final Handler _handler;

    public ProgressInputStream(BufferedInputStream in, Handler handler) {
        super(in);
        _handler = handler;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            report(count);
        }
        return count;
    }

    private void report(long bytes) {
        Bundle data = new Bundle();
        data.putLong(PROGRESS_UPDATE, bytes);
        Message message = Message.obtain();
        message.setData(data);
        _handler.sendMessage(message);
    }
}

/*
 * Writer that sends text to the Android debug log under one tag, one entry per line. Characters
 * collect in a buffer, a newline logs the buffer and empties it, and flush or close logs any
 * partial line.
 */
package app.util;

import android.util.Log;

import java.io.Writer;

public final class LogWriter extends Writer {

    private StringBuilder buffer;
    private final String tag;

    public LogWriter(String tag) {
        this.buffer = new StringBuilder(128);
        this.tag = tag;
    }

    private void flushLine() {
        // Empty buffers are skipped, so blank lines and repeated flushes log nothing.
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            this.buffer.delete(0, this.buffer.length());
        }
    }

    @Override
    public final void close() {
        flushLine();
    }

    @Override
    public final void flush() {
        flushLine();
    }

    @Override
    public final void write(char[] chars, int offset, int length) {
        int count = 0;
        while (count < length) {
            char c = chars[offset + count];
            if (c == '\n') {
                flushLine();
            } else {
                this.buffer.append(c);
            }
            count++;
        }
    }
}

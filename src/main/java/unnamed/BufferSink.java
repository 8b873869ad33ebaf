/*
 * Sink contract that writes byteCount bytes from an okio Buffer and adds flush, close and a
 * Timeout accessor.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface BufferSink extends Closeable, Flushable {
    @Override
    void flush() throws IOException;

    @Override
    void close() throws IOException;

    void write(Buffer source, long byteCount) throws IOException;

    Timeout timeout();
}

/*
 * Forwards reads to a wrapped data source. When a read fails, it stores the IOException on the
 * listener before rethrowing it, so the failure can be inspected afterwards.
 */
package unnamed;

import java.io.IOException;

public class CountingSource extends ForwardingDataSource {

    public final HttpCall.ExceptionCatchingBody listener;

    public CountingSource(HttpCall.ExceptionCatchingBody listener, DataSource source) {
        super(source);
        this.listener = listener;
    }

    @Override
    public long read(DataBuffer sink, long byteCount) throws IOException {
        try {
            return super.read(sink, byteCount);
        } catch (IOException e) {
            listener.thrownException = e;
            throw e;
        }
    }
}

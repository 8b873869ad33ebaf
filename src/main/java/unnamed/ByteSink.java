/*
 * Declares a chainable okio-based byte sink: each writer returns the sink, so calls can be strung
 * together before emit, emitCompleteSegments or flush push bytes onward.
 */
package unnamed;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

public interface ByteSink extends BufferSink {
    long transferFrom(Source source) throws IOException;
    
    Buffer buffer();
    
    ByteSink write(byte[] bytes) throws IOException;
    
    ByteSink write(byte[] bytes, int offset, int byteCount) throws IOException;
    
    ByteSink writeByte(int value) throws IOException;
    
    ByteSink writeByteString(ByteString byteString) throws IOException;
    
    ByteSink writeDecimalLong(long value) throws IOException;
    
    ByteSink writeHexLong(long value) throws IOException;
    
    ByteSink writeInt(int value) throws IOException;
    
    ByteSink writeShort(int value) throws IOException;
    
    ByteSink writeUtf8(String str) throws IOException;
    
    ByteSink emit() throws IOException;
    
    ByteSink emitCompleteSegments() throws IOException;
    
    /**
     * Redeclared from BufferSink with IOException and no return value, unlike the chainable
     * writers above.
     */
    @Override
    void flush() throws IOException;
}

package alrarex;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.BaseInputStream;

/**
 * Updates the entry header's CRC as data is read, so on close() header data
 * is correct.
 */
public class TrackingInputStream extends InputStream {

    private BaseInputStream source;

    public TrackingInputStream(BaseInputStream source) {
        this.source = source;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        closeStream(false);
    }

    /**
     * Only real bytes update the CRC. The -1 end marker is never fed in.
     */
    @Override
    public int read() throws IOException {
        int value = source.read();
        if (value != -1) {
            source.getUnzipEngine().updateCRC(value);
        }
        return value;
    }

    /**
     * Skipped bytes bypass the CRC, so the CRC covers only bytes returned by read.
     */
    @Override
    public long skip(long n) throws IOException {
        return source.skip(n);
    }

    /**
     * Closes the source, then finishes the entry unless skipFinish is true. Finishing runs after
     * the source is closed. A ZipException is rethrown as an IOException.
     */
    public void closeStream(boolean skipFinish) throws IOException {
        try {
            source.close();

            if (!skipFinish && source.getUnzipEngine() != null) {
                source.getUnzipEngine().checkCRC();
            }
        } catch (ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] buff, int offset, int len) throws IOException {
        int readLen = source.read(buff, offset, len);
        // The CRC is fed only the readLen bytes actually placed in buff.
        if (readLen > 0 && source.getUnzipEngine() != null) {
            source.getUnzipEngine().updateCRC(buff, offset, readLen);
        }
        return readLen;
    }
}

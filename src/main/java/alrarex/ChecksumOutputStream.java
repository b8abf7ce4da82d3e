package alrarex;

import java.io.IOException;
import java.io.OutputStream;

import options.StreamOptions;

/**
 * Adds every written byte to the checksum and the byte count before passing it on.
 */
public class ChecksumOutputStream extends CipherOutputStreamBase {

	public ChecksumOutputStream(OutputStream out, StreamOptions options) {
		super(out, options);
    }

    /**
     * Single bytes go through the three-argument write, so each byte is counted exactly once.
     */
    @Override
    public void write(int b) throws IOException {
        byte[] buff = new byte[1];
        buff[0] = (byte) b;
        write(buff, 0, 1);
    }

    @Override
    public void write(byte[] buff) throws IOException {
        write(buff, 0, buff.length);
    }

    @Override
    public void write(byte[] buff, int off, int len) throws IOException {
        checksum.update(buff, off, len);
        countBytes(len);
        super.write(buff, off, len);
    }
}

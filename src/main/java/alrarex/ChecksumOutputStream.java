/*
 * Routes each write overload into the three-argument write, which adds the bytes to the inherited
 * CRC and count, then passes them to the deflating parent.
 */
package alrarex;

import java.io.IOException;
import java.io.OutputStream;

import net.lingala.zip4j.io.DeflaterOutputStream;
import net.lingala.zip4j.model.ZipModel;

public class ChecksumOutputStream extends DeflaterOutputStream {

	public ChecksumOutputStream(OutputStream out, ZipModel options) {
		super(out, options);
    }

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
        // Both are updated before compression, so they cover the bytes as given.
        crc.update(buff, off, len);
        updateTotalBytesRead(len);
        super.write(buff, off, len);
    }
}

package alrarex;

import java.io.IOException;
import java.io.RandomAccessFile;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.crypto.IDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.BaseInputStream;
import net.lingala.zip4j.unzip.UnzipEngine;

/**
 * Serves the bytes of one encrypted entry and decrypts them in place as they are read. AES entries
 * (compression method 99) are read in 16-byte blocks, and their 10 stored authentication bytes are
 * read right after the data.
 */
public class EncryptedEntryInputStream extends BaseInputStream {

    private RandomAccessFile file;
    private long position;
    private long endPosition;
    private IDecrypter decrypter;
    private byte[] singleByteBuf = new byte[1];
    private byte[] blockBuf = new byte[16];
    private int blockPos = 0;
    private int blockLen = 16;
    private UnzipEngine fileHeader;
    private int bytesRead = -1;
    private boolean aesEncrypted = false;

    public EncryptedEntryInputStream(RandomAccessFile file, long startPosition, long endPosition, UnzipEngine fileHeader) {
        this.file = file;
        this.fileHeader = fileHeader;
        this.decrypter = this.fileHeader.getDecrypter();
        // position counts the entry bytes delivered so far, and the stream reports end once it
        // reaches endPosition.
        this.position = 0;
        this.endPosition = endPosition;
        // AES handling applies only when the entry is flagged encrypted and uses method 99.
        aesEncrypted = fileHeader.getFileHeader().isEncrypted() &&
                (fileHeader.getFileHeader().getCompressionMethod() == 99);
    }

    @Override
    public int available() {
        // The remaining count is a long, so it is capped at Integer.MAX_VALUE to fit the int
        // result.
        long amount = endPosition - position;
        if (amount > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) amount;
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    @Override
    public UnzipEngine getUnzipEngine() {
        return fileHeader;
    }

    /**
     * Reads the 10 authentication bytes that follow the AES data and hands them to the decrypter.
     * It does nothing for non-AES entries or once the bytes are stored, so every end-of-data path
     * may call it.
     */
    protected void readAesAuthBytes() throws IOException {
        if (!aesEncrypted || decrypter == null || !(decrypter instanceof AESDecrypter)) {
            return;
        }
        if (((AESDecrypter) decrypter).getStoredMac() != null) {
            // Already read auth bytes
            return;
        }

        byte[] authCode = new byte[10];
        int readLen = this.file.read(authCode);
        // A short read in a split archive is finished from the next part, filling the buffer from
        // readLen onward. A -1 (the data ended with the part) counts as 0.
        if (readLen != 10) {
            // In a split archive the remaining auth bytes are in the next part
        	if (fileHeader.getZipModel().isSplitArchive()) {
                this.file.close();
            	this.file = fileHeader.startNextSplitFile();
            	if (readLen < 0) {
            		readLen = 0;
            	}
            	this.file.readFully(authCode, readLen, authCode.length - readLen);
            } else {
            	throw new IOException("Error occured while reading stored AES authentication bytes");
            }
        }
        ((AESDecrypter) this.fileHeader.getDecrypter()).setStoredMac(authCode);
    }

    @Override
    public int read() throws IOException {
        // Bytes left in the buffered AES block are still served once the data is read to its end.
        if (position >= endPosition && (!aesEncrypted || blockPos == 0 || blockPos == blockLen)) {
            return -1;
        }

        // Block reads decrypt whole 16-byte blocks, so single bytes come from a buffered block.
        // blockPos 0 means nothing has been read yet, and blockLen (16, fewer for the last block)
        // means the block is used up.
        if (aesEncrypted) {
            if (blockPos == 0 || blockPos == blockLen) {
                if ((blockLen = this.read(blockBuf)) == -1) {
                    return -1;
                }
                blockPos = 0;
            }

            return blockBuf[blockPos++] & 0xff;
        } else {
            if (this.read(this.singleByteBuf, 0, 1) == -1) {
                return -1;
            }
            return this.singleByteBuf[0] & 0xff;
        }
    }

    /**
     * The skipped bytes are read and decrypted like the others, so the file, the cipher and the
     * AES check stay in step with the position; n is clamped to what remains. For example, with 5
     * bytes left, skip(8) returns 5.
     */
    @Override
    public long skip(long n) throws IOException {

        if (n < 0) {
            throw new IllegalArgumentException();
        }

        if (n > endPosition - position) {
            n = endPosition - position;
        }

        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        // The request is clamped to the remaining length. Zero remaining means end of data, so the
        // auth bytes are collected before returning -1.
        if (len > endPosition - position) {
            len = (int) (endPosition - position);

            if (len == 0) {
                // The stream has ended, so the aes auth bytes may need to be read at this point
                readAesAuthBytes();
                return -1;
            }
        }
        //Always read AES encrypted data in blocks of 16 (blocks of 128 bits are used in AES encryption)
        if ((fileHeader.getDecrypter() instanceof AESDecrypter) &&
                ((this.position + len) < this.endPosition) && (len%16 != 0)) {
        	//Decrypt only 16 or lesser number of 16s for AES encryption
            len -= len % 16;
        }

        // Reads and any switch to the next split part happen while holding this file's lock.
        synchronized(this.file) {
	        // In a split archive a short read continues in the next part into the same buffer. For
	        // example, len 64 with 40 bytes read asks the next part for 24 bytes at off+40. A -1
	        // counts as 0 so the offsets stay valid.
	        if ((this.bytesRead = this.file.read(b, off, len)) < len &&
	        		fileHeader.getZipModel().isSplitArchive()) {
	        	//could be split files case
	        	this.file.close();
	        	this.file = fileHeader.startNextSplitFile();
	        	if (this.bytesRead < 0) {
	        		this.bytesRead = 0;
	        	}
	        	int newlyRead = this.file.read(b, off + this.bytesRead, len - this.bytesRead);
	        	if (newlyRead > 0) {
	        		this.bytesRead += newlyRead;
	        	}
	        }
        }

        // Only the bytes actually read are decrypted, and position advances by that count. A
        // ZipException is rethrown as an IOException.
        if (this.bytesRead > 0) {
            if (this.decrypter != null) {
                try {
                    this.decrypter.decryptData(b, off, this.bytesRead);
                } catch (ZipException e) {
                    throw new IOException(e.getMessage());
                }
            }
            this.position += this.bytesRead;
        }
        // The auth bytes sit directly after the ciphertext, so they are read as soon as the data
        // is used up.
        if (position >= endPosition) {
            readAesAuthBytes();
        }
        return this.bytesRead;
    }
}

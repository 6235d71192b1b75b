/*
 * Sends a slice of an in-memory byte array as an upload body in one write.
 */
package cc.elrelio.fastdfs.uploader;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Uploads length bytes of a buffer from offset.
 */
public class BuffUploader implements Uploader {
	private final byte[] fileBuff;
	private final int offset;
	private final int length;

	public BuffUploader(byte[] fileBuff, int offset, int length) {
		this.fileBuff = fileBuff;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public int upload(OutputStream os) throws IOException {
		// offset and length are used unchecked, so a slice outside fileBuff makes write throw
		// IndexOutOfBoundsException.
		os.write(fileBuff, offset, length);
		return 0;
	}
}

/*
 * Copies exactly fileSize bytes from a stream to the output in buffered chunks, without closing
 * either stream.
 */
package cc.elrelio.fastdfs.uploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads the next fileSize bytes of a stream; fails when the stream ends before them.
 */
public class StreamUploader implements Uploader {
	private final InputStream inputStream;
	private final long fileSize;

	public StreamUploader(InputStream inputStream, long fileSize) {
		this.inputStream = inputStream;
		this.fileSize = fileSize;
	}

	@Override
	public int upload(OutputStream os) throws IOException {
		// 256 KiB per chunk: a 300000-byte upload reads up to 262144 bytes, then the last 37856.
		byte[] buff = new byte[256 * 1024];
		for (long remain = fileSize; remain > 0;) {
			// The min keeps bytes beyond fileSize unread in the stream, and a zero fileSize writes
			// nothing.
			int read = inputStream.read(buff, 0, (int) Math.min(buff.length, remain));
			// A negative read means the stream hit its end, and the message says how many bytes
			// were missing.
			if (read < 0) {
				throw new IOException("stream ended " + remain + " bytes before its size " + fileSize);
			}
			os.write(buff, 0, read);
			remain -= read;
		}
		return 0;
	}
}

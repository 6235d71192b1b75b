/*
 * Appends each chunk to a caller-owned stream in call order. It ignores offset and never closes
 * the stream.
 */
package cc.elrelio.fastdfs.downloader;

import cc.elrelio.fastdfs.extception.FastDfsException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the downloaded chunks to a stream.
 */
public class StreamDownloader implements Downloader {
	private final OutputStream out;

	public StreamDownloader(OutputStream out) {
		this.out = out;
	}

	@Override
	public int download(long offset, byte[] buff, int currentSize) {
		try {
			out.write(buff, 0, currentSize);
		} catch (IOException e) {
			// A write failure surfaces as the unchecked FastDfsException.
			throw new FastDfsException("write downloaded bytes error", e);
		}
		return 0;
	}
}

/*
 * Writes each downloaded chunk into a local file at its offset, opening and closing the file for
 * every chunk.
 */
package cc.elrelio.fastdfs.downloader;

import cc.elrelio.fastdfs.extception.FastDfsException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the downloaded chunks to a local file, each at its offset.
 */
public class FileWriterDownloader implements Downloader {
	private final File file;

	public FileWriterDownloader(File file) {
		this.file = file;
	}

	@Override
	public int download(long offset, byte[] buff, int currentSize) {
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// The first chunk, at offset 0, empties the file, so content left from an earlier,
			// longer file cannot remain past the new end.
			if (offset == 0) {
				out.setLength(0);
			}
			out.seek(offset);
			out.write(buff, 0, currentSize);
		} catch (IOException e) {
			throw new FastDfsException("write downloaded bytes to " + file + " error", e);
		}
		return 0;
	}
}

/*
 * Uploads a local file by opening it and handing the stream and the file's current length to
 * StreamUploader.
 */
package cc.elrelio.fastdfs.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads a local file's content.
 */
public class FileUploader implements Uploader {
	private final File file;

	public FileUploader(File file) {
		this.file = file;
	}

	@Override
	public int upload(OutputStream os) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			// The length is read once, before any bytes. A file that shrinks mid-upload makes
			// StreamUploader throw, and the stream is closed either way.
			return new StreamUploader(in, file.length()).upload(os);
		}
	}
}

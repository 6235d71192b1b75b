/*
 * Downloads into memory by delegating to a DownloadCommand. That command's StreamDownloader writes
 * into this class's ByteArrayOutputStream, and the collected bytes are returned once the reply
 * ends.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.downloader.StreamDownloader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * download a file, or a range of it, into a byte array
 */
public class DownloadByteCommand extends FdfsStorageCommand<byte[]> {
	/**
	 * Field initialisers run before the constructor body, so this stream already exists when the
	 * inner command is built. It is never cleared, so one instance serves one download.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DownloadCommand command;

	public DownloadByteCommand(String groupName, String remoteFileName, long fileOffset, long downloadBytes) {
		this.command = new DownloadCommand(groupName, remoteFileName, fileOffset, downloadBytes,
				new StreamDownloader(bytes));
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		command.send(out, charset);
	}

	@Override
	protected byte[] receive(InputStream in, Charset charset) throws Exception {
		// Copies the inner errno so callers can read it from this command; on a non-zero errno the
		// collected bytes are dropped and null is returned.
		this.errno = command.receive(in, charset).byteValue();
		return this.errno == 0 ? bytes.toByteArray() : null;
	}
}

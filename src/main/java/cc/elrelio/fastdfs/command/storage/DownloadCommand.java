/*
 * Downloads a file, or a byte range of it, from a storage server and streams the reply body
 * through a Downloader in chunks instead of holding it in memory. send writes the offset, the byte
 * count, the padded group and the name. receive reads only the header, then pulls exactly
 * bodyLength bytes.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.downloader.Downloader;
import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * download a file, or a range of it, handing the bytes to a Downloader chunk by chunk
 */
public class DownloadCommand extends FdfsStorageCommand<Integer> {
	private final long fileOffset;
	private final long downloadBytes;
	private final Downloader downloader;

	/**
	 * downloadBytes 0 downloads to the end of the file.
	 */
	public DownloadCommand(String groupName, String remoteFileName, long fileOffset, long downloadBytes,
			Downloader downloader) {
		this.groupName = groupName;
		this.fileName = remoteFileName;
		this.fileOffset = fileOffset;
		this.downloadBytes = downloadBytes;
		this.downloader = downloader;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: file offset 8, byte count 8, group 16, file name
		byte[] name = fileName.getBytes(charset);
		out.write(ProtocolUtil.packHeader((byte) 14, 32 + name.length, (byte) 0));
		out.write(BytesUtil.long2buff(fileOffset));
		out.write(BytesUtil.long2buff(downloadBytes));
		out.write(ProtocolUtil.packField(groupName, 16, charset));
		out.write(name);
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		// Only the header is read here, so body stays unset and bodyLength alone drives the loop.
		RecvPackageInfo pkgInfo = ProtocolUtil.recvHeader(in, (byte) 100, -1);
		this.errno = pkgInfo.errno;
		byte[] buff = new byte[256 * 1024];
		for (long offset = 0; offset < pkgInfo.bodyLength;) {
			// A 600000-byte body arrives in chunks of 262144, 262144 and 75712 bytes.
			int wanted = (int) Math.min(buff.length, pkgInfo.bodyLength - offset);
			// readNBytes blocks until the wanted count arrives or the stream ends, so a short
			// count means the connection closed partway through the body.
			int currentSize = in.readNBytes(buff, 0, wanted);
			if (currentSize != wanted) {
				throw new FastDfsException("connection closed after " + (offset + currentSize) + " bytes");
			}
			// The offset passed here is relative to the downloaded range and starts at 0 whatever
			// fileOffset was; FileWriterDownloader relies on this to empty its file on the first
			// chunk.
			downloader.download(offset, buff, currentSize);
			offset += currentSize;
		}
		return (int) this.errno;
	}
}

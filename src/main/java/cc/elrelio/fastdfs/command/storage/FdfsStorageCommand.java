package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.command.AbstractFdfsCommand;
import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request fields are set by subclass constructors and read in send.
 */
public abstract class FdfsStorageCommand<T> extends AbstractFdfsCommand<T> {
	protected String groupName;
	protected String fileName;
	protected long fileSize;
	protected String prefixName;
	protected String fileExtName;
	protected Uploader uploader;

	/**
	 * Reads a reply without body and returns its errno.
	 */
	protected int recvErrno(InputStream in) throws IOException {
		this.errno = ProtocolUtil.recvPackage(in, (byte) 100, 0).errno;
		return this.errno;
	}
}

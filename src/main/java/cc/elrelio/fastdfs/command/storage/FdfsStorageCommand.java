/*
 * Base of the storage commands. Subclass constructors fill the shared request fields and send
 * reads them; each subclass uses only the fields its request needs, and the rest stay null or 0.
 * recvStoreFile turns a group-and-name reply into a StoreFile and records errno.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.command.AbstractFdfsCommand;
import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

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
	 * Reads the reply of the upload commands and of the appender rename. A non-zero errno returns
	 * null, so callers must check errno, not only the result.
	 */
	protected StoreFile recvStoreFile(InputStream in, Charset charset) throws IOException {
		// Header and body are read together, since the file name in the reply has no fixed length.
		RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
		this.errno = pkgInfo.errno;
		// A body holding "group1" padded to 16 bytes, then "M00/00/00/a.jpg", yields
		// StoreFile("group1", "M00/00/00/a.jpg"). trim strips the zero padding because NUL sorts
		// below space.
		if (pkgInfo.errno != 0) {
			return null;
		} else if (pkgInfo.body.length <= 16) {
			throw new FastDfsException("body length: " + pkgInfo.body.length + " <= " + 16);
		}

		// Reply body is a 16-byte zero-padded group name followed by the file name, so it must
		// exceed 16 bytes.
		return new StoreFile(new String(pkgInfo.body, 0, 16, charset).trim(),
				new String(pkgInfo.body, 16, pkgInfo.body.length - 16, charset));
	}
}

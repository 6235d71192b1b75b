/*
 * Asks a storage server for one file's facts. send packs the group and name. receive reads a fixed
 * body of 8 + 8 + 8 + 16 = 40 bytes into a FileInfo marked as fetched from the server.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.model.FileInfo;
import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * ask the storage for a file's size, create time, crc32 and source IP
 */
public class QueryFileInfoCommand extends FdfsStorageCommand<FileInfo> {
	public QueryFileInfoCommand(String groupName, String remoteFileName) {
		this.groupName = groupName;
		this.fileName = remoteFileName;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		out.write(ProtocolUtil.packGroupAndFileName((byte) 22, groupName, fileName, charset));
	}

	@Override
	protected FileInfo receive(InputStream in, Charset charset) throws Exception {
		// body: file size 8, create time 8, crc32 8, source IP 16
		RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, 40);
		this.errno = pkgInfo.errno;
		// A non-zero errno returns null. Otherwise the create time and crc32 arrive as 8-byte
		// values but are cast to int, which keeps their low 32 bits, and the IP field is trimmed
		// of its zero padding.
		if (pkgInfo.errno != 0) {
			return null;
		}
		// the reply does not tell the file type
		return new FileInfo(true, (short) 0, BytesUtil.buff2long(pkgInfo.body, 0),
				(int) BytesUtil.buff2long(pkgInfo.body, 8), (int) BytesUtil.buff2long(pkgInfo.body, 16),
				new String(pkgInfo.body, 24, 16, charset).trim());
	}
}

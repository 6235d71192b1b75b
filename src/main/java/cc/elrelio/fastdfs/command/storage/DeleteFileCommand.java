/*
 * Asks a storage server to delete one file. send packs the group and file name into a single
 * request through ProtocolUtil, and receive reduces the reply to its errno.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * delete a file from the storage
 */
public class DeleteFileCommand extends FdfsStorageCommand<Integer> {
	public DeleteFileCommand(String groupName, String remoteFileName) {
		this.groupName = groupName;
		this.fileName = remoteFileName;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		out.write(ProtocolUtil.packGroupAndFileName((byte) 12, groupName, fileName, charset));
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		return recvErrno(in);
	}
}

/*
 * Truncates an appender file to a given size. The request carries no content: only the name
 * length, the new size held in the inherited fileSize field, and the name. receive keeps only
 * errno.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * truncate an appender file to a size
 */
public class TruncateCommand extends FdfsStorageCommand<Integer> {
	public TruncateCommand(String groupName, String appenderFileName, long truncatedFileSize) {
		this.groupName = groupName;
		this.fileName = appenderFileName;
		this.fileSize = truncatedFileSize;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: file name length 8, new size 8, file name
		byte[] name = fileName.getBytes(charset);
		// With no content following, a 10-byte name gives a 26-byte body.
		out.write(ProtocolUtil.packHeader((byte) 36, 16 + name.length, (byte) 0));
		out.write(BytesUtil.long2buff(name.length));
		out.write(BytesUtil.long2buff(fileSize));
		out.write(name);
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		return recvErrno(in);
	}
}

/*
 * Appends content to an existing appender file. send writes a header whose length counts the 16
 * fixed bytes, the encoded name and the content, then streams the content through the Uploader.
 * receive returns only the reply's errno.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * append content to an appender file
 */
public class AppendFileCommand extends FdfsStorageCommand<Integer> {
	public AppendFileCommand(String groupName, String appenderFileName, long fileSize, Uploader uploader) {
		this.groupName = groupName;
		this.fileName = appenderFileName;
		this.fileSize = fileSize;
		this.uploader = uploader;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: file name length 8, size 8, file name, content
		byte[] name = fileName.getBytes(charset);
		// A 10-byte name with fileSize 100 declares a body of 16 + 10 + 100 = 126 bytes, so the
		// Uploader must write exactly fileSize bytes after the name.
		out.write(ProtocolUtil.packHeader((byte) 24, 16 + name.length + fileSize, (byte) 0));
		out.write(BytesUtil.long2buff(name.length));
		out.write(BytesUtil.long2buff(fileSize));
		out.write(name);
		uploader.upload(out);
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		return recvErrno(in);
	}
}

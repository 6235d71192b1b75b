/*
 * Overwrites part of an appender file, starting at fileOffset, with new content. send writes a
 * header, three 8-byte fields, the name and then the Uploader's bytes. receive keeps only errno.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * overwrite an appender file's content from an offset
 */
public class ModifyCommand extends FdfsStorageCommand<Integer> {
	private final long fileOffset;

	public ModifyCommand(String groupName, String appenderFileName, long fileOffset, long fileSize,
			Uploader uploader) {
		this.groupName = groupName;
		this.fileName = appenderFileName;
		this.fileOffset = fileOffset;
		this.fileSize = fileSize;
		this.uploader = uploader;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: file name length 8, file offset 8, size 8, file name, content
		byte[] name = fileName.getBytes(charset);
		// The body length counts the 24 fixed bytes, the name and the content: a 10-byte name and
		// 50 bytes of content give 84. The Uploader must then supply exactly fileSize bytes.
		out.write(ProtocolUtil.packHeader((byte) 34, 24 + name.length + fileSize, (byte) 0));
		out.write(BytesUtil.long2buff(name.length));
		out.write(BytesUtil.long2buff(fileOffset));
		out.write(BytesUtil.long2buff(fileSize));
		out.write(name);
		uploader.upload(out);
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		return recvErrno(in);
	}
}

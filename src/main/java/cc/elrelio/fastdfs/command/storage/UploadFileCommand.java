/*
 * Uploads new content to a storage server and returns where it was stored. send builds the 10-byte
 * header and the 15 fixed body bytes in one array and writes them in a single call, then streams
 * the content through the Uploader. receive parses the group-and-name reply through recvStoreFile.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * upload a file, or an appender file, to the storage
 */
public class UploadFileCommand extends FdfsStorageCommand<StoreFile> {
	private final byte storePathIndex;
	private final boolean isAppenderFile;

	public UploadFileCommand(byte storePathIndex, String groupName, String fileExtName, long fileSize,
			Uploader uploader, boolean isAppenderFile) {
		this.storePathIndex = storePathIndex;
		this.groupName = groupName;
		this.fileExtName = fileExtName;
		this.fileSize = fileSize;
		this.uploader = uploader;
		this.isAppenderFile = isAppenderFile;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: store path index 1, file size 8, extension 6, content
		byte[] wholePkg = new byte[10 + 15];
		// The header fills bytes 0 to 9, the store path index byte 10, the size bytes 11 to 18 and
		// the extension bytes 19 to 24. isAppenderFile changes only the command byte, and the body
		// length is always 15 plus fileSize.
		System.arraycopy(ProtocolUtil.packHeader(isAppenderFile ? (byte) 23 : (byte) 11, 15 + fileSize, (byte) 0),
				0, wholePkg, 0, 10);
		wholePkg[10] = storePathIndex;
		System.arraycopy(BytesUtil.long2buff(fileSize), 0, wholePkg, 11, 8);
		// A null extension is sent as an empty 6-byte field.
		System.arraycopy(ProtocolUtil.packField(fileExtName == null ? "" : fileExtName, 6, charset), 0, wholePkg,
				19, 6);
		out.write(wholePkg);
		uploader.upload(out);
	}

	@Override
	protected StoreFile receive(InputStream in, Charset charset) throws Exception {
		return recvStoreFile(in, charset);
	}
}

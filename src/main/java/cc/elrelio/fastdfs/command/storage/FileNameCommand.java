/*
 * Asks a storage server about an appender file by sending command 38 with the file name as the
 * body, then reads the reply back as a StoreFile through recvStoreFile. send requires both the
 * group and file names to be non-empty, but only the file name bytes are written to the request.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * fdfs command for get appender file name by file id
 */
public class FileNameCommand extends FdfsStorageCommand<StoreFile> {
	public FileNameCommand(String groupName,String appenderFileName){
		this.groupName = groupName;
		this.fileName = appenderFileName;
	}
	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		if(this.groupName == null || this.groupName.length() == 0 ||
				this.fileName == null || this.fileName.length() == 0){
			// Errno 22 is recorded on the command before throwing; execute then wraps this
			// exception in another FastDfsException.
			this.errno = 22;
			throw new FastDfsException("groupName and fileName can not be null");
		}
		byte[] appenderFilenameBytes = this.fileName.getBytes(charset);
		// The header carries command 38, a body length equal to the file name's byte count in the
		// connection charset, and status 0. For example, a 10-byte name means the header is
		// followed by 10 bytes.
		byte[] header = ProtocolUtil.packHeader((byte) 38, appenderFilenameBytes.length, (byte) 0);
		// The header and name are copied into one buffer so the request goes out in a single
		// write.
		byte[] wholePkg = new byte[header.length + appenderFilenameBytes.length];
		System.arraycopy(header, 0, wholePkg, 0, header.length);
		System.arraycopy(appenderFilenameBytes, 0, wholePkg, header.length, appenderFilenameBytes.length);
		out.write(wholePkg);
	}
	@Override
	protected StoreFile receive(InputStream in, Charset charset) throws Exception {
		return recvStoreFile(in, charset);
	}

}

/*
 * Uploads a slave file tied to a master file. send writes command 21, then a fixed-layout meta
 * block, then streams the content through the Uploader; receive reads the result as a StoreFile.
 * The body is 16 bytes holding two lengths from BytesUtil.long2buff, a 16-byte prefix, a 6-byte
 * extension, the master file name, and finally fileSize bytes of content.
 */
package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.uploader.Uploader;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;
import cc.elrelio.fastdfs.util.StringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * upload slave file to fastdfs
 */
public class UploadSlaveFileCommand extends FdfsStorageCommand<StoreFile> {

	public UploadSlaveFileCommand(long fileSize, String masterFilename, String prefixName, String fileExtName,
			Uploader uploader) {
		this.fileSize = fileSize;
		this.fileName = masterFilename;
		this.prefixName = prefixName;
		this.fileExtName = fileExtName;
		this.uploader = uploader;

	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		byte[] bs;
		byte[] masterFilenameBytes;
		int prefixNameLen;
		// The extension field is fixed at 6 bytes and zero-filled. A null or empty extension stays
		// all zeros, and a longer one is cut, so "tar.gz2" (7 bytes) keeps only "tar.gz".
		byte[] extNameBs = new byte[6];
		Arrays.fill(extNameBs, (byte) 0);
		if (StringUtils.isNotEmpty(fileExtName)) {
			bs = fileExtName.getBytes(charset);
			int extNameLen = bs.length;
			if (extNameLen > 6) {
				extNameLen = 6;
			}
			System.arraycopy(bs, 0, extNameBs, 0, extNameLen);
		}

		masterFilenameBytes = fileName.getBytes(charset);
		byte[] sizeBytes = new byte[16];

		// bodyLen includes the content bytes, because the header must declare the full body. For
		// example, a 10-byte master name and a 1000-byte file give 16+16+6+10+1000 = 1048.
		long bodyLen = sizeBytes.length + 16 + 6
				+ masterFilenameBytes.length + fileSize;

		// The first length field is the master name's character count from String.length().
		byte[] hexLenBytes = BytesUtil.long2buff(fileName.length());
		System.arraycopy(hexLenBytes, 0, sizeBytes, 0, hexLenBytes.length);
		int offset = hexLenBytes.length;

		hexLenBytes = BytesUtil.long2buff(fileSize);
		System.arraycopy(hexLenBytes, 0, sizeBytes, offset, hexLenBytes.length);
		byte[] header = ProtocolUtil.packHeader((byte) 21, bodyLen, (byte) 0);
		// Only the header and meta part are buffered, so fileSize is subtracted. With the example
		// above, the buffer holds the header plus 48 bytes.
		byte[] wholePkg = new byte[(int) (header.length + bodyLen - fileSize)]; // only header and meta buff
		System.arraycopy(header, 0, wholePkg, 0, header.length);
		System.arraycopy(sizeBytes, 0, wholePkg, header.length, sizeBytes.length);
		offset = header.length + sizeBytes.length;

		byte[] prefixNameBs = new byte[16];
		bs = prefixName.getBytes(charset);
		prefixNameLen = bs.length;
		Arrays.fill(prefixNameBs, (byte) 0);
		// The prefix is cut to 16 bytes and zero-padded, so an empty prefix leaves the field all
		// zeros.
		if (prefixNameLen > 16) {
			prefixNameLen = 16;
		}
		if (prefixNameLen > 0) {
			System.arraycopy(bs, 0, prefixNameBs, 0, prefixNameLen);
		}
		System.arraycopy(prefixNameBs, 0, wholePkg, offset, prefixNameBs.length);
		offset += prefixNameBs.length;

		System.arraycopy(extNameBs, 0, wholePkg, offset, extNameBs.length);
		offset += extNameBs.length;

		System.arraycopy(masterFilenameBytes, 0, wholePkg, offset, masterFilenameBytes.length);
		offset += masterFilenameBytes.length;

		out.write(wholePkg);
		// The header already declared fileSize content bytes, and the uploader's output, written
		// on the same stream right after the meta bytes, is what fills them.
		uploader.upload(out);
	}

	@Override
	protected StoreFile receive(InputStream in, Charset charset) throws Exception {
		return recvStoreFile(in, charset);
	}

}

/*
 * Builds request packets from a 10-byte header and fixed-size fields, and reads replies by header
 * first, then body. A reply is checked for its command code and length before its body is read. A
 * non-zero status stops the read after the header.
 */
package cc.elrelio.fastdfs.util;

import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.RecvPackageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Packet packing and reading: a 10-byte header (body length 8, command 1, status 1), then the body.
 */
public class ProtocolUtil {
	public static byte[] packHeader(byte cmd, long bodyLen, byte errno) {
		byte[] header = new byte[10];
		// Bytes 0 to 7 carry the body length, excluding the 10 header bytes.
		System.arraycopy(BytesUtil.long2buff(bodyLen), 0, header, 0, 8);
		header[8] = cmd;
		header[9] = errno;
		return header;
	}

	/**
	 * The string in a zero-padded field of the given size, cut to it.
	 */
	public static byte[] packField(String s, int size, Charset charset) {
		byte[] field = new byte[size];
		byte[] bs = s.getBytes(charset);
		// Short strings keep the trailing zeros. Long ones are cut at size bytes, which can split
		// a multibyte character.
		System.arraycopy(bs, 0, field, 0, Math.min(bs.length, size));
		return field;
	}

	/**
	 * A whole request whose body is a 16-byte group name and a file name.
	 */
	public static byte[] packGroupAndFileName(byte cmd, String groupName, String fileName, Charset charset) {
		byte[] name = fileName.getBytes(charset);
		// For a 15-byte name, the body length is 31 and the whole package is 41 bytes.
		byte[] header = packHeader(cmd, 16 + name.length, (byte) 0);
		byte[] wholePkg = new byte[10 + 16 + name.length];
		System.arraycopy(header, 0, wholePkg, 0, 10);
		System.arraycopy(packField(groupName, 16, charset), 0, wholePkg, 10, 16);
		System.arraycopy(name, 0, wholePkg, 26, name.length);
		return wholePkg;
	}

	/**
	 * Reads a reply's header, leaving its body in the stream. expectBodyLen -1 takes any length.
	 */
	public static RecvPackageInfo recvHeader(InputStream in, byte expectCmd, long expectBodyLen) throws IOException {
		byte[] header = readFully(in, 10);
		// The command is checked before the status, so a reply to another command throws even when
		// it carries an error.
		if (header[8] != expectCmd) {
			throw new FastDfsException("recv cmd: " + header[8] + " is not correct, expect cmd: " + expectCmd);
		}
		long bodyLen = BytesUtil.buff2long(header, 0);
		if (header[9] != 0) {
			// Errors report body length 0, so recvPackage reads no body for them.
			return new RecvPackageInfo(header[9], 0);
		}
		// A length read with the top bit set turns negative and is refused here.
		if (bodyLen < 0 || (expectBodyLen >= 0 && bodyLen != expectBodyLen)) {
			throw new FastDfsException("recv body length: " + bodyLen + " is not correct, expect length: " + expectBodyLen);
		}
		return new RecvPackageInfo((byte) 0, bodyLen);
	}

	/**
	 * Reads a whole reply. expectBodyLen -1 takes any length.
	 */
	public static RecvPackageInfo recvPackage(InputStream in, byte expectCmd, long expectBodyLen) throws IOException {
		RecvPackageInfo pkgInfo = recvHeader(in, expectCmd, expectBodyLen);
		// The body length is cast to int, so a reply must fit in a single array.
		pkgInfo.body = readFully(in, (int) pkgInfo.bodyLength);
		return pkgInfo;
	}

	public static byte[] readFully(InputStream in, int length) throws IOException {
		// readNBytes returns fewer bytes only when the stream ends, which means the peer closed
		// the connection.
		byte[] bs = in.readNBytes(length);
		if (bs.length != length) {
			throw new FastDfsException("connection closed after " + bs.length + " of " + length + " bytes");
		}
		return bs;
	}
}

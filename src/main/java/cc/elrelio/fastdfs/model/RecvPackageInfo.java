/*
 * Mutable holder filled by ProtocolUtil; body is assigned after construction and never by the
 * constructor.
 */
package cc.elrelio.fastdfs.model;

/**
 * A reply's status and body; body is null when only the header was read.
 */
public class RecvPackageInfo {
	public byte errno;
	public long bodyLength;
	public byte[] body;

	public RecvPackageInfo(byte errno, long bodyLength) {
		this.errno = errno;
		this.bodyLength = bodyLength;
	}
}

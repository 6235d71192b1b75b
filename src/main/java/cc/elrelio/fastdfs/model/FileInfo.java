/*
 * Holds a file's size, create time, crc32 and source IP as read from a storage server. Only
 * fileType can change after construction, so it can be set later when QueryFileInfoCommand leaves
 * it at 0.
 */
package cc.elrelio.fastdfs.model;

/**
 * A stored file's facts. fileType: 1 normal, 2 appender, 4 slave, 0 not known.
 */
public class FileInfo {
	private final boolean fetchFromServer;
	private short fileType;
	private final long fileSize;
	/**
	 * Kept as an int because QueryFileInfoCommand casts the 8-byte reply value to int.
	 */
	private final int createTimestamp;
	private final int crc32;
	private final String sourceIpAddr;

	public FileInfo(boolean fetchFromServer, short fileType, long fileSize, int createTimestamp, int crc32,
			String sourceIpAddr) {
		this.fetchFromServer = fetchFromServer;
		this.fileType = fileType;
		this.fileSize = fileSize;
		this.createTimestamp = createTimestamp;
		this.crc32 = crc32;
		this.sourceIpAddr = sourceIpAddr;
	}

	public boolean isFetchFromServer() {
		return fetchFromServer;
	}

	public short getFileType() {
		return fileType;
	}

	public void setFileType(short fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getCreateTimestamp() {
		return createTimestamp;
	}

	public int getCrc32() {
		return crc32;
	}

	public String getSourceIpAddr() {
		return sourceIpAddr;
	}
}

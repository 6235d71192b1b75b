/*
 * Immutable pair of group name and remote file name, as parsed from an upload reply by
 * recvStoreFile.
 */
package cc.elrelio.fastdfs.model;

/**
 * A stored file: its group and its name on the storage.
 */
public class StoreFile {
	private final String groupName;
	private final String fileName;

	public StoreFile(String groupName, String fileName) {
		this.groupName = groupName;
		this.fileName = fileName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getFileName() {
		return fileName;
	}
}

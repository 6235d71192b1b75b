/*
 * Immutable address and store path index of one storage server.
 */
package cc.elrelio.fastdfs.model;

import java.net.InetSocketAddress;

/**
 * A storage server the tracker named, with the store path to upload to.
 */
public class StorageInfo {
	private final String ipAddr;
	private final int port;
	private final byte storePath;

	public StorageInfo(String ipAddr, int port, byte storePath) {
		this.ipAddr = ipAddr;
		this.port = port;
		this.storePath = storePath;
	}

	/**
	 * The byte is widened with its sign, so an index above 127 reads as negative; casting it back
	 * to byte restores it.
	 */
	public int getStorePathIndex() {
		return storePath;
	}

	public InetSocketAddress getInetSocketAddress() {
		return new InetSocketAddress(ipAddr, port);
	}
}

/*
 * Single-method callback that takes an offset, a byte buffer and a current size, and returns an
 * int.
 */
package cc.elrelio.fastdfs.downloader;

public interface Downloader {
	int download(long offset, byte[] buff, int currentSize);
}

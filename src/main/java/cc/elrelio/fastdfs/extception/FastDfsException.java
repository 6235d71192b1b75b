/*
 * Unchecked exception for failed connections, short or bad replies and local write errors.
 */
package cc.elrelio.fastdfs.extception;

public class FastDfsException extends RuntimeException {
	public FastDfsException(String message) {
		super(message);
	}

	public FastDfsException(String message, Throwable cause) {
		super(message, cause);
	}
}

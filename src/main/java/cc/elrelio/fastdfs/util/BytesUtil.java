/*
 * Packs and unpacks big-endian integers and IPv4 addresses at a byte offset.
 */
package cc.elrelio.fastdfs.util;

/**
 * Big-endian integers as the protocol packs them.
 */
public class BytesUtil {
	public static byte[] long2buff(long n) {
		byte[] bs = new byte[8];
		for (int i = 0; i < 8; i++) {
			// The most significant byte comes first, so 258 becomes 0,0,0,0,0,0,1,2.
			bs[i] = (byte) (n >> (56 - 8 * i));
		}
		return bs;
	}

	public static long buff2long(byte[] bs, int offset) {
		long n = 0;
		for (int i = 0; i < 8; i++) {
			// The & 0xFF stops sign extension, so byte -1 adds 255 instead of filling the high
			// bits with ones.
			n = (n << 8) | (bs[offset + i] & 0xFF);
		}
		return n;
	}

	public static int buff2int(byte[] bs, int offset) {
		// bs must hold four bytes from offset, or this throws ArrayIndexOutOfBoundsException.
		return ((bs[offset] & 0xFF) << 24) | ((bs[offset + 1] & 0xFF) << 16) | ((bs[offset + 2] & 0xFF) << 8)
				| (bs[offset + 3] & 0xFF);
	}

	/**
	 * Four bytes at offset as a dotted IPv4 address.
	 */
	public static String buff2IpAddress(byte[] bs, int offset) {
		return (bs[offset] & 0xFF) + "." + (bs[offset + 1] & 0xFF) + "." + (bs[offset + 2] & 0xFF) + "."
				+ (bs[offset + 3] & 0xFF);
	}
}

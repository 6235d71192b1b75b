/*
 * Decodes Base64 text whose 62nd and 63rd characters and padding are custom, by mapping them back
 * to the standard alphabet.
 */
package cc.elrelio.fastdfs.util;

/**
 * Base64 with its own characters for 62, 63 and padding, as in file names.
 */
public class Base64 {
	private final char char62;
	private final char char63;
	private final char pad;

	/**
	 * lineLength 0 means no line breaks.
	 */
	public Base64(char char62, char char63, char pad, int lineLength) {
		this.char62 = char62;
		this.char63 = char63;
		this.pad = pad;
	}

	/**
	 * Decodes with or without padding.
	 */
	public byte[] decodeAuto(String data) {
		// Everything from the first pad character on is dropped. The JDK decoder accepts unpadded
		// input, so both padded and unpadded forms decode.
		int end = data.indexOf(pad);
		String standard = (end < 0 ? data : data.substring(0, end)).replace(char62, '+').replace(char63, '/');
		return java.util.Base64.getDecoder().decode(standard);
	}
}

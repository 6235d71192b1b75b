/*
 * Wraps one socket opened in the constructor and hands its raw streams to commands for writing
 * requests and reading replies. Text is always encoded in UTF-8, and both connect and close
 * failures become FastDfsException. Being AutoCloseable, it fits try-with-resources, and closing
 * the socket also closes its streams.
 */
package cc.elrelio.fastdfs.pool;

import cc.elrelio.fastdfs.extception.FastDfsException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A socket connection to one tracker or storage server.
 */
public class FdfsConnection implements AutoCloseable {
	private final Socket socket;

	public FdfsConnection(InetSocketAddress address) {
		try {
			socket = new Socket(address.getAddress(), address.getPort());
		} catch (IOException e) {
			throw new FastDfsException("can not connect to " + address, e);
		}
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			throw new FastDfsException("can not close connection", e);
		}
	}
}

package cc.elrelio.fastdfs.command;

import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.pool.FdfsConnection;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the whole request, then reads the reply on the same connection. Any failure in either
 * phase is logged and rethrown as FastDfsException with the cause kept.
 */
public abstract class AbstractFdfsCommand<T> implements FdfsCommand<T> {
	/**
	 * Subclasses copy the reply's errno here; zero means success.
	 */
	protected byte errno;
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractFdfsCommand.class);

	@Override
	public T execute(FdfsConnection conn) {
		try {
			send(conn.getOutputStream(), conn.getCharset());
		} catch (Exception e) {
			LOGGER.error("send conent error", e);
			throw new FastDfsException("socket io exception occured while sending cmd", e);
		}

		try {
			return receive(conn.getInputStream(), conn.getCharset());
		} catch (Exception e) {
			LOGGER.error("receive conent error", e);
			throw new FastDfsException("socket io exception occured while receive content", e);
		}
	}

	/**
	 * send request. sub class must override it.
	 * 
	 * @param out
	 * @param charset
	 * @throws Exception
	 */
	protected abstract void send(OutputStream out, Charset charset) throws Exception;

	/**
	 * receive response. sub class must override it.
	 * 
	 * @param in
	 * @param charset
	 * @throws Exception
	 */
	protected abstract T receive(InputStream in, Charset charset) throws Exception;

	/**
	 * Reads a reply without body and returns its errno.
	 */
	protected int recvErrno(InputStream in) throws IOException {
		this.errno = ProtocolUtil.recvPackage(in, (byte) 100, 0).errno;
		return this.errno;
	}
}

/*
 * Opens a fresh connection to the given address for each command, passes it to the command and
 * closes it when the command returns or throws, so no connection is shared or reused.
 */
package cc.elrelio.fastdfs.server;

import cc.elrelio.fastdfs.command.FdfsCommand;
import cc.elrelio.fastdfs.pool.FdfsConnection;

import java.net.InetSocketAddress;

import org.springframework.stereotype.Component;

/**
 * Runs a command on a new connection to the given server and closes it afterwards.
 */
@Component
public class StorageServer {
	/**
	 * The result type comes from the command, so tracker and storage commands share this one path.
	 */
	public <T> T excuteCmd(InetSocketAddress address, FdfsCommand<T> command) {
		try (FdfsConnection conn = new FdfsConnection(address)) {
			return command.execute(conn);
		}
	}
}

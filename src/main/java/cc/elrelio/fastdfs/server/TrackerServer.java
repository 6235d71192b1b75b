/*
 * Resolves the configured tracker address on every call and runs the command through
 * StorageServer, which owns the connection.
 */
package cc.elrelio.fastdfs.server;

import cc.elrelio.fastdfs.command.FdfsCommand;

import java.net.InetSocketAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Runs tracker commands on the tracker named by the property fdfs.tracker-server (host:port).
 */
@Component
public class TrackerServer {
	@Value("${fdfs.tracker-server}")
	private String trackerServer;

	@Autowired
	private StorageServer storageServer;

	public <T> T excuteCmd(FdfsCommand<T> command) {
		int colon = trackerServer.lastIndexOf(':');
		InetSocketAddress address = new InetSocketAddress(trackerServer.substring(0, colon),
				Integer.parseInt(trackerServer.substring(colon + 1).trim()));
		return storageServer.excuteCmd(address, command);
	}
}

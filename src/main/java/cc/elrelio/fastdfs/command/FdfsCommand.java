/*
 * Contract for running a command over an FdfsConnection and getting back a result of type T.
 */
package cc.elrelio.fastdfs.command;

import cc.elrelio.fastdfs.pool.FdfsConnection;

public interface FdfsCommand<T> extends Command {
	T execute(FdfsConnection conn);
}

package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.command.AbstractFdfsCommand;

/**
 * Request fields are set by subclass constructors and read in send.
 */
public abstract class FdfsTrackerCommand<T> extends AbstractFdfsCommand<T> {
    protected String groupName;
    protected String storageIpAddr;
    protected String fileName;
}

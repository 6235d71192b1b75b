/*
 * Asks the tracker to remove a storage server from a group. It reuses the group-and-file-name
 * packing, with the storage IP in the name slot, and receive reduces the reply to errno.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * delete a storage server from a group
 */
public class DeleteStorageCommand extends FdfsTrackerCommand<Integer> {
    public DeleteStorageCommand(String groupName, String storageIpAddr) {
        this.groupName = groupName;
        this.storageIpAddr = storageIpAddr;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        // body: group 16, storage IP
        out.write(ProtocolUtil.packGroupAndFileName((byte) 93, groupName, storageIpAddr, charset));
    }

    @Override
    protected Integer receive(InputStream in, Charset charset) throws Exception {
        return recvErrno(in);
    }
}

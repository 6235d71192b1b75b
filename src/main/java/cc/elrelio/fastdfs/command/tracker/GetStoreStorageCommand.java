/*
 * Asks the tracker for a storage server to upload to. With no group the request body is empty;
 * otherwise it is the group padded to 16 bytes. receive parses the reply into a StorageInfo.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * get a storage server to upload to, in any group or in the specified one
 */
public class GetStoreStorageCommand extends FdfsTrackerCommand<StorageInfo> {
    public GetStoreStorageCommand(String groupName) {
        this.groupName = groupName;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        // A null or empty group selects the any-group request, so an empty name never reaches
        // packField.
        if (this.groupName == null || this.groupName.length() == 0) {
            out.write(ProtocolUtil.packHeader((byte) 101, 0, (byte) 0));
        } else {
            out.write(ProtocolUtil.packHeader((byte) 104, 16, (byte) 0));
            out.write(ProtocolUtil.packField(this.groupName, 16, charset));
        }
    }

    @Override
    protected StorageInfo receive(InputStream in, Charset charset) throws Exception {
        return recvStorageInfo(in, charset, true);
    }
}

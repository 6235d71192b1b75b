/*
 * Asks the tracker which storage server holds a given file, either to read it or, when toUpdate is
 * set, to change it. The shared recvStorageInfo parses the reply.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * get the storage server to download a file from, or to change it on
 */
public class GetFetchStorageCommand extends FdfsTrackerCommand<StorageInfo> {
    private final boolean toUpdate;

    public GetFetchStorageCommand(String groupName, String fileName, boolean toUpdate) {
        this.groupName = groupName;
        this.fileName = fileName;
        this.toUpdate = toUpdate;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        // toUpdate switches only the command byte; the body is the same group and file name either
        // way.
        out.write(ProtocolUtil.packGroupAndFileName(toUpdate ? (byte) 103 : (byte) 102, groupName, fileName, charset));
    }

    @Override
    protected StorageInfo receive(InputStream in, Charset charset) throws Exception {
        // Passes false to recvStorageInfo, where the upload lookup in GetStoreStorageCommand
        // passes true.
        return recvStorageInfo(in, charset, false);
    }
}

/*
 * Base for tracker commands. It holds the group, storage address and file name fields for
 * subclasses to set, and parses a single-storage-server reply into a StorageInfo while recording
 * the reply's errno on the command.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.command.AbstractFdfsCommand;
import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class FdfsTrackerCommand<T> extends AbstractFdfsCommand<T> {
    protected String groupName;
    protected String storageIpAddr;
    protected String fileName;

    /**
     * Reads a reply of group 16, IP 15, port 8 and, withStorePath, the store path index 1; null on
     * a non-zero errno.
     */
    protected StorageInfo recvStorageInfo(InputStream in, Charset charset, boolean withStorePath) throws IOException {
        // The expected body length is 40 with the store path index and 39 without; 100 is passed
        // as the expected command code.
        RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, withStorePath ? 40 : 39);
        this.errno = pkgInfo.errno;
        if (pkgInfo.errno != 0) {
            return null;
        }
        // The IP is read at offset 16, just past the group, and the port at offset 31 (16+15). The
        // store path index sits at offset 39 (31+8). The group name in the reply is not kept.
        return new StorageInfo(new String(pkgInfo.body, 16, 15, charset).trim(),
                (int) BytesUtil.buff2long(pkgInfo.body, 31), withStorePath ? pkgInfo.body[39] : 0);
    }
}

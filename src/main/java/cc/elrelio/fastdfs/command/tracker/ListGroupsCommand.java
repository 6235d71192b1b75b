/*
 * Asks the tracker for its groups and cuts the reply body into fixed GroupProtocol.SIZE records,
 * one per group.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.protocol.GroupProtocol;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * list all groups with their figures
 */
public class ListGroupsCommand extends FdfsTrackerCommand<List<GroupProtocol>> {
    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        out.write(ProtocolUtil.packHeader((byte) 91, 0, (byte) 0));
    }

    @Override
    protected List<GroupProtocol> receive(InputStream in, Charset charset) throws Exception {
        RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
        this.errno = pkgInfo.errno;
        // A body that is not a whole number of 105-byte records returns null while errno stays 0,
        // so callers must check the result as well as errno. A 210-byte body yields two groups,
        // and an empty body yields an empty list.
        if (pkgInfo.errno != 0 || pkgInfo.body.length % GroupProtocol.SIZE != 0) {
            return null;
        }
        List<GroupProtocol> groups = new ArrayList<>();
        for (int offset = 0; offset < pkgInfo.body.length; offset += GroupProtocol.SIZE) {
            groups.add(new GroupProtocol(pkgInfo.body, offset, charset));
        }
        return groups;
    }
}

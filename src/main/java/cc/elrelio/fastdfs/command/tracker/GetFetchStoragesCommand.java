/*
 * Asks the tracker for every storage server that holds a file. The reply carries one group, one
 * port and one or more IPs, and receive expands it into StorageInfo entries that all share that
 * port.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * get all storage servers to download a file from
 */
public class GetFetchStoragesCommand extends FdfsTrackerCommand<List<StorageInfo>> {
    public GetFetchStoragesCommand(String groupName, String fileName) {
        this.groupName = groupName;
        this.fileName = fileName;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        out.write(ProtocolUtil.packGroupAndFileName((byte) 105, groupName, fileName, charset));
    }

    @Override
    protected List<StorageInfo> receive(InputStream in, Charset charset) throws Exception {
        // body: group 16, IP 15, port 8, then more IPs of 15 bytes on the same port
        RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
        this.errno = pkgInfo.errno;
        if (pkgInfo.errno != 0) {
            return null;
        }
        // The body must be the 39-byte first entry (16 + 15 + 8) plus whole 15-byte IPs. A 69-byte
        // body passes with 30 extra bytes and gives three servers, at offsets 16, 39 and 54. Any
        // other shape sets errno to 22 and returns null.
        if (pkgInfo.body.length < 39 || (pkgInfo.body.length - 39) % 15 != 0) {
            this.errno = 22;
            return null;
        }
        int port = (int) BytesUtil.buff2long(pkgInfo.body, 31);
        List<StorageInfo> results = new ArrayList<>();
        // The store path is 0 for every entry, because the reply carries none.
        results.add(new StorageInfo(new String(pkgInfo.body, 16, 15, charset).trim(), port, (byte) 0));
        for (int offset = 39; offset < pkgInfo.body.length; offset += 15) {
            results.add(new StorageInfo(new String(pkgInfo.body, offset, 15, charset).trim(), port, (byte) 0));
        }
        return results;
    }
}

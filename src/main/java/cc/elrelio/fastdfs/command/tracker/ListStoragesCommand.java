/*
 * Asks the tracker for the storage servers of one group, optionally narrowed to one IP. receive
 * cuts the reply into 612-byte StorageProtocol records.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.protocol.StorageProtocol;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * list the storage servers of a group, all or the one with an IP
 */
public class ListStoragesCommand extends FdfsTrackerCommand<List<StorageProtocol>> {
    public ListStoragesCommand(String groupName, String storageIpAddr) {
        this.groupName = groupName;
        this.storageIpAddr = storageIpAddr;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        // body: group 16, then the storage IP when one is asked (up to 16 bytes)
        byte[] ip = this.storageIpAddr == null ? new byte[0] : this.storageIpAddr.getBytes(charset);
        int ipLen = Math.min(ip.length, 16);
        out.write(ProtocolUtil.packHeader((byte) 92, 16 + ipLen, (byte) 0));
        out.write(ProtocolUtil.packField(this.groupName, 16, charset));
        out.write(ip, 0, ipLen);
    }

    @Override
    protected List<StorageProtocol> receive(InputStream in, Charset charset) throws Exception {
        RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
        this.errno = pkgInfo.errno;
        // As with the group list, a misaligned body returns null with errno still 0, and an empty
        // body returns an empty list.
        if (pkgInfo.errno != 0 || pkgInfo.body.length % StorageProtocol.SIZE != 0) {
            return null;
        }
        List<StorageProtocol> storages = new ArrayList<>();
        for (int offset = 0; offset < pkgInfo.body.length; offset += StorageProtocol.SIZE) {
            storages.add(new StorageProtocol(pkgInfo.body, offset, charset));
        }
        return storages;
    }
}

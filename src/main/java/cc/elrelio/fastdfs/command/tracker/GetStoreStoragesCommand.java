/*
 * Asks the tracker for storage servers to store on. With no group name it sends command 106 and an
 * empty body; otherwise it sends 107 with the group name in a 16-byte field. receive validates the
 * reply length and splits the body into one StorageInfo per server. On any non-zero or detected
 * error it sets errno and returns null.
 */
package cc.elrelio.fastdfs.command.tracker;

import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * get all storage servers for the specified group
 */
public class GetStoreStoragesCommand extends FdfsTrackerCommand<List<StorageInfo>> {
    public GetStoreStoragesCommand() {
    }

    public GetStoreStoragesCommand(String groupName) {
        this.groupName = groupName;
    }

    @Override
    protected void send(OutputStream out, Charset charset) throws Exception {
        byte cmd;
        int outLen;

        if (this.groupName == null || this.groupName.length() == 0) {
            cmd = 106;
            outLen = 0;
        } else {
            cmd = 107;
            outLen = 16;
        }

        byte[] header = ProtocolUtil.packHeader(cmd, outLen, (byte) 0);
        out.write(header);
        if (this.groupName != null && this.groupName.length() > 0) {
            // Group names longer than 16 bytes are cut; shorter ones are zero-padded.
            out.write(ProtocolUtil.packField(this.groupName, 16, charset));
        }
    }

    /**
     * receive storage servers
     *
     * @return all storage servers for the specified group
     */
    @Override
    protected List<StorageInfo> receive(InputStream in, Charset charset) throws Exception {
        RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
        this.errno = pkgInfo.errno;
        if (pkgInfo.errno != 0) {
            return null;
        }

        // The minimum is 40 bytes: a 16-byte group, one 23-byte server and 1 store path byte.
        // Anything shorter sets errno 22.
        if (pkgInfo.body.length < 40) {
            this.errno = 22;
            return null;
        }

        // This strips the 16-byte group prefix and the trailing store path byte. For example, a
        // 63-byte body leaves 46 bytes, which is 2 servers; a 50-byte body leaves 33, which is not
        // a multiple of 23 and gives errno 22.
        int ipPortLen = pkgInfo.body.length - (16 + 1);
        // each record: 15 bytes ip address + 8 bytes port
        int destLen = 23;
        if ((ipPortLen % destLen) != 0) {
            this.errno = 22;
            return null;
        }

        int serverCount = ipPortLen / destLen;
        // More than 16 servers are rejected with errno 28.
        if (serverCount > 16) {
            this.errno = 28;
            return null;
        }

        StorageInfo[] results = new StorageInfo[serverCount];
        // Every returned server shares the single store path index taken from the last byte of the
        // body.
        byte storePath = pkgInfo.body[pkgInfo.body.length - 1];
        int offset = 16;
        for (int i = 0; i < serverCount; i++) {
            // The IP is decoded with the platform default charset rather than the passed charset,
            // then trimmed of its padding.
            String ipAddr = new String(pkgInfo.body, offset, 15).trim();
            offset += 15;
            int port = (int) BytesUtil.buff2long(pkgInfo.body, offset);
            offset += 8;
            results[i] = new StorageInfo(ipAddr, port, storePath);
        }
        // The returned list is backed by the array, so it has a fixed size.
        return Arrays.asList(results);
    }
}

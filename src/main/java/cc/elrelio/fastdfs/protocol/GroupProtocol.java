/*
 * Decodes one fixed-size group record from the tracker's group list, at a given offset, into
 * read-only fields. ListGroupsCommand steps through the reply body in SIZE strides and builds one
 * instance per record.
 */
package cc.elrelio.fastdfs.protocol;

import cc.elrelio.fastdfs.util.BytesUtil;

import java.nio.charset.Charset;

/**
 * A group record of the tracker's group list: name 17, then eleven 8-byte integers.
 */
public class GroupProtocol {
    /**
     * 17 + 88 = 105 bytes per record, so a 315-byte body holds three groups.
     */
    public static final int SIZE = 17 + 11 * 8;

    private final String groupName;
    private final long totalMB;
    private final long freeMB;
    private final long trunkFreeMB;
    private final long storageCount;
    private final long storagePort;
    private final long storageHttpPort;
    private final long activeCount;
    private final long currentWriteServer;
    private final long storePathCount;
    private final long subdirCountPerPath;
    private final long currentTrunkFileId;

    /**
     * bs must hold SIZE bytes from offset. ListGroupsCommand ensures this by rejecting any body
     * that is not a multiple of SIZE.
     */
    public GroupProtocol(byte[] bs, int offset, Charset charset) {
        // trim strips the zero padding, since NUL falls below space.
        groupName = new String(bs, offset, 17, charset).trim();
        // The eleven 8-byte integers follow the name. For the second record, at offset 105,
        // totalMB starts at 122 and currentTrunkFileId at 202, ending at 210.
        offset += 17;
        totalMB = BytesUtil.buff2long(bs, offset);
        freeMB = BytesUtil.buff2long(bs, offset + 8);
        trunkFreeMB = BytesUtil.buff2long(bs, offset + 16);
        storageCount = BytesUtil.buff2long(bs, offset + 24);
        storagePort = BytesUtil.buff2long(bs, offset + 32);
        storageHttpPort = BytesUtil.buff2long(bs, offset + 40);
        activeCount = BytesUtil.buff2long(bs, offset + 48);
        currentWriteServer = BytesUtil.buff2long(bs, offset + 56);
        storePathCount = BytesUtil.buff2long(bs, offset + 64);
        subdirCountPerPath = BytesUtil.buff2long(bs, offset + 72);
        currentTrunkFileId = BytesUtil.buff2long(bs, offset + 80);
    }

    public String getGroupName() {
        return groupName;
    }

    public long getTotalMB() {
        return totalMB;
    }

    public long getFreeMB() {
        return freeMB;
    }

    public long getTrunkFreeMB() {
        return trunkFreeMB;
    }

    public long getStorageCount() {
        return storageCount;
    }

    public long getStoragePort() {
        return storagePort;
    }

    public long getStorageHttpPort() {
        return storageHttpPort;
    }

    public long getActiveCount() {
        return activeCount;
    }

    public long getCurrentWriteServer() {
        return currentWriteServer;
    }

    public long getStorePathCount() {
        return storePathCount;
    }

    public long getSubdirCountPerPath() {
        return subdirCountPerPath;
    }

    public long getCurrentTrunkFileId() {
        return currentTrunkFileId;
    }
}

/*
 * Decodes one 612-byte storage record from the tracker's storage list at a given offset.
 * ListStoragesCommand steps through the reply in SIZE strides. Each record is read as a status
 * byte, five text fields and ten 8-byte integers. The rest is left unread, because the next record
 * starts SIZE bytes on regardless of how much was read.
 */
package cc.elrelio.fastdfs.protocol;

import cc.elrelio.fastdfs.util.BytesUtil;

import java.nio.charset.Charset;

/**
 * A storage record of the tracker's storage list. Only the identity and capacity fields are kept;
 * the counters after them are stepped over.
 */
public class StorageProtocol {
    /**
     * Of these 612 bytes, 183 hold the status and text and 80 hold the ten integers read here,
     * which leaves 349 unread.
     */
    public static final int SIZE = 612;

    private final byte status;
    private final String id;
    private final String ipAddr;
    private final String domainName;
    private final String srcIpAddr;
    private final String version;
    private final long joinTime;
    private final long upTime;
    private final long totalMB;
    private final long freeMB;
    private final long uploadPriority;
    private final long storePathCount;
    private final long subdirCountPerPath;
    private final long currentWritePath;
    private final long storagePort;
    private final long storageHttpPort;

    /**
     * bs must hold 263 bytes from offset for these reads; ListStoragesCommand accepts only bodies
     * that are whole multiples of SIZE.
     */
    public StorageProtocol(byte[] bs, int offset, Charset charset) {
        // status 1, id 16, IP 16, domain name 128, source storage id 16, version 6
        status = bs[offset];
        // Each text field is trimmed, which drops its zero padding since NUL falls below space.
        id = new String(bs, offset + 1, 16, charset).trim();
        ipAddr = new String(bs, offset + 17, 16, charset).trim();
        domainName = new String(bs, offset + 33, 128, charset).trim();
        srcIpAddr = new String(bs, offset + 161, 16, charset).trim();
        version = new String(bs, offset + 177, 6, charset).trim();
        // After the 183 text bytes, joinTime starts at 183 and storageHttpPort at 255, ending at
        // 263. For the second record these offsets are 795 and 867.
        offset += 183;
        joinTime = BytesUtil.buff2long(bs, offset);
        upTime = BytesUtil.buff2long(bs, offset + 8);
        totalMB = BytesUtil.buff2long(bs, offset + 16);
        freeMB = BytesUtil.buff2long(bs, offset + 24);
        uploadPriority = BytesUtil.buff2long(bs, offset + 32);
        storePathCount = BytesUtil.buff2long(bs, offset + 40);
        subdirCountPerPath = BytesUtil.buff2long(bs, offset + 48);
        currentWritePath = BytesUtil.buff2long(bs, offset + 56);
        storagePort = BytesUtil.buff2long(bs, offset + 64);
        storageHttpPort = BytesUtil.buff2long(bs, offset + 72);
    }

    public byte getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getSrcIpAddr() {
        return srcIpAddr;
    }

    public String getVersion() {
        return version;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public long getUpTime() {
        return upTime;
    }

    public long getTotalMB() {
        return totalMB;
    }

    public long getFreeMB() {
        return freeMB;
    }

    public long getUploadPriority() {
        return uploadPriority;
    }

    public long getStorePathCount() {
        return storePathCount;
    }

    public long getSubdirCountPerPath() {
        return subdirCountPerPath;
    }

    public long getCurrentWritePath() {
        return currentWritePath;
    }

    public long getStoragePort() {
        return storagePort;
    }

    public long getStorageHttpPort() {
        return storageHttpPort;
    }
}

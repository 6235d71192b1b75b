/*
 * Declares file-storage operations: plain, slave and appender uploads, appending, in-place
 * modification, truncation, deletion, download, and metadata and file-info queries. Each
 * convenience overload is a default method that fills in missing arguments (a null group name, a
 * null metadata set, or the whole byte array as the range) and forwards to one abstract method per
 * source type, so an implementation supplies only the abstract signatures. Chained defaults
 * resolve in steps: uploadFile(bytes, ext) becomes uploadFile(bytes, ext, null), then
 * uploadFile(null, bytes, ext, null), then uploadFile(null, bytes, 0, bytes.length, ext, null).
 */
package cc.elrelio.fastdfs.service;

import cc.elrelio.fastdfs.enums.MetadataFlag;
import cc.elrelio.fastdfs.model.FileInfo;
import cc.elrelio.fastdfs.model.Metadata;
import cc.elrelio.fastdfs.model.StoreFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public interface IStorageService {
    /**
     * Passes a null metadata set; the call then goes through the three-argument overload to the
     * abstract method, with a null group as well.
     */
    default StoreFile uploadFile(File file, String fileExtName) {
        return uploadFile(file, fileExtName, null);
    }

    default StoreFile uploadFile(File file, String fileExtName, Set<Metadata> metaList) {
        return uploadFile(null, file, fileExtName, metaList);
    }

    /**
     * Every File upload ends here; the shorter overloads pass groupName and metaList as null, so
     * implementations must accept null for both.
     */
    StoreFile uploadFile(String groupName, File file, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadFile(InputStream inputStream, long fileSize, String fileExtName) {
        return uploadFile(inputStream, fileSize, fileExtName, null);
    }

    default StoreFile uploadFile(InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList) {
        return uploadFile(null, inputStream, fileSize, fileExtName, metaList);
    }

    /**
     * Stream uploads end here under the same null rules; fileSize is forwarded unchanged and is
     * never worked out from the stream by these defaults.
     */
    StoreFile uploadFile(String groupName, InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadFile(byte[] fileBuff, String fileExtName) {
        return uploadFile(fileBuff, fileExtName, null);
    }

    default StoreFile uploadFile(byte[] fileBuff, String fileExtName, Set<Metadata> metaList) {
        return uploadFile(null, fileBuff, fileExtName, metaList);
    }

    /**
     * Uses the whole array as offset 0 and length fileBuff.length, so a 10-byte buffer goes on as
     * the range (0, 10). A null fileBuff throws NullPointerException here, before any
     * implementation runs.
     */
    default StoreFile uploadFile(String groupName, byte[] fileBuff, String fileExtName, Set<Metadata> metaList) {
        return uploadFile(groupName, fileBuff, 0, fileBuff.length, fileExtName, metaList);
    }

    default StoreFile uploadFile(byte[] fileBuff, int offset, int fileSize, String fileExtName, Set<Metadata> metaList) {
        return uploadFile(null, fileBuff, offset, fileSize, fileExtName, metaList);
    }

    /**
     * Abstract endpoint for byte uploads; offset and fileSize select the slice, and the defaults
     * above only ever pass the full range.
     */
    StoreFile uploadFile(String groupName, byte[] fileBuff, int offset, int fileSize, String fileExtName, Set<Metadata> metaList);

    /**
     * Slave uploads require groupName and masterFileName in every overload; only metaList is
     * defaulted, to null.
     */
    default StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, File file, String fileExtName) {
        return uploadSlaveFile(groupName, masterFileName, prefixName, file, fileExtName, null);
    }

    StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, File file, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, InputStream inputStream, long fileSize, String fileExtName) {
        return uploadSlaveFile(groupName, masterFileName, prefixName, inputStream, fileSize, fileExtName, null);
    }

    StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, byte[] fileBuff, String fileExtName) {
        return uploadSlaveFile(groupName, masterFileName, prefixName, fileBuff, fileExtName, null);
    }

    /**
     * Applies the same full-range expansion as the plain byte upload, and also throws
     * NullPointerException on a null array.
     */
    default StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, byte[] fileBuff, String fileExtName, Set<Metadata> metaList) {
        return uploadSlaveFile(groupName, masterFileName, prefixName, fileBuff, 0, fileBuff.length, fileExtName, metaList);
    }

    StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, byte[] fileBuff, int offset, int fileSize, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadAppenderFile(File file, String fileExtName) {
        return uploadAppenderFile(file, fileExtName, null);
    }

    default StoreFile uploadAppenderFile(File file, String fileExtName, Set<Metadata> metaList) {
        return uploadAppenderFile(null, file, fileExtName, metaList);
    }

    /**
     * Appender uploads mirror the uploadFile overloads one for one and differ only in which
     * abstract methods they reach.
     */
    StoreFile uploadAppenderFile(String groupName, File file, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadAppenderFile(InputStream inputStream, long fileSize, String fileExtName) {
        return uploadAppenderFile(inputStream, fileSize, fileExtName, null);
    }

    default StoreFile uploadAppenderFile(InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList) {
        return uploadAppenderFile(null, inputStream, fileSize, fileExtName, metaList);
    }

    StoreFile uploadAppenderFile(String groupName, InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList);

    default StoreFile uploadAppenderFile(byte[] fileBuff, String fileExtName) {
        return uploadAppenderFile(fileBuff, fileExtName, null);
    }

    default StoreFile uploadAppenderFile(byte[] fileBuff, String fileExtName, Set<Metadata> metaList) {
        return uploadAppenderFile(null, fileBuff, fileExtName, metaList);
    }

    default StoreFile uploadAppenderFile(String groupName, byte[] fileBuff, String fileExtName, Set<Metadata> metaList) {
        return uploadAppenderFile(groupName, fileBuff, 0, fileBuff.length, fileExtName, metaList);
    }

    default StoreFile uploadAppenderFile(byte[] fileBuff, int offset, int fileSize, String fileExtName, Set<Metadata> metaList) {
        return uploadAppenderFile(null, fileBuff, offset, fileSize, fileExtName, metaList);
    }

    StoreFile uploadAppenderFile(String groupName, byte[] fileBuff, int offset, int fileSize, String fileExtName, Set<Metadata> metaList);

    int appendFile(String groupName, String appenderFileName, File file);

    int appendFile(String groupName, String appenderFileName, InputStream inputStream, long fileSize);

    /**
     * Appends the whole array as offset 0 and length fileBuff.length, and returns whatever int the
     * five-argument overload returns.
     */
    default int appendFile(String groupName, String appenderFileName, byte[] fileBuff) {
        return appendFile(groupName, appenderFileName, fileBuff, 0, fileBuff.length);
    }

    int appendFile(String groupName, String appenderFileName, byte[] fileBuff, int offset, int fileSize);

    int modifyFile(String groupName, String appenderFileName, File file, int fileOffset);

    int modifyFile(String groupName, String appenderFileName, InputStream inputStream, long fileSize, int fileOffset);

    /**
     * fileOffset is forwarded untouched, kept apart from the source range 0 to fileBuff.length; a
     * 4-byte array with fileOffset 100 forwards (100, 0, 4).
     */
    default int modifyFile(String groupName, String appenderFileName, byte[] fileBuff, int fileOffset) {
        return modifyFile(groupName, appenderFileName, fileBuff, fileOffset, 0, fileBuff.length);
    }

    int modifyFile(String groupName, String appenderFileName, byte[] fileBuff, int fileOffset, int offset, int fileSize);

    StoreFile regenerateAppenderFileName(String groupName, String appenderFileName);

    int deleteFile(String groupName, String remoteFileName);

    /**
     * Passes a size of 0L to the overload that takes an explicit size.
     */
    default int truncateFile(String groupName, String appenderFileName) {
        return truncateFile(groupName, appenderFileName, 0L);
    }

    int truncateFile(String groupName, String appenderFileName, long fileSize);

    /**
     * This default and the two below pass 0L for both offset and length; what a zero length means
     * is left to the implementing overload.
     */
    default byte[] downloadFile(String groupName, String remoteFileName) {
        return downloadFile(groupName, remoteFileName, 0L, 0L);
    }

    byte[] downloadFile(String groupName, String remoteFileName, long offset, long length);

    default int downloadFile(String groupName, String remoteFileName, OutputStream out) {
        return downloadFile(groupName, remoteFileName, out, 0L, 0L);
    }

    int downloadFile(String groupName, String remoteFileName, OutputStream out, long offset, long length);

    default int downloadFile(String groupName, String remoteFileName, File file) {
        return downloadFile(groupName, remoteFileName, file, 0L, 0L);
    }

    int downloadFile(String groupName, String remoteFileName, File file, long offset, long length);

    Set<Metadata> getMetadata(String groupName, String remoteFileName);

    /**
     * setMetadata and mergeMetadata differ only in the flag they pass, OVERWRITE or MERGE, and
     * both go to the four-argument setMetadata.
     */
    default int setMetadata(String groupName, String remoteFileName, Set<Metadata> metaList) {
        return setMetadata(groupName, remoteFileName, metaList, MetadataFlag.OVERWRITE);
    }

    default int mergeMetadata(String groupName, String remoteFileName, Set<Metadata> metaList) {
        return setMetadata(groupName, remoteFileName, metaList, MetadataFlag.MERGE);
    }

    /**
     * The only abstract metadata writer; when it is reached through the two defaults above, the
     * flag is never null.
     */
    int setMetadata(String groupName, String remoteFileName, Set<Metadata> metaList, MetadataFlag flag);

    FileInfo getFileInfo(String groupName, String remoteFileName);

    /**
     * Has the same parameters and return type as getFileInfo; the interface itself does not tell
     * the two apart.
     */
    FileInfo queryFileInfo(String groupName, String remoteFileName);
}

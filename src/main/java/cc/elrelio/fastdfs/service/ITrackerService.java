/*
 * Declares tracker queries that choose storage servers for storing, fetching or updating a file,
 * list groups and storages, and remove a storage.
 */
package cc.elrelio.fastdfs.service;

import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.protocol.GroupProtocol;
import cc.elrelio.fastdfs.protocol.StorageProtocol;

import java.util.List;

public interface ITrackerService {
    StorageInfo getStoreStorage();

    /**
     * The group-less getStoreStorage is a separate abstract method, not a default that forwards
     * null, so implementations define both.
     */
    StorageInfo getStoreStorage(String groupName);

    List<StorageInfo> getStoreStorages(String groupName);

    StorageInfo getFetchStorage(String groupName, String remoteFileName);

    List<StorageInfo> getFetchStorages(String groupName, String remoteFileName);

    StorageInfo getUpdateStorage(String groupName, String remoteFileName);

    List<GroupProtocol> listGroups();

    List<StorageProtocol> listStorages(String groupName);

    List<StorageProtocol> listStorages(String groupName, String storageIp);

    Integer deleteStorage(String groupName, String storageIp);
}

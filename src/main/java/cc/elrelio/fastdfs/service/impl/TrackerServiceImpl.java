/*
 * Turns each tracker lookup into a single tracker command, run through TrackerServer on its own
 * connection. Overloads that take fewer arguments fill in null and delegate, so every request of
 * one kind builds the same command. Nothing is cached between calls, so each answer reflects the
 * tracker at that moment.
 */
package cc.elrelio.fastdfs.service.impl;

import cc.elrelio.fastdfs.command.tracker.DeleteStorageCommand;
import cc.elrelio.fastdfs.command.tracker.GetFetchStorageCommand;
import cc.elrelio.fastdfs.command.tracker.GetFetchStoragesCommand;
import cc.elrelio.fastdfs.command.tracker.GetStoreStorageCommand;
import cc.elrelio.fastdfs.command.tracker.GetStoreStoragesCommand;
import cc.elrelio.fastdfs.command.tracker.ListGroupsCommand;
import cc.elrelio.fastdfs.command.tracker.ListStoragesCommand;
import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.protocol.GroupProtocol;
import cc.elrelio.fastdfs.protocol.StorageProtocol;
import cc.elrelio.fastdfs.server.TrackerServer;
import cc.elrelio.fastdfs.service.ITrackerService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that sends each lookup to the tracker as one command. A null result means the
 * tracker answered with an error.
 */
@Service
public class TrackerServiceImpl implements ITrackerService {

	@Autowired
	private TrackerServer trackerServer;

	@Override
	public StorageInfo getStoreStorage() {
		// A null group leaves the choice to the tracker. In TrackerServiceTest, the server then
		// picks the live group holding the fewest stored bytes.
		return getStoreStorage(null);
	}

	@Override
	public StorageInfo getStoreStorage(String groupName) {
		return trackerServer.excuteCmd(new GetStoreStorageCommand(groupName));
	}

	@Override
	public List<StorageInfo> getStoreStorages(String groupName) {
		// The tests expect null here for a group the tracker does not know, and an empty group
		// name as the tracker's choice.
		return trackerServer.excuteCmd(new GetStoreStoragesCommand(groupName));
	}

	@Override
	public StorageInfo getFetchStorage(String groupName, String remoteFileName) {
		// The final false marks a fetch lookup. getUpdateStorage sends the same command with true,
		// and that flag is the only difference between the two.
		return trackerServer.excuteCmd(new GetFetchStorageCommand(groupName, remoteFileName, false));
	}

	@Override
	public List<StorageInfo> getFetchStorages(String groupName, String remoteFileName) {
		return trackerServer.excuteCmd(new GetFetchStoragesCommand(groupName, remoteFileName));
	}

	@Override
	public StorageInfo getUpdateStorage(String groupName, String remoteFileName) {
		return trackerServer.excuteCmd(new GetFetchStorageCommand(groupName, remoteFileName, true));
	}

	@Override
	public List<GroupProtocol> listGroups() {
		return trackerServer.excuteCmd(new ListGroupsCommand());
	}

	@Override
	public List<StorageProtocol> listStorages(String groupName) {
		// A null storage IP lists every storage of the group. The tests expect an empty list for
		// an IP the group lacks, and null for an unknown group.
		return listStorages(groupName, null);
	}

	@Override
	public List<StorageProtocol> listStorages(String groupName, String storageIp) {
		return trackerServer.excuteCmd(new ListStoragesCommand(groupName, storageIp));
	}

	@Override
	public Integer deleteStorage(String groupName, String storageIp) {
		// This returns the tracker's status rather than null. The tests expect 0 on success and 2
		// for an unknown group or an already removed storage.
		return trackerServer.excuteCmd(new DeleteStorageCommand(groupName, storageIp));
	}
}

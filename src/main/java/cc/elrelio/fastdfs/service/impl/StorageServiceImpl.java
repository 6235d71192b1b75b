/*
 * Performs the storage-node operations of a distributed file client: uploading regular, appender
 * and slave files, appending, modifying, truncating, deleting and downloading files, regenerating
 * appender file names, and reading or writing metadata. Each operation checks its names, asks the
 * tracker service for a storage node, wraps the caller's data source or sink in an uploader or
 * downloader, builds a command object and runs it through the storage server at that node's socket
 * address, returning whatever the command yields. The tracker is asked for a store node when a new
 * file is created, an update node when an existing file is changed, and a fetch node when data is
 * read. Uploads given metadata make a second, separate round trip through setMetadata. getFileInfo
 * decodes most file details straight from the remote name, calling queryFileInfo only for appender
 * and slave files.
 */
package cc.elrelio.fastdfs.service.impl;

import cc.elrelio.fastdfs.command.storage.AppendFileCommand;
import cc.elrelio.fastdfs.command.storage.DeleteFileCommand;
import cc.elrelio.fastdfs.command.storage.DownloadByteCommand;
import cc.elrelio.fastdfs.command.storage.DownloadCommand;
import cc.elrelio.fastdfs.command.storage.FileNameCommand;
import cc.elrelio.fastdfs.command.storage.GetMetadataCommand;
import cc.elrelio.fastdfs.command.storage.ModifyCommand;
import cc.elrelio.fastdfs.command.storage.QueryFileInfoCommand;
import cc.elrelio.fastdfs.command.storage.SetMetadataCommand;
import cc.elrelio.fastdfs.command.storage.TruncateCommand;
import cc.elrelio.fastdfs.command.storage.UploadFileCommand;
import cc.elrelio.fastdfs.command.storage.UploadSlaveFileCommand;
import cc.elrelio.fastdfs.downloader.FileWriterDownloader;
import cc.elrelio.fastdfs.downloader.StreamDownloader;
import cc.elrelio.fastdfs.enums.MetadataFlag;
import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.FileInfo;
import cc.elrelio.fastdfs.model.Metadata;
import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.server.StorageServer;
import cc.elrelio.fastdfs.service.IStorageService;
import cc.elrelio.fastdfs.service.ITrackerService;
import cc.elrelio.fastdfs.uploader.BuffUploader;
import cc.elrelio.fastdfs.uploader.FileUploader;
import cc.elrelio.fastdfs.uploader.StreamUploader;
import cc.elrelio.fastdfs.util.Base64;
import cc.elrelio.fastdfs.util.BytesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose two collaborators are field-injected; no per-call state is kept, so
 * each method works only from its arguments, the injected services and the shared codec.
 */
@Service
public class StorageServiceImpl implements IStorageService {

	/**
	 * Chooses the node for each call: getStoreStorage by group for new files, getUpdateStorage by
	 * group and file name for changes, getFetchStorage by group and file name for reads.
	 */
	@Autowired
	private ITrackerService trackerService;

	/**
	 * Sends a command to the given socket address and returns that command's result, whose type
	 * follows the command: StoreFile, int, byte[], a metadata set or FileInfo.
	 */
	@Autowired
	private StorageServer storageServer;

	/**
	 * Codec shared by all instances, built with '-', '_' and '.' as its extra characters;
	 * getFileInfo uses it to turn the encoded middle of a remote file name back into bytes.
	 */
	public final static Base64 base64 = new Base64('-', '_', '.', 0);

	/**
	 * Uploads a local file as a regular file; the size sent to the server is read once from
	 * file.length() while FileUploader supplies the bytes.
	 */
	@Override
	public StoreFile uploadFile(String groupName, File file, String fileExtName, Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		FileUploader fileUploader = new FileUploader(file);

		// The tracker's store path index is narrowed to a byte for the command; the final false
		// marks a regular file, where the uploadAppenderFile overloads pass true to the same
		// command.
		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, file.length(), fileUploader, false);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			// Metadata goes in a second round trip, keyed by the group and name the server
			// returned; if this call throws, the caller gets no StoreFile even though excuteCmd
			// has already completed the upload.
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Stream variant: a stream carries no length, so fileSize comes from the caller and is given
	 * both to StreamUploader and to the command as the size announced to the server.
	 */
	@Override
	public StoreFile uploadFile(String groupName, InputStream inputStream, long fileSize, String fileExtName,
			Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		StreamUploader streamUploader = new StreamUploader(inputStream, fileSize);

		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, fileSize, streamUploader, false);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Buffer variant: only fileSize bytes from fileBuff[offset] onward are sent, so offset 4 with
	 * fileSize 10 sends fileBuff[4] through fileBuff[13].
	 */
	@Override
	public StoreFile uploadFile(String groupName, byte[] fileBuff, int offset, int fileSize, String fileExtName,
			Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		BuffUploader buffUploader = new BuffUploader(fileBuff, offset, fileSize);

		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, fileSize, buffUploader, false);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Uploads a slave file tied to an existing master; the node comes from getUpdateStorage keyed
	 * on masterFileName, so the slave goes to the node the tracker picks for that master rather
	 * than to a store node chosen by group alone.
	 */
	@Override
	public StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, File file,
			String fileExtName, Set<Metadata> metaList) {

		// Empty strings are refused as well as nulls, before any tracker call; file and
		// fileExtName are not checked here.
		if (groupName == null || groupName.length() == 0 || masterFileName == null || masterFileName.length() == 0
				|| prefixName == null || prefixName.length() == 0) {
			throw new FastDfsException("uploadSlaveFile: groupName and masterFileName and prefixName can not null!");
		}

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, masterFileName);

		// step2. create command
		FileUploader fileUploader = new FileUploader(file);

		// Unlike UploadFileCommand, no group or store path index is passed; the command is built
		// from the master name and prefix instead.
		UploadSlaveFileCommand command = new UploadSlaveFileCommand(file.length(), masterFileName, prefixName,
				fileExtName, fileUploader);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Stream form of the slave upload; fileSize comes from the caller because the stream's length
	 * is unknown.
	 */
	@Override
	public StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName,
			InputStream inputStream, long fileSize, String fileExtName, Set<Metadata> metaList) {

		if (groupName == null || groupName.length() == 0 || masterFileName == null || masterFileName.length() == 0
				|| prefixName == null || prefixName.length() == 0) {
			throw new FastDfsException("uploadSlaveFile: groupName and masterFileName and prefixName can not null!");
		}

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, masterFileName);

		// step2. create command
		StreamUploader fileUploader = new StreamUploader(inputStream, fileSize);

		UploadSlaveFileCommand command = new UploadSlaveFileCommand(fileSize, masterFileName, prefixName, fileExtName,
				fileUploader);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Buffer form of the slave upload, sending fileSize bytes of fileBuff starting at offset.
	 */
	@Override
	public StoreFile uploadSlaveFile(String groupName, String masterFileName, String prefixName, byte[] fileBuff,
			int offset, int fileSize, String fileExtName, Set<Metadata> metaList) {

		if (groupName == null || groupName.length() == 0 || masterFileName == null || masterFileName.length() == 0
				|| prefixName == null || prefixName.length() == 0) {
			throw new FastDfsException("uploadSlaveFile: groupName and masterFileName and prefixName can not null!");
		}

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, masterFileName);

		// step2. create command
		BuffUploader fileUploader = new BuffUploader(fileBuff, offset, fileSize);

		UploadSlaveFileCommand command = new UploadSlaveFileCommand(fileSize, masterFileName, prefixName, fileExtName,
				fileUploader);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Same flow as the regular uploadFile, but the command's last flag is true, creating an
	 * appender file whose name the append, modify and truncate methods take as appenderFileName.
	 */
	@Override
	public StoreFile uploadAppenderFile(String groupName, File file, String fileExtName, Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		FileUploader fileUploader = new FileUploader(file);

		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, file.length(), fileUploader, true);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Stream form of the appender upload; fileSize is the length announced for the stream.
	 */
	@Override
	public StoreFile uploadAppenderFile(String groupName, InputStream inputStream, long fileSize, String fileExtName,
			Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		StreamUploader fileUploader = new StreamUploader(inputStream, fileSize);

		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, fileSize, fileUploader, true);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Buffer form of the appender upload, sending fileSize bytes starting at fileBuff[offset].
	 */
	@Override
	public StoreFile uploadAppenderFile(String groupName, byte[] fileBuff, int offset, int fileSize, String fileExtName,
			Set<Metadata> metaList) {

		// step1. get storage to upload
		StorageInfo storageInfo = trackerService.getStoreStorage(groupName);

		// step2. create command
		BuffUploader fileUploader = new BuffUploader(fileBuff, offset, fileSize);

		UploadFileCommand command = new UploadFileCommand((byte) storageInfo.getStorePathIndex(), groupName,
				fileExtName, fileSize, fileUploader, true);

		// step3. execute command
		StoreFile storeFile = storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);

		// step4. set meta
		if (metaList != null && metaList.size() > 0) {
			setMetadata(storeFile.getGroupName(), storeFile.getFileName(), metaList);
		}

		// step5. return StoreFile
		return storeFile;
	}

	/**
	 * Appends the whole local file to an existing appender file and returns the int result of
	 * AppendFileCommand; the node comes from getUpdateStorage so the write reaches the node the
	 * tracker picks for that file.
	 */
	@Override
	public int appendFile(String groupName, String appenderFileName, File file) {

		// Both names are required because they identify the file to extend; a null file is not
		// caught by this check.
		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		FileUploader fileUploader = new FileUploader(file);

		AppendFileCommand command = new AppendFileCommand(groupName, appenderFileName, file.length(), fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Stream form of append; fileSize is the number of bytes announced for the stream.
	 */
	@Override
	public int appendFile(String groupName, String appenderFileName, InputStream inputStream, long fileSize) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		StreamUploader fileUploader = new StreamUploader(inputStream, fileSize);

		AppendFileCommand command = new AppendFileCommand(groupName, appenderFileName, fileSize, fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Buffer form of append, sending fileSize bytes from fileBuff[offset].
	 */
	@Override
	public int appendFile(String groupName, String appenderFileName, byte[] fileBuff, int offset, int fileSize) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		BuffUploader fileUploader = new BuffUploader(fileBuff, offset, fileSize);

		AppendFileCommand command = new AppendFileCommand(groupName, appenderFileName, fileSize, fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Writes the local file's contents into an existing appender file starting at fileOffset in
	 * the remote file; the length written is file.length().
	 */
	@Override
	public int modifyFile(String groupName, String appenderFileName, File file, int fileOffset) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		FileUploader fileUploader = new FileUploader(file);

		// Argument order is group, name, remote offset, length, uploader.
		ModifyCommand command = new ModifyCommand(groupName, appenderFileName, fileOffset, file.length(), fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Stream form of modify; fileOffset is the remote position and fileSize the number of stream
	 * bytes announced.
	 */
	@Override
	public int modifyFile(String groupName, String appenderFileName, InputStream inputStream, long fileSize,
			int fileOffset) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		StreamUploader fileUploader = new StreamUploader(inputStream, fileSize);

		ModifyCommand command = new ModifyCommand(groupName, appenderFileName, fileOffset, fileSize, fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Two offsets are in play: fileOffset is the position in the remote file and bufferOffset the
	 * start within fileBuff, while bufferfileSize is both the slice length and the size written,
	 * so fileOffset 100, bufferOffset 0 and bufferfileSize 50 target remote bytes 100 to 149 with
	 * fileBuff[0] to fileBuff[49].
	 */
	@Override
	public int modifyFile(String groupName, String appenderFileName, byte[] fileBuff, int fileOffset, int bufferOffset,
			int bufferfileSize) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		BuffUploader fileUploader = new BuffUploader(fileBuff, bufferOffset, bufferfileSize);

		ModifyCommand command = new ModifyCommand(groupName, appenderFileName, fileOffset, bufferfileSize, fileUploader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Asks the node holding an appender file for a new name through FileNameCommand and returns it
	 * as a StoreFile; no file data is sent.
	 */
	@Override
	public StoreFile regenerateAppenderFileName(String groupName, String appenderFileName) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and appenderFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		FileNameCommand command = new FileNameCommand(groupName, appenderFileName);

		// step3. excute Command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Deletes a remote file on the node given by getUpdateStorage and returns the command's int
	 * result.
	 */
	@Override
	public int deleteFile(String groupName, String remoteFileName) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, remoteFileName);

		// step2. create command
		DeleteFileCommand command = new DeleteFileCommand(groupName, remoteFileName);

		// step3. execute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Truncates an appender file; truncatedFileSize is passed to TruncateCommand without any check
	 * here.
	 */
	@Override
	public int truncateFile(String groupName, String appenderFileName, long truncatedFileSize) {

		if (groupName == null || groupName.length() == 0 || appenderFileName == null
				|| appenderFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, appenderFileName);

		// step2. create command
		TruncateCommand command = new TruncateCommand(groupName, appenderFileName, truncatedFileSize);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Reads a range from a fetch node: fileOffset and downloadBytes go to DownloadByteCommand, and
	 * its byte[] result is returned as is, so the whole range is held in memory at once.
	 */
	@Override
	public byte[] downloadFile(String groupName, String remoteFileName, long fileOffset, long downloadBytes) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to fetch
		StorageInfo storageInfo = trackerService.getFetchStorage(groupName, remoteFileName);

		// step2. create command
		DownloadByteCommand command = new DownloadByteCommand(groupName, remoteFileName, fileOffset, downloadBytes);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Sends the range into the caller's OutputStream through StreamDownloader and returns
	 * DownloadCommand's int result.
	 */
	@Override
	public int downloadFile(String groupName, String remoteFileName, OutputStream out, long fileOffset,
			long downloadBytes) {
		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to fetch
		StorageInfo storageInfo = trackerService.getFetchStorage(groupName, remoteFileName);

		// step2. create command
		StreamDownloader downloader = new StreamDownloader(out);

		DownloadCommand command = new DownloadCommand(groupName, remoteFileName, fileOffset, downloadBytes, downloader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Same as the stream form, but FileWriterDownloader writes the range into the given local
	 * file.
	 */
	@Override
	public int downloadFile(String groupName, String remoteFileName, File file, long fileOffset, long downloadBytes) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to fetch
		StorageInfo storageInfo = trackerService.getFetchStorage(groupName, remoteFileName);

		// step2. create command
		FileWriterDownloader downloader = new FileWriterDownloader(file);

		DownloadCommand command = new DownloadCommand(groupName, remoteFileName, fileOffset, downloadBytes, downloader);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Reads a file's metadata from a fetch node, as the call changes nothing on the server.
	 */
	@Override
	public Set<Metadata> getMetadata(String groupName, String remoteFileName) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to fetch
		StorageInfo storageInfo = trackerService.getFetchStorage(groupName, remoteFileName);

		// step2. create command
		GetMetadataCommand command = new GetMetadataCommand(groupName, remoteFileName);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Writes metadata on an update node; metaList and metadataFlag are passed to
	 * SetMetadataCommand unchanged, and metaList is not checked here.
	 */
	@Override
	public int setMetadata(String groupName, String remoteFileName, Set<Metadata> metaList,
			MetadataFlag metadataFlag) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to update
		StorageInfo storageInfo = trackerService.getUpdateStorage(groupName, remoteFileName);

		// step2. create command
		SetMetadataCommand command = new SetMetadataCommand(groupName, remoteFileName, metaList, metadataFlag);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

	/**
	 * Works out file details mostly from the remote name itself: for regular files the bytes
	 * decoded from the name give IP address, timestamp, size and CRC32 with no network call, while
	 * appender and slave files are looked up on the server through queryFileInfo.
	 */
	@Override
	public FileInfo getFileInfo(String groupName, String remoteFileName) {

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("getFileInfo: groupName and remoteFileName can not null!");
		}

		// Names shorter than 44 characters cannot hold the encoded block read below, so they are
		// refused.
		if (remoteFileName.length() < 44) {
			throw new FastDfsException("getFileInfo: remoteFileName invalid!");
		}

		// Characters 10 to 36, 27 of them at 6 bits each, carry 162 bits, enough for the 20 bytes
		// read below: bytes 0 to 3 an IP address, 4 to 7 a timestamp, 8 to 15 a size field and 16
		// to 19 a CRC32.
		byte[] buff = base64.decodeAuto(remoteFileName.substring(10, 37));
		// 文件真实大小
		long fileSize = BytesUtil.buff2long(buff, 8);

		// 获取文件类型：1 普通文件，2 appender 文件，4 从文件
		short fileType;

		// The size field also carries flag bits: bit 58 marks an appender file and is tested
		// first, so it decides the type whatever the name length.
		if ((fileSize & 0x0400000000000000L) != 0) { // appender 文件
			fileType = 2;
		} else if (remoteFileName.length() <= 60) {
			// Names of 45 to 60 characters count as slave files unless bit 59 is set, and exactly
			// 44 is always regular; for example a 44-character name gives 1, a 50-character name
			// without bit 59 gives 4, one with it gives 1, and a 70-character name gives 4 from
			// the last branch.
			if (remoteFileName.length() <= 44 || (fileSize & 0x0800000000000000L) != 0) { // 普通文件
				fileType = 1;
			} else { // 从文件
				fileType = 4;
			}
		} else {
			fileType = 4;
		}

		// 对于从文件或APPENDER类型
		if (fileType == 4 || fileType == 2) {
			// For appender and slave files the details come from the server instead of the name; a
			// null answer is passed on as null, and the type worked out above replaces the one in
			// the returned FileInfo.
			FileInfo fi = queryFileInfo(groupName, remoteFileName);
			if (fi == null) {
				return null;
			}

			fi.setFileType(fileType);
			return fi;
		}

		// Only regular files reach here, so the decoded bytes are used directly as their details.
		int timeStamp;
		int crc32;

		// 获取创建文件的时间
		timeStamp = BytesUtil.buff2int(buff, 4);

		// 获取文件大小
		if (fileSize >> 63 != 0) {
			// With the sign bit set, only the low 32 bits are kept as the size, so
			// 0x8000000000001000 becomes 0x1000, which is 4096.
			fileSize = (fileSize & 0xFFFFFFFFL);
		}

		// 获取文件的crc32
		crc32 = BytesUtil.buff2int(buff, 16);

		// Built without any server call; the first argument is false here and the IP address comes
		// from bytes 0 to 3 of the decoded block.
		return new FileInfo(false, fileType, fileSize, timeStamp, crc32,
				BytesUtil.buff2IpAddress(buff, 0));
	}

	/**
	 * Fetches file details from a fetch node through QueryFileInfoCommand; getFileInfo delegates
	 * here for appender and slave files.
	 */
	@Override
	public FileInfo queryFileInfo(String groupName, String remoteFileName) {
		// Empty names are refused as well as nulls, before the tracker is asked for a node.
		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("getFileInfo: groupName and remoteFileName can not null!");
		}

		if (groupName == null || groupName.length() == 0 || remoteFileName == null || remoteFileName.length() == 0) {
			throw new FastDfsException("appendFile: groupName and remoteFileName can not null!");
		}

		// step1. get storage to fetch
		StorageInfo storageInfo = trackerService.getFetchStorage(groupName, remoteFileName);

		// step2. create command
		QueryFileInfoCommand command = new QueryFileInfoCommand(groupName, remoteFileName);

		// step3. excute command
		return storageServer.excuteCmd(storageInfo.getInetSocketAddress(), command);
	}

}

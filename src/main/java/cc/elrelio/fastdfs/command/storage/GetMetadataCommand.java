package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.model.Metadata;
import cc.elrelio.fastdfs.model.RecvPackageInfo;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * get a file's metadata
 */
public class GetMetadataCommand extends FdfsStorageCommand<Set<Metadata>> {
	public GetMetadataCommand(String groupName, String remoteFileName) {
		this.groupName = groupName;
		this.fileName = remoteFileName;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		out.write(ProtocolUtil.packGroupAndFileName((byte) 15, groupName, fileName, charset));
	}

	@Override
	protected Set<Metadata> receive(InputStream in, Charset charset) throws Exception {
		RecvPackageInfo pkgInfo = ProtocolUtil.recvPackage(in, (byte) 100, -1);
		this.errno = pkgInfo.errno;
		if (pkgInfo.errno != 0) {
			return null;
		}
		// pairs are joined by 0x01, a name and its value by 0x02
		Set<Metadata> metaList = new HashSet<>();
		for (String pair : new String(pkgInfo.body, charset).split("\u0001")) {
			String[] nameValue = pair.split("\u0002", 2);
			if (pair.length() > 0) {
				metaList.add(new Metadata(nameValue[0], nameValue.length > 1 ? nameValue[1] : ""));
			}
		}
		return metaList;
	}
}

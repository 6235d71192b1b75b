package cc.elrelio.fastdfs.command.storage;

import cc.elrelio.fastdfs.enums.MetadataFlag;
import cc.elrelio.fastdfs.model.Metadata;
import cc.elrelio.fastdfs.util.BytesUtil;
import cc.elrelio.fastdfs.util.ProtocolUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * replace or merge a file's metadata
 */
public class SetMetadataCommand extends FdfsStorageCommand<Integer> {
	private final Set<Metadata> metaList;
	private final MetadataFlag metadataFlag;

	public SetMetadataCommand(String groupName, String remoteFileName, Set<Metadata> metaList,
			MetadataFlag metadataFlag) {
		this.groupName = groupName;
		this.fileName = remoteFileName;
		this.metaList = metaList;
		this.metadataFlag = metadataFlag;
	}

	@Override
	protected void send(OutputStream out, Charset charset) throws Exception {
		// body: file name length 8, metadata length 8, flag 1, group 16, file name, metadata
		byte[] name = fileName.getBytes(charset);
		byte[] meta = (metaList == null ? "" : metaList.stream().map(m -> m.getName() + "\u0002" + m.getValue())
				.collect(Collectors.joining("\u0001"))).getBytes(charset);
		out.write(ProtocolUtil.packHeader((byte) 13, 33 + name.length + meta.length, (byte) 0));
		out.write(BytesUtil.long2buff(name.length));
		out.write(BytesUtil.long2buff(meta.length));
		out.write(metadataFlag.getValue());
		out.write(ProtocolUtil.packField(groupName, 16, charset));
		out.write(name);
		out.write(meta);
	}

	@Override
	protected Integer receive(InputStream in, Charset charset) throws Exception {
		return recvErrno(in);
	}
}

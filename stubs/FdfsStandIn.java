// Stand-in for the real tracker and storage servers, which no package serves; not the real thing.
// It follows ../shared/PROTOCOL.md: a tracker on loopback that knows its groups, each served by one
// storage of its own (own port) that keeps files and metadata in memory. No persistence or sync.
// Start: java stubs/FdfsStandIn.java [trackerPort] [group ...]   (defaults: 22122 group1)

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

public class FdfsStandIn {
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static final String IP = LOOPBACK.getHostAddress();
	static final long APPENDER = 0x0400000000000000L;

	final Map<String, Storage> groups = new LinkedHashMap<>();
	final ServerSocket tracker;

	public static void main(String[] args) throws Exception {
		FdfsStandIn standIn = new FdfsStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 22122,
				args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] { "group1" });
		System.out.println("tracker on " + IP + ":" + standIn.getPort() + ", groups " + standIn.groups.keySet());
		Thread.currentThread().join();
	}

	/**
	 * Starts the tracker on trackerPort (0: any free port) and one storage for each group.
	 */
	public FdfsStandIn(int trackerPort, String... groupNames) throws IOException {
		for (String name : groupNames) {
			groups.put(name, new Storage(name));
		}
		tracker = listen(trackerPort, this::tracker);
	}

	public int getPort() {
		return tracker.getLocalPort();
	}

	/** Thrown to answer with a non-zero status. */
	static class Status extends RuntimeException {
		final int errno;

		Status(int errno) {
			super(null, null, false, false);
			this.errno = errno;
		}
	}

	interface Handler {
		byte[] handle(int cmd, ByteBuffer body);
	}

	/** Serves each connection in a thread of its own, request after request, until the client closes it. */
	static ServerSocket listen(int port, Handler handler) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, LOOPBACK);
		daemon(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					daemon(() -> serve(socket, handler));
				} catch (IOException e) {
					return;
				}
			}
		});
		return server;
	}

	static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	static void serve(Socket socket, Handler handler) {
		try (socket; InputStream in = new BufferedInputStream(socket.getInputStream())) {
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[10];
			while (in.readNBytes(header, 0, 10) == 10) {
				byte[] body = in.readNBytes((int) ByteBuffer.wrap(header).getLong());
				byte[] reply = new byte[0];
				int status = 0;
				try {
					reply = handler.handle(header[8], ByteBuffer.wrap(body));
				} catch (Status s) {
					status = s.errno;
				} catch (RuntimeException e) {
					status = 22; // a malformed request
				}
				out.write(ByteBuffer.allocate(10 + reply.length).putLong(reply.length).put((byte) 100)
						.put((byte) status).put(reply).array());
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	synchronized byte[] tracker(int cmd, ByteBuffer in) {
		switch (cmd) {
		case 91: {
			ByteBuffer out = ByteBuffer.allocate(105 * groups.size());
			groups.values().forEach(storage -> storage.groupRecord(out));
			return out.array();
		}
		case 92: {
			Storage storage = group(in);
			String ip = string(in, in.remaining());
			return storage.alive && (ip.isEmpty() || ip.equals(IP)) ? storage.storageRecord() : new byte[0];
		}
		case 93: {
			Storage storage = group(in);
			if (!storage.alive || !string(in, in.remaining()).equals(IP)) {
				throw new Status(2);
			}
			storage.alive = false;
			return new byte[0];
		}
		case 101:
		case 106: {
			// no group asked: the one with the most room
			Storage storage = groups.values().stream().filter(s -> s.alive)
					.min(Comparator.comparingLong(Storage::storedBytes)).orElseThrow(() -> new Status(2));
			return storage.address(true);
		}
		case 104:
		case 107:
			// one storage a group, so the list of 107 has the layout of 104's single answer
			return live(group(in)).address(true);
		case 102:
		case 103:
		case 105:
			// 105: no more storages on the same port
			return live(group(in)).address(false);
		default:
			throw new Status(22);
		}
	}

	Storage group(ByteBuffer in) {
		Storage storage = groups.get(string(in, 16));
		if (storage == null) {
			throw new Status(2);
		}
		return storage;
	}

	static Storage live(Storage storage) {
		if (!storage.alive) {
			throw new Status(2);
		}
		return storage;
	}

	/** A zero-padded field, or a string of the rest, read without its padding. */
	static String string(ByteBuffer in, int length) {
		byte[] bs = new byte[length];
		in.get(bs);
		return new String(bs, StandardCharsets.UTF_8).replace("\0", "");
	}

	static byte[] field(String s, int size) {
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), size);
	}

	static long crc32(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return crc.getValue();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static class StoredFile {
		byte[] content;
		final boolean appender;
		final long created = now();
		Map<String, String> metadata;

		StoredFile(byte[] content, boolean appender, Map<String, String> metadata) {
			this.content = content;
			this.appender = appender;
			this.metadata = metadata;
		}
	}

	class Storage {
		final String group;
		final ServerSocket server;
		final long joined = now();
		final Map<String, StoredFile> files = new LinkedHashMap<>();
		// the 42 counters of a storage record, as PROTOCOL.md orders them
		final long[] counters = new long[42];
		boolean alive = true;
		int sequence;
		long moved;

		Storage(String group) throws IOException {
			this.group = group;
			this.server = listen(0, this::handle);
		}

		/** Group 16, IP 15, port 8, and the store path index 1 when asked. */
		byte[] address(boolean withStorePath) {
			ByteBuffer out = ByteBuffer.allocate(withStorePath ? 40 : 39);
			return out.put(field(group, 16)).put(field(IP, 15)).putLong(server.getLocalPort()).array();
		}

		synchronized long storedBytes() {
			return files.values().stream().mapToLong(f -> f.content.length).sum();
		}

		long totalMB() {
			return Runtime.getRuntime().maxMemory() >> 20;
		}

		synchronized void groupRecord(ByteBuffer out) {
			int count = alive ? 1 : 0;
			out.put(field(group, 17)).putLong(totalMB()).putLong(totalMB() - (storedBytes() >> 20)).putLong(0)
					.putLong(count).putLong(server.getLocalPort()).putLong(0).putLong(count).putLong(0).putLong(1)
					.putLong(1).putLong(0);
		}

		synchronized byte[] storageRecord() {
			ByteBuffer out = ByteBuffer.allocate(612);
			out.put((byte) 7).put(field(IP, 16)).put(field(IP, 16)).put(new byte[128]).put(new byte[16])
					.put(field("1.0", 6));
			out.putLong(joined).putLong(joined).putLong(totalMB()).putLong(totalMB() - (storedBytes() >> 20))
					.putLong(0).putLong(1).putLong(1).putLong(0).putLong(server.getLocalPort()).putLong(0);
			out.putInt(0).putInt(0).putInt(0);
			for (long counter : counters) {
				out.putLong(counter);
			}
			return out.put((byte) 0).array();
		}

		/** Counts each request in the storage record's counters: total before, success after. */
		synchronized byte[] handle(int cmd, ByteBuffer in) {
			int slot = switch (cmd) {
			case 11, 21, 23 -> 0;
			case 24 -> 1;
			case 34 -> 2;
			case 36 -> 3;
			case 13 -> 4;
			case 12 -> 5;
			case 14 -> 6;
			case 15 -> 7;
			default -> -1;
			};
			int bytesSlot = switch (cmd) {
			case 11, 21, 23 -> 20;
			case 24 -> 22;
			case 34 -> 24;
			case 14 -> 26;
			default -> -1;
			};
			if (slot >= 0) {
				counters[2 * slot]++;
			}
			moved = 0;
			byte[] reply = run(cmd, in);
			if (slot >= 0) {
				counters[2 * slot + 1]++;
			}
			if (bytesSlot >= 0) {
				counters[bytesSlot] += moved;
				counters[bytesSlot + 1] += moved;
			}
			if (slot >= 0 && slot <= 5) {
				counters[38] = now(); // last source update
			}
			return reply;
		}

		byte[] run(int cmd, ByteBuffer in) {
			switch (cmd) {
			case 11:
			case 23: {
				in.get(); // store path index
				long size = in.getLong();
				String ext = string(in, 6);
				return stored(store(content(in, size), ext, cmd == 23, new LinkedHashMap<>()));
			}
			case 21: {
				int masterLength = (int) in.getLong();
				long size = in.getLong();
				String prefix = string(in, 16);
				String ext = string(in, 6);
				String master = string(in, masterLength);
				file(master);
				String name = withoutExt(master) + prefix + (ext.isEmpty() ? "" : "." + ext);
				if (files.containsKey(name)) {
					throw new Status(17);
				}
				files.put(name, new StoredFile(content(in, size), false, new LinkedHashMap<>()));
				return stored(name);
			}
			case 12: {
				String name = groupAndName(in);
				file(name);
				files.remove(name);
				return new byte[0];
			}
			case 13: {
				int nameLength = (int) in.getLong();
				int metadataLength = (int) in.getLong();
				byte flag = in.get();
				string(in, 16);
				StoredFile file = file(string(in, nameLength));
				Map<String, String> metadata = new LinkedHashMap<>();
				for (String pair : string(in, metadataLength).split("\u0001")) {
					String[] nameValue = pair.split("\u0002", 2);
					if (!pair.isEmpty()) {
						metadata.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
					}
				}
				if (flag == 'O') {
					file.metadata = metadata;
				} else if (flag == 'M') {
					file.metadata.putAll(metadata);
				} else {
					throw new Status(22);
				}
				return new byte[0];
			}
			case 14: {
				long offset = in.getLong();
				long count = in.getLong();
				byte[] content = file(groupAndName(in)).content;
				long end = count == 0 ? content.length : offset + count;
				if (offset < 0 || count < 0 || end > content.length) {
					throw new Status(22);
				}
				moved = end - offset;
				return Arrays.copyOfRange(content, (int) offset, (int) end);
			}
			case 15:
				return file(groupAndName(in)).metadata.entrySet().stream()
						.map(e -> e.getKey() + "\u0002" + e.getValue()).collect(Collectors.joining("\u0001"))
						.getBytes(StandardCharsets.UTF_8);
			case 22: {
				StoredFile file = file(groupAndName(in));
				return ByteBuffer.allocate(40).putLong(file.content.length).putLong(file.created)
						.putLong(crc32(file.content)).put(field(IP, 16)).array();
			}
			case 24: {
				int nameLength = (int) in.getLong();
				long size = in.getLong();
				StoredFile file = appender(string(in, nameLength));
				byte[] more = content(in, size);
				file.content = Arrays.copyOf(file.content, file.content.length + more.length);
				System.arraycopy(more, 0, file.content, file.content.length - more.length, more.length);
				return new byte[0];
			}
			case 34: {
				int nameLength = (int) in.getLong();
				long offset = in.getLong();
				long size = in.getLong();
				StoredFile file = appender(string(in, nameLength));
				byte[] part = content(in, size);
				if (offset < 0 || offset > file.content.length) {
					throw new Status(22);
				}
				file.content = Arrays.copyOf(file.content, (int) Math.max(file.content.length, offset + size));
				System.arraycopy(part, 0, file.content, (int) offset, part.length);
				return new byte[0];
			}
			case 36: {
				int nameLength = (int) in.getLong();
				long size = in.getLong();
				StoredFile file = appender(string(in, nameLength));
				file.content = Arrays.copyOf(file.content, (int) size);
				return new byte[0];
			}
			case 38: {
				String old = string(in, in.remaining());
				StoredFile file = appender(old);
				files.remove(old);
				String ext = old.substring(withoutExt(old).length());
				return stored(store(file.content, ext.isEmpty() ? "" : ext.substring(1), false, file.metadata));
			}
			default:
				throw new Status(22);
			}
		}

		/** The rest of the request, which must be size bytes. */
		byte[] content(ByteBuffer in, long size) {
			if (in.remaining() != size) {
				throw new Status(22);
			}
			byte[] content = new byte[in.remaining()];
			in.get(content);
			moved = size;
			return content;
		}

		/** Names a new file from its facts, as PROTOCOL.md says, and keeps it. */
		String store(byte[] content, String ext, boolean appender, Map<String, String> metadata) {
			byte[] facts = ByteBuffer.allocate(20).put(LOOPBACK.getAddress()).putInt((int) now())
					.putLong(content.length | (appender ? APPENDER : 0)).putInt((int) crc32(content)).array();
			String tail = ext.isEmpty() ? "" : "." + ext;
			String fill = String.format("%07d", ++sequence % 10000000);
			String name = "M00/00/00/" + Base64.getUrlEncoder().withoutPadding().encodeToString(facts)
					+ fill.substring(tail.length()) + tail;
			files.put(name, new StoredFile(content, appender, metadata));
			return name;
		}

		byte[] stored(String name) {
			byte[] bs = name.getBytes(StandardCharsets.UTF_8);
			return ByteBuffer.allocate(16 + bs.length).put(field(group, 16)).put(bs).array();
		}

		String groupAndName(ByteBuffer in) {
			string(in, 16);
			return string(in, in.remaining());
		}

		StoredFile file(String name) {
			StoredFile file = files.get(name);
			if (file == null) {
				throw new Status(2);
			}
			return file;
		}

		StoredFile appender(String name) {
			StoredFile file = file(name);
			if (!file.appender) {
				throw new Status(22);
			}
			return file;
		}
	}

	static String withoutExt(String name) {
		int dot = name.lastIndexOf('.');
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}
}

/*
 * Runs IStorageService end to end over sockets against one FdfsStandIn serving group1, sharing a
 * single context across all tests. Each test uploads its own file, so the order does not matter.
 * Status replies surface as return values: 0 for success, 2 for a missing file, or null from
 * downloads.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.elrelio.fastdfs.extception.FastDfsException;
import cc.elrelio.fastdfs.model.FileInfo;
import cc.elrelio.fastdfs.model.Metadata;
import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.service.IStorageService;
import cc.elrelio.fastdfs.util.FileNameUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class StorageServiceTest {
	static AnnotationConfigApplicationContext context;
	static IStorageService storage;

	/**
	 * JUnit gives each test a new, empty directory.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the tracker bind any free port, so parallel runs do not clash.
		context = FdfsTestContext.start(new FdfsStandIn(0, "group1"));
		storage = context.getBean(IStorageService.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * This downloads the whole file and turns a null result into a NullPointerException.
	 */
	String download(StoreFile file) {
		return new String(storage.downloadFile(file.getGroupName(), file.getFileName()), StandardCharsets.UTF_8);
	}

	@Test
	void uploadsFromFileStreamAndBytesWithMetadata() throws Exception {
		File local = Files.write(dir.resolve("a.txt"), bytes("from a file")).toFile();
		assertEquals("from a file", download(storage.uploadFile(local, "txt")));
		// The size 13 is the byte length of "from a stream". The empty extension still uploads.
		assertEquals("from a stream", download(storage.uploadFile(new ByteArrayInputStream(bytes("from a stream")), 13, "")));
		Set<Metadata> metadata = Set.of(new Metadata("width", "100"), new Metadata("author", "me"));
		// Offset 1 and length 10 send only "from bytes" out of "xfrom bytesx".
		StoreFile file = storage.uploadFile("group1", bytes("xfrom bytesx"), 1, 10, "bin", metadata);
		assertEquals("group1", file.getGroupName());
		// FdfsStandIn names are "M00/00/00/" (10 characters), plus 27 Base64 characters for 20
		// bytes, plus 7 characters of counter and extension: 44 in all.
		assertEquals(44, file.getFileName().length());
		assertEquals("from bytes", download(file));
		assertEquals(metadata, storage.getMetadata("group1", file.getFileName()));
	}

	@Test
	void downloadsARangeIntoBytesStreamAndFile() throws Exception {
		StoreFile file = storage.uploadFile(bytes("0123456789"), "txt");
		// Offset 3 with count 3 of "0123456789" gives "345".
		assertArrayEquals(bytes("345"), storage.downloadFile("group1", file.getFileName(), 3, 3));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Count 0 means up to the end, so offset 7 yields "789". The return value is a status, not
		// a byte count.
		assertEquals(0, storage.downloadFile("group1", file.getFileName(), out, 7, 0));
		assertEquals("789", out.toString(StandardCharsets.UTF_8));
		File local = dir.resolve("b.txt").toFile();
		// The whole file is written to the local path.
		assertEquals(0, storage.downloadFile("group1", file.getFileName(), local));
		assertEquals("0123456789", Files.readString(local.toPath()));
	}

	@Test
	void appendsToAnAppenderFile() {
		StoreFile file = storage.uploadAppenderFile(new ByteArrayInputStream(bytes("abc")), 3, "log");
		assertEquals(0, storage.appendFile("group1", file.getFileName(), bytes("def")));
		assertEquals("abcdef", download(file));
		FileInfo info = storage.getFileInfo("group1", file.getFileName());
		// Type 2 marks an appender file. Size 6 is after the append, not the 3 given at upload.
		assertEquals(2, info.getFileType());
		assertEquals(6, info.getFileSize());
	}

	@Test
	void modifiesAnAppenderFileAtAnOffset() {
		StoreFile file = storage.uploadAppenderFile(bytes("abcdef"), "log");
		// Offset 2 overwrites "cd" in place without changing the length.
		assertEquals(0, storage.modifyFile("group1", file.getFileName(), bytes("XY"), 2));
		assertEquals("abXYef", download(file));
	}

	@Test
	void truncatesAnAppenderFile() {
		StoreFile file = storage.uploadAppenderFile(bytes("abcdef"), "log");
		assertEquals(0, storage.truncateFile("group1", file.getFileName(), 4));
		// queryFileInfo asks the storage, so it sees the size after the truncation.
		assertEquals(4, storage.queryFileInfo("group1", file.getFileName()).getFileSize());
		// Without a size the file is cut to nothing.
		assertEquals(0, storage.truncateFile("group1", file.getFileName()));
		assertEquals("", download(file));
	}

	@Test
	void regeneratesAnAppenderFileIntoANormalOne() {
		StoreFile appender = storage.uploadAppenderFile(bytes("abc"), "log");
		storage.appendFile("group1", appender.getFileName(), bytes("de"));
		StoreFile file = storage.regenerateAppenderFileName("group1", appender.getFileName());
		assertEquals("abcde", download(file));
		FileInfo info = storage.getFileInfo("group1", file.getFileName());
		// The regenerated file is of type 1, a normal file, and its info still comes from the
		// name.
		assertEquals(1, info.getFileType());
		assertFalse(info.isFetchFromServer());
		assertEquals(5, info.getFileSize());
		// The old appender name is gone after the regeneration, so the download returns null.
		assertNull(storage.downloadFile("group1", appender.getFileName()));
	}

	@Test
	void uploadsASlaveFileBesideItsMaster() {
		StoreFile master = storage.uploadFile(bytes("master"), "jpg");
		String masterName = master.getFileName();
		StoreFile slave = storage.uploadSlaveFile("group1", masterName, "_small", bytes("slave"), "png");
		// The slave name is the master name minus ".jpg", followed by the prefix and ".png".
		assertEquals(masterName.substring(0, masterName.length() - 4) + "_small.png", slave.getFileName());
		assertEquals("slave", download(slave));
		// Type 4 marks a slave file.
		assertEquals(4, storage.getFileInfo("group1", slave.getFileName()).getFileType());
		// An empty group, master name or prefix each throws.
		assertThrows(FastDfsException.class, () -> storage.uploadSlaveFile("", masterName, "_s", bytes("x"), "png"));
		assertThrows(FastDfsException.class, () -> storage.uploadSlaveFile("group1", "", "_s", bytes("x"), "png"));
		assertThrows(FastDfsException.class, () -> storage.uploadSlaveFile("group1", masterName, "", bytes("x"), "png"));
	}

	@Test
	void deletesAFile() {
		StoreFile file = storage.uploadFile(bytes("gone"), "txt");
		assertEquals(0, storage.deleteFile("group1", file.getFileName()));
		assertNull(storage.downloadFile("group1", file.getFileName()));
		// Deleting a file twice returns status 2, meaning no such file.
		assertEquals(2, storage.deleteFile("group1", file.getFileName()));
	}

	@Test
	void setMetadataReplacesAndMergeMetadataMerges() {
		StoreFile file = storage.uploadFile(bytes("x"), "txt", Set.of(new Metadata("a", "1"), new Metadata("b", "2")));
		// Merge overwrites b, adds c and keeps a.
		assertEquals(0, storage.mergeMetadata("group1", file.getFileName(), Set.of(new Metadata("b", "3"), new Metadata("c", "4"))));
		assertEquals(Set.of(new Metadata("a", "1"), new Metadata("b", "3"), new Metadata("c", "4")),
				storage.getMetadata("group1", file.getFileName()));
		// Set drops every earlier key.
		assertEquals(0, storage.setMetadata("group1", file.getFileName(), Set.of(new Metadata("d", "5"))));
		assertEquals(Set.of(new Metadata("d", "5")), storage.getMetadata("group1", file.getFileName()));
	}

	@Test
	void fileInfoFromTheNameAndFromTheStorage() {
		byte[] content = bytes("some content");
		CRC32 crc = new CRC32();
		crc.update(content);
		StoreFile file = storage.uploadFile(content, "txt");
		FileInfo fromName = storage.getFileInfo("group1", file.getFileName());
		FileInfo queried = storage.queryFileInfo("group1", file.getFileName());
		for (FileInfo info : new FileInfo[] { fromName, queried }) {
			assertEquals(content.length, info.getFileSize());
			// getCrc32 is an int, so the unsigned CRC from getValue is cast to int for the
			// comparison.
			assertEquals((int) crc.getValue(), info.getCrc32());
			assertEquals("127.0.0.1", info.getSourceIpAddr());
			// The creation time must be within 60 seconds of now, both from the name and from the
			// storage.
			assertTrue(Math.abs(System.currentTimeMillis() / 1000 - info.getCreateTimestamp()) < 60);
		}
		// Only queryFileInfo goes to the server. getFileInfo reads the facts from the file name.
		assertFalse(fromName.isFetchFromServer());
		assertTrue(queried.isFetchFromServer());
	}

	@Test
	void refusesAnEmptyGroupOrFileName() {
		// Empty and null names alike throw FastDfsException for every operation below.
		assertThrows(FastDfsException.class, () -> storage.downloadFile("", "M00/00/00/x.txt"));
		assertThrows(FastDfsException.class, () -> storage.deleteFile("group1", null));
		assertThrows(FastDfsException.class, () -> storage.appendFile(null, "M00/00/00/x.txt", bytes("x")));
		assertThrows(FastDfsException.class, () -> storage.getMetadata("group1", ""));
		assertThrows(FastDfsException.class, () -> storage.getFileInfo("", "M00/00/00/x.txt"));
		assertThrows(FastDfsException.class, () -> storage.regenerateAppenderFileName("group1", ""));
	}

	@Test
	void fileExtNameIsTheShortExtensionWithoutTheDot() {
		// The extension is what follows the last dot. A name with no dot or only a leading dot
		// gives an empty extension, and a seven-character extension such as "toolong" is also
		// refused.
		assertEquals("gz", FileNameUtil.getFileExtName("a.tar.gz"));
		assertEquals("", FileNameUtil.getFileExtName("README"));
		assertEquals("", FileNameUtil.getFileExtName(".bashrc"));
		assertEquals("", FileNameUtil.getFileExtName("a.toolong"));
	}
}

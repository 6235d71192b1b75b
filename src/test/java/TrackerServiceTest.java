/*
 * Checks ITrackerService against an FdfsStandIn tracker with group1 and group2, each group with
 * one storage on its own port. Ports therefore tell the groups apart. The deletion test changes
 * shared state, so the method order is fixed to run it last.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.elrelio.fastdfs.model.StorageInfo;
import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.protocol.GroupProtocol;
import cc.elrelio.fastdfs.protocol.StorageProtocol;
import cc.elrelio.fastdfs.service.IStorageService;
import cc.elrelio.fastdfs.service.ITrackerService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import example.FdfsExample;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrackerServiceTest {
	static FdfsStandIn standIn;
	static AnnotationConfigApplicationContext context;
	static ITrackerService tracker;

	@BeforeAll
	static void start() throws Exception {
		standIn = new FdfsStandIn(0, "group1", "group2");
		context = FdfsTestContext.start(standIn);
		tracker = context.getBean(ITrackerService.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	/**
	 * Each group's storage has its own port, so the port identifies which group answered.
	 */
	static int port(String group) {
		return tracker.getStoreStorage(group).getInetSocketAddress().getPort();
	}

	@Test
	void aSpringBootApplicationGetsBothBeans() {
		// "pom.xml" is the non-option argument FdfsExample uploads and downloads on startup, so
		// the application starts only if that round trip succeeds.
		try (ConfigurableApplicationContext app = SpringApplication.run(FdfsExample.class, "pom.xml",
				"--fdfs.tracker-server=127.0.0.1:" + standIn.getPort())) {
			assertNotNull(app.getBean(IStorageService.class));
			assertNotNull(app.getBean(ITrackerService.class));
		}
	}

	@Test
	void givesStoragesToUploadTo() {
		// With no group given, FdfsStandIn picks the live group storing the fewest bytes.
		assertNotNull(tracker.getStoreStorage());
		assertTrue(port("group1") != port("group2"));
		List<StorageInfo> storages = tracker.getStoreStorages("group2");
		assertEquals(1, storages.size());
		assertEquals(port("group2"), storages.get(0).getInetSocketAddress().getPort());
		// A null group lists the storages of the tracker's chosen group, and there is one.
		assertEquals(1, tracker.getStoreStorages(null).size());
		// An unknown group gets status 2, which the service returns as null.
		assertNull(tracker.getStoreStorage("nogroup"));
	}

	@Test
	void givesTheStoragesToDownloadFromAndToUpdateOn() {
		// Null metadata is accepted when uploading.
		StoreFile file = context.getBean(IStorageService.class).uploadFile("group1",
				"x".getBytes(StandardCharsets.UTF_8), "txt", null);
		InetSocketAddress group1 = new InetSocketAddress("127.0.0.1", port("group1"));
		// With one storage per group, fetch and update resolve to the same address.
		assertEquals(group1, tracker.getFetchStorage("group1", file.getFileName()).getInetSocketAddress());
		assertEquals(group1, tracker.getUpdateStorage("group1", file.getFileName()).getInetSocketAddress());
		List<StorageInfo> storages = tracker.getFetchStorages("group1", file.getFileName());
		assertEquals(1, storages.size());
		assertEquals(group1, storages.get(0).getInetSocketAddress());
		assertNull(tracker.getFetchStorage("nogroup", file.getFileName()));
	}

	@Test
	void listsGroups() {
		List<GroupProtocol> groups = tracker.listGroups();
		// The groups come back in the order FdfsStandIn was given them, because it keeps them in a
		// LinkedHashMap.
		assertEquals(List.of("group1", "group2"), groups.stream().map(GroupProtocol::getGroupName).toList());
		GroupProtocol group1 = groups.get(0);
		assertEquals(1, group1.getStorageCount());
		assertEquals(1, group1.getActiveCount());
		assertEquals(port("group1"), group1.getStoragePort());
		// FdfsStandIn reports total MB from the JVM's maximum memory, and free MB as total less
		// the stored MB.
		assertTrue(group1.getTotalMB() > 0 && group1.getFreeMB() <= group1.getTotalMB());
	}

	@Test
	void listsAGroupsStorages() {
		List<StorageProtocol> storages = tracker.listStorages("group1");
		assertEquals(1, storages.size());
		assertEquals("127.0.0.1", storages.get(0).getIpAddr());
		assertEquals(port("group1"), storages.get(0).getStoragePort());
		// The IP filter matches only the loopback storage. Any other IP gives an empty list rather
		// than null.
		assertEquals(1, tracker.listStorages("group1", "127.0.0.1").size());
		assertEquals(0, tracker.listStorages("group1", "127.0.0.2").size());
		// Only an unknown group yields null.
		assertNull(tracker.listStorages("nogroup"));
	}

	@Test
	@Order(Integer.MAX_VALUE) // last, as the other tests need group2's storage
	void deletesAStorage() {
		// After deletion, the group lists no storage. Deleting again, or in an unknown group,
		// returns status 2.
		assertEquals(0, tracker.deleteStorage("group2", "127.0.0.1"));
		assertEquals(0, tracker.listStorages("group2").size());
		assertEquals(2, tracker.deleteStorage("group2", "127.0.0.1"));
		assertEquals(2, tracker.deleteStorage("nogroup", "127.0.0.1"));
	}
}

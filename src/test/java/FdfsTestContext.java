/*
 * Builds the library's Spring context from FdfsAutoConfiguration alone, pointed at the tracker of
 * a running FdfsStandIn.
 */
import cc.elrelio.fastdfs.FdfsAutoConfiguration;

import java.io.IOException;
import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * The library's Spring context, as FdfsAutoConfiguration joins it, against a stand-in on loopback.
 */
class FdfsTestContext {
	static AnnotationConfigApplicationContext start(FdfsStandIn standIn) throws IOException {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst gives this map priority over any other source of fdfs.tracker-server, and the
		// port is whatever the tracker got.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
				Map.of("fdfs.tracker-server", "127.0.0.1:" + standIn.getPort())));
		context.register(FdfsAutoConfiguration.class);
		// refresh must follow register and the property, because TrackerServer reads the address
		// when it is created.
		context.refresh();
		return context;
	}
}

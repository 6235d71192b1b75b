/*
 * A Spring Boot runner that uploads the file named by the first non-option argument, prints its
 * group and name, then downloads it back and prints its size. The beans come from
 * auto-configuration, because component scanning starts at this package.
 */
package example;

import cc.elrelio.fastdfs.model.StoreFile;
import cc.elrelio.fastdfs.service.IStorageService;
import cc.elrelio.fastdfs.util.FileNameUtil;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example: uploads the file named on the command line, then downloads it back. Only the
 * auto-configuration brings the beans, as this package lies outside the library's.
 */
@SpringBootApplication
public class FdfsExample implements ApplicationRunner {
	@Autowired
	private IStorageService storageService;

	public static void main(String[] args) {
		SpringApplication.run(FdfsExample.class, args);
	}

	@Override
	public void run(ApplicationArguments args) {
		// With no non-option argument, get(0) throws and startup fails.
		File file = new File(args.getNonOptionArgs().get(0));
		// The extension is taken from the local name, so a name with no usable extension uploads
		// with an empty one.
		StoreFile stored = storageService.uploadFile(file, FileNameUtil.getFileExtName(file.getName()));
		System.out.println("stored: " + stored.getGroupName() + " " + stored.getFileName());
		// The whole file is held in memory, and a null result would make the next line throw.
		byte[] bytes = storageService.downloadFile(stored.getGroupName(), stored.getFileName());
		System.out.println("downloaded: " + bytes.length + " bytes");
	}
}

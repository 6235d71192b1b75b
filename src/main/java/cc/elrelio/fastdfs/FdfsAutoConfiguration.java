/*
 * Turns on Spring component scanning of this class's package and its subpackages, and exports
 * managed beans over JMX, skipping any bean whose name is already registered.
 */
package cc.elrelio.fastdfs;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableMBeanExport;
import org.springframework.jmx.support.RegistrationPolicy;

@Configuration
@ComponentScan()
@EnableMBeanExport(registration = RegistrationPolicy.IGNORE_EXISTING)
public class FdfsAutoConfiguration {
}

/*
 * Entry point that boots the Spring application, with auto-configuration and component scanning,
 * when run as a standalone program.
 */
package eu.zenlabex.zenlabex_ostrails_api;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ZenlabexOstrailsApiApplication {

	public static void main(String[] args) {
		SpringApplication.run(ZenlabexOstrailsApiApplication.class, args);
	}

}

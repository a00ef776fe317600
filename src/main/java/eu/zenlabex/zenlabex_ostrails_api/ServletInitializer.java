/*
 * Lets the application start when deployed as a war in an external servlet container, by pointing
 * Spring Boot at the main application class.
 */
package eu.zenlabex.zenlabex_ostrails_api;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(ZenlabexOstrailsApiApplication.class);
    }
}

/*
 * Starts the Spring Boot application, with auto-configuration, component scanning and @Async
 * method execution turned on for the whole context.
 */
package com.yg.DocRestService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class DocRestServiceApplication {

	public static void main(String[] args) {
		SpringApplication.run(DocRestServiceApplication.class, args);
	}

}

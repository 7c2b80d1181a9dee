/*
 * Boots the Spring application with scheduling, caching, transaction management and async
 * execution enabled through the annotations on the class below.
 */
package io.valrirex.scan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * These switches apply application-wide; the thread pool that runs scheduled work comes from
 * ScheduleConfig.
 */
@SpringBootApplication
@EnableScheduling
@EnableCaching
@EnableTransactionManagement
@EnableAsync
public class ScanApplication {

    public static void main(String[] args){
        SpringApplication springApplication = new SpringApplication(ScanApplication.class);
        springApplication.run(args);
    }
}

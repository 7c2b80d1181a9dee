/*
 * Registers a single RestTemplate with default settings, which every class that injects a
 * RestTemplate shares.
 */
package io.valrirex.scan.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {
    /**
     * 请求链上节点使用
     */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}

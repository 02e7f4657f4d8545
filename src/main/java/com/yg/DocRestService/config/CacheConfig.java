/*
 * Registers three named Caffeine caches with Spring's cache abstraction, so Spring's caching
 * annotations can keep results in memory under these names. Each cache has its own size cap and
 * two expiry rules.
 */
package com.yg.DocRestService.config;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {

    @Bean
    public CacheManager cacheManager() {
        // Every cache applies both expiry rules and drops an entry at whichever comes first. A
        // documentProperties entry written at 0 min and read at 20 min goes at 50 min if it is not
        // read again, and at 60 min even if it is read constantly. Past maximumSize, Caffeine
        // evicts entries to get back under the cap.
        CaffeineCacheManager cacheManager = new CaffeineCacheManager();

        // Cache document properties for 1 hour
        cacheManager.registerCustomCache("documentProperties",
                Caffeine.newBuilder()
                        .maximumSize(10000)
                        .expireAfterWrite(1, TimeUnit.HOURS)
                        .expireAfterAccess(30, TimeUnit.MINUTES)
                        .recordStats()
                        .build());

        // Cache creation dates for 2 hours
        cacheManager.registerCustomCache("creationDates",
                Caffeine.newBuilder()
                        .maximumSize(5000)
                        .expireAfterWrite(2, TimeUnit.HOURS)
                        .expireAfterAccess(1, TimeUnit.HOURS)
                        .recordStats()
                        .build());

        // Cache file metadata for 30 minutes
        cacheManager.registerCustomCache("fileMetadata",
                Caffeine.newBuilder()
                        .maximumSize(15000)
                        .expireAfterWrite(30, TimeUnit.MINUTES)
                        .expireAfterAccess(15, TimeUnit.MINUTES)
                        .recordStats()
                        .build());

        return cacheManager;
    }
}

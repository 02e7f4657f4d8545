/*
 * Serves status information under /api/v1/performance: a fixed descriptor map, a cache-clear
 * acknowledgement and a small set of live JVM figures. Most values are string or boolean literals;
 * only the timestamp, uptime and memory numbers are read at request time.
 */
package com.yg.DocRestService.controller;

import com.yg.DocRestService.service.AsyncDocumentPropertiesService;
import com.yg.DocRestService.service.BatchDocumentService;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/performance")
@CrossOrigin(origins = "*")
public class PerformanceController {

    private static final Logger logger = LoggerFactory.getLogger(PerformanceController.class);

    @Autowired
    private AsyncDocumentPropertiesService asyncService;

    @Autowired
    private BatchDocumentService batchService;

    /**
     * Get performance statistics
     */
    @GetMapping("/stats")
    public ResponseEntity<Map<String, Object>> getPerformanceStats() {
        logger.info("GET /api/v1/performance/stats called");

        // These flags and the version are literals, not read from configuration or the running
        // beans, so they stay the same whatever is actually enabled.
        Map<String, Object> stats = new HashMap<>();
        stats.put("service", "DocRestService");
        stats.put("version", "1.0.0");
        stats.put("status", "running");
        stats.put("cache_enabled", true);
        stats.put("cache_type", "Spring Cache");
        stats.put("async_processing_enabled", true);
        stats.put("batch_processing_enabled", true);

        return ResponseEntity.ok(stats);
    }

    /**
     * Acknowledge a cache clear request; no cache is actually cleared
     */
    @PostMapping("/cache/clear")
    public ResponseEntity<Map<String, Object>> clearCache() {
        logger.info("POST /api/v1/performance/cache/clear called");

        Map<String, Object> response = new HashMap<>();
        response.put("message", "Cache clear request received");
        response.put("status", "success");
        // Milliseconds since the Unix epoch at the moment the response is built.
        response.put("timestamp", System.currentTimeMillis());

        return ResponseEntity.ok(response);
    }

    /**
     * Get detailed performance metrics
     */
    @GetMapping("/metrics")
    public ResponseEntity<Map<String, Object>> getDetailedMetrics() {
        logger.info("GET /api/v1/performance/metrics called");

        Map<String, Object> metrics = new HashMap<>();
        metrics.put("service_name", "DocRestService");
        // JVM uptime in milliseconds since start.
        metrics.put("uptime", ManagementFactory.getRuntimeMXBean().getUptime());
        // Bytes of heap in use, computed as the memory the JVM has reserved minus the memory free
        // within it; 512 MB total with 200 MB free reports 312 MB, expressed in bytes.
        metrics.put("memory_usage", Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        // The most memory the JVM will try to use, in bytes; Runtime returns Long.MAX_VALUE when
        // there is no inherent limit.
        metrics.put("max_memory", Runtime.getRuntime().maxMemory());
        metrics.put("async_processing", "enabled");
        metrics.put("batch_processing", "enabled");
        metrics.put("caching", "enabled");

        return ResponseEntity.ok(metrics);
    }


}

/*
 * Registers Micrometer counters for four error kinds and for successes, plus two timers, and
 * serves read-only JSON snapshots of them under /api/v1/metrics. Other beans record through the
 * increment and timer methods; DocumentPropertiesController, for example, counts system errors and
 * times each request with the cache-lookup timer. Except for /cache, every read endpoint derives
 * its totals on the fly by summing the four error counters. Success rates are computed only when
 * at least one outcome has been counted. Counter values are cumulative from their registration in
 * the constructor.
 */
package com.yg.DocRestService.controller;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/metrics")
@CrossOrigin(origins = "*")
public class MetricsController {
    
    private static final Logger logger = LoggerFactory.getLogger(MetricsController.class);
    
    /**
     * Assigned in the constructor before any meter is built, so Timer.start below always has a
     * registry.
     */
    @Autowired
    private MeterRegistry meterRegistry;
    
    // Error metrics
    private final Counter validationErrorCounter;
    private final Counter processingErrorCounter;
    private final Counter systemErrorCounter;
    private final Counter bawServiceErrorCounter;
    
    // Success metrics
    private final Counter successCounter;
    
    // Performance metrics
    private final Timer documentProcessingTimer;
    private final Timer cacheLookupTimer;
    
    public MetricsController(MeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
        
        // Initialize error counters
        this.validationErrorCounter = Counter.builder("docrestservice_errors")
                .tag("error_type", "VALIDATION_ERROR")
                .description("Validation errors count")
                .register(meterRegistry);
        
        // All four error counters share the name docrestservice_errors and differ only by the
        // error_type tag, so a monitoring query on that name can sum them or split them by tag.
        this.processingErrorCounter = Counter.builder("docrestservice_errors")
                .tag("error_type", "PROCESSING_ERROR")
                .description("Processing errors count")
                .register(meterRegistry);
        
        this.systemErrorCounter = Counter.builder("docrestservice_errors")
                .tag("error_type", "SYSTEM_ERROR")
                .description("System errors count")
                .register(meterRegistry);
        
        this.bawServiceErrorCounter = Counter.builder("docrestservice_errors")
                .tag("error_type", "BAW_SERVICE_ERROR")
                .description("BAW service errors count")
                .register(meterRegistry);
        
        // Initialize success counter
        this.successCounter = Counter.builder("docrestservice_success")
                .description("Successful document processing count")
                .register(meterRegistry);
        
        // Initialize performance timers
        this.documentProcessingTimer = Timer.builder("docrestservice_processing_duration")
                .description("Document processing duration")
                .register(meterRegistry);
        
        // The two timers have distinct names, so processing and cache-lookup durations are
        // reported separately.
        this.cacheLookupTimer = Timer.builder("docrestservice_cache_lookup_duration")
                .description("Cache lookup duration")
                .register(meterRegistry);
    }
    
    /**
     * Get cache-related metrics
     */
    @GetMapping("/cache")
    public Map<String, Object> getCacheMetrics() {
        logger.info("GET /api/v1/metrics/cache called");
        
        Map<String, Object> metrics = new HashMap<>();
        
        // Cache lookup metrics
        double cacheLookupDuration = cacheLookupTimer.mean(TimeUnit.MILLISECONDS);
        // Micrometer returns these values as doubles in milliseconds. Math.round turns them into
        // longs, so 12.6 ms is reported as 13, and a timer with no samples reports a mean of 0.
        double cacheLookupMaxDuration = cacheLookupTimer.max(TimeUnit.MILLISECONDS);
        
        metrics.put("cacheLookupDurationMs", Math.round(cacheLookupDuration));
        metrics.put("cacheLookupMaxDurationMs", Math.round(cacheLookupMaxDuration));
        
        return metrics;
    }
    
    /**
     * Get error metrics
     */
    @GetMapping("/errors")
    public Map<String, Object> getErrorMetrics() {
        logger.info("GET /api/v1/metrics/errors called");
        
        Map<String, Object> metrics = new HashMap<>();
        
        // Error counts by type
        metrics.put("validationErrors", validationErrorCounter.count());
        metrics.put("processingErrors", processingErrorCounter.count());
        metrics.put("systemErrors", systemErrorCounter.count());
        metrics.put("bawServiceErrors", bawServiceErrorCounter.count());
        
        // Total error count
        double totalErrors = validationErrorCounter.count() + 
                           processingErrorCounter.count() + 
                           systemErrorCounter.count() + 
                           bawServiceErrorCounter.count();
        // Each counter is read a second time for the total, so an increment that lands between the
        // reads can make totalErrors differ from the sum of the four values above.
        metrics.put("totalErrors", totalErrors);
        
        return metrics;
    }
    
    /**
     * Get performance metrics
     */
    @GetMapping("/performance")
    public Map<String, Object> getPerformanceMetrics() {
        logger.info("GET /api/v1/metrics/performance called");
        
        Map<String, Object> metrics = new HashMap<>();
        
        // Processing time metrics
        double avgProcessingTime = documentProcessingTimer.mean(TimeUnit.MILLISECONDS);
        double maxProcessingTime = documentProcessingTimer.max(TimeUnit.MILLISECONDS);
        
        metrics.put("avgProcessingTimeMs", Math.round(avgProcessingTime));
        metrics.put("maxProcessingTimeMs", Math.round(maxProcessingTime));
        // count() is the number of samples stopped into the processing timer; it is a long, unlike
        // the double-valued counters.
        metrics.put("processingCount", documentProcessingTimer.count());
        
        // Success rate calculation
        double totalSuccess = successCounter.count();
        double totalErrors = validationErrorCounter.count() + 
                           processingErrorCounter.count() + 
                           systemErrorCounter.count() + 
                           bawServiceErrorCounter.count();
        
        double totalRequests = totalSuccess + totalErrors;
        // Guards against dividing by zero. With no counted requests, successRate and totalRequests
        // are left out of the map rather than reported as NaN.
        if (totalRequests > 0) {
            // Example: 30 successes and 10 errors give 30 / 40 * 100 = 75.0.
            double successRate = (totalSuccess / totalRequests) * 100;
            metrics.put("successRate", successRate);
            metrics.put("totalRequests", totalRequests);
        }
        
        return metrics;
    }
    
    /**
     * Get hourly metrics
     */
    @GetMapping("/hourly")
    public Map<String, Object> getHourlyMetrics() {
        logger.info("GET /api/v1/metrics/hourly called");
        
        Map<String, Object> metrics = new HashMap<>();
        
        double totalSuccess = successCounter.count();
        double totalErrors = validationErrorCounter.count() + 
                           processingErrorCounter.count() + 
                           systemErrorCounter.count() + 
                           bawServiceErrorCounter.count();
        
        // The total counts are reported as the hourly values
        metrics.put("documentsProcessedPerHour", totalSuccess);
        metrics.put("errorsPerHour", totalErrors);
        metrics.put("totalRequestsPerHour", totalSuccess + totalErrors);
        
        return metrics;
    }
    
    /**
     * Get summary metrics
     */
    @GetMapping("/summary")
    public Map<String, Object> getSummaryMetrics() {
        logger.info("GET /api/v1/metrics/summary called");
        
        Map<String, Object> metrics = new HashMap<>();
        
        // Document processing summary
        double totalSuccess = successCounter.count();
        double totalErrors = validationErrorCounter.count() + 
                           processingErrorCounter.count() + 
                           systemErrorCounter.count() + 
                           bawServiceErrorCounter.count();
        
        metrics.put("totalDocumentsProcessed", totalSuccess);
        metrics.put("totalErrors", totalErrors);
        // Counts only outcomes that reached a counter; a call that incremented neither the success
        // counter nor an error counter is not included.
        metrics.put("totalRequests", totalSuccess + totalErrors);
        
        // Success rate
        if (totalSuccess + totalErrors > 0) {
            // Same formula as successRate in getPerformanceMetrics, under a different key; omitted
            // when both totals are zero.
            double successRate = (totalSuccess / (totalSuccess + totalErrors)) * 100;
            metrics.put("overallSuccessRate", successRate);
        }
        
        // Performance summary
        double avgProcessingTime = documentProcessingTimer.mean(TimeUnit.MILLISECONDS);
        double maxProcessingTime = documentProcessingTimer.max(TimeUnit.MILLISECONDS);
        
        metrics.put("averageProcessingTimeMs", Math.round(avgProcessingTime));
        metrics.put("maxProcessingTimeMs", Math.round(maxProcessingTime));
        
        return metrics;
    }
    
    /**
     * Record validation error
     */
    public void incrementValidationError() {
        validationErrorCounter.increment();
    }
    
    /**
     * Record processing error
     */
    public void incrementProcessingError() {
        processingErrorCounter.increment();
    }
    
    /**
     * Record system error
     */
    public void incrementSystemError() {
        // Called by DocumentPropertiesController whenever a properties or creation-date request
        // throws.
        systemErrorCounter.increment();
    }
    
    /**
     * Record BAW service error
     */
    public void incrementBawServiceError() {
        bawServiceErrorCounter.increment();
    }
    
    /**
     * Record successful processing
     */
    public void incrementSuccess() {
        // Only successCounter feeds the numerator of the success-rate figures above.
        successCounter.increment();
    }
    
    /**
     * Start timer for document processing
     */
    public Timer.Sample startProcessingTimer() {
        // Timer.start only captures the registry clock's current time, and the sample is bound to
        // a timer when it is stopped. startProcessingTimer and startCacheLookupTimer are therefore
        // interchangeable, and the stop method chosen decides where the duration lands.
        return Timer.start(meterRegistry);
    }
    
    /**
     * Stop timer for document processing
     */
    public void stopProcessingTimer(Timer.Sample sample) {
        // Records the time elapsed since the matching start into documentProcessingTimer, which
        // feeds avgProcessingTimeMs, maxProcessingTimeMs and processingCount.
        sample.stop(documentProcessingTimer);
    }
    
    /**
     * Start timer for cache lookup
     */
    public Timer.Sample startCacheLookupTimer() {
        return Timer.start(meterRegistry);
    }
    
    /**
     * Stop timer for cache lookup
     */
    public void stopCacheLookupTimer(Timer.Sample sample) {
        // Records into cacheLookupTimer, which the /cache endpoint reports. Stop each sample once,
        // in a finally block as the document controller does.
        sample.stop(cacheLookupTimer);
    }
    
    /**
     * Get the document processing timer
     */
    public Timer getDocumentProcessingTimer() {
        // Exposes the timer itself so callers can record durations directly, without the start and
        // stop helpers.
        return documentProcessingTimer;
    }
}

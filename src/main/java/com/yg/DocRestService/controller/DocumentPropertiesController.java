/*
 * Exposes JSON POST endpoints that hand a validated request to AsyncDocumentPropertiesService and
 * return its response, plus two GET endpoints that return fixed text. Each POST wraps the service
 * call in a cache-lookup timer from MetricsController. On any exception it counts a system error
 * and replies 500 with a SYSTEM_ERROR body that carries the exception message. The timer is
 * stopped in finally, so successful and failed calls are both timed.
 */
package com.yg.DocRestService.controller;

import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.model.DocumentPropertiesResponse;
import com.yg.DocRestService.service.AsyncDocumentPropertiesService;

import io.micrometer.core.instrument.Timer;
import jakarta.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/documents")
@CrossOrigin(origins = "*")
public class DocumentPropertiesController {

    private static final Logger logger = LoggerFactory.getLogger(DocumentPropertiesController.class);

    @Autowired
    private AsyncDocumentPropertiesService asyncDocumentPropertiesService;

    /**
     * Shared metrics bean; the /api/v1/metrics endpoints read the counters and timers recorded
     * through it.
     */
    @Autowired
    private MetricsController metricsController;

    /**
     * Endpoint to extract comprehensive document properties
     *
     * @param request Document properties request with base64 content and filename
     * @return Document properties response with creation date and metadata
     */
    @PostMapping(value = "/properties", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<DocumentPropertiesResponse> getDocumentProperties(@Valid @RequestBody DocumentPropertiesRequest request) {

        // Reached only after @Valid passes: Spring rejects a body that fails validation before
        // this method runs, so such a request never reaches the catch below or the system error
        // counter.
        logger.info("POST /api/v1/documents/properties called for file: {}", request.getFileName());

        // The sample covers the whole getCachedDocumentProperties call, whatever work the service
        // does inside it.
        Timer.Sample sample = metricsController.startCacheLookupTimer();
        try {
            DocumentPropertiesResponse response = asyncDocumentPropertiesService.getCachedDocumentProperties(request);

            return ResponseEntity.ok(response);

        } catch (Exception e) {
            // Catches every exception from the service, runtime ones included, so the client gets
            // a structured error body instead of Spring's default error response.
            logger.error("Error getting document properties for file {}: {}",
                    request.getFileName(), e.getMessage(), e);

            metricsController.incrementSystemError();
            // The exception message is appended as-is: a failure with message "bad input" yields
            // "Internal server error: bad input", and a null message yields "Internal server
            // error: null".
            return ResponseEntity.internalServerError()
                    .body(DocumentPropertiesResponse.error("SYSTEM_ERROR", "Internal server error: " + e.getMessage()));
        } finally {
            // Runs on both paths; without it a thrown call would leave the sample unrecorded.
            metricsController.stopCacheLookupTimer(sample);
        }
    }

    /**
     * Endpoint to extract only document creation date
     *
     * @param request Document properties request with base64 content and filename
     * @return Creation date response
     */
    @PostMapping(value = "/creation-date", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<DocumentPropertiesResponse> getCreationDate(@Valid @RequestBody DocumentPropertiesRequest request) {

        logger.info("POST /api/v1/documents/creation-date called for file: {}", request.getFileName());

        // Same timing and error pattern as getDocumentProperties and the same cache-lookup timer,
        // so that timer's mean mixes both endpoints.
        Timer.Sample sample = metricsController.startCacheLookupTimer();
        try {
            DocumentPropertiesResponse response = asyncDocumentPropertiesService.getCachedCreationDate(request);

            return ResponseEntity.ok(response);

        } catch (Exception e) {
            logger.error("Error getting creation date for file {}: {}",
                    request.getFileName(), e.getMessage(), e);

            metricsController.incrementSystemError();
            return ResponseEntity.internalServerError()
                    .body(DocumentPropertiesResponse.error("SYSTEM_ERROR", "Internal server error: " + e.getMessage()));
        } finally {
            metricsController.stopCacheLookupTimer(sample);
        }
    }

    /**
     * Information endpoint for file size limits
     *
     * @return Information about supported file sizes and processing limits
     */
    @GetMapping("/limits")
    public ResponseEntity<String> getFileSizeLimits() {
        logger.info("GET /api/v1/documents/limits called");

        // Static text only; nothing in this controller checks these size bands. The text block
        // strips the common leading indentation.
        String limitsInfo = """
            File Size Limits (String base64 processing):
            - Small files (< 10MB): Recommended
            - Medium files (10MB - 100MB): Supported but may be slow
            - Large files (> 100MB): Not recommended, may cause memory issues
            
            Endpoints:
            - /properties: Get all document properties (JSON request body)
            - /creation-date: Get creation date only (JSON request body)
            
            Request Format:
            {
              "base64": "base64_encoded_file_content",
              "fileName": "document.pdf"
            }
            """;

        return ResponseEntity.ok(limitsInfo);
    }

    /**
     * Health check endpoint
     *
     * @return Simple health status
     */
    @GetMapping("/health")
    public ResponseEntity<String> health() {
        logger.info("GET /api/v1/documents/health called");
        // Returns a constant 200 body without checking the service or metrics; the port in the
        // text is fixed and not read from server settings.
        return ResponseEntity.ok("Service is healthy - running on port 8082");
    }
}

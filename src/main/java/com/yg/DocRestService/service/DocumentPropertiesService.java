/*
 * Calls a document-properties component loaded at run time through reflection, turns its JSON text
 * replies into DocumentPropertiesResponse objects, and records timing and outcome metrics for each
 * call. The constructor loads and creates the component once. Each public method then times the
 * call, invokes the matching method with the base64 content and file name, parses the reply and
 * classifies the result for the metrics counters. Every failure path returns an error response
 * instead of throwing.
 */
package com.yg.DocRestService.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yg.DocRestService.controller.MetricsController;
import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.model.DocumentPropertiesResponse;

import io.micrometer.core.instrument.Timer;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentPropertiesService {
    
    private static final Logger logger = LoggerFactory.getLogger(DocumentPropertiesService.class);
    private static final ObjectMapper objectMapper = new ObjectMapper();
    
    /**
     * Typed as Object because the class is only resolved at run time; all access goes through
     * reflection on its runtime class.
     */
    private Object bawService;
    
    @Autowired
    private MetricsController metricsController;
    
    /**
     * Any failure to find or construct the class is rethrown, so creating this bean fails. The
     * field-injected metrics dependency is not yet set while this constructor runs.
     */
    public DocumentPropertiesService() {
        try {
            // Try to load from external jar file using reflection
            Class<?> bawServiceClass = Class.forName("com.yg.DocProperties.BAWService");
            
            // Create instance using reflection
            bawService = bawServiceClass.getDeclaredConstructor().newInstance();
            
            logger.info("Successfully loaded BAWService from: libs/DocProperties-BAW.jar");
        } catch (Exception e) {
            logger.error("Failed to load BAWService: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to initialize BAWService", e);
        }
    }
    
    public DocumentPropertiesResponse getDocumentProperties(DocumentPropertiesRequest request) {
        // The timer starts before the try and stops in finally, so both successful and failed
        // calls are timed.
        Timer.Sample sample = metricsController.startProcessingTimer();
        try {
            // Get the getDocProperties method via reflection
            Method method = bawService.getClass().getMethod("getDocProperties", String.class, String.class);
            // The method is looked up on every call and takes the base64 content first and the
            // file name second. A missing method, an exception inside it or a non-String return
            // lands in the catch as SERVICE_ERROR.
            String result = (String) method.invoke(bawService, request.getBase64(), request.getFileName());
            return recordOutcome(parseJsonResponse(result, request.getBase64()));
        } catch (Exception e) {
            logger.error("Error calling BAWService.getDocProperties: {}", e.getMessage(), e);
            return recordOutcome(DocumentPropertiesResponse.error("SERVICE_ERROR", "Error calling BAWService: " + e.getMessage()));
        } finally {
            metricsController.stopProcessingTimer(sample);
        }
    }
    
    public DocumentPropertiesResponse getCreationDate(DocumentPropertiesRequest request) {
        Timer.Sample sample = metricsController.startProcessingTimer();
        try {
            // Get the getCreationDate method via reflection
            Method method = bawService.getClass().getMethod("getCreationDate", String.class, String.class);
            String result = (String) method.invoke(bawService, request.getBase64(), request.getFileName());
            return recordOutcome(parseJsonResponse(result, request.getBase64()));
        } catch (Exception e) {
            logger.error("Error calling BAWService.getCreationDate: {}", e.getMessage(), e);
            return recordOutcome(DocumentPropertiesResponse.error("SERVICE_ERROR", "Error calling BAWService: " + e.getMessage()));
        } finally {
            metricsController.stopProcessingTimer(sample);
        }
    }
    
    /**
     * Maps each response to exactly one counter. Any code other than VALIDATION_ERROR and
     * SERVICE_ERROR, such as PARSE_ERROR or ERROR, counts as a processing error. A SERVICE_ERROR
     * code reported inside the component's JSON is counted the same as a failed reflective call.
     */
    private DocumentPropertiesResponse recordOutcome(DocumentPropertiesResponse response) {
        if (response.isSuccess()) {
            metricsController.incrementSuccess();
        } else if ("VALIDATION_ERROR".equals(response.getErrorCode())) {
            metricsController.incrementValidationError();
        } else if ("SERVICE_ERROR".equals(response.getErrorCode())) {
            metricsController.incrementBawServiceError();
        } else {
            metricsController.incrementProcessingError();
        }
        return response;
    }
    
    private DocumentPropertiesResponse parseJsonResponse(String jsonResponse, String base64) {
        try {
            JsonNode jsonNode = objectMapper.readTree(jsonResponse);
            
            // status and message are required: if either is absent, get returns null, and the
            // resulting NullPointerException is caught below as a PARSE_ERROR.
            String status = jsonNode.get("status").asText();
            String message = jsonNode.get("message").asText();
            String errorCode = jsonNode.has("errorCode") ? jsonNode.get("errorCode").asText() : null;
            String fileName = jsonNode.has("fileName") ? jsonNode.get("fileName").asText() : "document";
            // Without a fileSize field, the size is estimated from the base64 length, e.g. 1000
            // characters give 750; padding characters are counted too.
            Long fileSize = jsonNode.has("fileSize") ? jsonNode.get("fileSize").asLong() : calculateFileSize(base64);
            Long processingTimeMs = jsonNode.has("processingTimeMs") ? jsonNode.get("processingTimeMs").asLong() : 0L;
            Long processingTimeNs = jsonNode.has("processingTimeNs") ? jsonNode.get("processingTimeNs").asLong() : null;
            
            Date creationDate = null;
            Date lastModifiedDate = null;
            
            // Parse creation date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // With the literal Z in the pattern, times are read as UTC, and only whole-second
            // values parse. A new formatter per call stays unshared between threads, since
            // SimpleDateFormat is not thread-safe.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A date that is empty, is the text null or fails to parse stays null and is only
            // logged; the response can still succeed.
            if (jsonNode.has("creationDate") && !jsonNode.get("creationDate").isNull()) {
                String creationDateStr = jsonNode.get("creationDate").asText();
                if (!creationDateStr.isEmpty() && !creationDateStr.equals("null")) {
                    try {
                        creationDate = sdf.parse(creationDateStr);
                    } catch (Exception e) {
                        logger.warn("Failed to parse creationDate '{}': {}", creationDateStr, e.getMessage());
                    }
                }
            }
            
            // Parse last modified date
            if (jsonNode.has("lastModifiedDate") && !jsonNode.get("lastModifiedDate").isNull()) {
                String lastModifiedDateStr = jsonNode.get("lastModifiedDate").asText();
                if (!lastModifiedDateStr.isEmpty() && !lastModifiedDateStr.equals("null")) {
                    try {
                        lastModifiedDate = sdf.parse(lastModifiedDateStr);
                    } catch (Exception e) {
                        logger.warn("Failed to parse lastModifiedDate '{}': {}", lastModifiedDateStr, e.getMessage());
                    }
                }
            }
            
            // Only the exact status SUCCESS gives a success response. Any other status gives an
            // error carrying the reply's errorCode, or ERROR when none is given.
            if ("SUCCESS".equals(status)) {
                return DocumentPropertiesResponse.success(message, creationDate, lastModifiedDate, fileName, fileSize, processingTimeMs, processingTimeNs);
            } else {
                return DocumentPropertiesResponse.error(errorCode != null ? errorCode : "ERROR", message);
            }
            
        } catch (Exception e) {
            logger.error("Error parsing JSON response: {}", e.getMessage(), e);
            return DocumentPropertiesResponse.error("PARSE_ERROR", "Error parsing response: " + e.getMessage());
        }
    }
    
    /**
     * The cast truncates, so 5 characters give 3.
     */
    private long calculateFileSize(String base64) {
        // Approximate file size from base64 (base64 is ~33% larger than original)
        return (long) (base64.length() * 0.75);
    }
}

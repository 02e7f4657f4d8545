/*
 * Wraps the two extraction calls of DocumentPropertiesService in Spring @Async and @Cacheable
 * methods, so callers can run them off their own thread or reuse earlier results. Each async
 * method calls the delegate synchronously inside its body and returns a future that is already
 * completed. Any thrown exception becomes an ASYNC_ERROR response rather than a failed future. The
 * cached methods pass straight through to the same delegate and keep their results in two separate
 * named caches.
 */
package com.yg.DocRestService.service;

import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.model.DocumentPropertiesResponse;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class AsyncDocumentPropertiesService {
    
    private static final Logger logger = LoggerFactory.getLogger(AsyncDocumentPropertiesService.class);
    
    @Autowired
    private DocumentPropertiesService documentPropertiesService;
    
    /**
     * The annotation takes effect only when the method is called through the Spring proxy from
     * another bean; a call from inside this class runs on the caller's own thread.
     */
    @Async
    public CompletableFuture<DocumentPropertiesResponse> getDocumentPropertiesAsync(DocumentPropertiesRequest request) {
        try {
            logger.info("Async document properties extraction started for file: {}", request.getFileName());
            DocumentPropertiesResponse response = documentPropertiesService.getDocumentProperties(request);
            logger.info("Async document properties extraction completed for file: {}", request.getFileName());
            return CompletableFuture.completedFuture(response);
        } catch (Exception e) {
            logger.error("Error in async document properties extraction for file {}: {}", 
                request.getFileName(), e.getMessage(), e);
            // Callers never get an exceptionally completed future, so they must check the
            // response's success flag and error code to detect a failure.
            return CompletableFuture.completedFuture(
                DocumentPropertiesResponse.error("ASYNC_ERROR", "Async processing error: " + e.getMessage()));
        }
    }
    
    @Async
    public CompletableFuture<DocumentPropertiesResponse> getCreationDateAsync(DocumentPropertiesRequest request) {
        try {
            logger.info("Async creation date extraction started for file: {}", request.getFileName());
            DocumentPropertiesResponse response = documentPropertiesService.getCreationDate(request);
            logger.info("Async creation date extraction completed for file: {}", request.getFileName());
            return CompletableFuture.completedFuture(response);
        } catch (Exception e) {
            logger.error("Error in async creation date extraction for file {}: {}", 
                request.getFileName(), e.getMessage(), e);
            return CompletableFuture.completedFuture(
                DocumentPropertiesResponse.error("ASYNC_ERROR", "Async processing error: " + e.getMessage()));
        }
    }
    
    /**
     * The key joins the file name and the hash of the base64 content, e.g. report.pdf with hash
     * 12345 gives report.pdf_12345, so the same name with different content gets its own entry; on
     * a hit the body, log line included, is skipped.
     */
    @Cacheable(value = "documentProperties", key = "#request.fileName + '_' + #request.base64.hashCode()")
    public DocumentPropertiesResponse getCachedDocumentProperties(DocumentPropertiesRequest request) {
        logger.info("Getting cached document properties for file: {}", request.getFileName());
        return documentPropertiesService.getDocumentProperties(request);
    }
    
    /**
     * This uses its own cache, so a creation-date result never answers a full-properties lookup
     * with the same key.
     */
    @Cacheable(value = "creationDates", key = "#request.fileName + '_' + #request.base64.hashCode()")
    public DocumentPropertiesResponse getCachedCreationDate(DocumentPropertiesRequest request) {
        logger.info("Getting cached creation date for file: {}", request.getFileName());
        return documentPropertiesService.getCreationDate(request);
    }
}

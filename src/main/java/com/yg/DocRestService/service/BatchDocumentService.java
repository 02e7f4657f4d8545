/*
 * Runs property extraction for a list of documents in parallel and gathers the outcomes into a
 * BatchResult with success and error tallies. processBatch sends each request to its own future,
 * waits for all of them, counts the responses by their success flag and stores the result in an
 * in-memory map under the batch id. getCachedBatchResult reads results back from that map.
 * Per-document failures become BATCH_ERROR responses, so one bad document does not fail the whole
 * batch.
 */
package com.yg.DocRestService.service;

import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.model.DocumentPropertiesResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class BatchDocumentService {
    
    private static final Logger logger = LoggerFactory.getLogger(BatchDocumentService.class);
    
    @Autowired
    private DocumentPropertiesService documentPropertiesService;
    
    /**
     * Holds finished batch results by id; a later batch with the same id replaces the earlier
     * entry.
     */
    private final ConcurrentHashMap<String, BatchResult> batchCache = new ConcurrentHashMap<>();
    
    @Async
    public CompletableFuture<BatchResult> processBatch(List<DocumentPropertiesRequest> requests, String batchId) {
        try {
            logger.info("Starting batch processing for batchId: {}, document count: {}", batchId, requests.size());
            
            // supplyAsync without an executor argument uses CompletableFuture's default async
            // pool, not the executor that runs processBatch. The inner catch makes every future
            // complete normally.
            List<CompletableFuture<DocumentPropertiesResponse>> futures = requests.stream()
                .map(request -> CompletableFuture.supplyAsync(() -> {
                    try {
                        return documentPropertiesService.getDocumentProperties(request);
                    } catch (Exception e) {
                        logger.error("Error processing document in batch: {}", request.getFileName(), e);
                        return DocumentPropertiesResponse.error("BATCH_ERROR", 
                            "Error processing " + request.getFileName() + ": " + e.getMessage());
                    }
                }))
                .collect(Collectors.toList());
            
            CompletableFuture<Void> allFutures = CompletableFuture.allOf(
                futures.toArray(new CompletableFuture[0]));
            
            // The outer join blocks this thread until every document is done; the join inside the
            // lambda cannot block because allOf has already completed. For example, 3 documents
            // with 2 successes give successCount 2 and errorCount 1.
            BatchResult result = allFutures.thenApply(v -> {
                List<DocumentPropertiesResponse> responses = futures.stream()
                    .map(CompletableFuture::join)
                    .collect(Collectors.toList());
                
                long successCount = responses.stream()
                    .mapToLong(response -> response.isSuccess() ? 1 : 0)
                    .sum();
                
                long errorCount = responses.size() - successCount;
                
                logger.info("Batch processing completed for batchId: {}, success: {}, errors: {}", 
                    batchId, successCount, errorCount);
                
                return new BatchResult(batchId, responses, (int) successCount, (int) errorCount);
            }).join();
            
            batchCache.put(batchId, result);
            return CompletableFuture.completedFuture(result);
            
        } catch (Exception e) {
            // The fallback result is not put in batchCache. Its response list is empty, so
            // getTotalCount is 0, while errorCount holds the full request count.
            logger.error("Error in batch processing for batchId: {}", batchId, e);
            return CompletableFuture.completedFuture(
                new BatchResult(batchId, List.of(), 0, requests.size()));
        }
    }
    
    /**
     * Returns null for an unknown id or for a batch whose processing ended in the fallback path.
     */
    public BatchResult getCachedBatchResult(String batchId) {
        return batchCache.get(batchId);
    }
    
    public static class BatchResult {
        private final String batchId;
        private final List<DocumentPropertiesResponse> responses;
        private final int successCount;
        private final int errorCount;
        
        public BatchResult(String batchId, List<DocumentPropertiesResponse> responses, 
                          int successCount, int errorCount) {
            this.batchId = batchId;
            this.responses = responses;
            this.successCount = successCount;
            this.errorCount = errorCount;
        }
        
        public String getBatchId() { return batchId; }
        public List<DocumentPropertiesResponse> getResponses() { return responses; }
        public int getSuccessCount() { return successCount; }
        public int getErrorCount() { return errorCount; }
        /**
         * Counts the stored responses rather than summing the two counters, which disagree in the
         * fallback result.
         */
        public int getTotalCount() { return responses.size(); }
    }
}

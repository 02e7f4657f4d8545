/*
 * Runs one batch of three requests, the middle one with undecodable base64, and checks the counts
 * and that the result is kept under its batch id.
 */
package com.yg.DocRestService.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.yg.DocRestService.TestDocuments;
import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.service.BatchDocumentService.BatchResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class BatchDocumentServiceTest {

    @Autowired
    private BatchDocumentService batchService;

    @Test
    void batchCountsSuccessesAndErrorsAndKeepsTheResult() throws Exception {
        List<DocumentPropertiesRequest> requests = List.of(
                TestDocuments.request(TestDocuments.base64(TestDocuments.pdf("one")), "one.pdf"),
                TestDocuments.request("not base64!", "bad.pdf"),
                TestDocuments.request(TestDocuments.base64(TestDocuments.pdf("two")), "two.pdf"));

        // batch-1 is the key the result is looked up by afterwards; the wait is capped at 60
        // seconds.
        BatchResult result = batchService.processBatch(requests, "batch-1").get(60, TimeUnit.SECONDS);

        // The one bad request fails alone without stopping the other two, which still count as
        // successes.
        assertEquals(2, result.getSuccessCount());
        assertEquals(1, result.getErrorCount());
        assertEquals(3, result.getTotalCount());
        assertSame(result, batchService.getCachedBatchResult("batch-1"));
    }
}

/*
 * Calls the async document service directly. One test waits for both async extractions and checks
 * the dates that TestDocuments writes, and that each call added one task to the application task
 * executor. The other checks that repeated cached calls return the same response instance, and
 * that only new inputs advance the processing timer.
 */
package com.yg.DocRestService.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yg.DocRestService.TestDocuments;
import com.yg.DocRestService.controller.MetricsController;
import com.yg.DocRestService.model.DocumentPropertiesRequest;
import com.yg.DocRestService.model.DocumentPropertiesResponse;

import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@SpringBootTest
class AsyncDocumentPropertiesServiceTest {

    /**
     * The same instants TestDocuments writes into every PDF, as Date values for comparing with the
     * response getters.
     */
    private static final Date CREATED = Date.from(Instant.parse("2021-03-04T05:06:07Z"));
    private static final Date MODIFIED = Date.from(Instant.parse("2023-08-09T10:11:12Z"));

    @Autowired
    private AsyncDocumentPropertiesService asyncService;

    @Autowired
    private MetricsController metricsController;

    @Autowired
    private ThreadPoolTaskExecutor applicationTaskExecutor;

    @Test
    void asyncExtractionCompletesOnTheAsyncExecutor() throws Exception {
        long tasksBefore = applicationTaskExecutor.getThreadPoolExecutor().getTaskCount();
        DocumentPropertiesRequest request = TestDocuments.request(TestDocuments.base64(TestDocuments.pdf("async")), "async.pdf");

        // Each future is waited on for at most 30 seconds, so a stuck executor fails the test
        // instead of hanging it.
        DocumentPropertiesResponse properties = asyncService.getDocumentPropertiesAsync(request).get(30, TimeUnit.SECONDS);
        DocumentPropertiesResponse creation = asyncService.getCreationDateAsync(request).get(30, TimeUnit.SECONDS);

        assertTrue(properties.isSuccess());
        assertEquals(CREATED, properties.getCreationDate());
        assertEquals(MODIFIED, properties.getLastModifiedDate());
        assertEquals(CREATED, creation.getCreationDate());
        // Two more tasks on that executor show that both calls were handed to it rather than run
        // on the test thread.
        assertEquals(tasksBefore + 2, applicationTaskExecutor.getThreadPoolExecutor().getTaskCount());
    }

    @Test
    void repeatedDocumentComesFromTheCache() throws Exception {
        long processedBefore = metricsController.getDocumentProcessingTimer().count();
        String base64 = TestDocuments.base64(TestDocuments.pdf("cached"));
        DocumentPropertiesRequest request = TestDocuments.request(base64, "cached.pdf");

        DocumentPropertiesResponse first = asyncService.getCachedDocumentProperties(request);
        DocumentPropertiesResponse creation = asyncService.getCachedCreationDate(request);

        // The same base64 and file name in a fresh request object give back the very instance from
        // before. The cache therefore matches on the values, not on the request object.
        assertSame(first, asyncService.getCachedDocumentProperties(TestDocuments.request(base64, "cached.pdf")));
        assertSame(creation, asyncService.getCachedCreationDate(TestDocuments.request(base64, "cached.pdf")));
        // Changing only the file name misses the cache; with the two first calls this makes three
        // recorded processings, which is what the timer count checks.
        assertNotSame(first, asyncService.getCachedDocumentProperties(TestDocuments.request(base64, "renamed.pdf")));
        assertEquals(processedBefore + 3, metricsController.getDocumentProcessingTimer().count());
    }
}

/*
 * Checks that document requests move the metric counters by the expected amounts. Each counter is
 * read from the metrics endpoints before and after four posts: one PDF, the same PDF again, a body
 * with undecodable base64, and a body that is not a readable PDF. Counters may already hold values
 * from other requests in the same application context. Every check therefore compares after with
 * before instead of expecting absolute numbers.
 */
package com.yg.DocRestService.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yg.DocRestService.TestDocuments;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class MetricsControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void documentRequestsMoveTheCountsAndTimers() throws Exception {
        JsonNode errorsBefore = read("/api/v1/metrics/errors");
        JsonNode performanceBefore = read("/api/v1/metrics/performance");
        JsonNode summaryBefore = read("/api/v1/metrics/summary");
        JsonNode hourlyBefore = read("/api/v1/metrics/hourly");

        String good = TestDocuments.body(TestDocuments.pdf("metrics"), "metrics.pdf");
        postProperties(good).andExpect(jsonPath("$.success").value(true));
        // The same document again comes from the cache and is not processed twice
        postProperties(good).andExpect(jsonPath("$.success").value(true));
        postProperties("{\"base64\": \"not base64!\", \"fileName\": \"metrics-bad.pdf\"}")
                .andExpect(jsonPath("$.errorCode").value("VALIDATION_ERROR"));
        postProperties(TestDocuments.body("%PDF-1.4 broken".getBytes(), "metrics-broken.pdf"))
                .andExpect(jsonPath("$.errorCode").value("PROCESSING_ERROR"));

        JsonNode errors = read("/api/v1/metrics/errors");
        // Of the four posts only the bad base64 and the broken PDF are errors, one of each kind,
        // so the total grows by two and bawServiceErrors stays unchanged.
        assertEquals(1, delta(errors, errorsBefore, "validationErrors"));
        assertEquals(1, delta(errors, errorsBefore, "processingErrors"));
        assertEquals(0, delta(errors, errorsBefore, "bawServiceErrors"));
        assertEquals(2, delta(errors, errorsBefore, "totalErrors"));

        JsonNode performance = read("/api/v1/metrics/performance");
        // Three requests reached processing: the first PDF and the two failures, while the cached
        // repeat adds nothing.
        assertEquals(3, delta(performance, performanceBefore, "processingCount"));
        assertEquals(3, performance.get("totalRequests").asDouble() - performanceBefore.path("totalRequests").asDouble());
        // With both successes and failures recorded, the rate must lie strictly between 0 and 100.
        assertTrue(performance.get("successRate").asDouble() > 0 && performance.get("successRate").asDouble() < 100);

        JsonNode summary = read("/api/v1/metrics/summary");
        // Only the first PDF counts as a processed document.
        assertEquals(1, delta(summary, summaryBefore, "totalDocumentsProcessed"));
        assertEquals(3, delta(summary, summaryBefore, "totalRequests"));
        // This is an absolute check rather than a difference, since a maximum does not add up.
        assertTrue(summary.get("maxProcessingTimeMs").asLong() > 0);

        JsonNode hourly = read("/api/v1/metrics/hourly");
        assertEquals(1, delta(hourly, hourlyBefore, "documentsProcessedPerHour"));
        assertEquals(2, delta(hourly, hourlyBefore, "errorsPerHour"));

        assertTrue(read("/api/v1/metrics/cache").get("cacheLookupMaxDurationMs").asLong() > 0);
    }

    private ResultActions postProperties(String body) throws Exception {
        return mockMvc.perform(post("/api/v1/documents/properties")
                .contentType(MediaType.APPLICATION_JSON)
                .content(body));
    }

    /**
     * Reads any metrics endpoint body as a JSON tree so that fields can be compared as numbers.
     */
    private JsonNode read(String path) throws Exception {
        return objectMapper.readTree(mockMvc.perform(get(path)).andReturn().getResponse().getContentAsString());
    }

    /**
     * path on the before reading gives a missing node, read as 0.0, when a field is absent, while
     * get on the after reading needs the field present. For example, 5 after and 4 before gives
     * 1.0, which assertEquals compares with the int 1 widened to double.
     */
    private static double delta(JsonNode after, JsonNode before, String field) {
        return after.get(field).asDouble() - before.path(field).asDouble();
    }
}

/*
 * Calls the performance endpoints and checks the shape of their answers. It covers the fixed flags
 * and messages of stats and cache clear. It also checks that the detailed metrics report memory
 * figures as numbers and an uptime no more than a minute past the JVM's own.
 */
package com.yg.DocRestService.controller;

import static org.hamcrest.Matchers.lessThan;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class PerformanceControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void statsAndCacheClearAnswer() throws Exception {
        mockMvc.perform(get("/api/v1/performance/stats"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.service").value("DocRestService"))
                .andExpect(jsonPath("$.cache_enabled").value(true))
                .andExpect(jsonPath("$.async_processing_enabled").value(true));

        // Only the acknowledgement text and status are checked; the test does not look at whether
        // any cache entries were removed.
        mockMvc.perform(post("/api/v1/performance/cache/clear"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.message").value("Cache clear request received"))
                .andExpect(jsonPath("$.status").value("success"));
    }

    @Test
    void detailedMetricsReportMemoryAndTheServiceUptime() throws Exception {
        // JVM uptime in milliseconds plus one minute of slack; for example, 12,000 ms now gives a
        // bound of 72,000, so an uptime in a smaller unit or counted from an earlier start would
        // fail it.
        long uptimeBound = ManagementFactory.getRuntimeMXBean().getUptime() + 60_000;

        mockMvc.perform(get("/api/v1/performance/metrics"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.memory_usage").isNumber())
                .andExpect(jsonPath("$.max_memory").isNumber())
                .andExpect(jsonPath("$.uptime", lessThan(uptimeBound), Long.class));
    }
}

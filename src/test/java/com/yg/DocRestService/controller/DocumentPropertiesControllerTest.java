/*
 * Drives the document endpoints through MockMvc against the full Spring Boot context. Two posts of
 * a generated PDF check the fields each endpoint answers. A pair of posts shows that a blank field
 * and an undecodable base64 are turned away in different ways. Two gets check the fixed texts of
 * the limits and health endpoints.
 */
package com.yg.DocRestService.controller;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.yg.DocRestService.TestDocuments;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class DocumentPropertiesControllerTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * Expects both dates back exactly as written into the PDF, and fileSize equal to the decoded
     * byte count rather than the length of the base64 text.
     */
    @Test
    void propertiesOfPdfAnswersItsDatesNameAndSize() throws Exception {
        byte[] pdf = TestDocuments.pdf("properties");

        mockMvc.perform(post("/api/v1/documents/properties")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content(TestDocuments.body(pdf, "properties.pdf")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.creationDate").value(TestDocuments.CREATED_JSON))
                .andExpect(jsonPath("$.lastModifiedDate").value(TestDocuments.MODIFIED_JSON))
                .andExpect(jsonPath("$.fileName").value("properties.pdf"))
                .andExpect(jsonPath("$.fileSize").value(pdf.length))
                .andExpect(jsonPath("$.processingTimeNs").isNumber());
    }

    /**
     * Only the creation date and size are checked here; this test does not look at
     * lastModifiedDate on this endpoint.
     */
    @Test
    void creationDateOfPdfAnswersItsCreationDate() throws Exception {
        byte[] pdf = TestDocuments.pdf("creation");

        mockMvc.perform(post("/api/v1/documents/creation-date")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content(TestDocuments.body(pdf, "creation.pdf")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.creationDate").value(TestDocuments.CREATED_JSON))
                .andExpect(jsonPath("$.fileSize").value(pdf.length));
    }

    @Test
    void blankFieldIsRejectedAndBadBase64IsAValidationError() throws Exception {
        // A base64 of a single space is expected to break the NotBlank rule on the request and
        // answer plain status 400.
        mockMvc.perform(post("/api/v1/documents/properties")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"base64\": \" \", \"fileName\": \"blank.pdf\"}"))
                .andExpect(status().isBadRequest());

        // Text that is not blank passes that rule, so the bad base64 is expected to be caught
        // later and answered with status 200, success false and errorCode VALIDATION_ERROR.
        mockMvc.perform(post("/api/v1/documents/creation-date")
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"base64\": \"not base64!\", \"fileName\": \"bad.pdf\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.errorCode").value("VALIDATION_ERROR"));
    }

    @Test
    void limitsAndHealthAnswerTheirText() throws Exception {
        // Only a fragment of the limits text is matched: the example fileName it shows.
        mockMvc.perform(get("/api/v1/documents/limits"))
                .andExpect(status().isOk())
                .andExpect(content().string(containsString("\"fileName\": \"document.pdf\"")));

        // The health text must match in full, port included, so any change to the message breaks
        // this test.
        mockMvc.perform(get("/api/v1/documents/health"))
                .andExpect(status().isOk())
                .andExpect(content().string("Service is healthy - running on port 8082"));
    }
}

/*
 * Builds small one-page PDFs whose creation and modification dates are fixed in UTC. It wraps them
 * as base64, as a raw JSON body, or as a request object for tests that call the services directly.
 * CREATED_JSON and MODIFIED_JSON are those same two instants in the form the tests expect to read
 * back from JSON.
 */
package com.yg.DocRestService;

import com.yg.DocRestService.model.DocumentPropertiesRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Small PDFs with known creation and modification dates, and the requests that carry them
 */
public final class TestDocuments {

    public static final String CREATED_JSON = "2021-03-04T05:06:07.000+00:00";
    public static final String MODIFIED_JSON = "2023-08-09T10:11:12.000+00:00";

    private TestDocuments() {
    }

    /**
     * The title differs per caller, so each test gets its own bytes and base64, while the two
     * dates stay the same in every document.
     */
    public static byte[] pdf(String title) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            document.addPage(new PDPage());
            PDDocumentInformation info = document.getDocumentInformation();
            info.setTitle(title);
            info.setCreationDate(utc(2021, Calendar.MARCH, 4, 5, 6, 7));
            info.setModificationDate(utc(2023, Calendar.AUGUST, 9, 10, 11, 12));
            document.save(out);
            return out.toByteArray();
        }
    }

    public static String base64(byte[] content) {
        return Base64.getEncoder().encodeToString(content);
    }

    /**
     * The fileName goes in as given, so it must hold no quote or backslash; base64 output needs no
     * escaping.
     */
    public static String body(byte[] content, String fileName) {
        return "{\"base64\": \"" + base64(content) + "\", \"fileName\": \"" + fileName + "\"}";
    }

    public static DocumentPropertiesRequest request(String base64, String fileName) {
        DocumentPropertiesRequest request = new DocumentPropertiesRequest();
        request.setBase64(base64);
        request.setFileName(fileName);
        return request;
    }

    private static Calendar utc(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Clearing first zeroes the milliseconds, which is why the expected JSON strings end in
        // .000.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }
}

/*
 * STAND-IN for com.yg.DocProperties.BAWService from libs/DocProperties-BAW.jar, an outside library
 * that can't be had here. It has only the members DocumentPropertiesService calls by reflection, and
 * reads the document's metadata for real with Apache Tika. Its JSON answer is the one that
 * DocumentPropertiesService.parseJsonResponse reads.
 */
package com.yg.DocProperties;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.metadata.TikaCoreProperties;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ErrorParser;
import org.apache.tika.parser.ParseContext;
import org.xml.sax.helpers.DefaultHandler;

public class BAWService {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private final AutoDetectParser parser = new AutoDetectParser();

    public BAWService() {
        // A type that no parser reads fails instead of answering no metadata
        parser.setFallback(ErrorParser.INSTANCE);
    }

    /**
     * Reads the creation and last modified dates of a base64 encoded document
     *
     * @return JSON with status, message, errorCode on an error, and the document's properties
     */
    public String getDocProperties(String base64, String fileName) {
        return extract(base64, fileName, true);
    }

    /**
     * Reads the creation date of a base64 encoded document
     *
     * @return JSON with status, message, errorCode on an error, and the creation date
     */
    public String getCreationDate(String base64, String fileName) {
        return extract(base64, fileName, false);
    }

    private String extract(String base64, String fileName, boolean withLastModified) {
        long start = System.nanoTime();
        byte[] content;
        try {
            content = Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return error("VALIDATION_ERROR", "Invalid base64 content: " + e.getMessage());
        }

        Metadata metadata = new Metadata();
        metadata.set(TikaCoreProperties.RESOURCE_NAME_KEY, fileName);
        try (InputStream stream = new ByteArrayInputStream(content)) {
            parser.parse(stream, new DefaultHandler(), metadata, new ParseContext());
        } catch (Exception e) {
            return error("PROCESSING_ERROR", "Could not read document " + fileName + ": " + e.getMessage());
        }

        // ISO timestamps in UTC, as the trailing Z says
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        long elapsedNs = System.nanoTime() - start;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "SUCCESS");
        result.put("message", "Document properties extracted successfully");
        result.put("fileName", fileName);
        result.put("fileSize", content.length);
        result.put("processingTimeMs", elapsedNs / 1_000_000);
        result.put("processingTimeNs", elapsedNs);
        result.put("creationDate", format(format, metadata.getDate(TikaCoreProperties.CREATED)));
        if (withLastModified) {
            result.put("lastModifiedDate", format(format, metadata.getDate(TikaCoreProperties.MODIFIED)));
        }
        return toJson(result);
    }

    private static String format(SimpleDateFormat format, Date date) {
        return date == null ? null : format.format(date);
    }

    private static String error(String errorCode, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "ERROR");
        result.put("errorCode", errorCode);
        result.put("message", message);
        return toJson(result);
    }

    private static String toJson(Map<String, Object> result) {
        try {
            return objectMapper.writeValueAsString(result);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write the answer", e);
        }
    }
}

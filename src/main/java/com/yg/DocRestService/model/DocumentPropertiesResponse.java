/*
 * Carries the answer of the document endpoints in one of two shapes. Since the fields have no
 * setters, the two static factories are the only way to fill them. A success fills the dates,
 * name, size and both timings, and leaves errorCode null. An error sets success to false, fills
 * errorCode and message, and leaves every other reference field null. The getters are what a JSON
 * writer sees, so isSuccess appears as the success property the tests read.
 */
package com.yg.DocRestService.model;

import java.util.Date;

/**
 * Answer of the document endpoints: the document's properties, or an error code and message
 */
public class DocumentPropertiesResponse {

    /**
     * Set to true only by success; an instance from error or from the default constructor keeps
     * false.
     */
    private boolean success;
    private String message;
    private String errorCode;
    private Date creationDate;
    private Date lastModifiedDate;
    private String fileName;
    /**
     * Boxed so that an error answer leaves size and timings null rather than zero.
     */
    private Long fileSize;
    private Long processingTimeMs;
    private Long processingTimeNs;

    public static DocumentPropertiesResponse success(String message, Date creationDate, Date lastModifiedDate,
                                                     String fileName, Long fileSize, Long processingTimeMs,
                                                     Long processingTimeNs) {
        DocumentPropertiesResponse response = new DocumentPropertiesResponse();
        response.success = true;
        response.message = message;
        response.creationDate = creationDate;
        response.lastModifiedDate = lastModifiedDate;
        response.fileName = fileName;
        response.fileSize = fileSize;
        response.processingTimeMs = processingTimeMs;
        response.processingTimeNs = processingTimeNs;
        return response;
    }

    public static DocumentPropertiesResponse error(String errorCode, String message) {
        DocumentPropertiesResponse response = new DocumentPropertiesResponse();
        response.success = false;
        response.errorCode = errorCode;
        response.message = message;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Long getProcessingTimeMs() {
        return processingTimeMs;
    }

    public Long getProcessingTimeNs() {
        return processingTimeNs;
    }
}

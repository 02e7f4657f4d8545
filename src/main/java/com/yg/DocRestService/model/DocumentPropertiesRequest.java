package com.yg.DocRestService.model;

import jakarta.validation.constraints.NotBlank;

/**
 * Request body of the document endpoints: the file as base64 and its name
 */
public class DocumentPropertiesRequest {

    @NotBlank(message = "base64 is required")
    private String base64;

    @NotBlank(message = "fileName is required")
    private String fileName;

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

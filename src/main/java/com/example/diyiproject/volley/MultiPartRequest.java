package com.example.diyiproject.volley;

import java.io.File;
import java.util.Map;

/**
 * A Volley request implementing this is sent by MultiPartStack as a multipart form. Map keys are
 * the form field names.
 */
public interface MultiPartRequest {

    /**
     * Get string uploads.
     */
    Map<String, String> getStringUploads();

    /**
     * Get file uploads.
     */
    Map<String, File> getFileUploads();

    /**
     * Add a string for uploading.
     */
    void addStringUpload(String param, String content);

    /**
     * Add a file for uploading.
     */
    void addFileUpload(String param, File file);

}

package com.draranex.pocketoffice.domain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** One file part of a multipart upload: the file (or its bytes), its form field name and content type. */
public class FormFile {
    private final String filname;
    private final File file;
    private final byte[] data;
    private final String parameterName;
    private final String contentType;

    public FormFile(String filname, File file, String parameterName, String contentType) {
        this.filname = filname;
        this.file = file;
        this.data = null;
        this.parameterName = parameterName;
        this.contentType = contentType != null ? contentType : "application/octet-stream";
    }

    public String getFilname() {
        return filname;
    }

    public File getFile() {
        return file;
    }

    public byte[] getData() {
        return data;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }

    /** The file's content as a stream, or null when the part carries bytes instead. */
    public InputStream getInStream() throws FileNotFoundException {
        return file != null ? new FileInputStream(file) : null;
    }
}

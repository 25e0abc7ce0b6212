/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams), which is not served by any
 * package registry. Holds the headers, the body entity, the body parameters and the files of a
 * request; HttpUtils reads them back through the getters.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a request's charset, headers, body entity, text parameters and files, each kept in
 * insertion order.
 */
public class RequestParams {

    private final String charset;
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String key, File file) {
        fileParams.put(key, file);
    }

    public String getCharset() {
        return charset;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public boolean hasHeader(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives only what setBodyEntity set, else null, whereas xUtils builds an entity from the
     * parameters.
     */
    public HttpEntity getEntity() {
        return bodyEntity;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}

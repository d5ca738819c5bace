/*
 * Mutable description of one web API call that the connector's fetch methods hand to a requester.
 * It holds a fixed path plus target server, HTTP method, parameters as a raw string or an object,
 * an optional file stream with content type and progress listener, and whether an error status
 * should fail the call. Defaults are the DEFAULT server, GET, fail on error and no parameters. The
 * status code starts at 0 and has a setter so a result can be recorded on the request.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.io.FileInputStream;

public class BaronWebConnector$Request {
    public final String path;

    /**
     * The fetch helpers fill only one of these two slots, chosen by whether params is a String;
     * when params is null, both end up null.
     */
    private String paramStr = null;
    private Object paramObj = null;
    private BaronWebConnector$TargetServer server = BaronWebConnector$TargetServer.DEFAULT;
    private BaronWebConnector$Method method = BaronWebConnector$Method.GET;
    private boolean failOnErrorCode = true;
    private String contentType = null;
    private FileInputStream stream = null;
    /**
     * Zero means no status has been recorded through setStatusCode yet.
     */
    private int statusCode = 0;
    private BaronWebConnector$ProgressListener progressListener = null;

    public BaronWebConnector$Request(String path) {
        this.path = path;
    }

    public BaronWebConnector$TargetServer getServer() {
        return server;
    }


    public void setServer(BaronWebConnector$TargetServer server) {
        this.server = server;
    }

    public BaronWebConnector$Method getMethod() {
        return method;
    }

    public void setMethod(BaronWebConnector$Method method) {
        this.method = method;
    }

    public boolean shouldFailOnErrorCode() {
        return failOnErrorCode;
    }

    public void setFailOnErrorCode(boolean shouldFailOnErrorCode) {
        failOnErrorCode = shouldFailOnErrorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int v) {
        statusCode = v;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String v) {
        contentType = v;
    }

    public void setStream(FileInputStream stream) {
        this.stream = stream;
    }

    public FileInputStream getStream() {
        return stream;
    }

    public void setProgressListener(BaronWebConnector$ProgressListener listener) {
        this.progressListener = listener;
    }

    public BaronWebConnector$ProgressListener getProgressListener() {
        return this.progressListener;
    }

    /**
     * Overloads are chosen at compile time: an argument typed String lands in paramStr, while
     * anything typed Object, even a String inside, lands in paramObj. This is why the fetch
     * helpers cast before calling.
     */
    public void setParams(String str) {
        this.paramStr = str;
    }

    public void setParams(Object obj) {
        this.paramObj = obj;
    }

    public String getParamStr() {
        return this.paramStr;
    }

    public Object getParamObj() {
        return this.paramObj;
    }
}

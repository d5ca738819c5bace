package com.bradanor.webapi;

import java.io.FileInputStream;

/**
 * Mutable and unsynchronized, so build and use each instance on one thread.
 */
public class BaronWebConnector$Request {
	/**
	 * Setting one of paramStr or paramObj never clears the other, so both can end up non-null.
	 */
	private String paramStr = null;
	private Object paramObj = null;
	private BaronWebConnector$TargetServer server = BaronWebConnector$TargetServer.DEFAULT;
	private BaronWebConnector$Method method = BaronWebConnector$Method.GET;
	private boolean failOnErrorCode = true;
	private String contentType = null;
	/**
	 * Supplied by the caller. Request itself never closes it.
	 */
	private FileInputStream stream = null;
	/**
	 * Stays 0 until setStatusCode is called, so 0 means no status has been recorded.
	 */
	private int statusCode = 0;
	private BaronWebConnector$ProgressListener progressListener = null;
	
	public final String path;
	
	public BaronWebConnector$Request(String path)
	{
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
	public void setFailOnErrorCode(boolean failOnErrorCode) {
		this.failOnErrorCode = failOnErrorCode;
	}
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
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
		return progressListener;
	}
	public void setParams(String paramStr) {
		 this.paramStr = paramStr;
	}
	public void setParams(Object paramObj) {
		 this.paramObj = paramObj;
	}
	public String getParamStr() {
		return paramStr;
	}
	public Object getParamObj() {
		return paramObj;
	}
}

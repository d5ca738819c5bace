package com.bradanor.webapi;

public interface BaronWebConnector$ProgressListener
{
	/**
	 * Both values are cumulative: bytes sent so far against the full file size.
	 */
	void onFileUploadProgress(long totalBytesTransferred, long totalFileSize);
}

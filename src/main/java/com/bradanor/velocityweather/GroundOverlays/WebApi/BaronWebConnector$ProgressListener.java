/*
 * Upload progress callback a Request can carry alongside its file stream, receiving a byte count
 * and a content length.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public interface BaronWebConnector$ProgressListener {
    void onFileUploadProgress(long numBytes, long contentLength);
}

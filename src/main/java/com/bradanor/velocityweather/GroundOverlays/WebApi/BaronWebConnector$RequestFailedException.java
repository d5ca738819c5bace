/*
 * IOException for failed API calls. It carries either a plain message, or the status, message and
 * code copied from a server error result and formatted into the exception text.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.io.IOException;
import java.util.Locale;

public class BaronWebConnector$RequestFailedException extends IOException {
    /**
     * These keep 0, null and 0 when the exception is built from a plain message.
     */
    private int statusCode = 0;
    private String errorMessage = null;
    private int errorCode = 0;

    public BaronWebConnector$RequestFailedException(String message) {
        super(message);
    }

    /**
     * Example: status 404, message "Not found" and code 12 give "Server response: 404 Not found
     * (12)". Locale.US keeps the digits in ASCII whatever the device locale.
     */
    public BaronWebConnector$RequestFailedException(BaronWebConnector$WebApiExtendedResult r) {
        super(String.format(Locale.US,
                "Server response: %1$d %2$s (%3$d)", r.status,
                r.message, r.code));

        statusCode = r.status;
        errorMessage = r.message;
        errorCode = r.code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

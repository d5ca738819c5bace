/*
 * Checked exception for a failed date parse. The message is built from the input text and the
 * offset where parsing stopped, and it can wrap a cause.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

public class Util$EvenSimplerDateFormat$DateParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Example: text "abcd" at offset 2 gives "parse failed: abcd at offset 2".
     */
    private static String formatMessage(String text, int raisedOffset) {
        return String.format("parse failed: %1$s at offset %2$d",
                text,
                raisedOffset);
    }

    public Util$EvenSimplerDateFormat$DateParseException(String text, int raisedOffset, Throwable cause) {
        super(formatMessage(text, raisedOffset), cause);
    }

    public Util$EvenSimplerDateFormat$DateParseException(String text, int raisedOffset) {
        super(formatMessage(text, raisedOffset));
    }
}

/*
 * Callback receiving a list of LegacyLocation holders, each with double fields lat and lon and a
 * String name.
 */
package com.sybemex.bsalerts.bsalerts;

import java.util.List;

public interface LegacyLocationsCompletionHandler {

    public void handle(List<LegacyLocation> locations);

    public class LegacyLocation {

        public double lat;
        public double lon;
        public String name;

    }
}

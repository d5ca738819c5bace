package com.bradanor.mobilemet;

/**
 * Ordinals index requestCounts. Priority comes from updateLocationRequests, not from this order.
 */
public enum SybeMexApplication$UpdateRequestSource {

    SERVICE, LANDING_PAGE, TABHOST, UGC, MAPVIEW

}

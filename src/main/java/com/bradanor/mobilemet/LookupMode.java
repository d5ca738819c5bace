/*
 * Int constants for the two ways of looking up a place, by city or by address.
 */
package com.bradanor.mobilemet;

final class LookupMode {
    protected LookupMode() {}
    /**
     * Valid modes are 1 and 2; 0 matches neither constant.
     */
    static final public int CITY = 1,ADDRESS = 2;
    private static final int[] VALUES = new int[] {
        CITY,
        ADDRESS
    };
}

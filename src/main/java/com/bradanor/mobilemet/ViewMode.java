package com.bradanor.mobilemet;

final class ViewMode {
    protected ViewMode() {}
    /**
     * Valid modes are 1 and 2; 0 matches neither constant.
     */
    static final public int TYPE_FIRST = 1,TYPE_SECOND = 2;
    private static final int[] VALUES = new int[] {
        TYPE_FIRST,
        TYPE_SECOND
    };
}

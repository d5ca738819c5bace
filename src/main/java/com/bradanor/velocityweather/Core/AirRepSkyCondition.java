/*
 * Holds one sky condition: the cover code fixed at construction, with base and top values left
 * null until set.
 */
package com.bradanor.velocityweather.Core;

public class AirRepSkyCondition {
    private SkyCover skyCover;
    private DataValue base;
    private DataValue top;

    public AirRepSkyCondition(SkyCover skyCover){
        this.skyCover = skyCover;
    }

    public SkyCover getSkyCover() {
        return skyCover;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    /**
     * Base and top are set independently, and nothing here checks one against the other.
     */
    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }

    public enum SkyCover
    {
        VMC,
        VFR,
        SKC,
        CLR,
        CAVOC,
        FEW,
        SCT,
        BKN,
        OVC,
        OVX,
        IFR,
        IMC
    }
}

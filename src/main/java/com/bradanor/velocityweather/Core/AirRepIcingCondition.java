/*
 * Holds one icing condition: a type fixed at construction, plus intensity, base and top values
 * that stay null until their setters are called.
 */
package com.bradanor.velocityweather.Core;

public class AirRepIcingCondition {
    private IcingType type;
    private IcingIntensity intensity;
    /**
     * Base and top are separate DataValue objects, and nothing here checks that base lies below
     * top.
     */
    private DataValue base;
    private DataValue top;

    public AirRepIcingCondition(IcingType type){
        this.type = type;
    }

    public IcingType getType() {
        return type;
    }

    public IcingIntensity getIntensity() {
        return intensity;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    public void setIntensity(IcingIntensity intensity) {
        this.intensity = intensity;
    }

    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }

    public enum IcingIntensity
    {
        NEG,
        NEGclr,
        TRC,
        TRC_LIGHT,
        LGT,
        LGT_MOD,
        MOD,
        MOD_SEV,
        HVY,
        SEV
    }

    /**
     * The type has no setter, so a different type needs a new instance.
     */
    public enum IcingType
    {
        RIME,
        CLEAR,
        MIXED
    }
}

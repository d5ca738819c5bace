/*
 * Holds one turbulence condition: a type fixed at construction, plus frequency, intensity, base
 * and top, which stay null until their setters are called.
 */
package com.bradanor.velocityweather.Core;

public class AirRepTurbulenceCondition {
    private TurbulenceType type;
    private TurbulenceFrequency frequency;
    private TurbulenceIntensity intensity;
    private DataValue base;
    private DataValue top;

    /**
     * Only the type is required, so a reader must allow any of the other four fields to be null.
     */
    public AirRepTurbulenceCondition(TurbulenceType type){
        this.type = type;
    }

    public TurbulenceFrequency getFrequency() {
        return frequency;
    }

    public TurbulenceIntensity getIntensity() {
        return intensity;
    }

    public DataValue getBase() {
        return base;
    }

    public DataValue getTop() {
        return top;
    }

    public TurbulenceType getType() {
        return type;
    }

    public void setFrequency(TurbulenceFrequency frequency) {
        this.frequency = frequency;
    }

    public void setIntensity(TurbulenceIntensity intensity) {
        this.intensity = intensity;
    }

    /**
     * Base and top are not checked against each other.
     */
    public void setBase(DataValue base) {
        this.base = base;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }

    /**
     * Frequency is kept apart from intensity, so a report may set either one without the other.
     */
    public enum TurbulenceFrequency
    {
        ISOL,
        OCNL,
        CONT
    }

    public enum TurbulenceIntensity
    {
        NEG,
        SMTH_LGT,
        LGT,
        LGT_MOD,
        MOD,
        MOD_SEV,
        SEV,
        SEV_EXTM,
        EXTM
    }

    public enum TurbulenceType
    {
        CAT,
        CHOP,
        LLWS,
        MWAVE
    }
}

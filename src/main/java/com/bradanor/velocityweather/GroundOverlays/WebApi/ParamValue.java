package com.bradanor.velocityweather.GroundOverlays.WebApi;

/**
 * explicit is 1 or 0 rather than a boolean. Explicit parameters always get priority 2.
 */
final class ParamValue {
    public String name;
    int priority;
    int explicit;

    /**
     * Use this to create an explicit parameter.
     */
    public ParamValue(String name){
        this.name = name;
        priority = 2;
        explicit = 1;
    }

    /**
     * Use this to create an implicit parameter with the given priority.
     */
    public ParamValue(String name, int priority) {
        this.name = name;
        this.priority = priority;
        explicit = 0;
    }
}

/*
 * Layer options that place the pins layer at z-index 1000.
 */
package com.bradanor.mobilemet;

import com.bradanor.velocityweather.Map.LayerOptions;

public class MetarPinsLayerOptions extends LayerOptions
{

    public MetarPinsLayerOptions()
    {
        this.setZIndex(1000.0f);
    }
}

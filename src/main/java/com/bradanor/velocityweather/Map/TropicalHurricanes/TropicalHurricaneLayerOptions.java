/*
 * Carries the hurricane to display into TropicalHurricaneLayer, which reads it in layerDidLoad.
 * The value is stored as given, including null.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Map.LayerOptions;

public final class TropicalHurricaneLayerOptions extends LayerOptions {

    private TropicalHurricane hurricane;

    public TropicalHurricaneLayerOptions(TropicalHurricane hurricane) {
        this.hurricane = hurricane;
    }

    public TropicalHurricane getHurricane() {
        return hurricane;
    }
}

/*
 * Pairs a spaghetti plot point with the role its map marker plays: first point, last point,
 * interior dot or name label. The overlay reads this role to choose icons and to find selection
 * partners.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;

public final class SpaghettiPlotPointModel {
    public final SpaghettiPlotPoint point;
    private SpaghettiPlotPointModelType type;

    public SpaghettiPlotPointModel(final SpaghettiPlotPoint point, SpaghettiPlotPointModelType type) {
        this.point = point;
        this.type = type;
    }

    public final void setType(SpaghettiPlotPointModelType type) {
        this.type = type;
    }

    public final SpaghettiPlotPointModelType getType() {
        return type;
    }

    public enum SpaghettiPlotPointModelType {
        FIRST,
        LAST,
        OTHER,
        TEXT
    }
}

/*
 * Collects one storm's model tracks in the order they were added; getModels returns the live list,
 * so changes made to it show here.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The model tracks of one storm.
 */
public class SpaghettiPlot {
    private final List<SpaghettiPlotModel> models = new ArrayList<>();

    public void addModel(SpaghettiPlotModel model) {
        models.add(model);
    }

    public List<SpaghettiPlotModel> getModels() {
        return models;
    }
}

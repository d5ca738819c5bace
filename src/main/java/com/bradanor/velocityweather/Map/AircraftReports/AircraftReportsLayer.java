/*
 * Fetches pilot reports and adds two markers for each: a station-plot icon centred on the report,
 * and a text label beginning at the same point. reload replaces everything through layerDidUnload
 * once the answer comes. models keeps one AircraftReportModel per drawn report, in the same order,
 * for the animation view.
 */
package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Pilot reports: a station-plot marker and a flight-level label for each.
 */
public final class AircraftReportsLayer extends Layer {

    private final List<AircraftReportModel> models = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        reload();
    }

    @Override
    protected void reload() {
        VelocityWeatherAPI.getInstance().requestAircraftReports(new VelocityWeatherAPI.RequestAircraftReportsCallback() {
            @Override
            public void onResponse(List<AircraftReport> reports, Throwable error) {
                // A null answer, or a layer already detached, keeps what is shown.
                if (reports == null || getContext() == null) {
                    return;
                }
                // Takes off the old markers and models before adding the new ones.
                layerDidUnload();
                for (AircraftReport report : reports) {
                    // Reports with no coordinate cannot be placed and get no model.
                    if (report.getCoordinate() == null) {
                        continue;
                    }
                    // getMainBitmapDescriptor sizes the model, so it is called once per model.
                    AircraftReportModel model = new AircraftReportModel(report, getScale());
                    models.add(model);
                    try {
                        // The icon is anchored at its centre. The label below is anchored at its
                        // left-middle, so its text starts at the report's point.
                        shown.add(addMarker(new MarkerOptions().position(report.getCoordinate()).anchor(0.5f, 0.5f)
                                .icon(model.getMainBitmapDescriptor(getContext())).visible(isVisible())));
                        shown.add(addMarker(new MarkerOptions().position(report.getCoordinate()).anchor(0f, 0.5f)
                                .icon(model.getTextBitmapDescriptor(getContext())).visible(isVisible())));
                    } catch (LayerException e) {
                        // A LayerException stops the loop. The model for this report is already in
                        // models, but later reports are not added.
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void layerDidUnload() {
        shown.remove();
        models.clear();
    }

    @Override
    protected AnimationView newAnimationView(Projection projection) {
        return new AircraftReportsAnimationView(getContext(), this, projection);
    }

    public List<AircraftReportModel> getAircraftReportModels() {
        // Returns the live list; the next reload or unload clears it.
        return models;
    }
}

/*
 * Renders a spaghetti plot as a fixed canvas overlay, with all screen positions worked out once
 * from the projection given at construction. The constructor turns each model into a projected
 * path. Models with more than two points also get start and end dots and a name label at the end
 * point. onDraw paints every path first, then the dots, then the labels, so the labels end up on
 * top.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class SpaghettiAnimationView extends AnimationView {

    private Projection projection;
    private List<PathEntry> pathLayers = new ArrayList<>();
    private List<PointDot> dotLayers = new ArrayList<>();
    private List<TextLabel> labelLayers = new ArrayList<>();

    public SpaghettiAnimationView(Context context, SpaghettiPlotLayer layer, Projection projection) {
        // The base view is given null instead of the layer. The layer is only read inside this
        // constructor.
        super(context, null);

        SpaghettiPlot spaghettiPlot = layer.getSpaghettiPlot();
        this.projection = projection;

        float scale = getScale();
        float linewidth = 2 * scale;

        for (SpaghettiPlotModel model : spaghettiPlot.getModels()) {
            pathLayers.add(new PathEntry(projection, model.getLatLngPoints(), model.color, linewidth));

            List<SpaghettiPlotPoint> points = model.getPoints();
            // A model with two or fewer points still gets its path, but no dots and no label.
            if (points.size() > 2) {
                dotLayers.add(new PointDot(projection, getScale(), model.color, points.get(0)));
                dotLayers.add(new PointDot(projection, getScale(), model.color, points.get(points.size() - 1)));

                // The label colour lowers each RGB channel by 100 and stops at 0. For example,
                // (200,80,150) becomes (100,0,50).
                labelLayers.add(new TextLabel(projection, points.get(points.size() - 1).coordinate, model.name, 15 * getScale(), Color.rgb((Color.red(model.color) - 100) > 0 ? (Color.red(model.color) - 100) : 0, (Color.green(model.color) - 100) > 0 ? (Color.green(model.color) - 100) : 0, (Color.blue(model.color) - 100) > 0 ? (Color.blue(model.color) - 100) : 0)));
            }
        }
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        for (PathEntry pathEntry : pathLayers) {
            canvas.drawPath(pathEntry.path, pathEntry.paint);
        }

        for (PointDot pointDot : dotLayers) {
            // The fill is drawn before the outline so that the outline stays visible on top of it.
            canvas.drawCircle(pointDot.position.x, pointDot.position.y, pointDot.radius, pointDot.fillPaint);
            canvas.drawCircle(pointDot.position.x, pointDot.position.y, pointDot.radius, pointDot.outlinePaint);
        }

        for (TextLabel textLabel : labelLayers) {
            canvas.drawText(textLabel.text, textLabel.position.x, textLabel.position.y, textLabel.paint);
        }
    }
}

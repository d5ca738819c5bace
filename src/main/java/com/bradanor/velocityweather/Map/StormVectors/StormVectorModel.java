/*
 * Builds Google Maps option objects for one storm vector from its precomputed points: a marker, an
 * arrow polyline, a shaded cone polygon and the cone border. It also gives a text label for the
 * vector's direction. The display scale given at construction multiplies every stroke width. Each
 * create call returns a new options object for the caller to add to a map.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.StormVector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public final class StormVectorModel {

  protected StormVector stormVector;
  private float scale;

  public StormVectorModel(StormVector stormVector, float scale) {
    this.stormVector = stormVector;
    this.scale = scale;
  }

  /**
   * Anchor (0.5, 0.5) centres on fromPoint whatever icon the caller sets later; no icon is set
   * here.
   */
  public final MarkerOptions createMarkerOptions() {
    return new MarkerOptions()
        .position(stormVector.fromPoint)
        .visible(true)
        .anchor(0.5f, 0.5f);
  }

  public final PolylineOptions createArrowOptions(float zIndex) {
    PolylineOptions options = new PolylineOptions()
        .color(this.getColor())
        .width(2f*this.scale)
        .zIndex(zIndex);
    // The polyline joins the points in the order arrowPoints yields them.
    for (LatLng latLng : stormVector.arrowPoints) {
      options.add(latLng);
    }
    return options;
  }

  public final PolygonOptions createConePolygoneOptions() {
    return new PolygonOptions()
        .zIndex(1000f)
        .fillColor(Color.argb(50, 0, 0, 0))
        .strokeColor(Color.argb(50, 0, 0, 0))
        .strokeWidth(2f*this.scale)
        .addAll(stormVector.polygonPoints);
  }

  public final PolylineOptions createConeBorderOptions() {
    // Draws an open V from the left cone point through the origin to the right cone point, at the
    // same z-index as the cone polygon.
    return new PolylineOptions()
        .color(stormVector.getType().getColor())
        .width(2f*this.scale)
        .zIndex(1000f)
        .add(stormVector.leftConusPoint)
        .add(stormVector.fromPoint)
        .add(stormVector.rightConusPoint);
  }

  public final StormVector getStormVector() {
    return this.stormVector;
  }

  public final int getColor() {
    if (stormVector != null && stormVector.getType() != null) {
      return stormVector.getType().getColor();
    }
    // Returns 0 when the vector or its type is missing; as an ARGB int, 0 is fully transparent.
    return 0;
  }

  public final String windDirectionDescription() {

    // Adds 180 to the heading, truncates the sum to whole degrees, then wraps it into 0..359. For
    // example, heading 270.6 gives 450, which wraps to 90 and falls in the E band. Each label
    // covers 22.5 degrees centred on its compass point.
    double direction = (int)(stormVector.getHeading().getSourceValue() + 180) % 360;

    if (direction < 11.25) {
      return "N";
    } else if (direction < 33.75) {
      return "NNE";
    } else if (direction < 56.25) {
      return "NE";
    } else if (direction < 78.75) {
      return "ENE";
    } else if (direction < 101.25) {
      return "E";
    } else if (direction < 123.75) {
      return "ESE";
    } else if (direction < 146.25) {
      return "SE";
    } else if (direction < 168.75) {
      return "SSE";
    } else if (direction < 191.25) {
      return "S";
    } else if (direction < 213.75) {
      return "SSW";
    } else if (direction < 236.25) {
      return "SW";
    } else if (direction < 258.75) {
      return "WSW";
    } else if (direction < 281.25) {
      return "W";
    } else if (direction < 303.75) {
      return "WNW";
    } else if (direction < 326.25) {
      return "NW";
    } else if (direction < 348.74) {
      return "NNW";
    }
    return "N";
  }
}

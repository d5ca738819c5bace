/*
 * A map layer that tracks the markers it adds itself, keyed to the bitmap used as each marker's
 * icon. Map clicks and long clicks go to an optional listener. Marker selections and info-window
 * clicks go to it only for markers held by this layer. Info windows are built as MyInfoWindow
 * views, so setMapFragment must be called before any is requested. For animation, a
 * MetarPinsAnimationView receives a snapshot of screen positions computed from the current
 * projection.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class MetarPinsLayer extends Layer
{
    /**
     * getInfoContents dereferences this for any marker of this layer, so it must be set first.
     */
    private TiledProductsActivityBase mapFragment;

    /**
     * Serves both as the membership set for this layer's markers and as the bitmap source for
     * getAnimationPoints.
     */
    private Map<Marker, Bitmap> markerBitmaps = new HashMap<Marker, Bitmap>();

    public void setMapFragment(TiledProductsActivityBase view)
    {
        this.mapFragment = view;
    }
    
    private MetarPinsLayerListener listener = null;

    public MetarPinsLayerListener getListener()
    {
        return listener;
    }

    public void setListener(MetarPinsLayerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns null and records nothing if the base layer throws LayerException. The info window is
     * anchored at 35% across the top edge of the icon.
     */
    public Marker addMarker(LatLng point, Bitmap bitmap)
    {
        Marker ret = null;

        try
        {
            MarkerOptions options = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .draggable(true).visible(true).infoWindowAnchor(0.35f, 0.0f);

            ret = this.addMarker(options);

            markerBitmaps.put(ret, bitmap);

        }
        catch (LayerException e)
        {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Markers not added through this layer are ignored, so this cannot remove another layer's
     * markers.
     */
    public void removeMarker(Marker target)
    {
        if (this.markerBitmaps.keySet().contains(target))
        {
            this.markerBitmaps.remove(target);
            target.remove();
        }
    }

    @Override
    protected void layerDidLoad(LayerOptions options)
    {
    }

    @Override
    protected void layerDidUnload()
    {
        // Markers are taken off the map while their entries stay in markerBitmaps.
        Iterator<Marker> iterator = markerBitmaps.keySet().iterator();
        while (iterator.hasNext())
        {
            iterator.next().remove();
        }

    }

    @Override
    protected void onMapClick(LatLng coord)
    {
        if (listener != null)
        {
            listener.metarPinsLayerOnMapClick(coord);
        }
    }

    @Override
    protected void onMapLongClick(LatLng coord)
    {
        if (listener != null)
        {
            listener.metarPinsLayerOnMapLongClick(coord);
        }
    }

    @Override
    public void onSelectMarker(Marker m)
    {
        if (listener != null)
        {
            // Only markers held by this layer are reported; others are dropped silently.
            if (this.markerBitmaps.keySet().contains(m))
            {
                listener.metarPinsLayerOnMarkerClick(m);
            }
        }
    }

    public void hideAllInfoWindows()
    {
        Iterator<Marker> iterator = markerBitmaps.keySet().iterator();
        while (iterator.hasNext())
        {
            iterator.next().hideInfoWindow();
        }
    }

    @Override
    protected void setVisible(boolean visible)
    {
        Iterator<Marker> iterator = markerBitmaps.keySet().iterator();
        while (iterator.hasNext())
        {
            iterator.next().setVisible(visible);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        if (listener != null)
        {
            if (this.markerBitmaps.keySet().contains(marker))
            {
                listener.metarPinsLayerOnInfoWindowClick(marker);
            }
        }
    }

    @Override
    public View getInfoContents(Context context, Marker marker)
    {
        MyInfoWindow mapView = null;

        // Returns null for markers that do not belong to this layer.
        if (this.markerBitmaps.keySet().contains(marker))
        {
            // A new view is inflated for each request, using the activity of the stored map
            // fragment.
            mapView = new MyInfoWindow(context, this.mapFragment.getActivity(), this.mapFragment);

            mapView.getInfoContents(marker);
        }
        return mapView;
    }

    @Override
    protected AnimationView getAnimationView()
    {
        return new MetarPinsAnimationView(getContext(), this);
    }

    /**
     * Converts each marker position to screen pixels, then shifts it left by half the bitmap width
     * and up by its full height. This yields the bitmap's top-left corner for a bottom-centre
     * anchor. Example: a 40x60 bitmap at screen (200, 300) is drawn from (180, 240). If
     * getProjection throws, the map returned is empty.
     */
    protected Map<Point, Bitmap> getAnimationPoints()
    {
        Map<Point, Bitmap> animationPoints = new HashMap<Point, Bitmap>();
        try
        {
            Projection p = this.getProjection();

            Iterator<Entry<Marker, Bitmap>> iter = markerBitmaps.entrySet().iterator();

            while (iter.hasNext())
            {
                Entry<Marker, Bitmap> entry = iter.next();
                Bitmap bitmap = entry.getValue();
                Point pt = p.toScreenLocation(entry.getKey().getPosition());
                pt.x -= bitmap.getWidth() / 2;
                pt.y -= bitmap.getHeight();

                // Points are map keys, so two markers that land on the same adjusted pixel keep
                // only one bitmap.
                animationPoints.put(pt, bitmap);
            }
        }
        catch (LayerException e)
        {
            e.printStackTrace();
        }

        return animationPoints;
    }
}

/*
 * Base for map layers that animate a time series of product frames. It keeps the frame list, the
 * product code and config, an optional graphical request and a type telling which end of the list
 * holds the newest frame. getPointQuery resolves the newest frame and asks VelocityWeatherAPI for
 * a text point query, or reports an error through the callback when there are no frames.
 * Subclasses supply refresh and notify listeners through AnimationLayerListener.
 */
package com.bradanor.velocityweather.Map;

import android.text.TextUtils;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI.RequestPointQueryCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimationLayer extends Layer {

    /**
     * Tells getNewestProductInstance which end of productInstances to read.
     */
    public enum AnimationLayerType {
        RADAR, //newest frame is the first instance
        FORECAST //newest frame is the last instance
    }

    protected float timestep;

    /**
     * Public and reassignable, so readers check it for null as well as emptiness.
     */
    public List<ProductInstance> productInstances = new ArrayList<ProductInstance>();

    protected String productCode;
    protected String productConfig;
    protected RequestGraphicalProduct requestProduct;

    /**
     * Defaults to RADAR, so the first element counts as newest unless set otherwise.
     */
    private AnimationLayerType animationLayerType = AnimationLayerType.RADAR;

    public AnimationLayerListener listener;

    public interface AnimationLayerListener {
        public void didUpdateInstances(AnimationLayer layer, List<ProductInstance> instances);
    }

    /**
     * Returns null for a null or empty list.
     */
    public ProductInstance getNewestProductInstance() {
        ProductInstance newestProductInstance = null;

        if (productInstances != null && !productInstances.isEmpty()) {
            if (animationLayerType == AnimationLayerType.RADAR) {
                newestProductInstance = productInstances.get(0);
            }
            else {
                newestProductInstance = productInstances.get(productInstances.size()-1);
            }
        }

        return newestProductInstance;
    }

    /**
     * No-op here; the callback is never invoked unless a subclass overrides this.
     */
    protected void refresh(RefreshLayerCallback refreshLayerCallback) {

    }

    public AnimationLayerType getAnimationLayerType() {
        return animationLayerType;
    }

    public void setAnimationLayerType(AnimationLayerType animationLayerType) {
        this.animationLayerType = animationLayerType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductConfig() {
        return productConfig;
    }

    /**
     * When the graphical request has a forecast time, it is sent first and the newest frame time
     * second; otherwise the newest frame time is sent first and null second. With no frames, the
     * completion runs immediately with a null response and an error, and null is returned.
     */
    public RequestTextProduct getPointQuery(LatLng latLng, RequestPointQueryCallback completion) {
        RequestTextProduct requestTextProduct = null;
        if (getNewestProductInstance() != null) {

            String viewTime = null;

            if (requestProduct != null) {
                viewTime = requestProduct.getForecastTime();
            }

            requestTextProduct = VelocityWeatherAPI.getInstance().requestPointQuery(productCode, productConfig, !TextUtils.isEmpty(viewTime) ? viewTime : getNewestProductInstance().getTime(), !TextUtils.isEmpty(viewTime) ? getNewestProductInstance().getTime() : null, latLng, completion);
        }
        else {
            completion.onResponse(null, new Throwable("No product instances for productCode " + productCode));
        }

        return requestTextProduct;
    }
}

/*
 * Final step of this storm-vector batch: on the Handler's thread, delivers the merged list, or a
 * cancellation Throwable if the request is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$42$1$1 implements Runnable
{
  final VelocityWeatherAPI$42$1 parent;
  final List stormVectors;
  
  VelocityWeatherAPI$42$1$1(VelocityWeatherAPI$42$1 parent, List stormVectors)
  {
    this.parent = parent;this.stormVectors = stormVectors;
  }
  
  @Override
  public final void run()
  {
    // Evaluated only after parsing, so a cancel at any earlier point replaces the result with the
    // error.
    if ((this.parent.parent.request != null) && (!this.parent.parent.request.isCanceled())) {
      this.parent.parent.callback.onResponse(this.stormVectors, null);
    } else {
      this.parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
    }
  }
}

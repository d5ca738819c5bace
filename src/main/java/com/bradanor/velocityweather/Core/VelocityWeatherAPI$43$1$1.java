/*
 * Delivers the results list to the callback on the Handler's thread; a cancellation Throwable is
 * sent instead when the outer object's product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$43$1$1 implements Runnable
{
  final VelocityWeatherAPI$43$1 parent;
  final List results;
  
  VelocityWeatherAPI$43$1$1(VelocityWeatherAPI$43$1 parent, List results)
  {
    this.parent = parent;this.results = results;
  }
  
  @Override
  public final void run()
  {
    // Unlike the storm-vector runnables, this check reads the product field rather than a field
    // named request.
    if ((this.parent.parent.product != null) && (!this.parent.parent.product.isCanceled())) {
      this.parent.parent.callback.onResponse(this.results, null);
    } else {
      this.parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
    }
  }
}

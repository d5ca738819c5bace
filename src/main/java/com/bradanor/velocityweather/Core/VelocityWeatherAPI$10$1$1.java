/*
 * Final step of the marine-forecast batch: on the handler's thread, delivers the combined list, or
 * a cancellation error when the product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$10$1$1
  implements Runnable
{
  final VelocityWeatherAPI$10$1 outer;
  final List results;
  
  VelocityWeatherAPI$10$1$1(VelocityWeatherAPI$10$1 outer, List results)
  {
    this.outer = outer;
    this.results = results;
  }
  
  @Override
  public final void run()
  {
    // Parsing has already finished by now, so cancellation only changes what the callback
    // receives, not the work done.
    if ((outer.outer.product == null) || (outer.outer.product.isCanceled())) {
      outer.outer.callback.onResponse(null, new Throwable("The request was canceled"));
    } else {
      outer.outer.callback.onResponse(results, null);
    }
  }
}

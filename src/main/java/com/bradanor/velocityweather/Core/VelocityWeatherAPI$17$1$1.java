/*
 * Delivers the merged buoy list on the handler's thread, or null with a cancellation Throwable
 * when the product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$17$1$1
  implements Runnable
{
  final VelocityWeatherAPI$17$1 outer;
  final List buoys;
  
  VelocityWeatherAPI$17$1$1(VelocityWeatherAPI$17$1 outer, List buoys)
  {
    this.outer = outer;
    this.buoys = buoys;
  }
  
  @Override
  public final void run()
  {
    // Checked after every response has been parsed, so cancellation never stops the worker.
    if ((outer.outer.product == null) || (outer.outer.product.isCanceled())) {
      outer.outer.callback.onResponse(null, new Throwable("The request was canceled"));
    } else {
      outer.outer.callback.onResponse(buoys, null);
    }
  }
}

/*
 * Delivers one parsed Buoy on the handler's thread, or a cancellation Throwable when the product
 * is null or canceled. It reaches both the product and the callback through the owner field of its
 * outer object.
 */
package com.bradanor.velocityweather.Core;

final class VelocityWeatherAPI$18$1$1
  implements Runnable
{
  final VelocityWeatherAPI$18$1 outer;
  final Buoy buoy;
  
  VelocityWeatherAPI$18$1$1(VelocityWeatherAPI$18$1 outer, Buoy buoy)
  {
    this.outer = outer;
    this.buoy = buoy;
  }
  
  @Override
  public final void run()
  {
    // The product is checked only at delivery, after parsing has finished.
    if ((outer.owner.product == null) || (outer.owner.product.isCanceled())) {
      outer.owner.callback.onResponse(null, new Throwable("The request was canceled"));
    } else {
      outer.owner.callback.onResponse(buoy, null);
    }
  }
}

/*
 * Delivers the parsed hourly Forecast on the handler's thread, or a cancellation error if the
 * product is null or was canceled.
 */
package com.bradanor.velocityweather.Core;

final class VelocityWeatherAPI$11$1$1
  implements Runnable
{
  final VelocityWeatherAPI$11$1 outer;
  final Forecast forecast;
  
  VelocityWeatherAPI$11$1$1(VelocityWeatherAPI$11$1 outer, Forecast forecast)
  {
    this.outer = outer;
    this.forecast = forecast;
  }
  
  @Override
  public final void run()
  {
    // Checked after parsing, so a request canceled during parsing still gets one callback.
    if ((outer.outer.product == null) || (outer.outer.product.isCanceled())) {
      outer.outer.callback.onResponse(null, new Throwable("The request was canceled"));
    } else {
      outer.outer.callback.onResponse(forecast, null);
    }
  }
}

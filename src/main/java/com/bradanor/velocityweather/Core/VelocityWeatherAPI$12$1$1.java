/*
 * Delivers the parsed MoonPhase on the handler's thread, or a new Throwable naming cancellation
 * when the product is null or canceled.
 */
package com.bradanor.velocityweather.Core;

final class VelocityWeatherAPI$12$1$1
  implements Runnable
{
  final VelocityWeatherAPI$12$1 outer;
  final MoonPhase phase;
  
  VelocityWeatherAPI$12$1$1(VelocityWeatherAPI$12$1 outer, MoonPhase phase)
  {
    this.outer = outer;
    this.phase = phase;
  }
  
  @Override
  public final void run()
  {
    // Only this final step looks at cancellation; the worker thread has already done the parsing.
    if ((outer.outer.product == null) || (outer.outer.product.isCanceled())) {
      outer.outer.callback.onResponse(null, new Throwable("The request was canceled"));
    } else {
      outer.outer.callback.onResponse(phase, null);
    }
  }
}

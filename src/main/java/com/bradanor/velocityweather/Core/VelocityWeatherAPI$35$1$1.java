/*
 * Final step of the METAR chain: runs on the thread that owns the Handler and hands the parsed
 * Condition to the callback, or reports cancellation instead.
 */
package com.bradanor.velocityweather.Core;

final class VelocityWeatherAPI$35$1$1 implements Runnable
{
  final VelocityWeatherAPI$35$1 parent;
  final Condition condition;
  
  VelocityWeatherAPI$35$1$1(VelocityWeatherAPI$35$1 parent, Condition condition)
  {
    this.parent = parent;this.condition = condition;
  }
  
  @Override
  public final void run()
  {
    // Cancellation is checked only now, after parsing, so a request canceled mid-parse gets the
    // error and never the Condition.
    if ((this.parent.parent.request != null) && (!this.parent.parent.request.isCanceled())) {
      this.parent.parent.callback.onResponse(this.condition, null);
    } else {
      this.parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
    }
  }
}

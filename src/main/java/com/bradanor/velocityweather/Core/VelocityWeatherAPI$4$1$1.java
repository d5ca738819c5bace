/*
 * Final step of a batched TAF request: on the Handler's thread, hands the collected TAFs to the
 * callback, or a cancellation Throwable if the request is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import java.util.List;

final class VelocityWeatherAPI$4$1$1 implements Runnable
{
  final VelocityWeatherAPI$4$1 parent;
  final List tafs;
  
  VelocityWeatherAPI$4$1$1(VelocityWeatherAPI$4$1 parent, List tafs)
  {
    this.parent = parent;this.tafs = tafs;
  }
  
  @Override
  public final void run()
  {
    if ((this.parent.parent.request != null) && (!this.parent.parent.request.isCanceled())) {
      this.parent.parent.callback.onResponse(this.tafs, null);
    } else {
      this.parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
    }
  }
}

/*
 * Last step of the point-query chain: on the Handler's thread, delivers the PointQuery built by
 * the worker, or a cancellation Throwable if the request is null or canceled.
 */
package com.bradanor.velocityweather.Core;

import com.bradanor.velocityweather.Core.PointQuery.PointQuery;

final class VelocityWeatherAPI$37$1$1 implements Runnable
{
  final VelocityWeatherAPI$37$1 parent;
  final PointQuery pointQuery;
  
  VelocityWeatherAPI$37$1$1(VelocityWeatherAPI$37$1 parent, PointQuery pointQuery)
  {
    this.parent = parent;this.pointQuery = pointQuery;
  }
  
  @Override
  public final void run()
  {
    // Checked after the worker finished, so cancellation at any point before this post wins over a
    // completed result.
    if ((this.parent.parent.request != null) && (!this.parent.parent.request.isCanceled())) {
      this.parent.parent.callback.onResponse(this.pointQuery, null);
    } else {
      this.parent.parent.callback.onResponse(null, new Throwable("The request was canceled"));
    }
  }
}

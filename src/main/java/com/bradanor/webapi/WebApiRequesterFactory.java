/*
 * Creates a fresh WebApiRequester for the shared connector on every create() call; recycle does
 * nothing with returned items.
 */
package com.bradanor.webapi;

final class WebApiRequesterFactory
  implements Util.Factory
{
  final BaronWebConnector connector;

  WebApiRequesterFactory(BaronWebConnector connector)
  {
    this.connector = connector;
  }

  public final void recycle(Object item)
  {
  }

  public final Object create()
  {
    return new WebApiRequester(this.connector);
  }
}

package com.bradanor.webapi;

final class WebApiRequesterFactory
  implements Util.Factory
{
  final BaronWebConnector connector;

  private WebApiRequesterFactory(BaronWebConnector paramBaronWebConnector)
  {
    this.connector = paramBaronWebConnector;
  }

  WebApiRequesterFactory(BaronWebConnector paramBaronWebConnector, byte paramByte)
  {
    this(paramBaronWebConnector);
  }

  public final void recycle(Object paramObject)
  {
  }

  public final Object create()
  {
    return new WebApiRequester(this.connector, (byte)0);
  }
}

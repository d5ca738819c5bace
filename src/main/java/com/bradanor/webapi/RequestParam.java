package com.bradanor.webapi;

final class RequestParam
{
  public String text;
  int level;
  int flags;

  public RequestParam(String paramString)
  {
    this.text = paramString;
    this.level = 2;
    this.flags = 1;
  }

  public RequestParam(String paramString, int paramInt)
  {
    this.text = paramString;
    this.level = paramInt;
    this.flags = 0;
  }
}

package com.bradanor.mobilemet;

/**
 * width and height default to 1 when the feed gives no size.
 */
public class Feed$Item$Media
{
	String url;

	String mimeType;

	int width = 1;

	int height = 1;
}

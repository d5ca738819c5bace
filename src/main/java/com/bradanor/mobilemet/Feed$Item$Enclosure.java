package com.bradanor.mobilemet;

/**
 * Attachment of an item. type is matched against image MIME types when choosing an image.
 */
public class Feed$Item$Enclosure
{
	String url;
	String type;
}

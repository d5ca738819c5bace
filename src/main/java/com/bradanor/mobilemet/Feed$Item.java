package com.bradanor.mobilemet;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sorts newer dates first. If either item has no date, order falls back to feed position.
 */
final class Feed$Item implements Comparable
{	
	public String guid = null;
	public String title = null;
	public String rawDescription = null;
	public String content = null;
	public String link = null;
	public String author = null;
	public Date date = null;
	public String dateText = null;

	public Feed$Item$Media mediaThumbnail = null;
	public Feed$Item$Media mediaContent = null;

	public List<Feed$Item$Enclosure> enclosures;

	//This is used for indexing items 
	public int position;

	/**
	 * Tries the thumbnail first, then mediaContent with an image/ type, then the first enclosure
	 * whose type contains "image". Returns null if none match.
	 */
	public final String getImageUrl()
	{
		if (mediaThumbnail != null)
		{
			return mediaThumbnail.url;
		}
		else if (mediaContent != null && mediaContent.mimeType.startsWith("image/"))
		{
			return mediaContent.url;
		}
		else
		{
			//FIXME: This should avoid random gifs
			for(Feed$Item$Enclosure attachment : this.enclosures)
			{
				if(attachment.type.equals("image/jpg") || attachment.type.equals("image/jpeg") || attachment.type.equals("image/png") || attachment.type.contains("image") )
				{
					return attachment.url;
				}
			}

			return null;
		}
	} 

	/**
	 * The fallbacks are guid, link, "date-title", "item-date-position" and "item-position". For
	 * example, position 4 with no date gives "item-4". The same sdf must be used wherever ids are
	 * compared, or the ids will not match.
	 */
	public final String getId(SimpleDateFormat sdf)
	{
		String id;
		if(this.guid != null && this.guid.length() > 0)
		{
			id = this.guid;
		}
		else if(this.link != null && this.link.length() > 0)
		{
			id = this.link;
		}
		else if(this.date != null && this.title != null && this.title.length() > 0)
		{
			id = String.format("%s-%s", sdf.format(this.date), this.title);
		}
		else if(this.date != null)
		{
			id = String.format(Locale.US, "item-%s-%d", sdf.format(this.date), this.position);
		}
		else
		{
			id = String.format(Locale.US, "item-%d", this.position);
		}

		return id;
	}

	public Feed$Item(int position)
	{
		this.position = position;
		enclosures = new ArrayList<Feed$Item$Enclosure>();
	}

	@Override
	public final int compareTo(Object another)
	{
		Feed$Item other = (Feed$Item)another;
		//This is intentional. Newer items need to come first in the list
		if(this.date != null && other.date != null)
		{
			// Negating Date.compareTo puts the later date first.
			return this.date.compareTo(other.date) * -1;
		}
		else
		{
			return this.position - other.position;
		}
	}

	/**
	 * Builds one img tag per image enclosure, with the URL HTML-escaped. Returns "" when there is
	 * none.
	 */
	public final String getImageHtml()
	{
		StringBuilder result = new StringBuilder();
		for(Feed$Item$Enclosure attachment : this.enclosures)
		{
			if(attachment.type.equals("image/jpg") || attachment.type.equals("image/jpeg") || attachment.type.equals("image/png") || attachment.type.contains("image") )
			{
				result.append("<img src=\"");
				result.append(attachment.url != null ? TextUtils.htmlEncode(attachment.url) : null);
				result.append("\">");
			}
		}

		return result.toString();
	}
}

/*
 * Maps weather codes to sets of icon drawable ids read from the wxcodes XML resource, and makes
 * readers block until loading has finished. loadCodes walks the XML, hands each wx element to
 * parseWxEntry and stores the result under the element's code. Its finally block marks the table
 * loaded even after a read error, so waiters wake with whatever entries were stored. getImageIds
 * and the overridden get wait on the object's monitor until then.
 */
package com.bradanor.mobilemet;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class WeatherImageLookupTable2 extends SparseArray
{
    /**
     * Guarded by the object's monitor; only markLoaded sets it, and nothing clears it.
     */
    private boolean loaded = false;

    /**
     * Overriding get sends plain SparseArray lookups through the same waiting path.
     */
    @Override
    public final Object get(int wxcode)
    {
        return this.getImageIds(wxcode);
    }

    public final synchronized WeatherImageLookupTable.WeatherImageIds getImageIds(int wxcode)
    {
        WeatherImageLookupTable.WeatherImageIds ids = null;

        // Code 0 returns null at once, without waiting for the load.
        if (wxcode == 0)
            return null;

        try
        {
            // The loop rechecks the flag after each wakeup; wait releases the monitor so
            // markLoaded can enter.
            while (!this.loaded)
                this.wait();

            // Uses super.get because this.get would call back into this method.
            ids = (WeatherImageLookupTable.WeatherImageIds)super.get(wxcode);
        }
        catch (InterruptedException e)
        {
        }

        // Null when the code has no entry or the wait was interrupted.
        return ids;
    }

    private synchronized void markLoaded()
    {
        this.loaded = true;
        // Wakes the callers of getImageIds that wait for the table.
        this.notifyAll();
    }

    public final synchronized boolean isLoaded()
    {
        return this.loaded;
    }

    public final void loadCodes(Resources resources, String resourcePackageName)
    {
        XmlResourceParser xmlParser = resources.getXml(R.xml.wxcodes);

        try
        {
            IconIdSet imageIds;
            int itemCode;

            // Moves off the parser's initial state so the loop starts at the first real event.
            xmlParser.next();

            for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                 eventType = xmlParser.next())
            {
                // Each wx element holds the drawables of one weather code.

                if (eventType == XmlPullParser.START_TAG && xmlParser.getName().equals("wx"))
                {
                    // An element without a code attribute yields -1; it is still parsed so the
                    // parser moves past it, but it is not stored.
                    itemCode = xmlParser.getAttributeIntValue(null, "code", -1);
                    // parseWxEntry consumes events up to this element's end tag, so the loop's
                    // next call continues after the entry.
                    imageIds = parseWxEntry(xmlParser, resources, resourcePackageName);

                    if (itemCode != -1)
                        super.put(itemCode, new WeatherImageLookupTable.WeatherImageIds(imageIds));
                }
            }
        }
        catch (Exception e)
        {
            Log.e("BaronWx:Codes", "Can't read wxcodes.xml: " + e.toString());
        }
        finally
        {
            this.markLoaded();
        }
    }

    /**
     * Returns the ID codes for a weather code.
     *
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     *
     */
    private static IconIdSet parseWxEntry(XmlResourceParser xmlParser, Resources resources, String resourcePackageName)
        throws IOException, XmlPullParserException
    {
        // Variants with no tag in the entry keep id 0.
        IconIdSet imageIds = new IconIdSet();
        String itemName = "";
        IconVariant variant;
        int eventType = xmlParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                itemName = xmlParser.getName();
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                // Only the end of the wx element ends the entry; other end tags clear the current
                // tag name so later text is not credited to them.
                if (xmlParser.getName().equals("wx"))
                    return imageIds;

                itemName = "";
            }
            else if (eventType == XmlPullParser.TEXT)
            {
                // Text under desc is skipped; text under any other tag is taken as a drawable name
                // for the variant of that tag name, so text inside a day tag fills ids[0].
                if (!itemName.equals("desc"))
                {
                    try
                    {
                        variant = IconVariant.valueOf(itemName);
                        String resourceName = xmlParser.getText();
                        int resourceId = resources.getIdentifier(resourceName, "drawable", resourcePackageName);

                        // A missing drawable is only logged; 0 is still stored for that variant.
                        if (resourceId == 0)
                            Log.e("BaronWx:Codes", String.format("Could not find %1$s", resourceName));

                        imageIds.ids[variant.ordinal()] = resourceId;
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // One of the tag names had an invalid enum value.

                        Log.w("BaronWx:Codes", String.format("Unknown tag %1$s", itemName));
                    }
                }
            }

            // This must be the final statement.

            eventType = xmlParser.next();
        }

        // Reached only if the document ends before the entry closes.
        return imageIds;
    }
}

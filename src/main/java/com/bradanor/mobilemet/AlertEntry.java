/*
 * Holds an alert type's caption and description together with its index in the type list, which is
 * looked up once in the constructor. flag is the on/off state that the list adapter binds to a
 * check box.
 */
package com.bradanor.mobilemet;

/**
 * One alert type from res/xml/alerts.xml. abbr is the type's index in
 * AlertConfiguration.alertTypeStrings, found from the abbreviation in the file.
 */
final class AlertEntry
{
    final String caption;
    final String desc;
    final int abbr;
    boolean flag;

    AlertEntry(String caption, String desc, String abbreviation)
    {
        this.caption = caption;
        this.desc = desc;
        // trim allows whitespace around the code in the XML; an unknown code throws here rather
        // than storing -1 as the index.
        this.abbr = java.util.Arrays.asList(AlertConfiguration.alertTypeStrings).indexOf(abbreviation.trim());
        if (this.abbr < 0)
            throw new IllegalArgumentException("Unknown alert type " + abbreviation);
    }
}

package com.bradanor.mobilemet;

/**
 * Drawable variants of a weather icon; the names match the tags in wxcodes.xml.
 */
enum IconVariant
{
    /**
     * Tag names are matched with valueOf, so renaming a constant breaks lookup. The order sets the
     * IconIdSet index.
     */
    day,

    night,

    dayinv,

    nightinv,

    bgday,

    bgnight,

    pday,

    pnight
}

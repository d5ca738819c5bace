/*
 * Holds one drawable id per IconVariant, indexed by ordinal; unset variants stay 0.
 */
package com.bradanor.mobilemet;

final class IconIdSet
{
    public final int[] ids;

    IconIdSet()
    {
        this.ids = new int[IconVariant.values().length];
    }

    public final int getId(IconVariant variant)
    {
        return this.ids[variant.ordinal()];
    }
}

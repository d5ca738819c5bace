package com.bradanor.mobilemet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

/**
 * The flat list shows each partition's header followed by that partition's items. The wrapped
 * adapter supplies all items back to back, in partition order.
 */
public class PartitionedAdapter extends BaseAdapter
{
    private final ArrayAdapter<String> partitionAdapter;
    private final Adapter wrappedAdapter;
    private final int partitionCount;
    private final PartitionPosition[] partitions;

    public PartitionedAdapter(Context context, int layoutResourceId, Adapter wrappedAdapter, String[] partitionNames)
    {
        partitionCount = partitionNames.length;
        partitions = new PartitionPosition[partitionCount];
        partitionAdapter = new ArrayAdapter<String>(context, layoutResourceId);
        this.wrappedAdapter = wrappedAdapter;

        for (String n : partitionNames)
        {
            partitionAdapter.add(n);
        }

        for (int i = 0; i < partitionCount; i++)
        {
            partitions[i] = new PartitionPosition();
            // initially we have an empty partition
            partitions[i].section = 0;
            // the header of this partition sits at position i
            partitions[i].item = i;
            // the partition ends right after its header
            partitions[i].flatIndex = i + 1;
        }
    }

    /**
     * Sizes are given in partition order, and there must be no more of them than partitionCount.
     * For sizes {2,3}: header 0 sits at 0, its items at 1-2, and its end at 3; header 1 sits at 3,
     * its items at 4-6, and its end at 7.
     */
    public void updatePartitions(int[] partitionSizes)
    {
        int offset = 0;
        for (int p = 0; p < partitionSizes.length; p++)
        {
            final int size = partitionSizes[p];
            partitions[p].item = offset;
            partitions[p].section = size;

            // The +1 accounts for the partition's own header.
            offset += (size + 1);
            partitions[p].flatIndex = offset;

        }
    }

    /**
     * Returns a wrapped index of 0 or more for an item, -(p+2) for the header of partition p, and
     * -1 when past every partition. With {2,3}, flat 4 gives wrapped index 2.
     */
    public int getVirtualItemIndex(int flatIndex)
    {
        int remaining = flatIndex;

        // walking the list to find out where in it we are...
        for (int p = 0; p < partitionCount; p++)
        {
            // result is constant: negative array position of the partition
            if (flatIndex == partitions[p].item)
            {
                // Offsetting by 2 keeps -1 free for "not found", so header 0 maps to -2.
                return -p - 2;
            }

            // we've skipped one header
            remaining--;

            if (flatIndex < partitions[p].flatIndex)
            {
                // result is an item in virtual flattened list
                return remaining;
            }
        }

        // default value - not found
        return -1;
    }

    @Override
    public Object getItem(int flatIndex)
    {
        final int virtualIndex = getVirtualItemIndex(flatIndex);
        if (virtualIndex == -1)
        {
            // outside the numbers we were given
            return null;
        }
        else if (virtualIndex < 0)
        {
            // a separator - return its partition
            return partitions[-virtualIndex - 2];
        }
        else
        {
            // asked for corresponding item in the virtual list
            return wrappedAdapter.getItem(virtualIndex);
        }
    }

    @Override
    public int getCount()
    {
        // This count is right only while the partition sizes sum to the wrapped adapter's count.
        return wrappedAdapter.getCount() + partitionCount;
    }

    @Override
    public int getViewTypeCount()
    {
        // one extra type is used for separators
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int flatIndex)
    {
        final int virtualIndex = getVirtualItemIndex(flatIndex);
        if (virtualIndex == -1)
        {
            // position outside of all partitions
            return -1;
        }
        else if (virtualIndex < 0)
        {
            // a separator between sections
            return 0;
        }
        else
        {
            // an item in a partition, shifted past the separator type
            return 1 + wrappedAdapter.getItemViewType(virtualIndex);
        }
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int flatIndex)
    {
        // Headers are disabled. A position outside all partitions reports -1, so it counts as
        // enabled.
        return getItemViewType(flatIndex) != 0;
    }

    @Override
    public View getView(int flatIndex, View reuse, ViewGroup parent)
    {
        final int virtualIndex = getVirtualItemIndex(flatIndex);
        if (virtualIndex == -1)
        {
            return null;
        }
        else if (virtualIndex < 0)
        {
            // Maps the header code back to its partition index in partitionAdapter.
            return partitionAdapter.getView(-virtualIndex - 2, reuse, parent);
        }
        else
        {
            return wrappedAdapter.getView(virtualIndex, reuse, parent);
        }
    }

    @Override
    public long getItemId(int flatIndex)
    {
        final int virtualIndex = getVirtualItemIndex(flatIndex);
        if (virtualIndex >= 0)
        {
            return wrappedAdapter.getItemId(virtualIndex);
        }
        // Headers and out-of-range positions return their negative code as the id.
        return virtualIndex;
    }

    @Override
    public boolean hasStableIds()
    {
        return wrappedAdapter.hasStableIds();
    }
}

/*
 * Shows an array of alert entries in a list, reusing recycled rows and binding each row to its
 * caption, description and check box. A check change updates the entry's flag, so the row shows
 * the right state when it is bound again. It also sets the fragment's alert configuration through
 * the entry's type index. The fragment's alertConfiguration must exist before any row can be
 * toggled.
 */
package com.bradanor.mobilemet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The alert types with a check box each; checking one turns that alert type on in the
 * configuration.
 */
final class AlertsAdapter extends BaseAdapter
{
    final NotificationPrefsFragment fragment;
    private final AlertEntry[] entries;

    AlertsAdapter(NotificationPrefsFragment fragment, AlertEntry[] entries)
    {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public final int getCount()
    {
        return entries.length;
    }

    @Override
    public final Object getItem(int position)
    {
        return entries[position];
    }

    @Override
    public final long getItemId(int position)
    {
        // The position is used as the id, so ids stay stable only while the entries array keeps
        // its order.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.location_monitoring_row, parent, false);
        final AlertEntry entry = entries[position];
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entry.caption);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(entry.desc);
        // The shared row layout has an icon slot that alert types don't use, so it is hidden on
        // every bind.
        convertView.findViewById(android.R.id.icon).setVisibility(View.GONE);
        CheckBox box = (CheckBox) convertView.findViewById(android.R.id.checkbox);
        // Cleared first so binding a recycled row does not fire the previous row's listener.
        box.setOnCheckedChangeListener(null);
        box.setChecked(entry.flag);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The entry is updated along with the configuration, so a recycled row bound to
                // this entry again shows the user's latest choice.
                entry.flag = isChecked;
                fragment.alertConfiguration.setAlertFlag(entry.abbr, isChecked);
            }
        });
        return convertView;
    }
}

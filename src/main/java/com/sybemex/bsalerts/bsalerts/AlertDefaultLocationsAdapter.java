/*
 * Supplies rows for a list of StnLocation objects to an AdapterView. Each row shows the name, a
 * checkmark, an enabled switch and a delete button, styled from FontColorManager. setLocations,
 * which the constructor also calls, sorts the given list in place, so row order is fixed when the
 * list is assigned. Taps on a row's switch or delete button go to an optional
 * AlertDefaultLocationsAdapterListener together with that row's location. The adapter itself
 * changes neither the locations nor the list.
 */
package com.sybemex.bsalerts.bsalerts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertDefaultLocationsAdapter extends BaseAdapter {

    /**
     * Used to reach FontColorManager for styling. setActivity replaces it, but the inflater stays
     * bound to the activity given to the constructor.
     */
    private android.app.Activity activity;
    private List<StnLocation> locations;
    private LayoutInflater inflater;

    /**
     * May be null. Row callbacks read it when the event fires, so a listener set after the rows
     * are built still receives events.
     */
    AlertDefaultLocationsAdapterListener menuListener;

    /**
     * The caller's list is sorted in place, so its own order changes too.
     */
    public AlertDefaultLocationsAdapter(Activity activity, int textViewResourceId, List<StnLocation> locations) {
        super();
        this.setLocations(locations);
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }

    public void setMenuListener(AlertDefaultLocationsAdapterListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public int getCount() {
        return this.locations.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @TargetApi(14)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses the ViewHolder stored in a recycled row's tag, so findViewById runs only when a
        // new row is inflated.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_alert_default_location, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.checkmark);
            holder.title = (TextView) convertView.findViewById(R.id.location_name_text_view);
            holder.toggle = (SwitchCompat) convertView.findViewById(R.id.alert_switch);
            holder.button = (Button) convertView.findViewById(R.id.location_delete);
            holder.firstDividerView = convertView.findViewById(R.id.divider1);
            holder.dividerView = convertView.findViewById(R.id.divider2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StnLocation location = this.locations.get(position);

        // The mobile entry shows "Current Location" instead of its stored name.
        holder.title.setText(location.getName().equals(NotificationsManager.kMobileLocationName) ? "Current Location" : location.getName());
        // Clears the old listener before setChecked, so restoring a recycled switch's state does
        // not report the previous row's location to the listener.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(location.isEnabled());
        holder.icon.setVisibility(location.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.title.setTextColor(FontColorManager.getInstance(activity).defaultLocationsNameTextViewColor);
        holder.title.setTypeface(FontColorManager.getInstance(activity).defaultLocationsNameTextViewFont);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontColorManager.getInstance(activity).defaultLocationsNameTextViewTextSize);
        holder.firstDividerView.setBackgroundColor(FontColorManager.getInstance(activity).defaultLocationsDividerColor);
        holder.dividerView.setBackgroundColor(FontColorManager.getInstance(activity).defaultLocationsDividerColor);
        // Fresh listeners are bound on every call, so a recycled row always reports the location
        // it currently shows.
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (menuListener != null) {
                    menuListener.toggleLocationEnabled(location, isChecked);
                }
            }
        });

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (menuListener != null) {
                    menuListener.deleteLocation(location);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        SwitchCompat toggle;
        Button button;
        View firstDividerView;
        View dividerView;
    }

    public List<StnLocation> getLocations() {
        return this.locations;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. Later changes to that list reach
     * getCount and getView without being sorted again.
     */
    public void setLocations(List<StnLocation> locations) {
        this.locations = locations;

        // Mobile location first, then non-default before default, then locations without a date, then by date
        Collections.sort(locations, new Comparator<StnLocation>() {
            @Override
            public int compare(StnLocation a, StnLocation b) {
                if (a.getName().equals(NotificationsManager.kMobileLocationName)) {
                    return -1;
                } else if (b.getName().equals(NotificationsManager.kMobileLocationName)) {
                    return 1;
                }
                if (a.isDefault() && !b.isDefault()) {
                    return 1;
                } else if (!a.isDefault() && b.isDefault()) {
                    return -1;
                }
                // Ties return 0, and Collections.sort is stable, so tied locations keep their
                // prior relative order.
                int compareDate = 0;
                if (a.getCreateDate() != null && b.getCreateDate() == null) {
                    return 1;
                } else if (a.getCreateDate() == null && b.getCreateDate() != null) {
                    return -1;
                } else if (a.getCreateDate() == null && b.getCreateDate() == null) {
                    compareDate = 0;
                } else {
                    // Ascending by createDate, so older locations come first.
                    compareDate = a.getCreateDate().compareTo(b.getCreateDate());
                }

                return compareDate;
            }
        });
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}

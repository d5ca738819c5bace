/*
 * Feeds a list with one header row followed by one row per saved location. getView builds the
 * header from NotificationsManager state (whether the mobile location has a uuid, login state, how
 * many non-mobile locations exist) and builds each location row from the locations list, loading
 * its image asynchronously. Taps, deletes and checkbox changes are forwarded to an optional
 * AlertLocationsAdapterMenuListener, except that a portrait tap on add-location starts
 * AlertsAddLocationActivity directly. selectedRow, set by the owner, holds an adapter position and
 * drives the background highlight in landscape.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AlertLocationsAdapter extends BaseAdapter {

    /**
     * Backing list held by reference; adapter position p shows locations.get(p - 1), so changes to
     * the list show up after notifyDataSetChanged.
     */
    private List<StnLocation> locations;
    Activity activity;
    private LayoutInflater inflater;

    /**
     * Cached child views of a location row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        ImageButton deleteButton;
        LinearLayout frontLayout;
    }

    /**
     * Cached header views; fonts and colors are applied only when the header is first inflated,
     * while check state, enabled state and visibility are reset on every bind.
     */
    public static class HeaderViewHolder {
        CheckBox checkBox;
        TextView myCurrentLocationText;
        LinearLayout addLocationButton;
        TextView locationServicesText;
        TextView currentLocationText;
        TextView customLocationsText;
        TextView customLocationsInstructionsText;
        TextView addLocationText;
    }

    AlertLocationsAdapterMenuListener menuListener;

    /**
     * When true, the row highlight follows selectedRow and add-location goes through the listener
     * instead of starting an activity.
     */
    boolean landscape = false;

    /**
     * The int argument is not used; the inflater is taken from the activity once and reused for
     * every row.
     */
    public AlertLocationsAdapter(Activity activity, int ignored, List<StnLocation> objects, boolean pLandscape)
    {
        super();

        landscape = pLandscape;
        locations = objects;
        this.activity = activity;

        inflater = LayoutInflater.from(this.activity);
    }

    /* Header, Body */
    @Override
    public int getViewTypeCount ()
    {
        return 2;
    }

    @Override
    public int getItemViewType (int position)
    {
        // Position 0 is always the header (type 0) and every other position is a location row
        // (type 1), which keeps header and location views in separate recycling pools.
        if (position == 0)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    /* Header, Locations */
    @Override
    public int getCount() {

        // One extra row for the header, so an empty list still gives a count of 1 and shows only
        // the header.
        return locations.size() + 1;
    }

    @Override
    public Object getItem(int position) {

        // Rows are built straight from locations in getView, so no item object or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(getItemViewType(position)==1)
        {
            final ViewHolder holder;

            // Fonts and colors are set only on a fresh inflate; a recycled view keeps them, and
            // its tag already holds the holder.
            if(convertView==null)
            {
                convertView = inflater.inflate(R.layout.cell_alert_location, null);

                holder = new ViewHolder();

                holder.imageView = (ImageView)convertView.findViewById(R.id.location_image_view);
                holder.nameTextView = (TextView)convertView.findViewById(R.id.location_name_text_view);

                holder.nameTextView.setTextColor(FontColorManager.getInstance(getActivity()).locationNameTextViewColor);
                holder.nameTextView.setTypeface(FontColorManager.getInstance(getActivity()).locationnameTextViewFont);

                holder.deleteButton = (ImageButton)convertView.findViewById(R.id.location_delete);
                holder.frontLayout = (LinearLayout)convertView.findViewById(R.id.front);

                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();


            StnLocation location = locations.get(position - 1);     // Subtract 1 for header
            holder.nameTextView.setText(location.getName());

            // The completion may run off the UI thread, so the bitmap is applied through
            // runOnUiThread; a null bitmap falls back to the default_loc drawable.
            location.getImageWithCompletion(activity, new ImageCompletionHandler() {
                @Override
                public void handle(final Bitmap bitmap) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null)
                                holder.imageView.setImageBitmap(bitmap);
                            else
                                holder.imageView.setImageResource(R.drawable.default_loc);
                        }
                    });
                }
            });

            // Only in landscape can a row be highlighted; in portrait every row is white.
            // selectedRow is compared with the adapter position, so highlighting the first
            // location needs selectedRow 1.
            if (!landscape || position != selectedRow)
                holder.frontLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            else
                holder.frontLayout.setBackgroundColor(Color.parseColor("#ECFAFF"));

            // A new listener is set on every bind so a recycled row reports its current position;
            // deleteAtIndex receives the adapter position, which is one more than the index in
            // locations.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuListener != null)
                        menuListener.deleteAtIndex(position);
                }
            });
        }
        else
        {
            HeaderViewHolder holder;

            if(convertView==null)
            {
                convertView = inflater.inflate(R.layout.cell_locations_header, null);

                holder = new HeaderViewHolder();

                holder.checkBox = (CheckBox)convertView.findViewById(R.id.current_loc_checkbox);
                holder.myCurrentLocationText = (TextView)convertView.findViewById(R.id.my_current_location_text);
                holder.myCurrentLocationText.setTypeface(FontColorManager.getInstance(getActivity()).myCurrentLocationTextViewFont);
                holder.addLocationButton = (LinearLayout)convertView.findViewById(R.id.add_location_button);
                holder.locationServicesText = (TextView)convertView.findViewById(R.id.location_header_location_services);
                holder.locationServicesText.setTextColor(FontColorManager.getInstance(getActivity()).locationsHeaderLocationServicesTextViewColor);
                holder.locationServicesText.setBackgroundColor(FontColorManager.getInstance(getActivity()).locationsHeaderLocationServicesBackgroundColor);
                holder.locationServicesText.setTypeface(FontColorManager.getInstance(getActivity()).locationsHeaderLocationServicesTextViewFont);

                holder.currentLocationText = (TextView)convertView.findViewById(R.id.current_location_text);
                holder.currentLocationText.setTextColor(FontColorManager.getInstance(getActivity()).currentLocationTextViewColor);
                holder.currentLocationText.setTypeface(FontColorManager.getInstance(getActivity()).currentLocationTextViewFont);

                holder.customLocationsText = (TextView)convertView.findViewById(R.id.custom_locations_text);
                holder.customLocationsText.setTextColor(FontColorManager.getInstance(getActivity()).customLocationsTextViewColor);
                holder.customLocationsText.setTypeface(FontColorManager.getInstance(getActivity()).customLocationsTextViewFont);

                holder.customLocationsInstructionsText = (TextView)convertView.findViewById(R.id.custom_locations_instructions_text);
                holder.customLocationsInstructionsText.setTextColor(FontColorManager.getInstance(getActivity()).customLocationsInstructionsTextViewColor);
                holder.customLocationsInstructionsText.setTypeface(FontColorManager.getInstance(getActivity()).customLocationsInstructionsTextViewFont);

                holder.addLocationText = (TextView)convertView.findViewById(R.id.add_location_text);
                holder.addLocationText.setTextColor(FontColorManager.getInstance(getActivity()).addLocationTextViewColor);
                holder.addLocationText.setTypeface(FontColorManager.getInstance(getActivity()).addLocationTextViewFont);

                convertView.setTag(holder);
            }
            else
                holder = (HeaderViewHolder)convertView.getTag();

            // The current-location checkbox is on only when the mobile location exists and has a
            // non-empty uuid.
            boolean isMobileEnabled = false;
            StnLocation mobile = NotificationsManager.getInstance(activity).getLocationWithName(NotificationsManager.kMobileLocationName);
            if (mobile != null)
                isMobileEnabled = mobile.getUuid() != null && mobile.getUuid().length() > 0;

            // Detaching the listener first keeps the setChecked below from firing
            // changedCurrentLocationCheckbox each time the header is bound or recycled.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isMobileEnabled);
            // The box can only be toggled while logged in.
            holder.checkBox.setEnabled(NotificationsManager.getInstance(activity).isLoggedIn());
            holder.myCurrentLocationText.setTextColor(isMobileEnabled ? FontColorManager.getInstance(getActivity()).myCurrentLocationTextViewColorIsSubscribed : FontColorManager.getInstance(getActivity()).myCurrentLocationTextViewColorIsNotSubscribed);

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (menuListener != null)
                        menuListener.changedCurrentLocationCheckbox(isChecked);
                }
            });

            // selectedRow of -1 means the add-location row is the selected one, so it gets the
            // highlight color instead of white.
            holder.addLocationButton.setBackgroundColor(selectedRow == -1 ? Color.parseColor("#ECFAFF") : Color.parseColor("#FFFFFF"));
            holder.addLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Selected row should be set to -1 so they don't see the background highlight on other location
                    selectedRow = -1;
                    AlertLocationsAdapter.this.notifyDataSetChanged();

                    // When not logged in the tap only resets the highlight; landscape hands off to
                    // the listener, portrait starts AlertsAddLocationActivity for a result with
                    // request code 282.
                    NotificationsManager nm = NotificationsManager.getInstance(activity);
                    if (nm.isLoggedIn()) {

                        if (landscape) {

                            if (menuListener != null) {

                                menuListener.addNewLocationLandscape();
                            }
                        }
                        else {

                            Intent intent = new Intent(activity, AlertsAddLocationActivity.class);
                            activity.startActivityForResult(intent, 282);
                        }
                    }
                }
            });

            // The add-location row is hidden once eight or more non-mobile locations exist and
            // shown again when the count drops below eight.
            List<StnLocation> nonMobileLocations = NotificationsManager.getInstance(activity).getNonMobileLocations();

            if (nonMobileLocations.size() >= 8)
                holder.addLocationButton.setVisibility(View.GONE);
            else
                holder.addLocationButton.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Adapter position of the highlighted row, or -1 for the add-location row. It is read only in
     * getView, so a change through setSelectedRow shows after the owner calls
     * notifyDataSetChanged.
     */
    int selectedRow = -1;

    public void setMenuListener (AlertLocationsAdapterMenuListener menuListener_in){

        menuListener = menuListener_in;
    }

    public void setSelectedRow (int rowNumber)
    {
        selectedRow = rowNumber;
    }

    public List<StnLocation> getLocations() {
        return locations;
    }

    /**
     * Swaps only the reference; the list redraws after notifyDataSetChanged.
     */
    public void setLocations(List<StnLocation> locations) {
        this.locations = locations;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}

/*
 * Flattens a category list and a map of alert types per category into one list: each category
 * gives a header row followed by one row per alert type, in list order. Positions are recomputed
 * by walking categories on every lookup, so getCount, getItemViewType and getView agree as long as
 * the map holds a list for exactly the listed categories. Toggling a checkbox or switch reports to
 * the change listener, while tapping a type row expands or collapses its description in place, and
 * expandedPosition remembers the open row so rebinding and recycling draw it correctly.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertPreferencesAdapter extends BaseAdapter {

    /* Alert Preference Adapter Item Change Listener */
    public interface AlertPreferencesAdapterChangeListener {
        /**
         * indexCategory is the category's position in categories, or -1 if the type's category is
         * not listed.
         */
        void toggledCheckBox(int indexCategory, boolean isChecked, AlertType alertType);
    }

    public interface AlertPreferencesAdapterItemClickListener {
        void itemClicked(AlertType alertType);
    }

    private List<String> categories;
    private HashMap<String, ArrayList<AlertType>> alertTypesByCategory;
    private Context context;
    AlertPreferencesAdapterChangeListener changeListener = null;

    public AlertPreferencesAdapterChangeListener getChangeListener()
    {
        return changeListener;
    }

    public void setChangeListener(AlertPreferencesAdapterChangeListener changeListener_in)
    {
        changeListener = changeListener_in;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 for category headers and 1 for alert types; any position that does not land on a
        // type, including one past the end, counts as a header.
        if(getAlertTypeAtPosition(position)==null)
            return 0;
        else
            return 1;
    }

    /**
     * Walks the flattened layout, counting one slot per category header and one per type. With
     * categories A (two types) and B (one type), positions run A=0, A0=1, A1=2, B=3, B0=4; for
     * position 4 the counter reaches 3 at B, then 4 at B0, which is returned. A header position
     * returns null. Each listed category must have a list in the map or the inner loop fails.
     */
    public AlertType getAlertTypeAtPosition(int position)
    {
        int i = 0;

        for (String category : categories)
        {
            i++;

            ArrayList<AlertType> alertTypes = alertTypesByCategory.get(category);

            for (AlertType alertType : alertTypes) {

                if (i == position)
                    return alertType;

                i++;
            }
        }
        return null;
    }

    @Override
    public int getCount() {

        int typesCount = 0;

        for (List alertTypes : alertTypesByCategory.values())
            typesCount += alertTypes.size();

        // Headers plus the types of every map entry; with the example above that is 2 + 3 = 5.
        return categories.size() + typesCount;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Adapter position of the row whose description is open, or -1 when none; set by the item
     * click handler and read in getView so recycled rows show the right open or closed state.
     */
    int expandedPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);

        // The list hands back a recycled row only for the same view type, so the tag cast further
        // down matches the holder created here.
        if (convertView == null) {   /* Inflate row view for the first time */

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (type == 0) {

                convertView = inflater.inflate(R.layout.cell_alert_type_category, parent, false);

                CategoryViewHolder holder = new CategoryViewHolder();
                holder.categoryTextView = (TextView) convertView.findViewById(R.id.category_text_view);
                holder.categoryTextView.setTextColor(FontColorManager.getInstance(context).alertTypeCategoryTextViewColor);
                holder.categoryTextView.setTypeface(FontColorManager.getInstance(context).alertTypeCategoryTextViewFont);
                holder.categoryLayout = (LinearLayout)convertView.findViewById(R.id.alert_type_category_text_view);
                holder.categoryLayout.setBackgroundColor(FontColorManager.getInstance(context).alertTypeCategoryTextViewBackgroundColor);
                convertView.setTag(holder);
            } else {

                convertView = inflater.inflate(R.layout.cell_alert_type, parent, false);

                AlertTypeViewHolder holder = new AlertTypeViewHolder();
                holder.descriptionTextView = (TextView) convertView.findViewById(R.id.alert_type_description_text_view);
                holder.descriptionTextView.setTextColor(FontColorManager.getInstance(context).alertTypeDescriptionTextViewColor);
                holder.descriptionTextView.setTypeface(FontColorManager.getInstance(context).alertTypeDescriptionTextViewFont);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.alert_type_title_text_view);
                holder.titleTextView.setTypeface(FontColorManager.getInstance(context).alertTypeTextViewFont);
                holder.titleTextView.setTextSize(FontColorManager.getInstance(context).alertTypeTextViewFontSize);
                holder.toggleCheckBox = (CheckBox) convertView.findViewById(R.id.alert_type_toggle);
                holder.arrowImageView = (ImageView)convertView.findViewById(R.id.arrow_image_view);
                holder.enableSwitch = (SwitchCompat) convertView.findViewById(R.id.enable_pref_switch);

                convertView.setTag(holder);
            }
        }

        if (type == 0) {   /* Category */

            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
            TextView category = holder.categoryTextView;

            // Same walk as getAlertTypeAtPosition but stopping at a header: for position 3, A does
            // not match, i becomes 1 and then 3 after A's two types, and B matches. A type
            // position never matches and leaves str null.
            int i = 0;

            String str = null;

            for (String label : categories)
            {
                if (i == position) {

                    str = label;
                    break;
                }
                i++;

                ArrayList<AlertType> alertTypes = alertTypesByCategory.get(label);

                for (AlertType alertType : alertTypes) {

                    i++;
                }
            }

            category.setText(str);
        }
        else {  /* Type */

            AlertTypeViewHolder holder = (AlertTypeViewHolder) convertView.getTag();

            final AlertType alertType = getAlertTypeAtPosition(position);

            // hideArrows controls only visibility; the image is still chosen below.
            if (hideArrows)
                holder.arrowImageView.setVisibility(View.GONE);
            else
                holder.arrowImageView.setVisibility(View.VISIBLE);

            // The image follows expandedPosition, using the custom arrows when they are enabled.
            if (UniversalSettings.customPreferenceArrows) {

                if (expandedPosition == position)
                    holder.arrowImageView.setImageResource(R.drawable.arrow_custom_down);
                else
                    holder.arrowImageView.setImageResource(R.drawable.arrow_custom_up);
            }
            else {

                if (expandedPosition == position)
                    holder.arrowImageView.setImageResource(R.drawable.arrow_down);
                else
                    holder.arrowImageView.setImageResource(R.drawable.arrow_up);
            }

            // The description shows only for the expanded row, so a recycled view that was open at
            // another position is closed again.
            holder.descriptionTextView.setVisibility(expandedPosition == position ? View.VISIBLE : View.GONE);

            holder.titleTextView.setText(alertType.getAlertTitle());
            holder.descriptionTextView.setText(alertType.getDescription());

            // Listeners are removed before setChecked so restoring a row's state does not report a
            // toggle through the listener left from an earlier bind.
            holder.toggleCheckBox.setOnCheckedChangeListener(null);
            holder.toggleCheckBox.setChecked(alertType.isSubscribed());

            holder.enableSwitch.setOnCheckedChangeListener(null);
            holder.enableSwitch.setChecked(alertType.isSubscribed());

            holder.titleTextView.setTextColor(alertType.isSubscribed() ? FontColorManager.getInstance(context).alertTypeTextViewColorIsSubscribed : FontColorManager.getInstance(context).alertTypeTextViewColorIsNotSubscribed);

            // The checkbox and the switch report through the same callback with this category
            // index; only one of them is visible, chosen by switchesOnPreferencesCell.
            final int index = categories.indexOf(alertType.getCategory());
            holder.toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (changeListener != null)
                        changeListener.toggledCheckBox(index, isChecked, alertType);
                }
            });

            holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (changeListener != null)
                        changeListener.toggledCheckBox(index, isChecked, alertType);
                }
            });

            if (UniversalSettings.switchesOnPreferencesCell) {

                holder.enableSwitch.setVisibility(View.VISIBLE);
                holder.toggleCheckBox.setVisibility(View.GONE);
            }
            else {

                holder.enableSwitch.setVisibility(View.GONE);
                holder.toggleCheckBox.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Replacing either collection swaps only the reference; categories and map keys must stay in
     * step, and the list redraws after notifyDataSetChanged.
     */
    public void setCategories(List<String> categories) {

        this.categories = categories;
    }

    public void setAlertTypes(HashMap<String, ArrayList<AlertType>> alertTypesByCategory) {

        this.alertTypesByCategory = alertTypesByCategory;
    }

    public void setItemClickListener(AlertPreferencesAdapterItemClickListener itemClickListener_in) {

        itemClickListener = itemClickListener_in;
    }

    private boolean hideArrows;

    /**
     * Stores the data by reference and installs the expand/collapse click handler on listView,
     * which therefore must not be null.
     */
    public AlertPreferencesAdapter(Context context, List<String> categories, HashMap<String, ArrayList<AlertType>> alertTypesByCategory, ListView listView, boolean pHideArrows)
    {
        super();

        hideArrows = pHideArrows;

        this.context = context;
        this.alertTypesByCategory = alertTypesByCategory;
        this.categories = categories;

        setListView(listView);
    }

    private ListView listView;
    private AlertPreferencesAdapterItemClickListener itemClickListener = null;

    public ListView getListView() {
        return listView;
    }

    /**
     * Toggles the tapped row's views directly instead of rebinding the list. Category rows lack
     * the description and arrow views, so taps on them change nothing, expandedPosition included.
     */
    public void setListView(final ListView listView_in) {

        listView = listView_in;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView descriptionText = (TextView)view.findViewById(R.id.alert_type_description_text_view);
                ImageView arrowImage = (ImageView)view.findViewById(R.id.arrow_image_view);

                if (descriptionText != null && arrowImage != null) {

                    boolean isVisible = descriptionText.getVisibility() == View.VISIBLE;

                    if (isVisible) {

                        descriptionText.setVisibility(View.GONE);

                        if (UniversalSettings.customPreferenceArrows)
                            arrowImage.setImageResource(R.drawable.arrow_custom_up);
                        else
                            arrowImage.setImageResource(R.drawable.arrow_up);
                    }
                    else {

                        descriptionText.setVisibility(View.VISIBLE);

                        if (UniversalSettings.customPreferenceArrows)
                            arrowImage.setImageResource(R.drawable.arrow_custom_down);
                        else
                            arrowImage.setImageResource(R.drawable.arrow_down);
                    }

                    // Collapses the previously open row if it is still on screen; its child index
                    // is its adapter position minus the first visible position, so expanded 7 with
                    // first visible 5 gives child 2. An offscreen row yields null and is drawn
                    // closed later by getView, since expandedPosition changes below.
                    if (expandedPosition >= 0 && expandedPosition != position) {

                        View v = listView_in.getChildAt(expandedPosition - listView_in.getFirstVisiblePosition());

                        if (v != null) {

                            TextView dt = (TextView)v.findViewById(R.id.alert_type_description_text_view);
                            ImageView ai = (ImageView)v.findViewById(R.id.arrow_image_view);

                            if (dt != null) {

                                dt.setVisibility(View.GONE);
                            }

                            if (ai != null) {

                                if (UniversalSettings.customPreferenceArrows)
                                    ai.setImageResource(R.drawable.arrow_custom_up);
                                else
                                    ai.setImageResource(R.drawable.arrow_up);
                            }
                        }
                    }

                    // Set to the clicked row if it was just opened, or -1 if it was just closed.
                    expandedPosition = isVisible ? -1 : position;
                }
            }
        });
    }

    /**
     * Holder for category header views; colors and fonts are applied once at inflate.
     */
    static class CategoryViewHolder {
        TextView categoryTextView;
        LinearLayout categoryLayout;
    }

    /**
     * Holder for alert type rows; both the checkbox and the switch are kept so either can be
     * shown.
     */
    static class AlertTypeViewHolder {
        TextView descriptionTextView;
        TextView titleTextView;
        CheckBox toggleCheckBox;
        ImageView arrowImageView;
        SwitchCompat enableSwitch;
    }
}

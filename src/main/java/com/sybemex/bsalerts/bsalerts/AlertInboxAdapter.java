/*
 * Feeds a list view with an alert inbox in two sections: alerts from the last 24 hours, then older
 * ones, each under its own header. The constructor sorts the given alerts newest first and splits
 * them into two lists. getItemViewType, getCount and getAlert then map those lists onto flat
 * positions, and an empty section still takes one row that shows a no-alerts message. getView
 * inflates or reuses a view for each row type, fills alert rows and the recent header's checkbox,
 * and forwards button taps and checkbox changes to the listener set through setAdapterListener.
 * setLandscape and setSelectedRow only change how rows look the next time they are bound.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertInboxAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Receives phone, share, delete and checkbox events. It may stay null, in which case each
     * event handler below does nothing.
     */
    ArticleCellAdapterListener listener;
    /**
     * Both lists are replaced together by sortAndSplit and stay newest first; every position
     * calculation in this class reads their sizes.
     */
    private List<Alert> todayAlerts, recentAlerts;
    private LayoutInflater inflater;
    private boolean landscape = false;
    /**
     * Row position highlighted in landscape; the starting value -1 matches no position, so nothing
     * is highlighted until setSelectedRow is called.
     */
    private int selectedRow = -1;

    public AlertInboxAdapter(Activity activity, int resource, List<Alert> objects) {
        super();

        // Split and sort the alert array in today and previous alerts
        sortAndSplit(objects);

        // This inflater is used for alert rows; header and blank rows fetch their own inflater
        // from the system service.
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    // Sort the input list from newest at top to oldest at bottom.
    // Then split it into two lists, one is the last 24 hours, and the other is before the
    // last 24 hours.
    private void sortAndSplit(List<Alert> objects) {

        // Sorting changes the caller's list in place. Comparing rhs to lhs reverses the natural
        // date order, so the newest issue date comes first.
        Collections.sort(objects, new Comparator<Alert>() {
            @Override
            public int compare(Alert lhs, Alert rhs) {
                return rhs.getIssueDate().compareTo(lhs.getIssueDate());
            }
        });

        List<Alert> todayList = new ArrayList<>();
        List<Alert> recentList = new ArrayList<>();

        // Since the list is already sorted, each sublist keeps the newest-first order; which
        // section an alert lands in is decided per alert by isOlderThan24Hours, not by its place
        // in the list.
        for (Alert a : objects) {
            if (!a.isOlderThan24Hours()) {
                todayList.add(a);
            } else {
                recentList.add(a);
            }
        }
        todayAlerts = todayList;
        recentAlerts = recentList;
    }


    @Override
    public int getViewTypeCount() {
        // Covers the four types getItemViewType returns (0 today header, 1 alert row, 2 recent
        // header, 3 no-alerts row), so the list only recycles a view into a row of the same type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            // Header of Today list
            return 0;
        }
        // An empty today section still takes one row for its no-alerts message, so the recent
        // header sits at todaysListSize + 1. Example: 3 today alerts put rows at 1 to 3 and the
        // header at 4; 0 today alerts put the blank row at 1 and the header at 2.
        int todaysListSize = todayAlerts.size() == 0 ? 1 : todayAlerts.size();
        if (position <= todaysListSize + 1) {
            if (position == todaysListSize + 1) {
                // Header of recent alerts list
                return 2;
            } else if (position == 1 && todayAlerts.size() == 0) {
                // Blank view if no alerts within the past 24 hrs
                return 3;
            } else {
                // Row items within the alert inbox
                return 1;
            }
        } else if (recentAlerts.size() == 0 && position == todaysListSize + 2) {
            // Blank view if no alerts older than 24 hrs
            return 3;
        }
        // Any position past the recent header that is not that section's blank row is a recent
        // alert row.
        return 1;
    }

    @Override
    public int getCount() {
        // Two headers plus each section counted as at least one row. Example: 3 today and 2 recent
        // alerts give 2 + 3 + 2 = 7 rows; no alerts at all give 2 + 1 + 1 = 4.
        int size = 2 + (todayAlerts.size() == 0 ? 1 : todayAlerts.size())
                + (recentAlerts.size() == 0 ? 1 : recentAlerts.size());
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Alerts are looked up through getAlert instead; this adapter hands no item objects or ids
        // to the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        // Each branch handles one view type; the list passes back a recycled view only of the same
        // type, which is why each branch can cast its tag without checking.
        int rowtype = getItemViewType(position);

        if (rowtype == 1) {
            final AlertRowHolder rowHolder;

            // View lookups and font and color styling run only when a new row is inflated; a
            // recycled row keeps its holder in the view tag and is only refilled below.
            if (v == null) {
                v = inflater.inflate(R.layout.cell_alert_inbox, null);
                rowHolder = new AlertRowHolder();
                rowHolder.leftPanel = (RelativeLayout) v.findViewById(R.id.location_image_container_layout);
                rowHolder.rightPanel = (RelativeLayout) v.findViewById(R.id.bti_layout);
                rowHolder.locationImage = (ImageView) v.findViewById(R.id.image_view);
                rowHolder.locationText = (TextView) v.findViewById(R.id.alert_location_text_view);
                rowHolder.locationText.setTextColor(FontColorManager.getInstance(activity).alertLocationTextViewColor);
                rowHolder.locationText.setTypeface(FontColorManager.getInstance(activity).alertLocationTextViewFont);
                rowHolder.alertTypeText = (TextView) v.findViewById(R.id.alert_type_text_view);
                rowHolder.alertTypeText.setTypeface(FontColorManager.getInstance(activity).alertTypeCellTextViewFont);
                rowHolder.btiText = (TextView) v.findViewById(R.id.bti_text_view);
                rowHolder.btiText.setTextColor(FontColorManager.getInstance(activity).btiTextViewColor);
                rowHolder.btiText.setTypeface(FontColorManager.getInstance(activity).btiTextViewFont);
                rowHolder.issueDateText = (TextView) v.findViewById(R.id.issue_date_text_view);
                rowHolder.issueDateText.setTextColor(FontColorManager.getInstance(activity).alertTimeTextViewColor);
                rowHolder.issueDateText.setTypeface(FontColorManager.getInstance(activity).alertTimeTextViewFont);
                rowHolder.unreadMarker = (ImageView) v.findViewById(R.id.unread_marker);
                rowHolder.buttonContainer = (LinearLayout) v.findViewById(R.id.front);
                rowHolder.multiRec1 = (ImageView) v.findViewById(R.id.multi_rec1);
                rowHolder.multiRec2 = (ImageView) v.findViewById(R.id.multi_rec2);
                rowHolder.phoneButton = (ImageButton) v.findViewById(R.id.phone_button);
                rowHolder.shareButton = (ImageButton) v.findViewById(R.id.share_button);
                rowHolder.deleteButton = (ImageButton) v.findViewById(R.id.delete_button);
                v.setTag(rowHolder);
            } else {
                rowHolder = (AlertRowHolder) v.getTag();
            }

            // Not null here, because type 1 is exactly the case in which getAlert resolves an
            // alert.
            final Alert alert = getAlert(position);

            AlertType type = alert.getAlertType(activity);
            if (type != null) {
                rowHolder.alertTypeText.setText(type.getAlertTitle());
            }
            rowHolder.btiText.setText("BTI " + alert.getBti());

            // The image is reset to the default first, so a recycled row does not keep the
            // previous alert's picture while the new one loads. Tagging the image view with this
            // alert lets the callback detect that the row was reused.
            rowHolder.locationImage.setImageResource(R.drawable.default_loc);
            rowHolder.locationImage.setTag(alert);
            if (alert.getLocation(activity) != null) {


                alert.getFirstLocationImage(activity, new ImageCompletionHandler() {
                    @Override
                    public void handle(final Bitmap image) {
                        // The bitmap is applied on the UI thread, since the completion handler is
                        // not assumed to run there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Identity check: if the row was rebound to another alert before
                                // the image arrived, the stale bitmap is dropped.
                                if (rowHolder.locationImage.getTag() == alert) {
                                    rowHolder.locationImage.setImageBitmap(image);
                                }
                            }
                        });
                    }
                });
            }

            // The two extra image views appear only when the alert has more than one location.
            if (alert.getLocations(activity).size() > 1) {
                rowHolder.multiRec1.setVisibility(View.VISIBLE);
                rowHolder.multiRec2.setVisibility(View.VISIBLE);
            } else {
                rowHolder.multiRec1.setVisibility(View.GONE);
                rowHolder.multiRec2.setVisibility(View.GONE);

            }

            rowHolder.locationText.setText(alert.getLocationsListString(activity));
            // read / unread markers
            rowHolder.unreadMarker.setVisibility(alert.isRead() ? View.INVISIBLE : View.VISIBLE);
            // Read alerts are dimmed only outside landscape. In landscape the selected row's
            // colors, set just below, override both the background and the title color set here.
            rowHolder.buttonContainer.setBackgroundColor(alert.isRead() && !landscape ? Color.parseColor("#F4F4F4") : Color.parseColor("#FFFFFF"));
            rowHolder.alertTypeText.setTextColor((alert.isRead() && !landscape) ? FontColorManager.getInstance(activity).alertTypeCellTextViewReadColor : FontColorManager.getInstance(activity).alertTypeCellTextViewUnreadColor);
            if (landscape && position == selectedRow) {
                rowHolder.buttonContainer.setBackgroundColor(Color.parseColor("#E7F9FF"));
                rowHolder.alertTypeText.setTextColor(Color.parseColor("#34B5E5"));
            }
            // show BTI?
            if (alert.getBti() > 0) {
                // A BTI of zero or less hides both the BTI text and its whole right panel.
                rowHolder.btiText.setVisibility(View.VISIBLE);
                rowHolder.rightPanel.setVisibility(View.VISIBLE);
            } else {
                rowHolder.btiText.setVisibility(View.GONE);
                rowHolder.rightPanel.setVisibility(View.GONE);
            }

            // show phone button?
            boolean tabletView = activity.getResources().
                    getBoolean(R.bool.portrait_only);
            // The phone button needs both associatedLocationHasPhone and the portrait_only boolean
            // resource to be true.
            if (alert.associatedLocationHasPhone(activity) && tabletView) {
                rowHolder.phoneButton.setVisibility(View.VISIBLE);
            } else {
                rowHolder.phoneButton.setVisibility(View.GONE);
            }

            // Listeners are set on every bind, not only on inflation, so a recycled row reports
            // the alert and position it currently shows.
            rowHolder.phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.selectedPhone(alert, position);
                    }
                }
            });


            rowHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.selectedShare(alert, position);
                    }

                }
            });

            rowHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.selectedDelete(alert, position);
                    }
                }
            });


            String date = alert.getFormattedTimeAgoString();

            rowHolder.issueDateText.setText(date);
        } else if (rowtype == 0) {
            // The today header carries no per-row data, so a recycled view is returned unchanged
            // and the holder is only filled when the view is created.
            TextViewHolder headerHolder;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null) {
                v = inflater.inflate(R.layout.cell_alert_inbox_header_today, parent, false);
                headerHolder = new TextViewHolder();
                headerHolder.label = (TextView) v.findViewById(R.id.header_title);
                headerHolder.label.setTextColor(FontColorManager.getInstance(activity).headerTitleTextViewColor);
                headerHolder.label.setTypeface(FontColorManager.getInstance(activity).headerTitleTextViewFont);
                v.setTag(headerHolder);
            }
        } else if (rowtype == 2) {
            CheckBoxRowHolder headerHolder;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null) {
                // The recent header is inflated through a light AppCompat theme wrapped around the
                // activity, so the views in that layout take their styling from that theme.
                inflater = inflater.cloneInContext(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light));
                v = inflater.inflate(R.layout.cell_alert_inbox_header_recent, parent, false);
                headerHolder = new CheckBoxRowHolder();
                headerHolder.primaryText = (TextView) v.findViewById(R.id.header_title);
                headerHolder.primaryText.setTextColor(FontColorManager.getInstance(activity).recentHeaderTitleTextViewColor);
                headerHolder.primaryText.setTypeface(FontColorManager.getInstance(activity).recentHeaderTitleTextViewFont);
                headerHolder.checkBox = (CheckBox) v.findViewById(R.id.delete_alerts_checkbox);
                headerHolder.secondaryText = (TextView) v.findViewById(R.id.delete_expired_alerts_text);
                headerHolder.secondaryText.setTextColor(FontColorManager.getInstance(activity).deleteExpiredAlertsTextViewColor);
                headerHolder.secondaryText.setTypeface(FontColorManager.getInstance(activity).deleteExpiredAlertsTextViewFont);
                v.setTag(headerHolder);
            }

            // The holder is read from the tag rather than the local variable, so this code works
            // for both new and recycled views.
            CheckBoxRowHolder checkHolder = (CheckBoxRowHolder) v.getTag();

            SharedPreferences prefs = activity.getSharedPreferences("com.sybemex.bsalerts.bsalerts",
                    Context.MODE_PRIVATE);
            // On every bind the checkbox mirrors the stored deleteAfter7Days preference, which
            // defaults to false; this adapter only reports changes to the listener and never
            // writes the preference itself.
            boolean deleteAfter7Days = prefs.getBoolean("deleteAfter7Days", false);
            checkHolder.checkBox.setChecked(deleteAfter7Days);
            checkHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean
                        deleteSevenDaysChecked) {


                    if (listener != null) {
                        listener.changedDeleteSevenDays(deleteSevenDaysChecked);
                    }
                }
            });
        } else {
            TitleHolder noAlertsTextHolder;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null) {
                v = inflater.inflate(R.layout.cell_alert_no_alerts, parent, false);
                noAlertsTextHolder = new TitleHolder();
                noAlertsTextHolder.title = (TextView) v.findViewById(R.id.no_alerts_text_view);
                noAlertsTextHolder.title.setTextColor(FontColorManager.getInstance(activity).noAlertsTextViewColor);
                noAlertsTextHolder.title.setTypeface(FontColorManager.getInstance(activity).noAlertsTextViewFont);
                v.setTag(noAlertsTextHolder);
            }

            TitleHolder noAlertsTextHolder2 = (TitleHolder) v.getTag();
            // Position 1 can only be a blank row when today is empty, so it gets the today
            // message; any other blank row is the one after the recent header.
            String noAlertsMessage = position == 1 ? StringManager.getInstance().youHaveNoAlertsTodayMessage : StringManager.getInstance().youHaveNoAlertsRecentMessage;
            noAlertsTextHolder2.title.setText(noAlertsMessage);

        }
        return v;

    }

    /**
     * Caches the child views of one alert row, so rebinding a recycled row skips repeated
     * findViewById calls.
     */
    static class AlertRowHolder {
        RelativeLayout leftPanel;
        RelativeLayout rightPanel;
        ImageView locationImage;
        ImageView unreadMarker;
        TextView locationText;
        TextView alertTypeText;
        TextView btiText;
        TextView issueDateText;
        ImageButton phoneButton;
        ImageButton deleteButton;
        ImageButton shareButton;
        ImageView multiRec2;
        ImageView multiRec1;
        LinearLayout buttonContainer;
    }

    /**
     * Views of the recent header: the title, the delete-after-seven-days checkbox and its caption.
     */
    static class CheckBoxRowHolder {
        CheckBox checkBox;
        TextView primaryText;
        TextView secondaryText;
    }

    static class TextViewHolder {
        TextView label;
    }

    static class TitleHolder {
        TextView title;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Only read inside getView, so the highlight moves when rows are next bound.
     */
    public void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /**
     * Like the selected row, this only affects rows bound after the call.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * Maps a flat list position back to an alert, returning null for headers and blank rows.
     */
    public Alert getAlert(int position) {
        int rowtype = getItemViewType(position);
        if (rowtype != 1) {
            return null;
        }

        // Positions 1 to todayAlerts.size() are today rows. Otherwise the offset is two headers
        // plus the today section, which counts as one row when empty. Example: with 3 today
        // alerts, position 5 gives offset 5 and recentAlerts.get(0); with none today, position 3
        // gives offset 3 and index 0.
        if (position < todayAlerts.size() + 1) {
            return todayAlerts.get(position - 1);
        } else {
            int offset = 2;
            if (todayAlerts.size() != 0) {
                offset += todayAlerts.size();
            } else {
                offset += 1;
            }
            return recentAlerts.get(position - offset);
        }
    }

    /**
     * Replaces any earlier listener. Rows already bound read the field only when tapped, so they
     * also use the new listener.
     */
    public void setAdapterListener(final ArticleCellAdapterListener adapterListener) {
        this.listener = adapterListener;
    }
}

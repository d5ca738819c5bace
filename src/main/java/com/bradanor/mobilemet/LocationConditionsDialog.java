/*
 * Shows a titled dialog that lists parcelable entries and acts on the one the user taps.
 * newInstance packs a caption, an optional subcaption and the entry list into the fragment
 * arguments. onCreateView reads them back, fills a LocationEntryAdapter and installs a click
 * listener. A tapped AlertEntry opens its text in PlainTextActivity. A LocationDetailsEntry either
 * selects its location and requests the current-conditions tab, or saves it as a new place and
 * selects it, and every tap then dismisses the dialog. Each entry subclass writes its own fields
 * after those of Entry, so each creator must read the fields in exactly the written order.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvira.wx.R;

import java.util.ArrayList;

public class LocationConditionsDialog extends DialogFragment {
    /**
     * Base list entry: a caption, plus a subcaption that may be null; the one-argument constructor
     * leaves the subcaption null.
     */
    public static class Entry implements Parcelable {
        public final String caption;
        public final String subcaption;
        public Entry(String caption, String subcaption) {
            this.caption = caption;
            this.subcaption = subcaption;
        }

        public Entry(String caption) {
            this.caption = caption;
            this.subcaption = null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Subclasses call this first and then append their own fields, so caption and
            // subcaption always lead the parcel.
            dest.writeString(caption);
            dest.writeString(subcaption);
        }

        /**
         * When a list of entries is parceled, the framework records each element's concrete class
         * and uses that class's CREATOR, so every subclass declares its own.
         */
        public static final Parcelable.Creator<Entry> CREATOR = new EntryCreator();

        @Override
        public String toString() {
            // The caption is the entry's text form, and AlertEntry and LocationDetailsEntry
            // inherit this.
            return this.caption;
        }

        private static class EntryCreator implements Parcelable.Creator<Entry> {
            public Entry createFromParcel(Parcel source) {
                // Reads in the same order writeToParcel wrote: caption, then subcaption.
                String caption = source.readString();
                String subcaption = source.readString();
                Entry e = new Entry(caption, subcaption);
                return e;
            }

            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        }
    }

    /**
     * Entry carrying a body of text, which is shown in PlainTextActivity when the entry is tapped.
     */
    public static class AlertEntry extends Entry {
        public final String contents;
        public AlertEntry(String caption, String subcaption, String contents) {
            super(caption, subcaption);
            this.contents = contents;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the two Entry strings, so AlertEntryCreator reads it third.
            dest.writeString(contents);
        }

        public static final Parcelable.Creator<AlertEntry> CREATOR = new AlertEntryCreator();

        private static class AlertEntryCreator implements Parcelable.Creator<AlertEntry> {
            public AlertEntry createFromParcel(Parcel source) {
                String caption = source.readString();
                String subcaption = source.readString();
                String contents = source.readString();
                AlertEntry e = new AlertEntry(caption, subcaption, contents);
                return e;
            }

            public AlertEntry[] newArray(int size) {
                return new AlertEntry[size];
            }
        }
    }

    /**
     * Entry tied to a location, with an id, a name and coordinates, plus a mode that picks the tap
     * action; it is built with the one-argument Entry constructor, so its subcaption is null.
     */
    public static class LocationDetailsEntry extends Entry {
        /**
         * Mode for an entry that switches to the current conditions tab for the entry's location.
         */
        public static final int MORE_CONDITIONS = 1;
        /**
         * Mode for an entry that enables saving the entry's location as a place.
         */
        public static final int SAVE_PLACE = 0;

        /**
         * Id passed to selectLocation in MORE_CONDITIONS mode, where -1 is handled as the current
         * location.
         */
        public final int id;
        public final String name;
        public final double lat;
        public final double lon;
        /**
         * Holds MORE_CONDITIONS or SAVE_PLACE; with any other value, a tap only dismisses the
         * dialog.
         */
        public final int mode;

        public LocationDetailsEntry(String caption, int id, String name, double lat, double lon, int mode) {
            super(caption);
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.mode = mode;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel layout is caption, null subcaption, id, name, lat, lon, mode, and
            // LocationDetailsEntryCreator reads that same sequence.
            super.writeToParcel(dest, flags);
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeDouble(lat);
            dest.writeDouble(lon);
            dest.writeInt(mode);
        }

        public static final Parcelable.Creator<LocationDetailsEntry> CREATOR = new LocationDetailsEntryCreator();

        private static class LocationDetailsEntryCreator implements Parcelable.Creator<LocationDetailsEntry> {
            public LocationDetailsEntry createFromParcel(Parcel source) {
                String caption = source.readString();
                // the subcaption written by Entry is always null for this type
                source.readString();
                int id = source.readInt();
                String name = source.readString();
                double lat = source.readDouble();
                double lon = source.readDouble();
                int mode = source.readInt();
                LocationDetailsEntry e = new LocationDetailsEntry(caption, id, name, lat, lon, mode);
                return e;
            }

            public LocationDetailsEntry[] newArray(int size) {
                return new LocationDetailsEntry[size];
            }
        }
    }

    private TextView subcaptionView;
    private LinearLayout rootLayout;
    private LocationEntryAdapter adapter;
    private ListView listView;
    /**
     * Set in onCreate, which runs before onCreateView, so the click listener can use app and
     * prefsDatabase.
     */
    SybeMexApplication app;
    MyPrefsDatabase prefsDatabase;

    /**
     * Creates the LocationConditionsDialog.
     */
    public static LocationConditionsDialog newInstance(String caption, String subcaption, ArrayList<Entry> entries) {
        // The entries travel in the arguments bundle, so they come back with the fragment when it
        // is recreated.
        Bundle args = new Bundle();
        args.putString("caption", caption);
        args.putString("subcaption", subcaption);
        args.putParcelableArrayList("entries", entries);
        LocationConditionsDialog fragment = new LocationConditionsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with a custom style, whose content comes from onCreateView; touching
        // outside it cancels it.
        Dialog dialog = new Dialog(getActivity(), R.style.ConditionsDialog);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = SybeMexApplication.getInstance();
        this.prefsDatabase = this.app.getPrefsDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.location_conditions_dialog, container, false);

        this.subcaptionView = (TextView) rootLayout.findViewById(R.id.location_details_caption);

        adapter = new LocationEntryAdapter(this.getActivity());
        // Each tap is handled by entry type, and a plain Entry has no action of its own beyond the
        // dismiss at the end.
        adapter.listener = new OnEntryClickListener() {
            @Override
            public void onClick(Entry item) {
                if (item instanceof LocationConditionsDialog.AlertEntry) {
                    LocationConditionsDialog.AlertEntry alert = (LocationConditionsDialog.AlertEntry) item;
                    Intent i = new Intent(getActivity(), PlainTextActivity.class);
                    i.putExtra("caption", alert.caption);
                    i.putExtra("text", alert.contents);
                    startActivity(i);
                } else if (item instanceof LocationConditionsDialog.LocationDetailsEntry) {
                    LocationConditionsDialog.LocationDetailsEntry lde = (LocationConditionsDialog.LocationDetailsEntry) item;
                    if (lde.mode == LocationConditionsDialog.LocationDetailsEntry.MORE_CONDITIONS) {
                        // select the location (-1 is the current location), and switch to the current conditions tab.
                        if (lde.id == -1) {
                            app.selectCurrentLocation(false);
                        } else {
                            app.selectLocation(lde.id, lde.name, lde.lat, lde.lon, null, false);
                        }
                        // Runs in both branches above, after the location has been selected, so
                        // the tab shows the newly selected location.
                        app.requestTabDelayed(SybeMexApplication.TabType.STD_CURRENT_CONDITIONS, 200);
                    } else if (lde.mode == LocationConditionsDialog.LocationDetailsEntry.SAVE_PLACE) {
                        // save the entry's location as a place, and select it
                        int pid = prefsDatabase.addPlace(lde.name, lde.lat, lde.lon, null);
                        // The id returned by addPlace becomes the id of the selected location.
                        app.selectLocation(pid, lde.name, lde.lat, lde.lon, null, false);
                    }
                }
                // Reached for every tap, whatever the entry type or mode.
                dismiss();
            }
        };


        this.listView = (ListView) rootLayout.findViewById(R.id.locationList);
        listView.setAdapter(adapter);
        listView.setSelector(android.R.color.black);

        // Relies on the arguments set by newInstance, since caption, subcaption and entries are
        // read from them.
        Bundle args = this.getArguments();

        // getDialog is available here because DialogFragment creates the dialog in onCreateDialog
        // before it calls onCreateView.
        this.getDialog().setTitle(args.getString("caption"));

        String subcap = args.getString("subcaption");
        // A null subcaption hides the view entirely, so it takes no space in the layout.
        if (subcap != null) {
            this.subcaptionView.setText(subcap);
        }
        else {
            this.subcaptionView.setVisibility(View.GONE);
        }

        ArrayList<Entry> entries = args.getParcelableArrayList("entries");
        // A null list leaves the adapter empty, and the dialog shows only its title and
        // subcaption.
        if (entries != null) {
            for (Entry e : entries) {
                adapter.add(e);
            }
        }

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the views are torn down; onCreateView builds a new
        // adapter and new views if the dialog is shown again.
        rootLayout = null;
        subcaptionView = null;
        adapter = null;
        listView = null;
    }
}

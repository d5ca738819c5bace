/*
 * Lets the user pick map overlay, alert overlay and map settings in three action-bar tabs, then
 * hands the choices back to the caller as an activity result. Each tab hosts a SettingsFragment
 * subclass seeded from the "args" bundle of the launching intent. When the user leaves by Back or
 * Up, onOK looks each fragment up by its tab tag and asks it for its current values. A tab whose
 * fragment was never created falls back to the value in the original bundle. The fragments keep
 * their inflated view across tab switches so the widgets hold their state.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;

public class MapLayerSelectionV2 extends ActionBarActivity {

    private SybeMexApplication app;
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layer_selection_v2_main);
        // Used for three things: seeding every tab's fragment, picking the first tab through
        // "requestedTab", and as the fallback in the read helpers.
        args = getIntent().getBundleExtra("args");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_maps);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_maps);
        // The tags "data", "alerts" and "settings" given here are the ones onOK passes to
        // findFragmentByTag, so the two must stay in step.
        actionBar.addTab(actionBar.newTab().setText("DATA")
                .setTabListener(new Util.TabListener<PrimaryLayerSelectionFragment>(this, "data",
                PrimaryLayerSelectionFragment.class, args)));
        actionBar.addTab(actionBar.newTab().setText("OVERLAY")
                .setTabListener(new Util.TabListener<SecondaryLayerSelectionFragment>(this, "alerts",
                        SecondaryLayerSelectionFragment.class, args)));
        actionBar.addTab(actionBar.newTab().setText("SETTINGS")
                .setTabListener(new Util.TabListener<MapTypeSelectionFragment>(this, "settings",
                        MapTypeSelectionFragment.class, args)));
        // A restored instance reopens the tab the user last had, saved by onSaveInstanceState; a
        // fresh start opens the caller's requested tab.
        actionBar.setSelectedNavigationItem(savedInstanceState != null ?
                savedInstanceState.getInt("currentTab") :
                args.getInt("requestedTab"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ActionBar actionBar = getSupportActionBar();
        outState.putInt("currentTab", actionBar.getSelectedNavigationIndex());
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(this);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the caller receives the current choices rather
        // than a cancelled result.
        onOK();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onOK();
                finish();
                break;
            }
            default:
                // Returning false lets other handlers process items this activity does not claim.
                result = false;
        }
        return result;
    }

    // Reads from the tab's fragment if it exists, otherwise falls back to the original arguments.
    private int readIntSetting(final String fragTag, final String key) {
        int result = 0;
        SettingsFragment frag = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(
                fragTag);
        if (frag != null) {
            result = frag.getResultInt(key);
        } else {
            result = args.getInt(key);
        }
        return result;
    }

    /**
     * Boolean counterpart of readIntSetting, with the same fragment-or-arguments fallback.
     */
    private boolean readBooleanSetting(final String fragTag, final String key) {
        boolean result = false;
        SettingsFragment frag = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(
                fragTag);
        if (frag != null) {
            result = frag.getResultBoolean(key);
        } else {
            result = args.getBoolean(key);
        }
        return result;
    }

    /**
     * Collects every setting into a RESULT_OK intent; "resolutionBias" is always 100 and is not
     * read from any tab.
     */
    public void onOK() {
        Intent outIntent = new Intent();
        outIntent.putExtra("selectedOverlay", readIntSetting("data", "selectedOverlay"));
        outIntent.putExtra("selectedSevere", readIntSetting("alerts", "selectedSevere"));
        outIntent.putExtra("mapType", readIntSetting("settings", "mapType"));
        outIntent.putExtra("transparencyBias", readIntSetting("data", "transparencyBias"));
        outIntent.putExtra("resolutionBias", 100);
        outIntent.putExtra("showLegend", readBooleanSetting("settings", "showLegend"));
        outIntent.putExtra("viewCentering", readBooleanSetting("settings", "viewCentering"));
        outIntent.putExtra("longPressQuery", readBooleanSetting("settings", "longPressQuery"));
        setResult(RESULT_OK, outIntent);
    }

    /**
     * Shared base through which onOK reads tab values by key; the defaults of 0 and false apply to
     * keys a subclass does not handle.
     */
    public static abstract class SettingsFragment extends Fragment {

        /**
         * Set once the widgets have been seeded from the arguments. It is saved and restored so
         * that a recreated fragment keeps the user's edits instead of reapplying the initial
         * values.
         */
        protected boolean initDone = false;

        public int getResultInt(final String key) {
            return 0;
        }

        public boolean getResultBoolean(final String key) {
            return false;
        }

        @Override
        public void onSaveInstanceState(Bundle state) {
            super.onSaveInstanceState(state);
            state.putBoolean("initDone", initDone);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                // A missing key reads as false, which makes the next onCreateView seed the widgets
                // again.
                initDone = savedInstanceState.getBoolean("initDone", false);
            }
        }
    }

    /**
     * Base for tabs whose choices are a radio group built from a Parcelable array; each entry must be
     * a MapLayerSelectionDialog.MapOverlayOption.
     */
    public static abstract class LayerSelectionFragment extends SettingsFragment {

        protected abstract int getLayout();
        protected abstract int getInitialSelection();
        protected abstract Parcelable[] getItems();

        protected View rootView;
        protected RadioGroup radioGroup;

        @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
            // A cached view is returned as is, so the radio buttons are not rebuilt and the check
            // the user made stays in place.
            if (rootView != null) {
                return rootView;
            }

            rootView = inflater.inflate(getLayout(), container, false);
            Parcelable[] items = getItems();
            radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);

            // For each option an item layout is added to the group, followed by a radio button
            // whose view id is the option's id. That is why getInitialSelection and getSelection
            // work directly in option ids.
            for (Parcelable item : items) {
                View itemRoot = inflater.inflate(R.layout.map_layer_selection_dialog_item,
                        radioGroup, false);
                radioGroup.addView(itemRoot);
                MapLayerSelectionDialog.MapOverlayOption option =
                        (MapLayerSelectionDialog.MapOverlayOption)item;
                RadioButton b = (RadioButton)inflater.inflate(R.layout.map_layer_selection_dialog_i,
                        radioGroup, false);
                b.setId(option.id);
                b.setText(option.text);
                radioGroup.addView(b);
            }

            // The initial check is applied only on the first build; after that the radio group
            // keeps its own state.
            if (!initDone) {
                radioGroup.check(getInitialSelection());
            }
            // Runs while initDone is still false on the first build, so subclasses can tell
            // whether to seed their extra widgets.
            initAuxiliaryViews();
            initDone = true;
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // rootView is kept in the field after this call, and the next onCreateView returns it
            // instead of inflating again.
            Util.yankFromParent(rootView);
        }

        public int getSelection() {
            // Before the view exists there is no radio group, so the option chosen in the
            // arguments is reported instead.
            return radioGroup != null ? radioGroup.getCheckedRadioButtonId() : getInitialSelection();
        }

        protected void initAuxiliaryViews() { }
    }

    /**
     * Data tab: the overlay radio list plus a transparency seek bar, which are reported as
     * "selectedOverlay" and "transparencyBias".
     */
    public static class PrimaryLayerSelectionFragment extends LayerSelectionFragment {

        private SeekBar transparencySeekBar;

        @Override
        protected int getLayout() {
            return R.layout.map_layer_selection_dialog_data_layout;
        }

        @Override
        protected int getInitialSelection() {
            return getArguments().getInt("selectedOverlay");
        }

        @Override
        protected Parcelable[] getItems() {
            return getArguments().getParcelableArray("overlays");
        }

        @Override
        protected void initAuxiliaryViews() {
            transparencySeekBar = (SeekBar)rootView.findViewById(R.id.transparencyBar);

            if (!initDone) {
                Bundle currentBundle = getArguments();
                // Seeds the bar only on the first build; later it keeps whatever progress the user
                // set.
                transparencySeekBar.setProgress(currentBundle.getInt("transparencyBias"));
            }
        }

        @Override
        public int getResultInt(final String key) {
            // Any key other than the two handled here yields -1.
            int result = -1;
            if (key.equals("selectedOverlay")) {
                result = getSelection();
            } else if (key.equals("transparencyBias")) {
                result = transparencySeekBar.getProgress();
            }
            return result;
        }
    }

    /**
     * Alerts tab: a radio list built from the "severe" array, with an extra "none" button mapped
     * to and from -1.
     */
    public static class SecondaryLayerSelectionFragment extends LayerSelectionFragment {

        @Override
        protected int getLayout() {
            return R.layout.map_layer_selection_dialog_alerts_layout;
        }

        @Override
        protected int getInitialSelection() {
            // A stored "selectedSevere" of -1 means no overlay; show it as the "none" button.
            final int val = getArguments().getInt("selectedSevere");
            return val == -1 ? R.id.radioMapNone : val;
        }

        @Override
        protected Parcelable[] getItems() {
            return getArguments().getParcelableArray("severe");
        }

        @Override
        public int getSelection() {
            // The "none" button is reported back as -1.
            final int val = super.getSelection();
            return val == R.id.radioMapNone ? -1 : val;
        }

        @Override
        public int getResultInt(final String key) {
            // Only "selectedSevere" is answered; every other key yields -1.
            int result = -1;
            if (key.equals("selectedSevere")) {
                result = getSelection();
            }
            return result;
        }

    }

    /**
     * Settings tab: map type radios, legend and centering check boxes, and a choice between
     * long-press query and location marker.
     */
    public static class MapTypeSelectionFragment extends SettingsFragment {

        protected View rootView;
        protected RadioGroup radioGroup;
        protected CheckBox showLegendCheckBox;
        protected CheckBox centerViewBox;
        protected RadioGroup locationQueryGroup;

        @Override
        public int getResultInt(final String key) {
            int result = -1;
            if (key.equals("mapType")) {
                // Only the hybrid button maps to MAP_TYPE_HYBRID; any other checked id, including
                // none, reports MAP_TYPE_NORMAL.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioMapHybrid:
                        result = GoogleMap.MAP_TYPE_HYBRID;
                        break;
                    default:
                        result = GoogleMap.MAP_TYPE_NORMAL;
                        break;
                }
            }
            return result;
        }

        @Override
        public boolean getResultBoolean(final String key) {
            boolean result = false;
            if (key.equals("showLegend")) {
                result = showLegendCheckBox.isChecked();
            } else if (key.equals("viewCentering")) {
                result = centerViewBox.isChecked();
            } else if (key.equals("longPressQuery")) {
                // True only when the long-press button is the checked one; the location-marker
                // button, or no check at all, gives false.
                result = locationQueryGroup.getCheckedRadioButtonId() ==
                        R.id.radioLongPressQuery;
            }
            return result;
        }

        @Override
                public View onCreateView(LayoutInflater inflater,ViewGroup container,
        Bundle savedInstanceState) {

            if (rootView != null) {
                return rootView;
            }

            rootView = inflater.inflate(R.layout.map_layer_selection_v2_map_type,
                    container, false);
            radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
            showLegendCheckBox = (CheckBox)rootView.findViewById(R.id.showLegend);
            centerViewBox = (CheckBox)rootView.findViewById(R.id.centerView);
            locationQueryGroup = (RadioGroup)rootView.findViewById(R.id.locationQueryButtons);
            if (!initDone) {
                Bundle currentBundle = getArguments();
                int mapTypeViewId;
                // Satellite and hybrid both select the hybrid button. For example, a stored
                // MAP_TYPE_SATELLITE is shown as hybrid and comes back from getResultInt as
                // MAP_TYPE_HYBRID. Any other value, or a missing key, selects normal.
                switch (currentBundle.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL)) {
                    case GoogleMap.MAP_TYPE_SATELLITE:
                        mapTypeViewId = R.id.radioMapHybrid;
                        break;
                    case GoogleMap.MAP_TYPE_HYBRID:
                        mapTypeViewId = R.id.radioMapHybrid;
                        break;
                    default:
                        mapTypeViewId = R.id.radioMapNormal;
                        break;
                }
                radioGroup.check(mapTypeViewId);
                showLegendCheckBox.setChecked(currentBundle.getBoolean("showLegend", false));
                centerViewBox.setChecked(currentBundle.getBoolean("viewCentering", false));
                // One of the two location buttons is always checked here, so the group starts with
                // a definite choice.
                if (currentBundle.getBoolean("longPressQuery", false)) {
                    locationQueryGroup.check(R.id.radioLongPressQuery);
                } else {
                    locationQueryGroup.check(R.id.radioLocationMarker);
                }
            }
            initDone = true;
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Util.yankFromParent(rootView);
        }
    }
}

package com.bradanor.mobilemet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Screen with three tabs (data, overlay, settings); leaving it by Back or Up always returns
 * RESULT_OK with every setting, read from the tab fragments or taken from the launch arguments.
 */
public class MapLayerSelectionV2 extends ActionBarActivity {

    private SybeMexApplication app;
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = SybeMexApplication.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layer_selection_v2_main);
        // Each tab fragment is given this same bundle, and values for tabs that were never created
        // are read back from it.
        args = getIntent().getBundleExtra("args");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_action_maps);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_maps);
        // The tags "data", "alerts" and "settings" must match the tags that onOK passes to
        // readIntSetting and readBooleanSetting.
        actionBar.addTab(actionBar.newTab().setText("DATA")
                .setTabListener(new Util.TabListener<MapLayerSelectionV2$PrimaryLayerSelectionFragment>(this, "data",
                MapLayerSelectionV2$PrimaryLayerSelectionFragment.class, args)));
        actionBar.addTab(actionBar.newTab().setText("OVERLAY")
                .setTabListener(new Util.TabListener<MapLayerSelectionV2$SecondaryLayerSelectionFragment>(this, "alerts",
                        MapLayerSelectionV2$SecondaryLayerSelectionFragment.class, args)));
        actionBar.addTab(actionBar.newTab().setText("SETTINGS")
                .setTabListener(new Util.TabListener<MapLayerSelectionV2$MapTypeSelectionFragment>(this, "settings",
                        MapLayerSelectionV2$MapTypeSelectionFragment.class, args)));
        // A recreated activity goes back to the tab saved in onSaveInstanceState; a fresh one
        // opens the tab the caller asked for in "requestedTab".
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
        // The result must be set before finish so the caller receives the current choices even on
        // Back.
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
                // Returning false leaves items other than Up to the default handling.
                result = false;
        }
        return result;
    }

    // Reads from the tab's fragment if it exists, otherwise falls back to the original arguments.
    private int readIntSetting(final String fragTag, final String key) {
        int result = 0;
        MapLayerSelectionV2$SettingsFragment frag = (MapLayerSelectionV2$SettingsFragment) getSupportFragmentManager().findFragmentByTag(
                fragTag);
        if (frag != null) {
            result = frag.getResultInt(key);
        } else {
            result = args.getInt(key);
        }
        return result;
    }

    /**
     * Same lookup as readIntSetting, for boolean keys.
     */
    private boolean readBooleanSetting(final String fragTag, final String key) {
        boolean result = false;
        MapLayerSelectionV2$SettingsFragment frag = (MapLayerSelectionV2$SettingsFragment) getSupportFragmentManager().findFragmentByTag(
                fragTag);
        if (frag != null) {
            result = frag.getResultBoolean(key);
        } else {
            result = args.getBoolean(key);
        }
        return result;
    }

    /**
     * Builds the result from the current tab state; the key names must match what each fragment's
     * getResult methods check.
     */
    public void onOK() {
        Intent outIntent = new Intent();
        outIntent.putExtra("selectedOverlay", readIntSetting("data", "selectedOverlay"));
        outIntent.putExtra("selectedSevere", readIntSetting("alerts", "selectedSevere"));
        outIntent.putExtra("mapType", readIntSetting("settings", "mapType"));
        outIntent.putExtra("transparencyBias", readIntSetting("data", "transparencyBias"));
        // Always 100, whatever the arguments held.
        outIntent.putExtra("resolutionBias", 100);
        outIntent.putExtra("showLegend", readBooleanSetting("settings", "showLegend"));
        outIntent.putExtra("viewCentering", readBooleanSetting("settings", "viewCentering"));
        outIntent.putExtra("longPressQuery", readBooleanSetting("settings", "longPressQuery"));
        setResult(RESULT_OK, outIntent);
    }

}

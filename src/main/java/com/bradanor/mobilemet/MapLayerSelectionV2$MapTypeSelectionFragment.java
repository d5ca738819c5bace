package com.bradanor.mobilemet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;

/**
 * Settings tab: map type, legend, view centering and how a location is queried.
 */
public class MapLayerSelectionV2$MapTypeSelectionFragment extends MapLayerSelectionV2$SettingsFragment {

    protected View rootView;
    protected RadioGroup radioGroup;
    protected CheckBox showLegendCheckBox;
    protected CheckBox centerViewBox;
    protected RadioGroup locationQueryGroup;

    @Override
    public int getResultInt(final String key) {
        // Keys other than "mapType" give -1.
        int result = -1;
        if (key.equals("mapType")) {
            switch (radioGroup.getCheckedRadioButtonId()) {
                // Any button other than this one is reported as MAP_TYPE_NORMAL.
                case 2131493167: // hybrid map radio button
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
            // True only when the long-press button is checked; the marker button gives false.
            result = locationQueryGroup.getCheckedRadioButtonId() ==
                    R.id.radioLongPressQuery;
        }
        return result;
    }

    @Override
            public View onCreateView(LayoutInflater inflater,ViewGroup container,
    Bundle savedInstanceState) {

        // The kept view is reused so restored or changed choices are not reset to the arguments.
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
            // With no stored map type, the normal map is selected.
            switch (currentBundle.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL)) {
                case GoogleMap.MAP_TYPE_SATELLITE:
                    // Satellite and hybrid select the same button, so a stored satellite map comes
                    // back from getResultInt as MAP_TYPE_HYBRID.
                    mapTypeViewId = 2131493167;
                    break;
                case GoogleMap.MAP_TYPE_HYBRID:
                    mapTypeViewId = 2131493167;
                    break;
                default:
                    // normal map radio button
                    mapTypeViewId = 2131493166;
                    break;
            }
            radioGroup.check(mapTypeViewId);
            showLegendCheckBox.setChecked(currentBundle.getBoolean("showLegend", false));
            centerViewBox.setChecked(currentBundle.getBoolean("viewCentering", false));
            // A missing "longPressQuery" checks the location-marker button.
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

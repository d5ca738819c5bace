package com.bradanor.mobilemet;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.SeekBar;

/**
 * Data tab: the overlay choice plus a transparency seek bar.
 */
public class MapLayerSelectionV2$PrimaryLayerSelectionFragment extends MapLayerSelectionV2$LayerSelectionFragment {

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
        // Runs after the radio group is built and before initDone is set, so a fresh fragment
        // starts the bar at the stored "transparencyBias".
        transparencySeekBar = (SeekBar)rootView.findViewById(R.id.transparencyBar);

        if (!initDone) {
            Bundle currentBundle = getArguments();
            transparencySeekBar.setProgress(currentBundle.getInt("transparencyBias"));
        }
    }

    @Override
    public int getResultInt(final String key) {
        // Unknown keys give -1; the bar must exist before "transparencyBias" is asked for.
        int result = -1;
        if (key.equals("selectedOverlay")) {
            result = getSelection();
        } else if (key.equals("transparencyBias")) {
            result = transparencySeekBar.getProgress();
        }
        return result;
    }
}

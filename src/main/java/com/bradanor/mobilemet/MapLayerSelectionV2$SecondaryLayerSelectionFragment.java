package com.bradanor.mobilemet;

import android.os.Parcelable;

/**
 * Overlay tab; -1 means no overlay, both in the arguments and in the result.
 */
public class MapLayerSelectionV2$SecondaryLayerSelectionFragment extends MapLayerSelectionV2$LayerSelectionFragment {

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
        // Only "selectedSevere" is answered; other keys give -1.
        int result = -1;
        if (key.equals("selectedSevere")) {
            result = getSelection();
        }
        return result;
    }

}

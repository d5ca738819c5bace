package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base for the tab fragments; the defaults (0 and false) apply to keys a subclass does not handle.
 */
public abstract class MapLayerSelectionV2$SettingsFragment extends Fragment {

    /**
     * Set after the first view creation; while true, arguments are no longer applied to the views.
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
        // Saved so a recreated fragment does not apply its arguments again over restored view
        // state.
        state.putBoolean("initDone", initDone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            initDone = savedInstanceState.getBoolean("initDone", false);
        }
    }
}

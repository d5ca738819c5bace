package com.bradanor.mobilemet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Base for tabs whose choices are a radio group built from a Parcelable array; each entry must be
 * a MapLayerSelectionDialog.MapOverlayOption.
 */
public abstract class MapLayerSelectionV2$LayerSelectionFragment extends MapLayerSelectionV2$SettingsFragment {

    protected abstract int getLayout();
    protected abstract int getInitialSelection();
    protected abstract Parcelable[] getItems();

    protected View rootView;
    protected RadioGroup radioGroup;

    @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        // The view is kept across onDestroyView and handed back as is, so the radio buttons are
        // not rebuilt when the tab is shown again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(getLayout(), container, false);
        Parcelable[] items = getItems();
        radioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);

        for (Parcelable item : items) {
            View itemRoot = inflater.inflate(R.layout.map_layer_selection_dialog_item,
                    radioGroup, false);
            radioGroup.addView(itemRoot);
            MapLayerSelectionDialog.MapOverlayOption option =
                    (MapLayerSelectionDialog.MapOverlayOption)item;
            RadioButton b = (RadioButton)inflater.inflate(R.layout.map_layer_selection_dialog_i,
                    radioGroup, false);
            // The button id is the option id, so the checked id is the option id itself.
            b.setId(option.id);
            b.setText(option.text);
            radioGroup.addView(b);
        }

        // The arguments set the selection only the first time; later view creation keeps what the
        // user picked.
        if (!initDone) {
            radioGroup.check(getInitialSelection());
        }
        initAuxiliaryViews();
        initDone = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.yankFromParent(rootView);
    }

    public int getSelection() {
        // Before the view exists, this reports the value from the arguments.
        return radioGroup != null ? radioGroup.getCheckedRadioButtonId() : getInitialSelection();
    }

    protected void initAuxiliaryViews() { }
}

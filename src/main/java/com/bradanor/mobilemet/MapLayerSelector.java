package com.bradanor.mobilemet;

import com.bradanor.mobilemet.MapLayerSelectionDialog.MapOverlayOption;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;


/**
 * Radio group based item selector.
 */
final class MapLayerSelector {
	
	/**
	 * The dialog's activity supplies the inflater for the option buttons.
	 */
	final MapLayerSelectionDialog dialog;
	
	/**
	 * Radio group in which selections are made.
	 */
	RadioGroup group;
	
	/**
	 * ID of the currently selected item, or {@code -1}.
	 */
	int selectedId;
	
	/**
	 * Constructs a new instance of {@link MapLayerSelector}.
	 */
	MapLayerSelector(MapLayerSelectionDialog dialog) {
		this.dialog = dialog;
		this.selectedId = -1;
	}

	/**
	 * Adds a radio button for each overlay option to the radio group.
	 * @param selector Selector owning the radio group
	 * @param options Overlay options
	 */
	static void addOptionButtons(MapLayerSelector selector, Parcelable[] options) {
		// group must be set before this runs. Each button's view ID is its option ID, so
		// setSelectedId can check a button by that ID, and option IDs must be distinct within the
		// group.
		LayoutInflater inflater = LayoutInflater.from(selector.dialog.getActivity());
		int count = options.length;
		for (int i = 0; i < count; i++) {
			MapOverlayOption option = (MapOverlayOption) options[i];
			RadioButton button = (RadioButton) inflater.inflate(R.layout.map_layer_option, selector.group, false);
			button.setId(option.id);
			button.setText(option.text);
			// A click records the option ID in selectedId directly.
			button.setOnClickListener(new MapOverlayClickListener(selector, option.id));
			selector.group.addView(button);
		}
	}
	
	/**
	 * Sets the radio group in which selections are made.
	 * @param group Radio group
	 */
	public void setGroup(RadioGroup group) {
		this.group = group;
	}
	
	/**
	 * Sets the ID of the currently selected item.
	 * @param selectedId Selected item ID
	 */
	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		// -1 stores "nothing selected" without touching the group. Any other ID requires group to
		// be set.
		if (selectedId != -1) {
			this.group.check(selectedId);
		}
	}
	
	/**
	 * Returns the ID of the currently selected item.
	 * @return Selected item ID, or {@code -1} if no item is selected.
	 */
	public int getSelectedId() {
		return this.selectedId;
	}
	
}

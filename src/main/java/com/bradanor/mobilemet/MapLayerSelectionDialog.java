/*
 * Reads the current map layer settings from its arguments and fills two radio-button selectors of
 * parcelable overlay options, a transparency bar, a map-type group, two check boxes and a
 * query-mode group. On OK or Back it turns them back into an Intent of extras. OK ends the dialog
 * through DialogWrapper with RESULT_OK. onWrapperExit sets the same result on the activity, so
 * both paths report the choices. The argument keys and defaults here must match what the caller
 * sends and reads back.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;

/**
 * The tablet's layer choice: data overlay, severe overlay, transparency, map type and map
 * settings on one page. It takes the arguments of MapLayerSelectionV2 and returns the same
 * extras, with OK or Back.
 */
public class MapLayerSelectionDialog extends DialogFragment implements DialogWrapper.WrappedDialog {

	/**
	 * One overlay choice: its label, its product id and its transparency in percent.
	 */
	public static class MapOverlayOption implements Parcelable {
		/**
		 * MapOverlayOptionCreator must read text, id and transparency in the same order that
		 * writeToParcel writes them.
		 */
		public static final Parcelable.Creator<MapOverlayOption> CREATOR = new MapOverlayOptionCreator();

		public final String text;
		public final int id;
		public final int transparency;

		public MapOverlayOption(String text, int id, int transparency) {
			this.text = text;
			this.id = id;
			this.transparency = transparency;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(text);
			dest.writeInt(id);
			dest.writeInt(transparency);
		}
	}

	/**
	 * The selectors are created with the fragment, before onCreateView gives them their radio
	 * groups.
	 */
	private final MapLayerSelector overlaySelector = new MapLayerSelector(this);
	private final MapLayerSelector severeSelector = new MapLayerSelector(this);
	private SeekBar transparencyBar;
	private RadioGroup mapTypeGroup;
	private CheckBox showLegendBox;
	private CheckBox centerViewBox;
	private RadioGroup locationQueryGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getDialog is null when the fragment is embedded rather than shown as a dialog, so the
		// title is set only in dialog mode.
		if (getDialog() != null)
			getDialog().setTitle(R.string.map_layers);
		View root = inflater.inflate(R.layout.tablet_map_layer_selection, container, false);

		overlaySelector.setGroup((RadioGroup) root.findViewById(R.id.overlay_group));
		MapLayerSelector.addOptionButtons(overlaySelector, args.getParcelableArray("overlays"));
		// -1 is used when the caller sent no selected overlay; the severe selector below uses the
		// same default.
		overlaySelector.setSelectedId(args.getInt("selectedOverlay", -1));

		severeSelector.setGroup((RadioGroup) root.findViewById(R.id.severe_group));
		MapLayerSelector.addOptionButtons(severeSelector, args.getParcelableArray("severe"));
		severeSelector.setSelectedId(args.getInt("selectedSevere", -1));

		transparencyBar = (SeekBar) root.findViewById(R.id.transparencyBar);
		// The bar starts at 50 when the caller sends no transparency bias.
		transparencyBar.setProgress(args.getInt("transparencyBias", 50));

		mapTypeGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
		int mapType = args.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
		// There are only two buttons, so satellite falls into hybrid and terrain or any other type
		// falls into normal. buildResult maps hybrid back to MAP_TYPE_HYBRID, so a satellite map
		// comes back as hybrid.
		mapTypeGroup.check(mapType == GoogleMap.MAP_TYPE_HYBRID || mapType == GoogleMap.MAP_TYPE_SATELLITE
				? R.id.radioMapHybrid : R.id.radioMapNormal);
		showLegendBox = (CheckBox) root.findViewById(R.id.showLegend);
		showLegendBox.setChecked(args.getBoolean("showLegend", false));
		centerViewBox = (CheckBox) root.findViewById(R.id.centerView);
		centerViewBox.setChecked(args.getBoolean("viewCentering", false));
		locationQueryGroup = (RadioGroup) root.findViewById(R.id.locationQueryButtons);
		locationQueryGroup.check(args.getBoolean("longPressQuery", false) ? R.id.radioLongPressQuery : R.id.radioLocationMarker);

		root.findViewById(R.id.layers_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are built when OK is clicked, so they reflect the views as they are
				// at that moment.
				DialogWrapper.endDialog(MapLayerSelectionDialog.this, Activity.RESULT_OK, buildResult());
			}
		});
		return root;
	}

	/**
	 * The choices as the extras MapLayerSelectionV2.onOK returns.
	 */
	Intent buildResult() {
		Intent result = new Intent();
		result.putExtra("selectedOverlay", overlaySelector.getSelectedId());
		result.putExtra("selectedSevere", severeSelector.getSelectedId());
		result.putExtra("mapType", mapTypeGroup.getCheckedRadioButtonId() == R.id.radioMapHybrid
				? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
		result.putExtra("transparencyBias", transparencyBar.getProgress());
		// The extra is always present with a fixed value of 100 because this page has no
		// resolution control.
		result.putExtra("resolutionBias", 100);
		result.putExtra("showLegend", showLegendBox.isChecked());
		result.putExtra("viewCentering", centerViewBox.isChecked());
		// This is true only when the long-press radio is checked; the marker radio or no check
		// gives false.
		result.putExtra("longPressQuery", locationQueryGroup.getCheckedRadioButtonId() == R.id.radioLongPressQuery);
		return result;
	}

	/**
	 * buildResult reads the views, so this must run only after onCreateView has created them.
	 */
	@Override
	public void onWrapperExit() {
		// Back keeps the choices, like the phone's layer screen.
		getActivity().setResult(Activity.RESULT_OK, buildResult());
	}
}

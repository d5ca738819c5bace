/*
 * Single-choice dialog for the unit system, where index 0 of units_array selects metric and any
 * other index English. A pick switches the weather data fetcher's conversion, stores the
 * preference in the application, logs the choice to Flurry and dismisses the dialog.
 */
package com.bradanor.mobilemet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.flurry.android.FlurryAgent;

public class PrefsDialog extends DialogFragment {
	SybeMexApplication app;
	WeatherDataFetcher weatherDataFetcher;
	/**
	 * The fragment's onCreate runs before onCreateDialog, so app and weatherDataFetcher are set
	 * before the listener can use them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = SybeMexApplication.getInstance();
		weatherDataFetcher = app.getWeatherDataFetcher();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.unit_system);
		// The preselected row follows the stored preference: 0 when metric, 1 otherwise.
		builder.setSingleChoiceItems(R.array.units_array, app.getUseMetric() ? 0 : 1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					weatherDataFetcher.setUnitsConversion(Util.METRIC_UNITS_CONVERSION);
					app.setUseMetric(true);
					FlurryAgent.logEvent("unit system chosen -- metric");
					} else
				{
					weatherDataFetcher.setUnitsConversion(Util.ENGLISH_UNITS_CONVERSION);
					app.setUseMetric(false);
					FlurryAgent.logEvent("unit system chosen -- english");
				}
				PrefsDialog.this.getDialog().dismiss();
			}
		});
		Dialog res = builder.create();
		// Tapping outside cancels without changing anything.
		res.setCanceledOnTouchOutside(true);
		return res;
	}
}

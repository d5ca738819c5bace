/*
 * Shows a dialog that can't be cancelled and saves acceptance as a boolean in a private
 * preferences file, so later calls to showIfNeeded do nothing. Accept writes the flag and then
 * dismisses. Decline dismisses and finishes the activity that hosts the dialog. The read button
 * opens the full terms activity and leaves the dialog up. Before showing anything, showTerms looks
 * up the fragment manager by tag, so repeated calls never stack a second copy.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The terms of use. showIfNeeded shows them until the user accepts once; showTerms shows them
 * every time. Declining closes the activity that asked.
 */
public class AcceptTermsPopupDialog extends DialogFragment {
	/**
	 * The same tag is used to show the dialog and to find a copy that is already showing.
	 */
	static final String TAG = "accept_terms";
	private static final String PREFS = "settings";
	private static final String ACCEPTED_KEY = "termsAccepted";

	public static boolean isAccepted(Context context) {
		// A missing key reads as false, so a fresh install or cleared app data counts as not
		// accepted.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ACCEPTED_KEY, false);
	}

	public static void showIfNeeded(FragmentActivity activity, FragmentManager fm) {
		if (!isAccepted(activity))
			showTerms(activity, fm);
	}

	public static void showTerms(FragmentActivity activity, FragmentManager fm) {
		if (fm.findFragmentByTag(TAG) == null) {
			AcceptTermsPopupDialog dialog = new AcceptTermsPopupDialog();
			// Back and outside taps can't close the dialog; only the buttons in the layout do.
			dialog.setCancelable(false);
			dialog.show(fm, TAG);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.terms_title);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.accept_terms_dialog, container, false);
		root.findViewById(R.id.terms_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
				editor.putBoolean(ACCEPTED_KEY, true);
				// commit writes synchronously, so the flag is stored before the dialog closes and
				// an immediate isAccepted call already sees true.
				editor.commit();
				dismiss();
			}
		});
		root.findViewById(R.id.terms_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Finishing the host activity means a decline leaves the screen that asked for
				// acceptance.
				getActivity().finish();
			}
		});
		root.findViewById(R.id.terms_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TermsConditionsActivity.class));
			}
		});
		return root;
	}
}

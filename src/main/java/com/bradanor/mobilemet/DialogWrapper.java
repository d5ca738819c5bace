/*
 * Shows a DialogFragment either inside this full-screen activity or as an ordinary dialog, chosen
 * by the static fullScreenPreferred flag, and routes its result back. The wrapped path packs the
 * dialog class name and argument bundle into an intent. onCreate rebuilds the fragment with a
 * fullScreen flag added and adds it under the tag wrapped_dialog only if none exists. endDialog
 * returns results through setResult and finish when the dialog is hosted here; otherwise it calls
 * the target fragment's onActivityResult and dismisses. A back press first notifies a hosted
 * dialog that implements WrappedDialog.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogWrapper extends FragmentActivity {
	/**
	 * Static and public, so any caller can change it; startDialog and startDialogForResult read it
	 * on each call.
	 */
	public static boolean fullScreenPreferred = true;

	public interface WrappedDialog {
		// Called when the wrapping activity is about to exit, e.g. on a back press.
		void onWrapperExit();
	}
	
	public static void startWrappedDialogForResult(Fragment launchFragment, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode) {
		Activity activity = launchFragment.getActivity();
		
		Intent intent = new Intent(activity, DialogWrapper.class);
		intent.putExtra("args", args);
		String fragmentName = dialogClass.getName();
		intent.putExtra("fragmentName", fragmentName);
		
		launchFragment.startActivityForResult(intent, requestCode);
	}
	
	public static void startNormalDialogForResult(Fragment launchFragment, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag) {
		FragmentActivity activity = launchFragment.getActivity();
		FragmentManager fm = activity.getSupportFragmentManager();
		DialogFragment fragment = (DialogFragment) DialogFragment.instantiate(activity, dialogClass.getName(), args);
		// In this non-wrapped path, endDialog uses the target fragment and request code to deliver
		// the result.
		fragment.setTargetFragment(launchFragment, requestCode);
		fragment.show(fm, tag);
	}

	public static void startDialogForResult(Fragment launchFragment, Bundle args, Class<? extends DialogFragment> dialogClass, int requestCode, String tag) {
		if (fullScreenPreferred) startWrappedDialogForResult(launchFragment, args, dialogClass, requestCode);
		else startNormalDialogForResult(launchFragment, args, dialogClass, requestCode, tag);
	}
	
	public static void startWrappedDialog(Fragment dialogLauncher, Bundle args, Class<? extends DialogFragment> dialogClass) {
		Activity activity = dialogLauncher.getActivity();
		
		Intent intent = new Intent(activity, DialogWrapper.class);
		intent.putExtra("args", args);
		String fragmentName = dialogClass.getName();
		intent.putExtra("fragmentName", fragmentName);
		
		dialogLauncher.startActivity(intent);
	}
	
	public static void startNormalDialog(Fragment dialogLauncher, Bundle args, Class<? extends DialogFragment> dialogClass, String tag) {
		FragmentActivity activity = dialogLauncher.getActivity();
		FragmentManager fm = activity.getSupportFragmentManager();
		DialogFragment fragment = (DialogFragment) DialogFragment.instantiate(activity, dialogClass.getName(), args);
		// No target fragment is set, so endDialog only dismisses this dialog.
		fragment.show(fm, tag);
	}

	public static void startDialog(Fragment requester, Bundle args, Class<? extends DialogFragment> dialogClass, String tag) {
		if (fullScreenPreferred) startWrappedDialog(requester, args, dialogClass);
		else startNormalDialog(requester, args, dialogClass, tag);
	}
	
	public static void setFullScreenPreferred(boolean newSetting) {
		fullScreenPreferred = newSetting;
	}
	
	public static void endDialog(DialogFragment endingDialog, int result, Intent resultData) {
		Activity activity = endingDialog.getActivity();
		// Where the dialog is hosted tells the two paths apart. In the wrapper, the result reaches
		// the launcher through startActivityForResult; otherwise it is delivered directly.
		if (activity instanceof DialogWrapper) {
			activity.setResult(result, resultData);
			activity.finish();
		} else {
			Fragment fragment = endingDialog.getTargetFragment();
			if (fragment != null) fragment.onActivityResult(endingDialog.getTargetRequestCode(), result, resultData);
			endingDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_wrapper);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the dialog under this tag, so
		// a new one is created only on first launch.
		Fragment existingDialog = fragmentManager.findFragmentByTag("wrapped_dialog");
		if (existingDialog == null) {
			Intent launchingIntent = getIntent();
			Bundle args = launchingIntent.getBundleExtra("args");
			// Adds fullScreen=true to the launcher's args so the dialog can tell it is hosted
			// here.
			args.putBoolean("fullScreen", true);
			DialogFragment newDialog = (DialogFragment) DialogFragment.instantiate(this, launchingIntent.getStringExtra("fragmentName"), args);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.wrappedDialog, newDialog, "wrapped_dialog");
			transaction.commit();
		}
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment existingDialog = fragmentManager.findFragmentByTag("wrapped_dialog");
		// Runs before the default back handling, so the dialog can act before the wrapper exits.
		if (existingDialog instanceof WrappedDialog) {
			WrappedDialog wrapped = (WrappedDialog) existingDialog;
			wrapped.onWrapperExit();
		}
		super.onBackPressed();
	}
}

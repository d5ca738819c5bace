/*
 * Presents a form for reviewing and sending a shared image. onCreate accepts only an ACTION_SEND
 * intent with extras, fills name and e-mail from the "UGC" preferences and starts a
 * ThumbnailLoadTask on the stream URI. Sending from the action bar or from the keyboard's send
 * action opens ConfirmSendDialog. That dialog reads the fields straight from its host activity,
 * starts ImageUploadService with them and saves name and e-mail before finishing. Back and Up both
 * go through ConfirmExitDialog. Location updates are requested in onResume and cancelled after
 * onPause, and the terms popup appears once per activity instance, carried across recreation in
 * the saved state.
 */
package com.bradanor.mobilemet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * This activity lets the user review and submit a photo that was shared
 * to the app.
 * 
 * The activity is launched with an ACTION_SEND intent whose EXTRA_STREAM
 * holds the URI of the image to be uploaded. The sender's name and e-mail
 * address are remembered between submissions and may be corrected before
 * sending, together with a description of the photo. The data is handed to
 * {@link ImageUploadService} along with the bucket to store the photo in.
 */
public class UserContentSubmissionActivity extends ActionBarActivity {
	
	/**
	 * Application singleton, fetched before super.onCreate so every later callback and the dialogs
	 * can use it.
	 */
	SybeMexApplication app;
	/**
	 * Image URI taken from EXTRA_STREAM and passed unchanged to the upload service; it stays null
	 * when the intent is rejected.
	 */
	Uri contentUri;
	/**
	 * Assigned only on the valid-intent path of onCreate; ConfirmSendDialog writes name and e-mail
	 * back through it.
	 */
	SharedPreferences preferences;
	
	/**
	 * Handler used to delay stopping the location updates
	 */
	private Handler handler = new Handler();
	
	ImageView previewImage;
	EditText nameInput, descriptionInput, emailInput;
	View progressIndicator;
    /**
     * Set once onDestroy has run.
     */
    boolean destroyed = false;
	/**
	 * Set true just before the thumbnail task starts; onResume mirrors it into the window's
	 * indeterminate progress indicator.
	 */
	boolean loading = false;
	private boolean termsShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		app = SybeMexApplication.getInstance();
		
		super.onCreate(savedInstanceState);
		
		// Restoring the flag keeps a rotation or other recreation from showing the terms popup a
		// second time.
		if(savedInstanceState != null) {
			termsShown = savedInstanceState.getBoolean("showedTermsPopup", false);
		}

		ActionBar ab = getSupportActionBar();
		
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Submit Content");
		ab.setLogo(R.drawable.ic_launcher);
		ab.setDisplayUseLogoEnabled(true);
		ab.setIcon(R.drawable.ic_launcher);

		this.setContentView(R.layout.activity_user_content_submission);
		
		previewImage = (ImageView) findViewById(R.id.user_photo);
		nameInput = (EditText) findViewById(R.id.user_name);
		emailInput = (EditText) findViewById(R.id.user_email);
		descriptionInput = (EditText) findViewById(R.id.user_comments);
		progressIndicator = findViewById(R.id.user_photo_progress_indicator);
		progressIndicator.setVisibility(View.INVISIBLE);
		
		TextView wfoIDView = (TextView) findViewById(R.id.wfo_id);
		UgcTab tabConfig = (UgcTab) SybeMexApplication.getInstance().config.findPageByType(SybeMexApplication.TabType.STD_UGC);

		// The id view is hidden when no UGC tab is configured or its id is null or empty.
		if(tabConfig == null || tabConfig.ugcId == null || tabConfig.ugcId.isEmpty()) {
			wfoIDView.setVisibility(View.GONE);
		}
		else {
			wfoIDView.setText(tabConfig.ugcId);
		}
		
		// Turning off horizontal scrolling lets the description wrap, and fifty lines make it a
		// tall multi-line field.
		descriptionInput.setHorizontallyScrolling(false);
		descriptionInput.setLines(50);

		descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean returnValue = false;
				// Only the keyboard's send action is consumed; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					showSendConfirmation();
					returnValue = true;
				}
				return returnValue;
			}
		});

		Intent request = getIntent();
		Bundle data = request.getExtras();
		
		// An intent that is not ACTION_SEND or has no extras is rejected with a toast and the
		// activity finishes, leaving contentUri and preferences null.
		if (!Intent.ACTION_SEND.equals(request.getAction()) || data == null) {
			Log.e("BaronWx:UGCForm", "Invalid request format", null);
			String message = "Error: " + "Invalid request format";
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			contentUri = (Uri) data.get(Intent.EXTRA_STREAM);
			// Mode 0 is Context.MODE_PRIVATE; a missing name or e-mail falls back to an empty
			// string.
			preferences = getSharedPreferences("UGC", 0);
			
			String name = preferences.getString("name", "");
			String email = preferences.getString("email", "");
			
			nameInput.setText(name);
			emailInput.setText(email);
			
			loading = true;
			new ThumbnailLoadTask(this).execute(contentUri);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setProgressBarIndeterminateVisibility(loading);
		app.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);
		
		if (!termsShown) {
			// The terms are presented once per activity instance
			AcceptTermsPopupDialog.showTerms(this, getSupportFragmentManager());
			termsShown = true;
		}
		
		Util.logPageView(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The cancel is posted through the shared handler to run 4000 ms after the pause rather
		// than immediately.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				app.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.UGC);
			}
		}, 4000);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showedTermsPopup", termsShown);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlisted items fall through, and the method still returns true, so every item counts as
		// handled.
		switch (item.getItemId()) {
			case R.id.send:
				showSendConfirmation();
				break;
			case android.R.id.home:
				showExitConfirmation();
				break;
		}
		
		return true;
	}
	
	/**
	 * Opens the content URI read-only as an asset file descriptor and decodes it; the descriptor
	 * is closed in finally whether decoding succeeds or throws. With options.inJustDecodeBounds
	 * set, BitmapFactory returns null and only fills in the dimensions.
	 */
	static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
		Bitmap result;
		AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
		
		try {
			result = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
		}
		finally {
			fd.close();
		}
		
		return result;
	}

	final void showSendConfirmation() {
		// Hiding the keyboard first keeps it from covering the confirmation dialog.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
		ConfirmSendDialog dialog = new ConfirmSendDialog();
		dialog.show(getSupportFragmentManager(), "confirm_send");
	}

	private void showExitConfirmation() {
		ConfirmExitDialog dialog = new ConfirmExitDialog();
		dialog.show(getSupportFragmentManager(), "confirm_exit");
	}

	/**
	 * Back does not finish directly; the activity closes only through the exit dialog's quit
	 * button.
	 */
	@Override
	public void onBackPressed() {
		showExitConfirmation();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.ugc_actions, menu);
		
		return true;
	}

	/**
	 * A static DialogFragment reaches the form through getActivity(), which must be a
	 * UserContentSubmissionActivity for the cast below.
	 */
	public static class ConfirmExitDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			AlertDialog exitDialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.confirm)
			.setMessage(R.string.abort_submission)
			.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					UserContentSubmissionActivity parent = (UserContentSubmissionActivity)getActivity();
					parent.finish();
					dismiss();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			})
			.create();
			
			return exitDialog;
		}

	}

	/**
	 * Asks for confirmation, then hands the image and the form data to
	 * {@link ImageUploadService} and closes the activity
	 */
	public static class ConfirmSendDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog sendDialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.confirm)
			.setMessage(R.string.confirm_send)
			.setPositiveButton(R.string.send_user_content, new DialogInterface.OnClickListener() {
				
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					UserContentSubmissionActivity parent = (UserContentSubmissionActivity) getActivity();
					String name = parent.nameInput.getText().toString();
					String emailAddress = parent.emailInput.getText().toString();
					String description = parent.descriptionInput.getText().toString();
					
					// The extras keys uri, name, email, desc and bucket are how the form data
					// reaches ImageUploadService.
					Intent service = new Intent(parent, ImageUploadService.class);
					
					service.putExtra("uri", parent.contentUri);
					service.putExtra("name", name);
					service.putExtra("email", emailAddress);
					service.putExtra("desc", description);
					String bucketName = parent.getString(R.string.s3_bucket_name);
					
					service.putExtra("bucket", bucketName);
					// The upload runs in the service, so it is not tied to this activity, which
					// finishes a few lines later.
					parent.startService(service);
					
					Toast.makeText(parent, R.string.confirm_upload, Toast.LENGTH_SHORT).show();
					
					// Name and e-mail are saved only on confirmed sends, after the service is
					// started, so they prefill the next form; commit writes synchronously.
					SharedPreferences.Editor editor = parent.preferences.edit();
					editor.putString("name", name);
					editor.putString("email", emailAddress);
					editor.commit();
					
					parent.finish();
					dismiss();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			})
			.create();
			
			return sendDialog;
		}

	}
}

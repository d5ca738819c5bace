/*
 * Shows stored alerts in a swipeable list and answers the actions raised from its rows.
 * setupAdapter builds a fresh AlertInboxAdapter from AlertStorageManager and registers this
 * fragment as its listener. It runs on view creation, on every resume and after deletions. A tap
 * either opens AlertDetailsActivity or goes to an AlertsInboxFragmentListener if one is set.
 * Swiping left shows a row menu whose width is computed per row. The row actions share an alert,
 * dial a location's phone, delete one alert, or store the delete-after-seven-days setting and
 * prune old alerts.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlertsListFragment extends Fragment implements ArticleCellAdapterListener {
	protected SwipeListView listView;
	protected TextView noAlertsTextView;
	protected View bottomBorder;
	/**
	 * Set through setIsLandscape; it fixes the swipe base width at 540 and is copied into every
	 * new adapter.
	 */
	boolean isLandscape;
	protected AlertInboxAdapter adapter;
	/**
	 * When null, a tap opens AlertDetailsActivity instead of calling a listener.
	 */
	AlertsInboxFragmentListener inboxListener;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alerts_today_inbox, container, false);
		bottomBorder = view.findViewById(R.id.bottom_border);
		noAlertsTextView = (TextView)view.findViewById(R.id.no_alerts_text_view);
		listView = (SwipeListView)view.findViewById(R.id.listview);
		listView.setDivider(null);
		// setupAdapter needs listView, so it must run after the view lookups.
		setupAdapter();
		
		setupSwipeListener();
		
		return view;
	}
	
	protected void setupSwipeListener()
	{
		final FragmentActivity activity = getActivity();
		listView.setSwipeListViewListener(new SwipeListViewListener() {
			@Override public void onOpened(int position, boolean toRight) {}
			@Override public void onClosed(int position, boolean fromRight) { }
			@Override public void onListChanged() {}
			@Override public void onMove(int position, float x) {}
			@Override public void onStartOpen(int position, int action, boolean right) {}
			@Override public void onStartClose(int position, boolean right) {}
			@Override public void onClickFrontView(int position) {
				// Without a listener, rows with no alert are ignored; a listener receives the
				// alert even when it is null, and in either case the row is marked selected and
				// redrawn.
				Alert selectedAlert = adapter.getAlert(position);
				if (inboxListener == null) {
					if (selectedAlert != null) {
						Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
						intent.putExtra("alert", selectedAlert);
						getActivity().startActivity(intent);
					}
				} else {
					inboxListener.selectedAlert(selectedAlert);
				}
				adapter.setSelectedRow(position);
				adapter.notifyDataSetChanged();
			}
			@Override public void onClickBackView(int position) { }
			@Override public void onDismiss(int[] reverseSortedPositions) { }
			
			@Override public int onChangeSwipeMode(int position) {
				Alert alert = adapter.getAlert(position);
				// Rows without an alert cannot be swiped, which matches swipeMenuWidth returning 0
				// for them.
				return (alert == null) ? SwipeListView.SWIPE_MODE_NONE : SwipeListView.SWIPE_MODE_LEFT;
			}
			@Override public void onChoiceChanged(int position, boolean selected) {}
			@Override public void onChoiceStarted() {}
			@Override public void onChoiceEnded() {}
			@Override public void onFirstListItem() {}
			@Override public void onLastListItem() {}
			@Override public int swipeMenuWidth(int position) {
				// Example: in landscape on a phone whose alert has phone locations, 540 minus 132
				// (86 plus 46) leaves 408, which is then converted to pixels; a row with no alert
				// gets 0.
				int menuWidth = 0;
				int widthLess = 86;
				Alert alert = adapter.getAlert(position);
				if (alert != null) {
					int fullWidth = 0;
					if (isLandscape) {
						fullWidth = 540;
				    }
					else {
						fullWidth = Util.adjustWidthToDpi(activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels, activity); 
					}
					// The phone allowance applies only when the portrait_only resource is true and
					// the alert has at least one location with a phone.
					boolean isPhone = getResources().getBoolean(R.bool.portrait_only);
					boolean hasLocations = isPhone && (alert != null && alert.getLocationsWithPhone(activity) != null && alert.getLocationsWithPhone(activity).size() > 0);
					if (hasLocations) {
						widthLess += 46; // room for the phone button
					}
					menuWidth = Util.adjustedDpiWidthToPixels(fullWidth - widthLess, activity);
				}

				return menuWidth;
			}
		});
		
	}
	
	public int convertDpToPixel(float dp) {
	    Resources resources = getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi over the 160 baseline and truncates; 10 dp at 320 dpi gives 20 px,
	    // and 10 dp at 240 dpi gives 15 px.
	    int px = (int) (metrics.densityDpi/ (160f) * dp);
	    return px;
	}
	
	public void onResume() {
		super.onResume();
		
		// Rebuilds the adapter from storage on every resume, so alerts stored or deleted elsewhere
		// show up.
		refresh();
	}

	public void refresh() {
		setupAdapter();
	}
	
	protected List<Alert> getAlerts() {
		return AlertStorageManager.getInstance(getActivity()).getAlerts();
	}
	
	protected void setupAdapter() {
		// A new adapter is created on every call; the landscape flag is carried over by hand
		// because the old adapter is discarded.
		adapter = new AlertInboxAdapter(getActivity(), R.layout.cell_alert_inbox, getAlerts());
		adapter.setAdapterListener(this);
		adapter.setLandscape(isLandscape);
		listView.setAdapter(adapter);
	}
	
	public void setIsLandscape(boolean landscape) {
		isLandscape = landscape;
		// Before the view exists the adapter is null, so only the field is kept, and setupAdapter
		// applies it later.
		if (adapter != null)
			adapter.setLandscape(landscape);
	}
	
	
	/**
	 * Holds the message built by the latest share.
	 */
	private String shareText;
	
	@Override public void selectedShare(Alert alert, int position) {
		
		AlertType alertType = alert.getAlertType(getActivity());
		String alertTitle = "";
		// The title stays empty when the alert type or its title is missing.
		if (alertType != null && alertType.getAlertTitle() != null)
			alertTitle = alertType.getAlertTitle();
		// The BTI clause is added only when it is non-zero, giving for example "... was issued for
		// this location <time ago> with a BTI of 2.5".
		if (alert.getBti() != 0.0f)
			shareText =  "A " + alertTitle + " was issued for this location " + alert.getFormattedTimeAgoString() + " with a BTI of " + alert.getBti();
		else
			shareText =  "A " + alertTitle + " was issued for this location " + alert.getFormattedTimeAgoString();
		 
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "A Safety Net Alert has been issued");
        
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

          startActivity(Intent.createChooser(shareIntent, "Share via"));
	}
	
	/**
	 * Stores the "Delete after 7 days" setting and, when enabled, deletes alerts older than seven days.
	 */
	@Override public void changedDeleteSevenDays(boolean enabled) {
		if (enabled) {
			
			final FragmentActivity activity = getActivity();
			List<Alert> origArray = AlertStorageManager.getInstance(activity).getAlerts();
			ArrayList<Alert>  alertsToDelete = new ArrayList<Alert>();
			
			Date today = new Date();
			
			for (Alert currentAlert: origArray) {
				Date issueDate = currentAlert.getIssueDate();
			
					long diff = today.getTime() - issueDate.getTime();
					// The limit is 7 × 86,400,000 = 604,800,000 ms; an alert exactly seven days
					// old is kept because the test is strictly greater.
					if (diff > (24*60*60*1000) * 7) {
						alertsToDelete.add(currentAlert);
					}
			

			}
			
			// Deletion happens after the scan, so the list being walked is not changed inside the
			// loop.
			for (Alert currentAlert: alertsToDelete)
				AlertStorageManager.getInstance(activity).deleteAlert(currentAlert);
			
			setupAdapter();
			setupAdapter();
		}
	
		// The setting is saved whether it is turned on or off; commit writes synchronously before
		// the list is redrawn.
		SharedPreferences prefs = getActivity().getSharedPreferences("com.sybemex.bsalerts.bsalerts", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("deleteAfter7Days", enabled);
		editor.commit();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void selectedPhone(Alert alert, int position) {
		final List<StnLocation> locations = alert.getLocationsWithPhone(getActivity());	
		// With exactly one location the dialer opens directly; otherwise a chooser lists the
		// location names.
		if (locations.size() == 1) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+locations.get(0).getPhone()));
			startActivity(intent); 
		} else {	
			CharSequence[] options = new CharSequence[locations.size()];

			for(int i = 0; i < locations.size(); i++)
				options[i] = locations.get(i).getName();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select location to call:");
			builder.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the same list the names came from, in the same order, so it
					// picks the matching phone.
					StnLocation location = locations.get(which);
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+location.getPhone()));
					startActivity(intent); 
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	@Override public void selectedDelete(Alert alert, int position) {
		// Rebuilding the adapter reloads the list from storage, so the deleted alert disappears.
		AlertStorageManager.getInstance(getActivity()).deleteAlert(alert);
		setupAdapter();
		adapter.notifyDataSetChanged();
	}
	
	public AlertsInboxFragmentListener getAlertsInboxFragmentListener() {
		return inboxListener; 
	}
	
	public void setAlertsInboxFragmentListener(AlertsInboxFragmentListener listener) {
		inboxListener = listener;
	}
}

/*
 * Lets the user search for a place and hands the chosen one back to the caller. Typing in the
 * query box runs CITY lookups as the user types, and while one lookup is running new text is held
 * in lastQuery instead of starting another; the Lookup button turns those automatic lookups off
 * and starts an ADDRESS lookup. Lookups run in a FindPlaceGeocodeTask given this activity, and the
 * flags lookupInProgress, lastQuery and autoLookupEnabled are the state the three listeners share
 * with it. Picking a result stores it through the prefs database and returns it as a
 * PlacesChooserResult with RESULT_OK; otherwise the activity reports RESULT_CANCELED.
 */
package com.bradanor.mobilemet;

import com.bradanor.webapi.BaronTextProducts;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bradanor.webapi.BaronTextProducts.GeocodeLookupResult.Entry;
import com.bradanor.webapi.BaronWebConnector;

/**
 * Place search. Typing starts CITY lookups and the Lookup button starts an ADDRESS
 * lookup. Picking a result saves the place and returns it.
 */
public class FindPlaceActivity extends ActionBarActivity
{
	/**
	 * Holds the current lookup results; the click listener reads the picked one by list position.
	 */
	ArrayAdapter<FindPlaceResult> resultsAdapter;
	ProgressBar progressBar;

	/**
	 * Read from the launching intent's "cookie" extra in onCreate and stays 0 when there are no
	 * extras.
	 */
	private int cookie = 0;

	/**
	 * Latest text typed while a lookup was running, or null when nothing is waiting.
	 */
	String lastQuery = null;
	/**
	 * Set by startLookup; the Lookup button clears it when it first turns automatic lookups off.
	 */
	boolean lookupInProgress = false;
	/**
	 * Once the Lookup button is pressed this is false, and only onCreate sets it back to true.
	 */
	boolean autoLookupEnabled = true;
	

	BaronWebConnector webConnector;
	MyPrefsDatabase prefsDatabase;
	boolean disposed = false;
	SybeMexApplication application;

	//Formats a geocode entry as "street, city, state", "city, state postal" or "city, state"
	static String formatAddress(BaronTextProducts.GeocodeLookupResult.Entry entry)
	{
		// City and state are both required, else "". Street wins over postal code: "1 Main St",
		// "Springfield", "IL" gives "1 Main St, Springfield, IL"; with no street and postal
		// "62701" it gives "Springfield, IL 62701".
		if (entry.state == null || entry.city == null)
		{
			return "";
		}
		if (entry.street != null)
		{
			return String.format("%1$s, %2$s, %3$s", entry.street, entry.city, entry.state);
		}
		if (entry.postal != null)
		{
			return String.format("%1$s, %2$s %3$s", entry.city, entry.state, entry.postal);
		}
		return String.format("%1$s, %2$s", entry.city, entry.state);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		application = (SybeMexApplication) this.getApplication();
		super.onCreate(savedInstanceState);
		
		// Set first so leaving without a pick reports RESULT_CANCELED; PlaceResultClickListener
		// replaces it with RESULT_OK.
		this.setResult(RESULT_CANCELED);

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.ic_ab_logo);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setIcon(R.drawable.ic_ab_logo);
		}

		Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
        	this.cookie = extras.getInt("cookie");
        }

		this.setContentView(R.layout.findplaceactivity);

		this.webConnector = application.getBaronWebConnector();
		this.prefsDatabase = application.getPrefsDatabase();

		// ArrayAdapter shows each FindPlaceResult's toString() in the R.id.title view of the row
		// layout.
		resultsAdapter = new ArrayAdapter<FindPlaceResult>(this, R.layout.listitem_findplace, R.id.title);

		ListView places = (ListView) this.findViewById(R.id.places);
		places.setAdapter(resultsAdapter);
		
		this.progressBar = (ProgressBar)findViewById(R.id.progressBar1);

		
		EditText et = (EditText) this.findViewById(R.id.etQuery);
		//Turn off auto-correct suggestions
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		// Registered before the setText call below, which depends on this listener to start the
		// first lookup.
		et.addTextChangedListener(new QueryTextListener(this));
		
		autoLookupEnabled = true;
		lastQuery = null;
		
		//force the on text changed method to get called even if the search hasn't changed 
		//from the last time the lookup activity was used.
		et.setText("");

		Button lookup = (Button) this.findViewById(R.id.btnLookup);
		lookup.setOnClickListener(new LookupButtonListener(this, et));

		
		places.setOnItemClickListener(new PlaceResultClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Leaving through the up arrow keeps RESULT_CANCELED; the method returns true for
				// every menu item, handled or not.
				FindPlaceActivity.this.finish();
				break;
		}

		return true;
	}

	final void startLookup(int viewMode, String query)
	{
		// The flag is set before the task starts, so text arriving in the meantime is held in
		// lastQuery instead of starting a second task.
		this.lookupInProgress = true;
		new FindPlaceGeocodeTask(this, viewMode, query).execute();
	}

	public void dispose()
	{
		disposed = true;
	}

	static final class QueryTextListener
		extends TextChangeListener
	{
		final FindPlaceActivity activity;

		QueryTextListener(FindPlaceActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onTextChanged(String text)
		{
			if (!activity.autoLookupEnabled) {
				return;
			}
			// Only the newest text is kept: typing "Bo", "Bos", "Bost" during one lookup leaves
			// lastQuery as "Bost".
			if (activity.lookupInProgress) {
				//if a lookup is in progress, queue it up to execute after it completes
				activity.lastQuery = text;
			} else {
				activity.startLookup(LookupMode.CITY, text);
			}
		}
	}

	static final class LookupButtonListener
		implements View.OnClickListener
	{
		final FindPlaceActivity activity;
		final EditText et;

		LookupButtonListener(FindPlaceActivity activity, EditText et)
		{
			this.activity = activity;
			this.et = et;
		}

		@Override
		public final void onClick(View v)
		{
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et.getWindowToken(), 0);
			String query = et.getText().toString();
			//a lookup is immediate priority. Disable the auto-lookup for now.
			if (activity.autoLookupEnabled)
			{
				// The first press also clears lookupInProgress so any running city lookup no
				// longer blocks this ADDRESS lookup from starting right away.
				activity.autoLookupEnabled = false;
				activity.lookupInProgress = false;
			}
			// Later presses while a lookup is still running are dropped, not queued.
			if (!activity.lookupInProgress)
			{
				// Old results are cleared and the spinner shown before the new lookup starts.
				activity.resultsAdapter.clear();
				//Show the spin wheel
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.startLookup(LookupMode.ADDRESS, query);
			}
		}
	}

	static final class PlaceResultClickListener
		implements AdapterView.OnItemClickListener
	{
		final FindPlaceActivity activity;

		PlaceResultClickListener(FindPlaceActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FindPlaceResult r = activity.resultsAdapter.getItem(position);
			// The place is saved first so its new row id can go into the returned result.
			int placeRowid = activity.prefsDatabase.addPlace(r.name, r.lat, r.lon, r.country);

			Intent result = new Intent();

			PlacesChooserActivity.PlacesChooserResult selectedLocation = new PlacesChooserActivity.PlacesChooserResult(placeRowid, r.name, r.lat, r.lon, r.country);
			result.putExtra("selectedLocation", selectedLocation);
			// The caller reads the place from the "selectedLocation" extra.
			activity.setResult(RESULT_OK, result);
			// Finishing delivers RESULT_OK and the intent to the caller.
			activity.finish();
		}
	}
}

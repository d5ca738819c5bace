/*
 * Lets the user pick a location and returns it to the caller as a PlacesChooserResult under the
 * "selectedLocation" extra with RESULT_OK. The choices are the device's current location, a saved
 * place from the list backed by a prefs database cursor, or a place found by FindPlaceActivity,
 * whose result is passed on. When selectInApp is true the choice is also applied through the
 * application object. Each row's delete button opens confirmation dialog 6, which removes the
 * place and requeries the list.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class PlacesChooserActivity extends ActionBarActivity
{
	/**
	 * Parcelable value describing a chosen location; placeID -1 marks the device location rather
	 * than a saved place.
	 */
	public static class PlacesChooserResult implements Parcelable
	{
		public static final Creator<PlacesChooserResult>	CREATOR	= new PlacesResultCreator();

		/**
		 * Returns a result with default fields, so placeID stays -1 and isDeviceLocation() returns
		 * true.
		 */
		public static PlacesChooserResult useDeviceLocation()
		{
			return new PlacesChooserResult();
		}

		/**
		 * -1 is the device-location marker tested by isDeviceLocation.
		 */
		public int		placeID	= -1;

		public String	name	= "";

		public double	lon		= 0;

		public double	lat		= 0;

		public String	country	= "";

		public PlacesChooserResult()
		{		}

		public PlacesChooserResult(int placeID, String name, double lat, double lon, String country)
		{
			this.placeID = placeID;
			this.name = name;
			this.lat = lat;
			this.lon = lon;
			this.country = country;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * Writes placeID, name, lat, lon and country in that order; CREATOR has to read them back
		 * in the same order or the fields come out shifted.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(placeID);
			dest.writeString(name);
			dest.writeDouble(lat);
			dest.writeDouble(lon);
			dest.writeString(country);
		}

		public boolean isDeviceLocation()
		{
			return placeID == -1;
		}
	}

	private MyPrefsDatabase			prefsDatabase;
	/**
	 * Cursor currently shown by the adapter; row clicks, deletes and getCachedPlaceName read from
	 * it, and swapCursor closes the previous one when replacing it.
	 */
	Cursor							cursor			= null;
	private PlacesCursorAdapter		adapter;
	/**
	 * When true, a choice is also applied to the app via selectLocation or selectCurrentLocation;
	 * when false it is only returned in the result intent. The "selectInApp" boolean extra
	 * overrides it.
	 */
	boolean							selectInApp		= true;

	private static final int		REQ_PLACE_FIND	= 101;
	/**
	 * Row whose delete button was pressed; set before showDialog(6) and read later by
	 * onPrepareDialog and the dialog's yes button.
	 */
	int selectedPosition;
	SybeMexApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The application is fetched before super.onCreate; prefsDatabase and the select calls
		// below all go through it.
		app = (SybeMexApplication) getApplication();
		super.onCreate(savedInstanceState);
		// Default result, so leaving by Back or Up reports RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED);	
		prefsDatabase = app.getPrefsDatabase();
		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.act_places_chooser);
		
		setTitle("Select location");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			selectInApp = extras.getBoolean("selectInApp", true);

		Button b = (Button) findViewById(R.id.btnFindPlace);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(PlacesChooserActivity.this, FindPlaceActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				// The finder's answer comes back in onActivityResult under REQ_PLACE_FIND.
				startActivityForResult(i, REQ_PLACE_FIND);
			}
		});

		b = (Button) findViewById(R.id.btnLocalCurrent);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent result = new Intent();
				// The result carries placeID -1, which receivers test with isDeviceLocation.
				result.putExtra("selectedLocation", PlacesChooserResult.useDeviceLocation());
				setResult(RESULT_OK, result);
				// finish() only schedules the close, so the app update below still runs.
				finish();
				if (selectInApp)
					app.selectCurrentLocation(true);
			}
		});

		final ListView lv = (ListView) findViewById(R.id.lvPlaces);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{

			}
		});

		// Row delete buttons call this through PlacesCursorAdapter; the position goes into a field
		// because the dialog callbacks run later without it.
		final PlacesDeleteListener deleteListener = new PlacesDeleteListener()
		{
			@Override
			public void onClick(View view, int position)
			{
				selectedPosition = position;
				showDialog(6);
			}
		};

		final String[] from = new String[] {"name"};
		final int[] to = new int[] {R.id.name};

		// swapCursor also stores the cursor in this.cursor, so the click handlers read the same
		// rows the adapter shows.
		adapter = new PlacesCursorAdapter(this, R.layout.row_place, swapCursor(prefsDatabase.getPlaces()), from, to,
				deleteListener);
		lv.setAdapter(adapter);
		lv.setItemsCanFocus(false);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Positions outside the cursor are ignored and the chooser stays open.
				if (position < 0 || position >= cursor.getCount())
					return;
				cursor.moveToPosition(position);

				// Columns are read by index as id, name, lat, lon, country, so getPlaces must
				// return them in that order.
				int placeID = cursor.getInt(0);
				String name = cursor.getString(1);
				double lat = cursor.getDouble(2);
				double lon = cursor.getDouble(3);
				String country = cursor.getString(4);
				Intent result = new Intent();
				result.putExtra("selectedLocation", new PlacesChooserResult(placeID, name, lat, lon, country));
				setResult(RESULT_OK, result);
				finish();
				if (selectInApp)
					app.selectLocation(placeID, name, lat, lon, country, true);
			}
		});

		// Requeries and replaces the cursor; swapCursor closes the one passed in above and the
		// adapter moves to the new one.
		adapter.changeCursor(swapCursor(prefsDatabase.getPlaces()));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Util.logPageView(this);
	}


	/**
	 * Closes the cursor held before, stores the new one and returns it so the call can be nested
	 * inside an adapter call.
	 */
	private Cursor swapCursor(Cursor cursor)
	{
		if (this.cursor != null)
		{
			this.cursor.close();
		}
		this.cursor = cursor;
		return cursor;
	}

	/**
	 * Returns the name column of the given row, or "" when the position is outside the cursor,
	 * e.g. -1 or getCount().
	 */
	public String getCachedPlaceName(int position)
	{
		if (position < 0 || position >= cursor.getCount())
			return "";
		cursor.moveToPosition(position);
		return cursor.getString(1);
	}

	/**
	 * Reads the row's id from column 0, deletes that place, then requeries so both the list and
	 * this.cursor drop the row; out-of-range positions do nothing.
	 */
	final void deletePlace(int position)
	{
		if (position < 0 || position >= cursor.getCount())
			return;
		cursor.moveToPosition(position);
		prefsDatabase.deletePlace(cursor.getInt(0));
		adapter.changeCursor(swapCursor(prefsDatabase.getPlaces()));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
		// how many times users access the location manager
		FlurryAgent.logEvent("location manager entered");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Dialog 6 is built once and reused; its yes button reads selectedPosition at click time, so
	 * each later delete targets the current row. Other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog;
		switch (id)
		{
		case 6:
			dialog = new Dialog(this, R.style.MyTextAppearance_StandardDialog);
			dialog.setContentView(R.layout.dialog_confirmation);
			dialog.setTitle(R.string.confirmation);

			final Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
			yesButton.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					deletePlace(selectedPosition);
				}
			});
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Runs before every showing, so the message names the row now in selectedPosition, e.g.
	 * "Remove <name> from list?".
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 6:
			TextView text = (TextView) dialog.findViewById(R.id.txtMessage);
			Cursor cur = (Cursor) adapter.getItem(selectedPosition);
			String name = cur.getString(1);
			text.setText("Remove " + name + " from list?");
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up closes the chooser with the default canceled result; every item is reported as
		// handled.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful finder result with data is passed on; a canceled finder leaves this
		// chooser open.
		if ((requestCode == REQ_PLACE_FIND) && (resultCode == RESULT_OK) && (data != null))
		{
			// The finder's intent becomes this chooser's result unchanged.
			setResult(RESULT_OK, data);
			finish();
			if (selectInApp)
			{
				Parcelable p = data.getParcelableExtra("selectedLocation");
				if (p != null && p instanceof PlacesChooserResult)
				{
					PlacesChooserResult r = (PlacesChooserResult) p;
					// placeID -1 from the finder means the device location.
					if (r.isDeviceLocation())
						app.selectCurrentLocation(true);
					else
						app.selectLocation(r.placeID, r.name, r.lat, r.lon, r.country, true);
				}
			}
		}
	}
}

/*
 * Fragment that shows current conditions and a list of forecast rows for the selected location.
 * onResume registers for location and data updates, requests both kinds of data and schedules
 * refreshData every minute through a Handler. onPause undoes each step and cancels pending
 * fetches. The data fetcher calls onUpdate, which redraws the icons and texts, the local day
 * period and date code, and the list. The root view is kept across view recreation: onDestroyView
 * detaches it from its parent so onCreateView can return it again, and onLowMemory drops it only
 * while it is detached.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.util.Calendar;
import java.util.Date;

public class WeatherLandingPage extends Fragment
	implements SybeMexApplication.OnLocationChangeListener, WeatherDataFetcher.UpdateListener {

    public static final String TAG = "BaronWx:WxPage";

    private LandingViewHolder views;

    WeatherLandingAdapter adapter;
	private TextView titleView;
	/**
	 * Set in onUpdate from the local hour; the same happens for dateCode below.
	 */
	int dayPart;

	SybeMexApplication app;
	WeatherDataFetcher dataFetcher;
	private View rootView;

	private final Handler handler = new Handler();
    /**
     * Posted by refreshData with a one-minute delay.
     */
    private final RefreshTask updateRunnable = new RefreshTask(this);
    private boolean paused = false;
    private String cachedLocation = null;
    private boolean updateInProgress = false;

    int dateCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = SybeMexApplication.getInstance();
		dataFetcher = app.getWeatherDataFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
    	// The cached view is returned instead of inflating again; onDestroyView has already
    	// removed it from its old parent, so it can be added to the new container.
    	if (null != rootView)
    		return rootView;

    	rootView = inflater.inflate(R.layout.weather_landing_page, container, false);

    	// The cast assumes this page's config is a SourcedTab.
    	SourcedTab source = (SourcedTab)SybeMexConfig.pageForFragment(this);
    	Util.setupAd(this, rootView, 0, true);

    	views = new LandingViewHolder(this);
    	views.titleText = (TextView)findView(R.id.text_temp);
    	views.timeText = (TextView)findView(R.id.text_time);
    	views.primaryIcon = (ImageView)findView(R.id.image_icon);
    	views.secondaryIcon = (ImageView)findView(R.id.background_icon);
    	views.tempText = (TextView)findView(R.id.text_temp_value);
    	views.windText = (TextView)findView(R.id.text_wind_value);
    	views.popText = (TextView)findView(R.id.text_pop_value);
    	views.detailText = (TextView)findView(R.id.text_details);
    	views.statusText = (TextView)findView(R.id.text_status);
    	views.alertText = (TextView)findView(R.id.text_alert);

        adapter = new WeatherLandingAdapter(this, getActivity());
        ListView list = (ListView)findView(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new RowExpandListener(this));

        View buttonView = findView(R.id.button_weather_maps);
        buttonView.setOnClickListener(new MapsButtonListener(this));

		// Configure display for twitter embed
		Resources res = getResources();
		View twitterHolder = findView(R.id.twitter_holder);
		// Layouts without a twitter holder skip the margin setup.
		if (twitterHolder != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)twitterHolder.getLayoutParams();
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            	params.setMargins(0, 0, 0, 0);
            else {
            	AdSize ad = AdSize.BANNER;
            	float scale = res.getDisplayMetrics().density;
            	// e.g. at density 2.0 the 6dp foot is 12 px; a standard 50dp banner adds 100 px,
            	// giving a 112 px bottom margin in portrait.
            	int footHeight = (int)(6 * scale); // 6dp extra above the ad
            	int adHeight = ad.getHeightInPixels(getActivity());
            	int bottomMargin = footHeight + adHeight;
            	params.setMargins(0, 0, 0, bottomMargin);
            }
            twitterHolder.setLayoutParams(params);
		}

		// Without a source no twitter fragment is added; landscape gets a button and portrait an
		// embedded view, both given the source id under the "twitter" key.
		if (source.source != null) {
            FragmentManager fragManager = getChildFragmentManager();
			if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            FragmentTransaction transaction = fragManager.beginTransaction();
	            TabletTwitterButton twitterFrag = new TabletTwitterButton();
	            Bundle args = new Bundle();
	            args.putString("twitter", source.source.id);
	            twitterFrag.setArguments(args);
	            transaction.replace(R.id.twitter_holder, twitterFrag);
	            transaction.commit();
			} else {
	            FragmentTransaction transaction = fragManager.beginTransaction();
	            TabletTwitterView twitterFrag = new TabletTwitterView();
	            Bundle args = new Bundle();
	            args.putString("twitter", source.source.id);
	            twitterFrag.setArguments(args);
	            transaction.replace(R.id.twitter_holder, twitterFrag);
	            transaction.commit();
			}
		}

        return this.rootView;
    }

    private View findView(int resId) {
    	return this.rootView.findViewById(resId);
    }

    @Override
	public void onUpdate() {
		// Updates that arrive between onPause and onResume are ignored; onResume requests fresh
		// data anyway.
		if (paused)
			return;

		Log.i(TAG, "Updating...");

		Calendar localTime;
		WeatherDataFetcher.CurrentConditions report = dataFetcher.getCurrentConditions();
		Util.UnitsConversion units = dataFetcher.getUnitsConversion();
		Util.MetarWrapper wxWrap;
		// A null report is passed to the wrapper as null rather than skipping the redraw.
		wxWrap = new Util.MetarWrapper(report == null ? null : report.report, units, Util.parseCalendar(dataFetcher.getTimeZone()));

		WeatherImageLookupTable.WeatherImageIds images = wxWrap.getWeatherImages();
		boolean day = wxWrap.getDaylight();
		int backgroundIconId = day ? images.dayPhoto : images.nightPhoto;
		int iconId = day ? images.dayStandard : images.nightStandard;

		views.secondaryIcon.setImageResource(backgroundIconId);
		Util.setIconImage(views.primaryIcon, iconId);

		String temp = wxWrap.getTemperature();
		String feelsLike = wxWrap.getFeelsLike();
		views.titleText.setText(temp);
		// The feels-like line stays empty when it equals the temperature string.
		if (temp.equals(feelsLike))
			views.timeText.setText("");
		else
			views.timeText.setText(String.format("Feels like: %1$s", feelsLike));

		// The fields are filled as the code sets them: tempText shows wind, windText visibility,
		// and popText receives the location name in refreshLocationName.
		views.tempText.setText(wxWrap.getWind());
		views.windText.setText(wxWrap.getVisibility());
		views.statusText.setText(wxWrap.getIssueTime());
		views.alertText.setText(wxWrap.getWeather());

		localTime = Util.parseCalendar(dataFetcher.getTimeZone());
		localTime.setTime(new Date());
		int hour = localTime.get(Calendar.HOUR_OF_DAY);
		// Hours 0 to 5 are LATE_NIGHT, 6 to 17 DAY and 18 to 23 NIGHT; e.g. 18:30 local gives
		// NIGHT.
		if (hour < 6)
			dayPart = DayPeriod.LATE_NIGHT;
		else if (hour < 18)
			dayPart = DayPeriod.DAY;
		else
			dayPart = DayPeriod.NIGHT;

		// The date code is taken at local noon of the current local day.
		localTime.set(Calendar.HOUR_OF_DAY, 12);
		dateCode = Util.getDateCode(localTime.getTime());

		// Today's zone forecast row takes the spacer's place once the zone forecast has come.
		adapter.zoneHeader.index = dataFetcher.getZoneForecast(0) != null ? 0 : -1;
		adapter.notifyDataSetChanged();

		Log.i(TAG, "Done");

		// The spinner shows while either fetch is still running.
		updateInProgress = dataFetcher.isCurrentConditionsUpdateInProgress()
				|| dataFetcher.isForecastUpdateInProgress();
		if (!paused)
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(updateInProgress);
	}

	@Override
	public void onDeviceLocationChanged(Location location) {
		// Not sent for this page
	}

	@Override
	public void onSelectedLocationChanged(int key, double latitude, double longitude, String name) {
		// titleView stays null until the first onResume sets up the title bar.
		if (titleView != null)
			titleView.setText(getLocationTitle());
		refreshLocationName();
	}

	private void refreshLocationName() {
		// views is null before the view has been created and after onLowMemory has dropped it.
		if (views == null)
			return;

		String name = app.getLocationName();
		if (name == null) {
			views.popText.setVisibility(View.GONE);
			views.detailText.setText(R.string.text_no_selected_location);
		} else {
			views.popText.setText(name);
			views.popText.setVisibility(View.VISIBLE);
			views.detailText.setText(R.string.text_wxconditions);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Set first, so any update delivered during teardown is ignored.
		this.paused = true;
		app.removeLocationChangeListener(this);
        dataFetcher.removeUpdateListener(this);
        dataFetcher.cancelForecastData();
        dataFetcher.cancelCurrentConditionsData();
        Util.hidePlacesButton((ActionBarActivity) getActivity());

        // The spinner is hidden only if this page had shown it.
        if (updateInProgress)
			((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
	}

    private String getLocationTitle() {
    	String selected = app.getLocationName();
    	return selected == null ? "Current location" : selected;
    }

	@Override
	public void onResume() {
		super.onResume();

		this.paused = false;
		app.addLocationChangeListener(this);

        dataFetcher.addUpdateListener(this);

		refreshLocationName();

        // Starts the request and re-arms the one-minute timer.
        refreshData();

        // Configure title bar
        View titleView = Util.showPlacesButton((ActionBarActivity) getActivity());
        this.titleView = (TextView)titleView.findViewById(R.id.title_text);
        titleView.setOnClickListener(new TitleClickListener(this));
        this.titleView.setText(getLocationTitle());

        ((ActionBarActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(updateInProgress);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
    	// Detaching lets the cached rootView be returned by onCreateView and added to a new
    	// container.
    	ViewGroup parent = (ViewGroup)rootView.getParent();
        parent.removeView(rootView);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Dropped only while detached; the next onCreateView then inflates a fresh view.
		if (rootView != null && rootView.getParent() == null) {
			rootView = null;
			views = null;
		}
	}

    /**
     * Called to refresh content periodically on a regular basis.
     */
    final void refreshData() {
    	if (paused)
    		return;

    	// The results arrive later through onUpdate.
    	if (dataFetcher != null) {
            dataFetcher.requestForecastData();
            dataFetcher.requestCurrentConditionsData();
    	}

        // Schedule another update in a minute
        handler.removeCallbacks(updateRunnable);
        // The earlier removeCallbacks keeps a single pending refresh, since both onResume and the
        // repeating task call this method.
        handler.postDelayed(updateRunnable, 60 * 1000);
    }

    static final class RowExpandListener implements AdapterView.OnItemClickListener {
        final WeatherLandingPage page;

        RowExpandListener(WeatherLandingPage landingPage) {
            page = landingPage;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's row id, not the position, selects the row to toggle.
            page.adapter.toggleExpanded(id);
        }
    }

    static final class MapsButtonListener implements View.OnClickListener {
        final WeatherLandingPage page;

        MapsButtonListener(WeatherLandingPage landingPage) {
            page = landingPage;
        }

        @Override
        public final void onClick(View view) {
            // Switches the application to its standard map tab.
            page.app.requestTab(SybeMexApplication.TabType.STD_MAP);
        }
    }

    static final class TitleClickListener implements View.OnClickListener {
        final WeatherLandingPage page;

        TitleClickListener(WeatherLandingPage landingPage) {
            page = landingPage;
        }

        @Override
        public final void onClick(View view) {
            // Opens the places chooser from the title bar.
            Intent intent = new Intent(page.getActivity(), PlacesChooserActivity.class);
            page.startActivity(intent);
        }
    }
}

/*
 * Runs the app's main screen, where a sliding side menu lists navigation tabs. Picking a tab
 * either swaps a fragment into the content area through showPage or starts an activity from the
 * tab controller's IntentFactory. The activity keeps its own back stack of BackStackItem records,
 * so Back returns through the pages the user actually opened. That stack is saved in
 * onSaveInstanceState and restored in onResume if it is less than an hour old. onCreate builds the
 * tab controller, sliding menu and nav adapter; onResume rebuilds the adapter, restores or selects
 * a page and registers for location updates, and onPause undoes those registrations.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybemex.bsalerts.bsalerts.AlertsContainerFragment;
import com.sybemex.bsalerts.bsalerts.CompletionHandler;
import com.sybemex.bsalerts.bsalerts.NotificationsManager;
import com.sybemex.bsalerts.bsalerts.SettingsActivity;
import com.sybemex.bsalerts.bsalerts.SettingsFragment;
import com.sybemex.bsalerts.bsalerts.UniversalSettings;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class MobileMetActivity extends ActionBarActivity implements SybeMexApplication.OnLocationChangeListener, Util.PageRequestHandler {
	/**
	 * Dialog id handled by onCreateDialog; it must stay distinct from the other ids in that switch
	 * (2, 3, 4, 6, 7, 8, 9, 10).
	 */
	public static final int GOOGLE_PLAY_SERVICES_NOT_AVAIL = 5;
	
	SybeMexApplication application;
	/**
	 * Set in onCreate to true when the device runs API level FROYO or newer; when false, a
	 * one-time notice (dialog 4) is shown.
	 */
	private boolean sdkSupported;

	/**
	 * Chosen in onCreate from R.bool.isTablet, either TabletTabController or PhoneTabController.
	 * It maps each tab type to a fragment class or an IntentFactory, supplies the menu resource
	 * and builds the nav adapter.
	 */
	MainNavigator tabController;


	/**
	 * This is an adapter that is populated with text and activities that get shown in a
	 * tab group when the associated button is selected.
	 */
	private NavItemAdapter<?> navAdapter;
	
	/**
	 * Copied from navAdapter in onPause; onResume reselects this index when no saved page is
	 * restored. It starts at 0, the first tab.
	 */
	private int currentNavIndex = 0;    

	/**
	 * On a fresh start this comes from the application; after a restore it is read back from the
	 * "cookie" key, and if the application rejects it the activity is finished.
	 */
	private int tabHostCookie;

	/**
	 * Handler that schedules delayed events.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Replaced in onCreate according to getUseMetric; it is also handed to weatherDataFetcher and
	 * used to format the share text.
	 */
	private Util.UnitsConversion unitsConversion = Util.ENGLISH_UNITS_CONVERSION;

	/**
	 * Delayed runnable that is executed when we switch tabs, to 'refresh' the contents.
	 */
  final DelayedRefreshTask switchTabTask = new DelayedRefreshTask();
	
  /**
   *  Contains the fragments (or top-level activities, which are off of a different back-stack) that are currently being
   *  accessed via the side menu.
   */
  final ArrayList<BackStackItem> backStack = new ArrayList<BackStackItem>();
  
  /**
   * Temporarily stores the saved backstack from onSaveInstanceState.
   */
  private ArrayList<BackStackItem> savedBackStack = null;
  
  /**
   * Contains the fragment (or top-level activity, which is off of a different back-stack) that is currently being
   * accessed via the side menu.  We also set the title for each tab, and keep that information here.
   */
  private BackStackItem currentItem = null;
  
  /**
   * Page read from saved state in onCreate; onResume makes it currentItem if it was saved less
   * than an hour ago, then clears it.
   */
  private BackStackItem restoredItem = null;
  /**
   * Wall-clock milliseconds at which onSaveInstanceState ran; it stays 0 when nothing was saved.
   */
  private long viewSaveTime = 0;
  
  /**
   * Makes AcceptTermsPopupDialog.showIfNeeded run at most once per activity instance, even though
   * onResume runs many times.
   */
  private boolean termsShown = false;
  
  
  boolean pendingRefresh = false;
  
  /**
   * Dialog id 6, built by onCreateDialog from the servers-not-responding strings.
   */
  public static final int ALERTS_SERVER_ERROR_DIALOG = 6;
  
  /**
   * Shared manager from the application; this activity attaches itself in onCreate and detaches in
   * onDestroy.
   */
  private Util.ProgressBarManager progressBarManager; 

  /**
   * Posted for 10 seconds from onResume when the device location is still unknown, and removed in
   * onPause so it cannot fire while paused.
   */
  private LocationTimeoutTask locationTimeoutTask = new LocationTimeoutTask();

  /**
   * Keeps the coverage warning (dialog 3) from repeating; it is reset whenever the location falls
   * back inside the checked region.
   */
  private boolean locationDialogShown;

  /**
   * Created once by createPages on a fresh start; later calls only rebind it to the newly built
   * adapter.
   */
  private NavigationSidebar navigationSidebar = null;
  
  private WeatherDataFetcher weatherDataFetcher;
  
  /**
   * Built in onCreate. closeSlidingMenu and the home button rely on it being non-null afterwards.
   */
  private SlidingMenu slidingMenu = null;
  
  
  /**
   * Item on the backstack
   * 
   * The back stack is maintained here to ensure the user only has to go back through the items that he or she actually navigated to
   */
  final static class BackStackItem implements Parcelable
  {
    /** fully qualified class name of the fragment */
	  public final String className;
	  
	  /** tag of the fragment */
	  public final String tag;

	  /**
	   * May be null; showPageInternal then puts the app name in the action bar.
	   */
	  public final String title;
	  
	  /** arguments used to instantiate the class */
	   public final Bundle arguments;

	   /**
	    * className and tag must be non-null, because equals calls equals on this side's values
	    * without checking. The arguments bundle is kept as given.
	    */
	   public BackStackItem(String className, String tag, String title, Bundle arguments)
    {
      this.className = className;
      this.tag = tag;
      this.title = title;
      this.arguments = arguments;
    }

    /**
     * Two items are equal when class name, tag and title match (two null titles count as equal)
     * and both argument bundles are null or print the same toString. showPageInternal uses this to
     * skip re-showing the current page, and backStack.remove uses it to drop an earlier copy.
     */
    @Override
    public final boolean equals(Object o)
    {
      boolean equal = false;
      
	    if (o instanceof BackStackItem)
	    {
	      BackStackItem other = (BackStackItem)o;
	      
	      boolean argumentsEqual = false;
	      // If only this side has arguments, argumentsEqual stays false, so the items differ.
	      if (this.arguments == null)
	      {
	        argumentsEqual = other.arguments == null;
	      }
	      else if (other.arguments != null)
	      {
	        // This may not be a perfect test, but since it's used to filter out duplicate items, if there are other matches we're covered
	        argumentsEqual = this.arguments.toString().equals(other.arguments.toString());
	      }
	      
	      equal = this.className.equals(other.className) && this.tag.equals(other.tag)
	          && ((this.title != null && other.title != null && this.title.equals(other.title)) || (this.title == null && other.title == null))
	          && argumentsEqual; 
	    }
	      
	    return equal;
    }
    

		@Override
		public final int describeContents() {
			return 0;
		}


		/**
		 * The write order (className, tag, title, arguments) must match the read order in CREATOR,
		 * or the fields come back swapped.
		 */
		@Override
		public final void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(this.className);
	    dest.writeString(this.tag);
	    dest.writeString(this.title);
	    dest.writeBundle(this.arguments);
		}
		
    public static final Parcelable.Creator<BackStackItem> CREATOR = new Parcelable.Creator<BackStackItem>() {
                public BackStackItem createFromParcel(Parcel in) {
                    // Java evaluates arguments left to right, so the three readString calls fill
                    // className, tag and title in the order they were written.
                    return new BackStackItem(in.readString(), in.readString(), in.readString(), in.readBundle());
                }

                public BackStackItem[] newArray(int size) {
                    return new BackStackItem[size];
                }
    };
  }

  /**
   * List fragment shown in the sliding menu. Its list adapter is the nav adapter, and row clicks
   * are forwarded to that adapter's onPageSelected.
   */
  public static class NavigationSidebar extends ListFragment {
    private NavItemSelectionListener navItemAdapter = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sidebar, null);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      
      // Clicks that arrive before setNavItemAdapter has been called are ignored.
      if (navItemAdapter != null)
      {
        navItemAdapter.onPageSelected(position);
      }
    }
    
    /**
     * Sets the list adapter and the click listener in one call, so the rows shown and the click
     * handling always refer to the same adapter.
     */
    public void setNavItemAdapter(NavItemAdapter<?> adapter) {
      setListAdapter(adapter);
      navItemAdapter = adapter;
    }
  }
  
  /**
   * Adapter for the side menu's navigation items; it also handles page selection and tab requests.
   *
   * @param <U> type of the navigation tabs
   */
	public static class NavItemAdapter<U extends Util.NavTab> extends ArrayAdapter<U> implements SybeMexApplication.OnTabRequestHandler, NavItemSelectionListener {
		/**
		 * Holds the views of a nav item row so they can be reused.
		 */
		private final class NavItemViewHolder
		{
			/**
			 * Cached child views of a row, so recycled rows skip findViewById.
			 */
			ImageView icon;
			TextView label;
		}

		/**
		 * Reference to the parent activity.
		 */
		final MobileMetActivity activity;

		/**
		 * Position of the last page selected or requested; onPause copies it into currentNavIndex.
		 */
		private int currentIndex;

		public int getCurrentIndex() { return currentIndex; }


		/**
		 * Passes resource id 0 to ArrayAdapter because getView inflates R.layout.nav_item itself.
		 */
		public NavItemAdapter(MobileMetActivity activity, Context context, U[] iconTextBundles)
		{
			super(context, 0, iconTextBundles);
			this.activity = activity;
		}

		/**
		 * A new row inflates nav_item and stores a view holder as its tag; a recycled row reads
		 * the holder back. The icon is loaded from the image path for "drawer_" plus the tab's
		 * icon name, and the label is the tab's menu title.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final  NavItemViewHolder vH;

			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_item, null);
				vH = new NavItemViewHolder();
				vH.icon = (ImageView)convertView.findViewById(R.id.nav_item_image);
				vH.label = (TextView)convertView.findViewById(R.id.nav_item_text);
				convertView.setTag(vH);
			}
			else {
				vH = (NavItemViewHolder)convertView.getTag();
			}

			U navTab = getItem(position);

			String filepath = SybeMexConfig.imagePathForFilename("drawer_" + navTab.getIconName(), getContext());
			Bitmap bm = Util.Json.load_bitmap_from_filepath(filepath, getContext());
			// When the bitmap cannot be loaded, the icon is left untouched, so a recycled row
			// keeps the image of the tab it showed before.
			if(bm != null) {
				vH.icon.setImageBitmap(bm);
			}
			vH.label.setText(navTab.getMenuTitle());

			return convertView;
		}

		/**
		 * Builds an argument bundle with "page_id" set to the position, then lets the tab add its
		 * own entries. A tab with a fragment class is shown through showPage and its type stored
		 * with setTabView; otherwise the controller's IntentFactory starts an activity. If neither
		 * exists, nothing opens, but currentIndex still moves.
		 */
		@Override
		public void onPageSelected(int position)
		{
	    U navTab = getItem(position);
      Bundle bundle = new Bundle();
	    bundle.putInt("page_id", position);
      navTab.getBundle(bundle);
      
      Class<? extends Fragment> pageType = activity.tabController.getPageClass(navTab.getType());
      if (pageType != null)
      {
        activity.showPage(pageType, navTab.getTitle(), bundle);
        // onCreate later feeds the stored value to TabType.valueOf, so the tab type's enum name is
        // what gets stored.
        activity.application.setTabView(navTab.getType().toString());
      }
      else
      {
        IntentFactory intentFactory = activity.tabController.getIntentFactory(navTab.getType());
        if (intentFactory != null)
        {
          activity.startActivity(intentFactory.createIntent(bundle));
        }
      }
	    
      // Removing the pending refresh first means several quick selections produce a single
      // refresh, 500 ms after the last one.
      activity.handler.removeCallbacks(activity.switchTabTask);
      activity.handler.postDelayed(activity.switchTabTask, 500);
      currentIndex = position;
		}


		@Override
		public void onTabRequested(SybeMexApplication.TabType nt) {
			int navIndex = 0;
			boolean handled = false;

	    for (int i = 0, n = getCount(); i < n; ++i)
	    {
	    	U navTab = getItem(i);
	    	if(navTab.getType() == nt) {
	        Bundle bundle = new Bundle();
	        bundle.putInt("page_id", navIndex);
	        navTab.getBundle(bundle);
	        
	        Class<? extends Fragment> pageType = activity.tabController.getPageClass(navTab.getType());
	        if (pageType != null)
	        {
	          activity.showPage(pageType, navTab.getTitle(), bundle);
	          activity.application.setTabView(navTab.getType().toString());
	        }
	        else
	        {
	          IntentFactory intentFactory = activity.tabController.getIntentFactory(navTab.getType());
	          if (intentFactory != null)
	          {
	            activity.startActivity(intentFactory.createIntent(bundle));
	          }
	        }
	    		
					currentIndex = navIndex;
          handled = true;
					break;
	    	}
	    	++navIndex;
	    }
	    // The recursion ends after one step, because STD_WEATHER never takes this branch again.
	    if(!handled && nt == SybeMexApplication.TabType.STD_CURRENT_CONDITIONS) {
	    	// no current conditions page, fall back to the weather page
	    	onTabRequested(SybeMexApplication.TabType.STD_WEATHER);
	    }
		}

		@Override
		public void onPopupMessageRequested(int message_id) {
			switch(message_id) {
			case R.string.ugc_tabs:
				activity.showDialog(10);
				break;
			case R.string.alerts_info_tab:
				activity.showDialog(8);
				break;
			}
		}

	}
  
	/**
	 * Reads the tab requested by the intent, if any, and records the intent's tab switch cookie.
	 * 
	 * @param intent  will be checked for tab details
	 * @return the requested tab type, or null if there is none
	 */
  private SybeMexApplication.TabType getTabFromIntent(Intent intent)
  {
  	// Returns the TabType named by the intent's "tab" extra. Whenever that extra exists, the
  	// intent's "tabSwitchCookie" (0 if absent) is stored as "lastTabSwitchCookie" in the
  	// AlertConfiguration preferences.
  	SybeMexApplication.TabType ret = null;
  	
    String tabName = intent.getStringExtra("tab");
    if (tabName != null)
    {
    	// might be a tab
    	SharedPreferences prefs = getSharedPreferences("AlertConfiguration", 0);
      int lastSwitchCookie = prefs.getInt("lastTabSwitchCookie", 0);
      int currentSwitchCookie = intent.getIntExtra("tabSwitchCookie", 0);
      
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("lastTabSwitchCookie", currentSwitchCookie);
      editor.commit();
      
      // An unknown tab name makes valueOf throw; the exception is dropped and null is returned, so
      // onCreate falls back to the saved tab.
      try {
      	ret = SybeMexApplication.TabType.valueOf(tabName);
	    } catch (IllegalArgumentException ignore) {}      
    }
        
    return ret;
  }
  
	/**
	 * Picks the menu from the current page: the alerts menu when its class name contains
	 * AlertsContainerFragment, otherwise the controller's menu. With no current page the menu
	 * stays empty, but true is still returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		final MenuInflater inflater = getMenuInflater();
		String className = null;
    
		if (currentItem != null) {
		  className = currentItem.className;
		
		  if (className.contains("AlertsContainerFragment")){
			  inflater.inflate(R.menu.menu_alerts, menu);
		  } else {
			  inflater.inflate(tabController.getMenuResId(), menu);
		  }
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String className = null;
		if (currentItem != null) {
		  className = currentItem.className;
		}
		
	  // Results are forwarded only to an alerts or TabletHomePage fragment, found by the current
	  // item's tag; other pages never see them.
	  if (currentItem != null && (className.contains("AlertsContainerFragment") || className.contains("TabletHomePage")))
	  {
	    Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentItem.tag);
	    
	    if (fragment != null)
	    {
	      fragment.onActivityResult(requestCode, resultCode, data);
	    }
	  }
	}
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean handled = false;
	  FragmentManager fragMan = getSupportFragmentManager();
	  TabletWebView twv = null;
	  
	  if (fragMan != null && fragMan.getFragments().size() > 0 && fragMan.getFragments().get(fragMan.getFragments().size() - 1) instanceof TabletWebView)
	  {
	    twv = (TabletWebView)fragMan.getFragments().get(fragMan.getFragments().size() - 1);
	  }
	  
	  if (twv != null && twv instanceof TabletWebView && keyCode == KeyEvent.KEYCODE_BACK) {
	    handled = twv.moveBackBrowserIfNeeded();
	    
	    if (!handled)
	    {
	      handled = super.onKeyDown(keyCode, event);
	    }
	  }
	  else
	  {
	    handled = super.onKeyDown(keyCode, event);
	  }
	  
	  return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_preferences) {
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("fromAlertsContainerActivity", true);
			startActivity(intent);
		} else {
			boolean handled = true;
			switch (item.getItemId()) {
				case android.R.id.home:
					// Home first lets the content fragment consume it as a back press; only if the
					// fragment declines does the side menu toggle.
					if (!dispatchBackPressToFragment()) {
						slidingMenu.toggle();
					}
					break;
				case R.id.menu_view_help:
					tabController.showHelp(); 
					break;
				case R.id.menu_about:
					tabController.showAbout();
					break;
				case R.id.menu_privacy:
					startActivity(new Intent(this, PrivacyPolicyActivity.class));
					break;
				case R.id.menu_contact_support:
			Util.emailSupport(this);
			break;
      case R.id.menu_settings:
      {
        Intent intent = new Intent(this, PlacesChooserActivity.class);
        startActivity(intent);
      }
        break;
      case R.id.menu_about_dialog :
      {
        PrefsDialog prefs = new PrefsDialog();
        prefs.show(getSupportFragmentManager(), "prefs_dialog_popup");
      } 
        break;
      case R.id.menu_share_on_social:
        // Captures the window's drawing cache, crops off the top inset, writes it as a JPEG at
        // quality 75 into the app's files folder on external storage, and opens a share chooser.
        // Any exception here shows a toast and is logged, so a failed share never crashes the
        // activity.
        FlurryAgent.logEvent("Share Social");
      try {
        View rootView = getWindow().getDecorView();
        rootView.buildDrawingCache();
        Bitmap screenshot = rootView.getDrawingCache();
        
        Rect tmpRect = new Rect(); 
        getWindow().getDecorView().getWindowVisibleDisplayFrame(tmpRect);
        // Top of the visible frame. For example, with top 50 on a 1280-pixel-high display, the
        // crop starts at y=50 and is 1230 pixels tall.
        int yOffset = tmpRect.top;
        
        Display display = getWindowManager().getDefaultDisplay();
        Bitmap croppedBitmap = Bitmap.createBitmap(screenshot, 0, yOffset, display.getWidth(), display.getHeight() - yOffset);
        
        rootView.destroyDrawingCache();
        
        if (croppedBitmap != null)
        {
          String packageName = getPackageName();
          
          // save file and send intent
          File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/files");
          dir.mkdirs();

          File imageFile = new File(dir.getAbsolutePath() + "/screenshot.jpeg");
          // The old screenshot is deleted first, so each share writes a fresh file at the same
          // path.
          imageFile.delete();
          Uri f = Uri.fromFile(imageFile);
          
          OutputStream fout = new FileOutputStream(imageFile);
          
          // The stream is closed even if compress throws; that exception then reaches the outer
          // catch.
          try {
             croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fout);
          } finally {
            fout.close();
          }
          
          String mesgText = null;
          
          WeatherDataFetcher.CurrentConditions cc = weatherDataFetcher.getCurrentConditions();
          Date now = new Date();
          // Text is attached only when the current conditions are at most 10 minutes (600,000 ms)
          // old. Conditions 9 minutes old add text; conditions 11 minutes old leave the share
          // image-only.
          if (cc != null && now.getTime() - cc.date.getTime() <= 10 * 60 * 1000)
          {
            String tzId = weatherDataFetcher.getTimeZone();

            GregorianCalendar timeZone;
            // Without a time zone id from the fetcher, the calendar uses the device's default
            // zone.
            if (tzId != null)
            {
              timeZone = new GregorianCalendar(TimeZone.getTimeZone(tzId));
            }
            else
            {
              timeZone = new GregorianCalendar();
            }
          	
          	Util.MetarWrapper wrapper = new Util.MetarWrapper(cc.report, unitsConversion, timeZone);
          	
          	// The location name, when the application has one, is put before the weather and
          	// temperature.
          	if(application.getLocationName() != null){
            	
          		mesgText = String.format("%s - %s, %s", application.getLocationName(), wrapper.getWeather(), wrapper.getTemperature());
          	}else{
          		mesgText = String.format("%s, %s", wrapper.getWeather(), wrapper.getTemperature());
          	}
          }
          
          Intent screenShareIntent = new Intent(Intent.ACTION_SEND);
          screenShareIntent.setType("image/jpeg");
          screenShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Weather");
          screenShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, f);
          
          if (mesgText != null)
          {
          	screenShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, mesgText);
          }
          
          startActivity(Intent.createChooser(screenShareIntent, "Share via"));
        }
      } catch (Exception e) {
        Toast toast = Toast.makeText(this, "Error: could not create screenshot", Toast.LENGTH_SHORT);
        toast.show();
        
        Log.e("WeatherApp", "Failed to save screenshot", e);
      }
      break;

	      default:
					handled = super.onOptionsItemSelected(item);
			}
			return handled;
		}
		
		return true;
	}

  /**
   * Starts a FlurryAgent session with the key from resources. The OS release is logged once,
   * guarded by a flag the application keeps; onStop ends the session.
   */
  @Override protected void onStart() {
    super.onStart();
    
    FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));
    
		if (!application.isDeviceInfoSent()) {
			Map<String,String> params = new HashMap<String, String>(); 
			params.put("Release Version", Build.VERSION.RELEASE);
			
			FlurryAgent.logEvent("Device Info", params);
			
			application.deviceInfoSent();
		}
  }
  
  @Override 
  protected void onStop() {
    super.onStop();
    
    FlurryAgent.onEndSession(this);
  }

  @Override
  public void onDeviceLocationChanged(Location location) {
    // Checks only device fixes, and only while the current location is in use. For example, lat
    // 40, lng -100 lies inside the box and clears the flag; lat 51.5, lng -0.1 lies outside and
    // shows dialog 3 once, until a later fix falls inside again.
    if (application.isUsingCurrentLocation() && location != null)
    {
      double lat = location.getLatitude();
      double lng = location.getLongitude();
      
      boolean usLocation = lat >= 24.4 && lat <= 49.3 && lng >= -126.0 && lng <= -66.2;
      if (usLocation)
      {
        locationDialogShown = false;
      }
      else if (!locationDialogShown)
      {
      	// outside the coverage region
      	showDialog(3);
      	locationDialogShown = true;
      }
    }
  }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		application = (SybeMexApplication)getApplication();

		super.onCreate(savedInstanceState);
		// restore the tab host cookie, or obtain a new one
		if (savedInstanceState != null) {
		  tabHostCookie = savedInstanceState.getInt("cookie");
		  
		  // If the application rejects the saved cookie, the activity is finished.
		  if (!application.checkTabHostCookie(tabHostCookie))
		  {
		    Log.e("WeatherApp", "Stale cookie");
		    
		    finish();
		  }
		} else {
		  tabHostCookie = application.getTabHostCookie();
		}
		
		sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
		
		if(!sdkSupported) {
			SharedPreferences prefs = getSharedPreferences("AlertConfiguration", 0);
			boolean messageDisplayed = prefs.getBoolean("unavailableMessageDisplayed", false);

			// A preference flag limits the unsupported-SDK dialog to a single showing across
			// launches.
			if (!messageDisplayed)
			{
				// SDK not available
				showDialog(4);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("unavailableMessageDisplayed", true);
				editor.commit();
			}
		}
		

		// When the map check fails, STD_MAP pages are removed from the shared config, along with
		// STD_MAP entries inside tile pages. Both loops walk backwards so remove does not shift
		// entries not yet visited; for pages [A, MAP, MAP], i=2 and i=1 are removed and i=0 is
		// kept.
		if(!Util.checkGoogleMaps(this, 0, new Util.GooglePlayCheckListener() {
			@Override
			public void onUpdateButtonClicked() {
				finish();
			}
		})){
			// remove map pages and map tiles from the config
			SybeMexConfig config = SybeMexApplication.getInstance().config;
			TilesTab tiles;
			for(int i = config.pages.size() - 1; i >= 0; i--){
				if(config.pages.get(i).type == SybeMexApplication.TabType.STD_MAP){
					config.pages.remove(i);
				} else if(config.pages.get(i).type == SybeMexApplication.TabType.STD_TILES){
					// Every STD_TILES page is cast to TilesTab.
					tiles =(TilesTab) config.pages.get(i);
					int pos = tiles.tiles.size();
					for(int j = pos - 1; j >= 0; j--){
						if(tiles.tiles.get(j).type == NavItemType.STD_MAP){
							tiles.tiles.remove(j);
						}
					}
				}
			}
		}
		
	  
	  progressBarManager = application.getProgressBarManager();
	  progressBarManager.setActivity(this);
		setContentView(R.layout.main_activity);
		
  		slidingMenu = new SlidingMenu(this);
  		slidingMenu.setMenu(R.layout.shim_vertical_drawer);
      
      slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
      slidingMenu.setShadowWidthRes(R.dimen.drawer_shadow_width);
      slidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
      slidingMenu.setBehindWidthRes(R.dimen.drawer_offset);
      slidingMenu.setFadeDegree(0.35f);
      slidingMenu.setTouchmodeMarginThreshold(200);
		
		weatherDataFetcher = application.getWeatherDataFetcher();
		// The units choice is read once per creation and pushed into the shared fetcher.
		unitsConversion = application.getUseMetric() ? Util.METRIC_UNITS_CONVERSION : Util.ENGLISH_UNITS_CONVERSION;
		weatherDataFetcher.setUnitsConversion(unitsConversion);
		
		// UpdateManager registers only in "full" mode, and the flag is cleared either way, so this
		// check happens only while the application reports it as set.
		if (application.getCheckForUpdates())
		{
		  if (getString(R.string.updateManagerMode).equals("full"))
		  {
		    UpdateManager.register(this, getString(R.string.HOCKEY_APP_ID));
		  }

		  application.setCheckForUpdates(false);
		}

		if (getResources().getBoolean(R.bool.isTablet))
		{
			tabController = new TabletTabController(this);
		}
		else
		{
			tabController = new PhoneTabController(this);
		}

		tabController.initialize();
		
		
		// These values are applied in onResume, which decides whether the saved page is still
		// recent enough to use.
		if (savedInstanceState != null)
		{
		  restoredItem = savedInstanceState.getParcelable("currentView");
		  savedBackStack = savedInstanceState.getParcelableArrayList("backStack");
		  viewSaveTime = savedInstanceState.getLong("viewSaveTime");
		}
		
		createPages(savedInstanceState);
		
		SybeMexApplication.TabType initialPage = getTabFromIntent(getIntent());
		// Without one, a new shell opens on the page shown last (the saved tab option).
		if (initialPage == null && savedInstanceState == null)
			initialPage = SybeMexApplication.TabType.valueOf(application.getTabView());
		if (initialPage != null)
		{
			// This runs after createPages has set navAdapter as the application's tab request
			// handler.
			application.requestTab(initialPage);
		}

		if (getResources().getBoolean(R.bool.isTablet)){
			getSupportActionBar().setBackgroundDrawable(null);
		}
		
		//setup alerts
		UniversalSettings.showMapButtonInAlertDetails = true;
		// The map button stores the alert coordinates on the application, then requests the map
		// tab.
		UniversalSettings.mapButtonHander = new UniversalSettings.MapButtonHandler(){

			@Override
			public void showMapAtLatLon(LatLng[] latLon) {
		    SybeMexApplication appInstance = SybeMexApplication.getInstance();
		    appInstance.setAlertLocations(latLon);

		    appInstance.requestTab(SybeMexApplication.TabType.STD_MAP);
			}
		};
		
		// when the access key is purged, reset it from the stored credentials in the background
		UniversalSettings.disableAccessKeyRegenerate = true;
		// Looks up stored credentials for this app and device. When they exist, the access key is
		// reset on a new thread with the first value; when they don't, nothing happens.
		UniversalSettings.purgedKeyHandler = new UniversalSettings.PurgedKeyHandler(){

			@Override
			public void purgeAccessKey() {
				String applicationID = getString(R.string.bsalerts_app_version);
				String deviceID = getString(R.string.bsalerts_app_device_uuid);
				final Pair<String,String> auth = application.getPrefsDatabase().getAuth(deviceID, applicationID);
				if(auth != null){
					final Runnable doPurge = new Runnable(){ 
						@Override
						public void run() {
							application.resetAccessKey(auth.first);
						}
					};	
					new Thread(doPurge).start();
				}
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
    switch(id) {
    case 10: // about UGC tabs
    {
    	ret = Util.createMessageDialog(this, R.string.ugc_tabs, R.string.ugc_tabs_desc);
    }
    break;
  case ALERTS_SERVER_ERROR_DIALOG:
  {
    ret = Util.createMessageDialog(this, R.string.servers_not_responding_title, R.string.servers_not_responding_message);
  }
  	break;
    case 3: // outside the coverage region
    {
      ret = Util.createMessageDialog(this, R.string.coverage_region_warning, R.string.coverage_region_warning_message);
    }
    	break;
		case 2: // network not available
		{
			ret = Util.createMessageDialog(this, R.string.network_not_available_title, R.string.network_not_available_message);
		}
			break;
		case 4: // SDK not available
		{
			ret = Util.createMessageDialog(this, R.string.sdk_not_av, R.string.sdk_not_av_msg);
		}
			break;
    case GOOGLE_PLAY_SERVICES_NOT_AVAIL:
    {
      ret = Util.createMessageDialog(this, R.string.google_play_services_unavailable, R.string.google_play_services_unavailable_desc);
    }
      break;
      
    case 8: // alerts info
    {
      ret = Util.createMessageDialog(this, R.string.alerts_info_tab, R.string.alerts_info_tab_desc);
    }
      break;
    case 7: // alerts were disabled
    {
      ret = Util.createMessageDialog(this, R.string.saftnetNotAvailableCaption, R.string.saftnetNotAvailable);
    }
      break;
    case 9:
    {
      ret = Util.createMessageDialog(this, R.string.locationCheckFailed, R.string.locationCheckFailedMessage);
    }
      break;
    }
		return ret;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// currentNavIndex is saved before anything else so onResume can reselect the same tab. The
		// handler callbacks are removed so no refresh or location toast fires while paused.
		currentNavIndex = navAdapter.getCurrentIndex();
		application.pause();
		application.removeLocationChangeListener(this);
    application.cancelLocationUpdates(SybeMexApplication.UpdateRequestSource.TABHOST);
		
		handler.removeCallbacks(switchTabTask);
		handler.removeCallbacks(locationTimeoutTask);
		
		closeSlidingMenu();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

    // CrashManager registers in both "full" and "crashesOnly" modes, unlike UpdateManager in
    // onCreate.
    String updateCheckMode = getString(R.string.updateManagerMode);
    if (updateCheckMode.equals("full") || updateCheckMode.equals("crashesOnly"))
    {
      CrashManager.register(this, getString(R.string.HOCKEY_APP_ID));
    }

    SybeMexConfig config = application.config;
    config.refreshDynamicUI(this);
    config.refreshProductConfig(this);
    
    // The nav adapter is rebuilt on every resume so config refreshed above is shown. With a null
    // bundle, a sidebar already held in the field is rebound rather than replaced.
    createPages(null); /* recreate the navigation adapter */

		application.unpause();
		
    SharedPreferences prefs = application.getSharedPreferences("MobileMetActivuty", 0);
    // With no stored date, the default is far below the current time, so the first resume always
    // pings.
    long pingDate = prefs.getLong("ping_date", 172800);

    // ping at most once a day (times are in milliseconds)
    if (new Date().getTime() - pingDate > 86400L * 1000L || NotificationsManager.getInstance(application).isDirty()) {
      NotificationsManager.getInstance(application).ping();
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("ping_date", new Date().getTime());
      editor.commit();
      NotificationsManager.getInstance(application).setDirty(false);
    }
    
    // currentItem is null only until this instance shows or restores its first page.
    if (currentItem == null)
    {
      long now = System.currentTimeMillis();
      
      // if it hasn't been too long since the page was paused, we will recreate the page we saved in onSaveInstanceState
      if (restoredItem != null && now < viewSaveTime + DateUtils.HOUR_IN_MILLIS)
      {
        if (savedBackStack != null)
        {
          backStack.clear();
          backStack.addAll(savedBackStack);
        }
        
        // The restored item becomes current without going through showPageInternal, so no
        // transaction or title change happens here.
        currentItem = restoredItem;
        restoredItem = null;
      }
      else
      {
  		  // The index is bounds-checked because the rebuilt adapter may hold fewer tabs than
  		  // before. The UGC tab is never auto-selected.
  		  if (navAdapter.getCount() > currentNavIndex && SybeMexApplication.TabType.STD_UGC != navAdapter.getItem(currentNavIndex).getType()) {
  		    // don't automatically select the UGC page
  		    navAdapter.onPageSelected(currentNavIndex);
  		  }
      }
    }

    application.addLocationChangeListener(this);
    application.requestLocationUpdates(SybeMexApplication.UpdateRequestSource.TABHOST);

    /**
     * Verify network available on resume.
     */
    ConnectivityManager cs = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network shows dialog 2 on every resume while offline.
    NetworkInfo net = cs.getActiveNetworkInfo();
    boolean hasNet = (net != null ? true : false);
    if(!hasNet) {
      showDialog(2);
    }
    
    // With a manually chosen place, a null country or "us" in any case counts as covered; anything
    // else shows dialog 3 once.
    if (!application.isUsingCurrentLocation()) {
	    String country = application.getCountry();
			if (country == null || country.equalsIgnoreCase("us")) {
				locationDialogShown = false;
			} else if (!locationDialogShown) {
				showDialog(3);
				locationDialogShown = true;
			}
    }
    
    if (!termsShown)
    {
      AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
      termsShown = true;
    }
    
    // When the current location is in use but still unknown, a toast appears now, and
    // LocationTimeoutTask checks again 10 seconds later.
    if (application.isUsingCurrentLocation() && application.getDeviceLocation() == null)
    {
      handler.postDelayed(locationTimeoutTask, 10000);
      Toast.makeText(this, R.string.getting_location, Toast.LENGTH_SHORT).show();
    }
    
		invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressBarManager.setActivity(null);
		application.setTabRequestHandler(null);
	}

  @Override
  public void onSelectedLocationChanged(int locationId, double lat, double lng, String name)
  {
  }

  /**
   * Builds a new nav adapter and registers it as the tab request handler. On a fresh start the
   * sidebar is created once and placed in sideMenuFragment, or rebound if it already exists. After
   * a restore, the sidebar is found by its simple class name, which must match the tag used in
   * replace.
   */
  protected void createPages(Bundle savedInstanceState) {
    final FragmentManager fragMan = getSupportFragmentManager();
    
    navAdapter = tabController.createNavAdapter();
    
    application.setTabRequestHandler(navAdapter);

    if (savedInstanceState == null)
    {
      if (navigationSidebar == null)
      {
        final FragmentTransaction ft = fragMan.beginTransaction();
        
        navigationSidebar = new NavigationSidebar();
        navigationSidebar.setNavItemAdapter(navAdapter);
        
        ft.replace(R. id.sideMenuFragment, navigationSidebar, NavigationSidebar.class.getSimpleName());
        ft.commit();
      }
      else
      {
        navigationSidebar.setNavItemAdapter(navAdapter);
      }
    }
    else
    {
      ((NavigationSidebar)getSupportFragmentManager().findFragmentByTag(NavigationSidebar.class.getSimpleName())).setNavItemAdapter(navAdapter);
    }    
  }
  
  @Override
  public void showWebPage(Bundle bundle) {

    // A null title makes showPageInternal show the app name.
    showPage(TabletWebView.class, null, bundle);
  }
    
  @Override
  public void showCategoriesPage(Bundle bundle) {
    showPage(TabletCategories.class, null, bundle);
  }
  
  /**
   * Shows a web page in a popup dialog.
   * 
   * @param titleId string resource of the dialog title
   * @param url address of the page
   */
  void showWebDialog(int titleId, String url) {
    // Shows the web view as a dialog tagged "www", passing the resolved title and the url as
    // arguments.
    TabletWebView webView = new TabletWebView();
    Bundle args = new Bundle();
    args.putString("title", getString(titleId));
    args.putString("url", url);
    webView.setArguments(args);
    webView.show(getSupportFragmentManager(), "www");
  }
  
  /**
   * Turns alerts off if they are enabled, stops the location update service and tells the user.
   */
  void disableAlerts() {
    SharedPreferences prefs = getSharedPreferences("AlertConfiguration", 0);
    // Does nothing if alerts are already off; otherwise it stores false, stops
    // LocationUpdateService and shows dialog 7.
    if (prefs.getBoolean("enabled", false)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("enabled", false);
      editor.commit();
      stopService(new Intent(this, LocationUpdateService.class));
      showDialog(7);
    }
  }
  
  /**
   * This actually switches our fragments around
   * 
   * @param pageType class of the page to be shown
   * @param title title to be shown in the actionbar 
   * @param bundle contains arguments used to initialize the fragment
   * @return false if the fragment could not be instantiated, true otherwise
   */
	public boolean showPage(Class<? extends Fragment> pageType, String title, Bundle bundle) {
	  // The class's full name is used for instantiation and its simple name as the fragment tag,
	  // so each page class has a single tag.
	  return showPageInternal(pageType.getName(), pageType.getSimpleName(), title, bundle, true);
	}
	
	
	private boolean showPageInternal(String className, String tag, String title, Bundle bundle, boolean addToBackStack)
	{
	  BackStackItem newItem = new BackStackItem(className, tag, title, bundle);
	  
	  if (addToBackStack)
	  {
	    // Re-showing the current page returns early, so no arguments are merged and no refresh
	    // runs.
	    if (newItem.equals(currentItem)) return true;
	    
	    // Removing and re-adding moves an equal entry to the top, so each page appears only once.
	    // For example, showing A on [A, B, C] gives [B, C, A].
	    backStack.remove(newItem);
	    backStack.add(newItem);
	  }
	  
	  currentItem = newItem;

	  final FragmentManager fragMan = getSupportFragmentManager();
    Fragment f = fragMan.findFragmentByTag(tag);
    // RSS articles and categories are always recreated
    if (className.contains("RSSArticleView") || className.contains("TabletCategories") || f == null || !f.isAdded())
    {
      final FragmentTransaction ft = fragMan.beginTransaction();
      // Whatever fills the content area is detached, not removed, so it can be re-attached later
      // by its tag.
      final Fragment detachIt = fragMan.findFragmentById(R.id.contentFragment);
      if (detachIt != null)
      {
        ft.detach(detachIt);
      }
      
      if (!(className.contains("RSSArticleView") || className.contains("TabletCategories")) && f != null)
      {
        ft.attach(f);
      }
      else
      {
        try
        {
          // An instantiation failure is logged and reported as false to showPage.
          f = Fragment.instantiate(this, className);
        }
        catch(Fragment.InstantiationException ex)
        {
          Log.e("WeatherApp", ex.getMessage(), ex);
          return false;
        }
        
        if (className.contains("SettingsFragment"))
        {
          ((SettingsFragment)f).setOnLoggedInHandler(new CompletionHandler() {
            @Override
            public void handle()
            {
              // once logged in, drop Settings from the back stack and show the alerts
              for (int i = 0; i < backStack.size(); ++i)
              {
                if (backStack.get(i).className.contains("SettingsFragment"))
                {
                  backStack.remove(i);
                  break;
                }
              }
              
              showPage(AlertsContainerFragment.class, null, bundle);
            }
          });
        }
        else if (className.contains("AlertsContainerFragment"))
        {
          ((AlertsContainerFragment)f).showInbox();
        }
        
        // The new fragment starts with an empty bundle; the caller's arguments are merged into it
        // below.
        f.setArguments(new Bundle());
        ft.add(R.id.contentFragment, f, tag);
      }
      
	    ft.commit();
    }
	    
		invalidateOptionsMenu();

		if(bundle != null){
			// Arguments are merged even into a reused fragment, and a page implementing
			// Util.PageRefresh reloads right away.
			f.getArguments().putAll(bundle);
      if (f instanceof Util.PageRefresh)
      {
        ((Util.PageRefresh)f).refresh();
      }
		}
		
		if (title == null) title = getString(R.string.app_name);
		getSupportActionBar().setTitle(title);
		
    return true;
	}
	
  final void closeSlidingMenu() {
    // Toggles only when the menu is open, so calling this while it is closed does nothing.
    if (slidingMenu.isMenuShowing()) {
    	slidingMenu.toggle();
    }
  }
  
  /**
   * Sends the back press event to the current fragment, if it's available.
   * 
   * @return true if the fragment handled the event, false otherwise
   */
  private boolean dispatchBackPressToFragment()
  {
    final FragmentManager fragMan = getSupportFragmentManager();
    
    Fragment f = fragMan.findFragmentById(R.id.contentFragment);
    // Only a fragment implementing Util.OnBackPressedListener can consume the back press.
    return f instanceof Util.OnBackPressedListener && ((Util.OnBackPressedListener)f).onBackPressed();
  }
  
  @Override
  public void onBackPressed() {
    // The fragment gets the first chance. Otherwise the top entry is popped and the new top is
    // shown without being pushed again: [A, B, C] becomes [A, B] and shows B. With one entry or
    // none, the activity finishes.
    if (dispatchBackPressToFragment()) return;
    
    final int backstackSize = backStack.size();
    boolean handled = false;
    
    if (backstackSize > 1)
    {
      BackStackItem newFrag = backStack.get(backstackSize - 2);
      backStack.remove(backstackSize - 1);

      // show the previous page without pushing it onto the back stack again
      showPageInternal(newFrag.className, newFrag.tag, newFrag.title, newFrag.arguments, false);
      handled = true;
    }
    
    if (!handled)
    {
      finish();
    }
  }


  @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	  // The page, back stack and time are saved only when a page is shown; the cookie is always
	  // saved.
	  if (currentItem != null) {
      outState.putParcelable("currentView", currentItem);
      outState.putParcelableArrayList("backStack", backStack);
      outState.putLong("viewSaveTime", System.currentTimeMillis());
	  }
    outState.putInt("cookie", tabHostCookie);
	}

	/**
	 * Refreshes the current page shortly after a tab switch.
	 */
	private class DelayedRefreshTask implements Runnable 
	{
		@Override
		public void run() {
		  FragmentManager fm = getSupportFragmentManager();
		  if (fm != null)
		  {
  			Fragment f = fm.findFragmentById(R.id.contentFragment);
  			if (f != null && f instanceof Util.PageRefresh)
  			{
  				((Util.PageRefresh) f).refresh();
  			}
		  }
		}
	}
	
	/**
	 * Tells the user when the device location is still unknown.
	 */
	private class LocationTimeoutTask implements Runnable {
	  public LocationTimeoutTask() {
	  }
	  
	  @Override
	  public void run() {
	    if (application.getDeviceLocation() == null)
	    {
	      Toast.makeText(MobileMetActivity.this, R.string.location_unknown, Toast.LENGTH_SHORT).show();
	    }
	  }
	}
}

/*
 * Hosts the alert screen's three tabs (inbox, locations, preferences) in a FragmentTabHost and
 * keeps tab switching, tab styling and the options menu in step. setupTabs builds the tabs; the
 * inbox can be dropped by removeInbox, which shifts locations to index 0 and preferences to 1.
 * showInbox, showLocations and showPreferences switch tabs at once, or store a pending index that
 * setupTabs applies if the tab host does not exist yet. The static inboxOnLoad flag lets other
 * code ask for the inbox before this fragment resumes. Results delivered to this fragment are
 * passed on to the locations child.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class AlertsContainerFragment extends Fragment {
	
	/**
	 * Static so showInboxOnLoad can set it before any instance exists; onResume clears it after
	 * acting on it once.
	 */
	private static boolean inboxOnLoad = false; //This bool will tell onResume to show the inbox when it is called
	
	private FragmentTabHost tabHost = null;
	private boolean tabsSetUp = false;
	/**
	 * Holds a tab requested before the tab host exists; -1 means no request, and setupTabs resets
	 * it to -1 after applying it.
	 */
	private int pendingTabIndex = -1;
	/**
	 * When true the inbox tab is not added, so every later index is one lower.
	 */
	boolean inboxRemoved = false;
	int currentTabIndex = 0;
	
	private FragmentActivity activity;
	
	public static void showInboxOnLoad() { inboxOnLoad = true; }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View rootView = inflater.inflate(R.layout.fragment_alerts_container, container, false);
        
        tabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);     
        setupTabs();
        
        return rootView;
    }
	
	private void setupTabs() {
		// setup must run before any addTab call; tab fragments are swapped into realtabcontent
		// through the child fragment manager.
		tabHost.setup(getActivity(),  
		           getChildFragmentManager(), R.id.realtabcontent);
		if (!inboxRemoved)
			tabHost.addTab(tabHost.newTabSpec("inbox").setIndicator(createTabIndicator(getActivity(),
					StringManager.getInstance().containerTabInboxText)),  AlertInboxFragment.class, null);
		
		// Both branches register the tag "locations", which getLocationFragment looks up, but they
		// attach different fragment classes.
		if (UniversalSettings.defaultLocationsLayout)
		{
			tabHost.addTab(tabHost.newTabSpec("locations").setIndicator(createTabIndicator(getActivity(), 
					StringManager.getInstance().containerTabLocationsText)), AlertDefaultLocationsFragment.class, null);
		}
		else
			tabHost.addTab(tabHost.newTabSpec("locations").setIndicator(createTabIndicator(getActivity(), 
					StringManager.getInstance().containerTabLocationsText)), AlertLocationsFragment.class, null);
		
		tabHost.addTab(tabHost.newTabSpec("preferences").setIndicator(createTabIndicator(getActivity(), 
				StringManager.getInstance().containerTabPreferencesText)), 
				AlertPreferencesFragment.class, null);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override public void onTabChanged(String tabId)
			{
				// Maps the tag back to an index, and any tag other than locations or preferences
				// counts as the inbox at 0; for example, preferences gives 2, or 1 when the inbox
				// is removed.
				int tabIndex = 0;
				if (tabId.equals("locations"))
					tabIndex = inboxRemoved ? 0 : 1;
				else if (tabId.equals("preferences"))
					tabIndex = inboxRemoved ? 1 : 2;
				
				currentTabIndex = tabIndex;
				updateTabStyles(tabIndex);
			}
		});
		
		// A pending request wins; otherwise the locations tab opens first, at index 1, or at 0
		// without the inbox.
		if (pendingTabIndex >= 0) {
			// Styles are applied directly because the change listener fires only when the selected
			// tab actually changes.
			updateTabStyles(pendingTabIndex);
			tabHost.setCurrentTab(pendingTabIndex);
			pendingTabIndex = -1;
		} else {
			updateTabStyles(inboxRemoved ? 0 : 1);
			tabHost.setCurrentTab(inboxRemoved ? 0 : 1);
		}
		
		tabHost.getTabWidget().setDividerDrawable(null);
		// From now on removeInbox rebuilds the tabs at once instead of leaving that to
		// onCreateView.
		tabsSetUp = true;
	}
	
	public AlertLocationsFragment getLocationFragment()
	{
		// FragmentTabHost uses the tab tag as the fragment tag, so this is null until the
		// locations tab has been shown.
		return (AlertLocationsFragment)getChildFragmentManager().findFragmentByTag("locations");
	}

	public void removeInbox()
	{
		// Before the tabs exist only the flag is set and setupTabs honours it later; afterwards
		// the tabs are rebuilt at once.
		inboxRemoved = true;
		if (tabsSetUp)
			setupTabs();
	}
	
	@Override public void onAttach(Activity activity) {
		// Stored before super so onResume can call invalidateOptionsMenu on it.
		this.activity = (FragmentActivity)activity;
		
		super.onAttach(activity);
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each result is passed on to the locations child, only when that child exists.
		if (getLocationFragment() != null)
			getLocationFragment().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Tabs are disabled while the user is not logged in, and the options menu is rebuilt every
		// time the fragment resumes.
		tabHost.setEnabled(NotificationsManager.getInstance(getActivity()).isLoggedIn());
		activity.invalidateOptionsMenu();
		
		if (inboxOnLoad) {
			inboxOnLoad = false;
			showInbox();
		}
	}
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.alerts_container_menu, menu);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		
		// Only the settings item is handled here; any other item goes to the default handling,
		// whose result is returned.
		if (item.getItemId() == R.id.settings) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			intent.putExtra("fromAlertsContainerActivity", true);
			startActivity(intent);
			
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	public int getCurrentTabIndex() {
		return currentTabIndex;
	}
	
	public void showInbox() {
		// Does nothing while the inbox is removed, because index 0 then belongs to locations.
		if (!inboxRemoved) {
			if (tabHost != null) {
				updateTabStyles(0);
				tabHost.setCurrentTab(0);
			} else
				pendingTabIndex = 0;
		}
	}
	
	public void showLocations() {
		if (tabHost != null) {
			updateTabStyles(inboxRemoved ? 0 : 1);
			tabHost.setCurrentTab(inboxRemoved ? 0 : 1);
		} else
			pendingTabIndex = inboxRemoved ? 0 : 1;
	}
	
	public void showPreferences() {
		if (tabHost != null) {
			updateTabStyles(inboxRemoved ? 1 : 2);
			tabHost.setCurrentTab(inboxRemoved ? 1 : 2);
		} else
			pendingTabIndex = inboxRemoved ? 1 : 2;
	}
	
	/**
	 * Updates the tab text size and colors based on the selected index.
	 */
	final void updateTabStyles(int selectedTabIndex) {
		// Walks two tabs without the inbox or three with it, giving each the configured font size
		// and giving the selected color only at selectedTabIndex; index 1 with the inbox present
		// highlights locations.
		for(int i = 0; i < (inboxRemoved ? 2 : 3); i++) {
		    View v = tabHost.getTabWidget().getChildTabViewAt(i);
		    TextView textView = (TextView) v.findViewById(R.id.textView);
		    textView.setTextSize(FontColorManager.getInstance(getActivity()).containerTabFontSize);
		    
		    if (i == selectedTabIndex)
		    	textView.setTextColor(FontColorManager.getInstance(getActivity()).containerTabSelectedFontColor);
		    else
		    	textView.setTextColor(FontColorManager.getInstance(getActivity()).containerTabFontColor);
		}
	}
	
	private static View createTabIndicator(Context context, String txt) {
		// Inflated without a parent; the dark background is optional and is set on the layout root
		// before the label text.
		View view = LayoutInflater.from(context).inflate(R.layout.container_tab_layout, null);
		if (UniversalSettings.darkBlueTabSelector)
			((LinearLayout)view.findViewById(R.id.container_layout_root_layout)).setBackgroundResource(R.drawable.container_tab_indicator_dark);
	    ((TextView)view.findViewById(R.id.textView)).setText(txt);
	    return view;
	}
}

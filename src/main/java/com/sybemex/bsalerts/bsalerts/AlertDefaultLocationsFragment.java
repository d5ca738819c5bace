/*
 * A screen for managing saved alert locations, made of a swipeable list of saved locations and a
 * search box whose results can be added to it. Typing three or more characters queries
 * NotificationsManager, and the results fill a second list. Focus on the search box decides which
 * list, and whether the header, is visible, through setSearchToHidden. Adding, deleting and
 * enabling a location all call NotificationsManager asynchronously behind a progress dialog, and
 * on success rebuild the saved list with refreshLocations. Each async handler checks getActivity()
 * before touching views, because the fragment may already be detached when it runs.
 */
package com.sybemex.bsalerts.bsalerts;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybemex.bsalerts.bsalerts.NotificationsManager.LocationSearchCompletionHandler;
import com.sybemex.bsalerts.bsalerts.NotificationsManager.SearchLocation;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.List;

public class AlertDefaultLocationsFragment extends Fragment implements 
		AlertDefaultLocationsAdapterListener {
	private RelativeLayout defaultLocationsHeader;
	private EditText searchView;
	private ListView locationSearchListView;
	/**
	 * Current search results. Item clicks index into this list by position, so setSearchLocations
	 * always replaces it and the search list's adapter together.
	 */
	List<SearchLocation> searchLocations;
	private TextView locationTextView;
	private TextView alertsTextView;
	private SwipeListView swipeListView;
	/**
	 * Created on the first refreshLocations call and reused on later calls.
	 */
	AlertDefaultLocationsAdapter adapter;
	
	/**
	 * Finds and styles the views from the FontColorManager and StringManager singletons, then
	 * wires the search, focus and swipe listeners. It ends with refreshLocations so the saved list
	 * is filled before the view is returned.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alert_default_locations, container, false);
		defaultLocationsHeader = (RelativeLayout)view.findViewById(R.id.default_locations_header);
		
		locationSearchListView = (ListView)view.findViewById(R.id.location_search_listview);
		locationSearchListView.setDivider(null);
		
		swipeListView = (SwipeListView)view.findViewById(R.id.listview);
		
		locationTextView = (TextView)view.findViewById(R.id.location_text_view);
		locationTextView.setTextColor(FontColorManager.getInstance(getActivity()).locationTextViewColor);
		locationTextView.setTypeface(FontColorManager.getInstance(getActivity()).locationTextViewFont);
		locationTextView.setText(StringManager.getInstance().alertDefaultLocationsLocationText);
        locationTextView.setTextSize(FontColorManager.getInstance(getActivity()).locationTextViewFontSize);
		locationTextView.setLayoutParams(FontColorManager.getInstance(getActivity()).locationTextViewParams);
        
		alertsTextView = (TextView)view.findViewById(R.id.alerts_text_view);
		alertsTextView.setTextColor(FontColorManager.getInstance(getActivity()).alertsTextViewColor);
		alertsTextView.setTypeface(FontColorManager.getInstance(getActivity()).alertsTextViewFont);
		alertsTextView.setText(StringManager.getInstance().alertDefaultLocationsAlertsText);
        alertsTextView.setTextSize(FontColorManager.getInstance(getActivity()).alertsTextViewFontSize);
		alertsTextView.setLayoutParams(FontColorManager.getInstance(getActivity()).alertTextViewParams);
		
		searchView = (EditText)view.findViewById(R.id.searchview);
		searchView.setHintTextColor(FontColorManager.getInstance(getActivity()).searchViewHintColor);
		searchView.setTypeface(FontColorManager.getInstance(getActivity()).searchViewFont);
		searchView.setTextSize(FontColorManager.getInstance(getActivity()).searchViewHintTextSize);
		searchView.setHint(StringManager.getInstance().searchBoxHintText);
        
		locationSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is valid here because the adapter shown was built over this same list.
				SearchLocation selectedLocation = searchLocations.get(position);
				// A saved location with the same display name makes the pick a duplicate, so
				// nothing is added and search just closes.
				StnLocation location = NotificationsManager.getInstance(getActivity()).getLocationWithName(selectedLocation.displayName());
				if (location != null) {
					setSearchToHidden(true);
					refreshLocations();
				} else {
					List<StnLocation> locations = NotificationsManager.getInstance(getActivity()).getNonMobileLocations();
					// Only non-mobile locations count toward the cap. With 8 already saved, the
					// error is shown and search closes without adding anything.
					if (locations.size() >= 8) {
						new AlertDialog.Builder(getActivity())
					    .setTitle("Error")
					    .setMessage("You've reached your maximum number of locations.")
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
					        }
					     })
					     .show();
						setSearchToHidden(true);
						refreshLocations();
					} else {
						// Both handlers hide the progress dialog before the getActivity() check,
						// so the dialog is dismissed even if the fragment has been detached.
						showProgress();
						// The new location takes the result's display name and its lat/lon
						// coordinates.
						StnLocation newLocation = new StnLocation(selectedLocation.displayName());
						newLocation.setLat(selectedLocation.lat);
						newLocation.setLng(selectedLocation.lon);
						
						NotificationsManager.getInstance(getActivity()).initLocation(newLocation, new CompletionHandler() {
							@Override
							public void handle() {
								hideProgress();
								if (getActivity() == null) return;
								setSearchToHidden(true);
								refreshLocations();
							}
						}, new CompletionHandler() {
							@Override
							public void handle() {
								hideProgress();
								if (getActivity() == null) return;
								new AlertDialog.Builder(getActivity())
							    .setTitle("Error")
							    .setMessage("There was a problem adding your location.")
							    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) { 
							        }
							     })
							     .show();
							}
						});
					}
				}
				
			}
		});
		searchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String location = s.toString();
				// Searches start at 3 characters. Shorter text, including the "" set by
				// setSearchToHidden, sends no query and leaves the current results alone.
				if (location.length() >= 3) {
					NotificationsManager.getInstance(getActivity()).searchLocations(location, 
							new LocationSearchCompletionHandler() {
						@Override
						public void handle(List<SearchLocation> locations) {
							// Each change at three or more characters starts its own search.
							// setSearchLocations replaces the list, so whichever handler runs last
							// decides what is shown.
							if (getActivity() == null) return;
							setSearchLocations(locations);
					    }
		    }, new CompletionHandler() {
		    	@Override
		    	public void handle() {
		    		
		    	}
		    });
				}
			}
		});
		// Focus drives the mode. Gaining focus shows the search results; losing it restores the
		// saved list and clears the box.
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		    	setSearchToHidden(!hasFocus);
		    }
		});
		
		setupSwipeListener();
		
		refreshLocations();
		
		return view;
	}
	
	/**
	 * false shows the search list and hides the saved list and header. true hides the keyboard,
	 * empties the text, focus and results, and shows the saved list and header again. When the box
	 * still has focus, clearFocus fires the focus listener, which runs this branch a second time;
	 * by then the view is unfocused, so it does not repeat further.
	 */
	public void setSearchToHidden(boolean isHidden) {
		if (!isHidden) {
			swipeListView.setVisibility(View.GONE);
			locationSearchListView.setVisibility(View.VISIBLE);
			defaultLocationsHeader.setVisibility(View.GONE);
		} else {
			// Needs an attached activity, so the async callers check getActivity() before calling
			// this.
			InputMethodManager inputManager = (InputMethodManager)
	                   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			
			ArrayAdapter<SearchLocation> adapter = (ArrayAdapter) locationSearchListView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
			swipeListView.setVisibility(View.VISIBLE);
			locationSearchListView.setVisibility(View.GONE);
			searchView.setText("");
			searchView.clearFocus();
			setSearchLocations(new ArrayList<SearchLocation>());
			
			defaultLocationsHeader.setVisibility(View.VISIBLE);
		}
	}
	
	public List<SearchLocation> getSearchLocations() {
		return searchLocations;
	}
	
	/**
	 * A null list would throw at size(). A non-empty list gets the outline background and an empty
	 * one gets the drop shadow. A fresh ArrayAdapter is built over the very list passed in.
	 */
	public void setSearchLocations(List<SearchLocation> searchLocations) {
		this.searchLocations = searchLocations;
		
		if (this.searchLocations.size() > 0) {
			searchView.setBackgroundResource(R.drawable.edit_text_outline);
		} else {
			searchView.setBackgroundResource(R.drawable.drop_shadow);
		}
		
		locationSearchListView.setAdapter(new ArrayAdapter<SearchLocation>(getActivity(), R.layout.cell_location_search, searchLocations) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SearchLocation location = getItem(position);
				// Recycled rows are reused, and the styling and text are set again on every bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_location_search, parent, false);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.locaton_text_view);
				textView.setTextColor(FontColorManager.getInstance(getActivity()).searchListViewTextColor);
				textView.setTypeface(FontColorManager.getInstance(getActivity()).searchListViewFont);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontColorManager.getInstance(getActivity()).searchListViewTextSize);
				textView.setPadding(Util.adjustedDpiWidthToPixels(FontColorManager.getInstance(getActivity()).searchListViewTextLeftPadding, getActivity()), 0, 0, 0);
				textView.setText(location.displayName());
				return convertView;
			}
		});
	}
	
	/**
	 * Rebuilds the saved list from NotificationsManager's location map, in the map's iteration
	 * order. The first call creates the adapter. Later calls update its listener, locations and
	 * activity, then reattach it and notify it.
	 */
	final void refreshLocations() {
		NotificationsManager.getInstance(getActivity()).getLocationWithName(NotificationsManager.kMobileLocationName);
		
		// The map values are copied into a new ArrayList, so the adapter's list is separate from
		// the map's values view.
		ArrayList<StnLocation> locations = new ArrayList<StnLocation>(NotificationsManager.getInstance(getActivity()).getLocations().values());
		if (adapter == null) {
			adapter = new AlertDefaultLocationsAdapter(getActivity(), R.layout.cell_alert_location, locations);
			swipeListView.setAdapter(adapter);
			adapter.setMenuListener(this);
		} else {
			adapter.setMenuListener(this);
			adapter.setLocations(locations);
			adapter.setActivity(getActivity());
			swipeListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void setupSwipeListener() {
		// The activity is captured when the listener is installed. The save calls and
		// swipeMenuWidth use this captured reference, while the dialogs use getActivity().
		final FragmentActivity activity = getActivity();
		swipeListView.setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				
			}

			@Override
			public void onListChanged() {
				
			}

			@Override
			public void onMove(int position, float x) {
				
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				
			}

			@Override
			public void onStartClose(int position, boolean right) {
				
			}

			@Override
			public void onClickFrontView(int position) {
				// position indexes the same list that refreshLocations handed to the adapter.
				StnLocation location = adapter.getLocations().get(position);
				// Tapping the mobile location while both location providers are off does not
				// select it. Instead a dialog offers to open the system location settings.
				if (location.getName().equals(NotificationsManager.kMobileLocationName) && !isLocationEnabled()) {
						
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Location Services is Disabled");
					builder.setMessage("In order to determine your current location, please turn on Location Services in your device settings.");
					builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					        getActivity().startActivity(intent);	
						}
					});
					builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    }
					});
					builder.show();
				} else {
					// Single selection: every check is cleared and only the tapped row is checked.
					// The change is then saved through both managers, and the rows are redrawn.
					for (StnLocation l : adapter.getLocations()) {
						l.setIsChecked(false);
					}
					location.setIsChecked(true);
									
					AlertStorageManager.getInstance(activity).save();
				
					NotificationsManager.getInstance(activity).save();
					
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onClickBackView(int position) {
				
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				
			}

			@Override
			public int onChangeSwipeMode(int position) {
				return 3;
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				
			}

			@Override
			public void onChoiceStarted() {
				
			}

			@Override
			public void onChoiceEnded() {
				
			}

			@Override
			public void onFirstListItem() {
				
			}

			@Override
			public void onLastListItem() {
				
			}

			@Override
			public int swipeMenuWidth(int position) {
				// The screen width is converted with Util.adjustWidthToDpi, reduced by 80, and
				// converted back to pixels. For example, a converted width of 360 gives a menu 280
				// units wide before conversion back.
				DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
				int windowWidthPixels = metrics.widthPixels;
				return Util.adjustedDpiWidthToPixels(Util.adjustWidthToDpi(windowWidthPixels, activity) - 80, activity);
			}
		});
	}
	
	/**
	 * Holds the dialog opened by showProgress. hideProgress nulls the field after hiding it, so a
	 * second hideProgress call does nothing.
	 */
	private ProgressDialog progressDialog;
	final void hideProgress() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog = null;
		}
	}
	
	final void showProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("Loading");
        progressDialog.show();
	}
	
	/**
	 * This is the adapter's delete callback. It passes true as the flag, where
	 * toggleLocationEnabled and onResume pass false. On success the list is rebuilt; on failure an
	 * error dialog is shown.
	 */
	@Override
	public void deleteLocation(StnLocation location) {
		showProgress();
		NotificationsManager.getInstance(getActivity()).deleteLocation(location, true, new CompletionHandler() {
			
			@Override
			public void handle() {
				hideProgress();
				if (getActivity() == null) return;
				refreshLocations();
			}
		}, new CompletionHandler() {
			
			@Override
			public void handle() {
				hideProgress();
				if (getActivity() == null) return;
				new AlertDialog.Builder(getActivity())
			    .setTitle("Error")
			    .setMessage("There was a problem deleting your location.")
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        }
			     })
			     .show();
			}
		});
	}
	
	/**
	 * Returns true when either the GPS or the network provider is enabled. An exception from
	 * either query counts as that provider being off.
	 */
	final boolean isLocationEnabled() {
	    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	
	    boolean gps_enabled = false;
	    boolean network_enabled = false;
	
	    try {
	        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch(Exception ex) {}
	
	    try {
	        network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    } catch(Exception ex) {}
	
	    return gps_enabled || network_enabled;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When returning to the screen, an enabled mobile location that has a uuid is removed if
		// location services are now off. The list refreshes on success, and no failure handler is
		// given.
		StnLocation location = NotificationsManager.getInstance(getActivity()).getLocationWithName(NotificationsManager.kMobileLocationName);
		if (location != null && location.isEnabled() && location.getUuid() != null && !isLocationEnabled()) {
			NotificationsManager.getInstance(getActivity()).deleteLocation(location, false, new CompletionHandler() {
					
				@Override
				public void handle() {
					if (getActivity() == null) return;
					refreshLocations();
				}
			}, null);
		}
	}
	
	@Override
	public void toggleLocationEnabled(StnLocation location, boolean shouldBeEnabled) {
		showProgress();
		// There are three cases. Disabling deletes with the flag false. Enabling the mobile
		// location while services are off shows the settings dialog. Any other enable calls
		// initLocation on the existing object.
		if (!shouldBeEnabled) {
			NotificationsManager.getInstance(getActivity()).deleteLocation(location, false, new CompletionHandler() {
					
				@Override
				public void handle() {
					hideProgress();
					if (getActivity() == null) return;
					refreshLocations();
				}
			}, new CompletionHandler() {
				
				@Override
				public void handle() {
					hideProgress();
					if (getActivity() == null) return;
					new AlertDialog.Builder(getActivity())
				    .setTitle("Error")
				    .setMessage("There was a problem editing your location.")
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        }
				     })
				     .show();
				}
			});
		} else if (location.getName().equals(NotificationsManager.kMobileLocationName) && !isLocationEnabled()) {
			// No async call is made in this branch, so the progress dialog is closed right away.
			hideProgress();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Location Services is Disabled");
			builder.setMessage("In order to determine your current location, please turn on Location Services in your device settings.");
			builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			        getActivity().startActivity(intent);	
				}
			});
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			});
			builder.show();
			// Redraws the rows from the location data, which this branch leaves unchanged.
			adapter.notifyDataSetChanged();
		} else {
			// Unlike the search path, this re-initializes the existing location object rather than
			// building a new one.
			NotificationsManager.getInstance(getActivity()).initLocation(location, new CompletionHandler() {
				@Override
				public void handle() {
					hideProgress();
					if (getActivity() == null) return;
					refreshLocations();
				}
			}, new CompletionHandler() {
				@Override
				public void handle() {
					hideProgress();
					if (getActivity() == null) return;
					new AlertDialog.Builder(getActivity())
				    .setTitle("Error")
				    .setMessage("There was a problem editing your location.")
				    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        }
				     })
				     .show();
				}
			});
		}
	}

}

/*
 * Hosts either a settings screen or the alerts container fragment in one slot with id
 * alerts_container_fragment, depending on whether NotificationsManager reports a login. When
 * logged out, SettingsFragment is shown and given a handler that calls showContainer after login;
 * that swaps in AlertsContainerFragment and rebuilds the options menu. fragmentAdded decides
 * between add and replace for the slot, and containerShown gates the settings menu and the
 * container lookup in onResume. Results for request code 282 may show a popup, and other results
 * go to the locations tab when it is selected.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AlertsContainerActivity extends ActionBarActivity {

    private boolean fragmentAdded = false;
    private boolean containerShown = false;
    private AlertsContainerFragment containerFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts_container);

        // Creates the shared AlertStorageManager with this activity's context if none exists yet.
        AlertStorageManager.getInstance(this);

        if(NotificationsManager.getInstance(this).isLoggedIn()) {
            showContainer(savedInstanceState);
        } else {
            // This second setContentView replaces the inflated layout with a bare FrameLayout that
            // carries the slot id, so the fragment transactions below have a container.
            FrameLayout myPanel = new FrameLayout(this);
            myPanel.setId(R.id.alerts_container_fragment);
            setContentView(myPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            SettingsFragment settingsFragment = null;
            // On a fresh start a new SettingsFragment is added; after recreation the fragment
            // manager restores the fragment itself, so it is only looked up.
            if (savedInstanceState == null) {
                settingsFragment = new SettingsFragment();

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if(!fragmentAdded) {
                    fragmentTransaction.add(R.id.alerts_container_fragment, settingsFragment).commit();
                    fragmentAdded = true;
                } else {
                    fragmentTransaction.replace(R.id.alerts_container_fragment, settingsFragment).commit();
                }
            } else {
                fragmentAdded = true;
                if (getSupportFragmentManager().findFragmentById(R.id.alerts_container_fragment) instanceof SettingsFragment) {
                    settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(R.id.alerts_container_fragment);
                }
            }

            // The login handler is attached after recreation as well, because the restored
            // fragment is a new object.
            if (settingsFragment != null) {
                settingsFragment.setOnLoggedInHandler(new CompletionHandler() {
                    @Override
                    public void handle() {
                        // Passing null makes showContainer build a new container fragment.
                        // fragmentAdded is already true here, so it replaces SettingsFragment and
                        // invalidates the menu so the settings item can appear.
                        showContainer(null);
                    }
                });
            }
        }

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Inject our custom toolbar, if the option is set to do so.
        if(UniversalSettings.centerToolbarTitleText){

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.center_toolbar);

            TextView toolbarTitle = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title);
            toolbarTitle.setText(getTitle());

            toolbarTitle.setTypeface(FontColorManager.getInstance(this).toolbarTextTypeface);
            toolbarTitle.setTextColor(FontColorManager.getInstance(this).toolbarTextColor);
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontColorManager.getInstance(this).toolbarTextSize);

            toolbarTitle.invalidate();

        }

        if(UniversalSettings.backButtonAlertsContainer) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The settings item is offered only once the container is shown and the in-list register
        // toggle is not in use.
        if(containerShown && !UniversalSettings.addRegisterToggleToPreferences) {
            inflater.inflate(R.menu.alerts_container_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.settings) {
            Intent myIntent = new Intent(AlertsContainerActivity.this, SettingsActivity.class);
            myIntent.putExtra("fromAlertsContainerActivity", true);
            startActivity(myIntent);
            return true;
        }
        else if (id == android.R.id.home) {
            // The up arrow is treated as back, and the event still reaches super afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 282, a successful result with ADDED_NEW_LOC set to true shows the
            // add-location message; the button only closes the dialog.
            case 282:
                if (resultCode == RESULT_OK) {
                    if(data.getBooleanExtra("ADDED_NEW_LOC", false)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(AlertsContainerActivity.this);

                        String locMsg = StringManager.getInstance().addLocationPopupMessage;
                        alert
                                .setMessage(locMsg)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }
                break;
            default:
                // Other results are passed to the locations fragment only while tab 1 is current.
                // containerFragment stays null until showContainer or onResume sets it.
                if(containerFragment != null && containerFragment.getCurrentTabIndex() == 1) {
                    AlertLocationsFragment locsFrag = containerFragment.getLocationFragment();
                    if(locsFrag != null) {
                        locsFrag.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    public void onResume() {
        super.onResume();
        NotificationsManager.getInstance(this).ping();

        // After recreation showContainer creates no fragment and leaves containerFragment null, so
        // the restored fragment is fetched from the slot here.
        if(containerFragment == null && containerShown) {
            containerFragment = (AlertsContainerFragment)getSupportFragmentManager().findFragmentById(R.id.alerts_container_fragment);
        }
    }

    private void showContainer(Bundle savedInstanceState) {
        containerShown = true;
        // With saved state the fragment manager restores the existing fragment, so only
        // containerShown is set.
        if (savedInstanceState == null) {
            final AlertsContainerFragment containerFragment = new AlertsContainerFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is added when the slot is empty and replaces SettingsFragment when that
            // already occupies it.
            if(!fragmentAdded) {
                fragmentAdded = true;
                transaction.add(R.id.alerts_container_fragment, containerFragment).commit();
            } else {
                transaction.replace(R.id.alerts_container_fragment, containerFragment).commit();
                invalidateOptionsMenu();
            }
            this.containerFragment = containerFragment;

            // The removeInbox extra is checked only when the container fragment is newly created
            // here.
            if(getIntent().getBooleanExtra("removeInbox", false)) {
                this.containerFragment.removeInbox();
            }
        }
    }
}

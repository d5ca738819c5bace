/*
 * Shows the alert types of the active location grouped by category in a list, lets the user toggle
 * each subscription, and switches between that list and a logged-out message. onCreateView builds
 * the views, and reloadAlertTypes rebuilds the category list and the category-to-types map from
 * NotificationsManager's active location and hands them to the adapter. updateLoginState then
 * shows or hides views by login state. Checkbox toggles go through the adapter's change listener,
 * which records the choice locally, sends it through NotificationsManager and sets updatePending
 * until a result arrives. onResume skips its server fetch while that flag is set.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertPreferencesFragment extends Fragment implements AlertPreferencesAdapter.AlertPreferencesAdapterItemClickListener {

    /**
     * Shared by the switch's completion handlers: the handler that runs dismisses it and sets it
     * to null, so the null check makes a later handler leave it alone.
     */
    ProgressDialog progressDialog;

    private AlertPreferencesAdapter adapter;
    private TextView descriptionTextView;
    private ListView listView;

    private TextView loggedOutMessageView;

    private TextView toggleAlertsTextView;

    private SwitchCompat alertSwitch;

    private LinearLayout preferencesHeader;
    private TextView preferencesHeaderTextView;
    private TextView preferencesInformationTextView;

    private TextView enableAlertsTextView;

    private AlertType selectedAlertType;

    /**
     * Replaced by new objects on each reloadAlertTypes call; categories holds each category once
     * in first-seen order, and alertTypesByCategory maps each category to its types.
     */
    private ArrayList<String> categories;
    private HashMap<String, ArrayList<AlertType>> alertTypesByCategory;

    // Check to see if an update is pending.
    boolean updatePending = false;

    public AlertPreferencesFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView;

        // The layout is chosen from a global setting, and whichever one is used must contain the
        // view ids looked up below, or findViewById returns null.
        if (UniversalSettings.defaultLocationsLayout) {
            rootView = inflater.inflate(R.layout.fragment_force_phone_alert_preferences, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_alert_preferences, container, false);
        }

        TextView loggedOutMessage = (TextView) rootView.findViewById(R.id.logged_out_message);
        StringManager stringManager = StringManager.getInstance();
        loggedOutMessage.setText(stringManager.loggedOutMessagesPreferences);

        enableAlertsTextView = (TextView)rootView.findViewById(R.id.enable_alerts_text_view);

        loggedOutMessageView = (TextView)rootView.findViewById(R.id.logged_out_message);
        loggedOutMessageView.setTextColor(FontColorManager.getInstance(getActivity()).emptyStateTextViewColor);
        loggedOutMessageView.setTypeface(FontColorManager.getInstance(getActivity()).emptyStateTextViewFont);

        preferencesHeader = (LinearLayout)rootView.findViewById(R.id.preferences_header);

        // With this setting the header stays hidden, because updateLoginState only re-shows it
        // when the setting is off. A switch row takes its place to register or unregister for
        // alerts.
        if(UniversalSettings.addRegisterToggleToPreferences){
            preferencesHeader.setVisibility(View.GONE);

            LinearLayout toggleRegister = (LinearLayout)rootView.findViewById(R.id.toggle_registration_layout);

            toggleRegister.setBackgroundColor(FontColorManager.getInstance(getActivity()).preferencesCustomDisableAlertsBackgroundColor);
            toggleRegister.setVisibility(View.VISIBLE);

            toggleAlertsTextView = (TextView) rootView.findViewById(R.id.toggle_alerts_text_view);

            toggleAlertsTextView.setTextColor(FontColorManager.getInstance(getActivity()).preferencesCustomDisableAlertsTextViewColor);
            toggleAlertsTextView.setTypeface(FontColorManager.getInstance(getActivity()).preferencesCustomDisableAlertsTextViewFont);

            alertSwitch = (SwitchCompat) rootView.findViewById(R.id.alert_switch);
            alertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Turning the switch on shows a progress dialog and asks NotificationsManager
                    // to activate and register. The success and failure handlers both close the
                    // dialog and call updateLoginState, which sets the switch to match the
                    // resulting login state.
                    if (isChecked) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle("Loading");
                        progressDialog.show();
                        NotificationsManager.getInstance(getActivity()).activeAndRegister(new CompletionHandler() {
                            @Override
                            public void handle() {
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                updateLoginState();
                            }
                        }, new CompletionHandler() {
                            @Override
                            public void handle() {
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                updateLoginState();
                            }
                        });
                    } else {
                        // updateLoginState calls setChecked(false) when logged out, and
                        // CompoundButton fires this listener whenever the checked state changes.
                        // The login check keeps that programmatic uncheck from starting a
                        // deactivation for a user who is already logged out.
                        if (NotificationsManager.getInstance(getActivity()).isLoggedIn()) {
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setTitle("Loading");
                            progressDialog.show();

                            NotificationsManager.getInstance(getActivity()).deactivate(new CompletionHandler() {
                                @Override
                                public void handle() {
                                    if(progressDialog != null){
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    updateLoginState();
                                }
                            }, new CompletionHandler() {
                                @Override
                                public void handle() {
                                    if(progressDialog != null){
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    updateLoginState();
                                }
                            });
                        }
                    }
                }
            });
        }

        // On the first pass listView is still null and no adapter exists, so this only builds the
        // data collections; setUpAdapter below creates the adapter once listView has been found.
        reloadAlertTypes();

        preferencesHeaderTextView = (TextView)rootView.findViewById(R.id.preferences_header_text_view);
        preferencesHeaderTextView.setTextColor(FontColorManager.getInstance(getActivity()).alertPreferencesHeaderTextViewColor);
        preferencesHeaderTextView.setTypeface(FontColorManager.getInstance(getActivity()).alertPreferencesHeaderTextViewFont);

        preferencesInformationTextView = (TextView)rootView.findViewById(R.id.preferences_information_text_view);
        preferencesInformationTextView.setTextColor(FontColorManager.getInstance(getActivity()).alertPreferencesInformationTextViewColor);
        preferencesInformationTextView.setTypeface(FontColorManager.getInstance(getActivity()).alertPreferencesInformationTextViewFont);

        listView = (ListView) rootView.findViewById(R.id.listview);

        setUpAdapter();

        return rootView;
    }

    /**
     * Creates the adapter only once per fragment instance, but binds it to the current listView on
     * every call, because onCreateView can run again with a new view hierarchy while the adapter
     * field survives.
     */
    private void setUpAdapter(){
        if(adapter == null) {

            adapter = new AlertPreferencesAdapter(getActivity(), categories, alertTypesByCategory, listView, false);
            adapter.setChangeListener(new AlertPreferencesAdapter.AlertPreferencesAdapterChangeListener() {
                @Override
                public void toggledCheckBox(int index, boolean checked, AlertType alertType) {
                    // The toggle is applied to the AlertType object and recorded through
                    // setAlertTypeEnabled before the lists are rebuilt and the server update is
                    // sent.
                    alertType.setSubscribed(checked);
                    NotificationsManager.getInstance(getActivity()).setAlertTypeEnabled(alertType.getCode(), checked);
                    Log.e("!", "SET ALERTS: (" + alertType.getCode() + ") " + checked);
                    reloadAlertTypes();

                    // Set before the request and cleared in both handlers, so onResume does not
                    // fetch subscriptions while this update is outstanding.
                    updatePending = true;
                    NotificationsManager.getInstance(getActivity()).updateSubscriptions(alertType,
                            new CompletionHandler() {
                                @Override
                                public void handle() {
                                    updatePending = false;
                                }
                            },
                            new CompletionHandler() {
                                @Override
                                public void handle() {
                                    updatePending = false;
                                    // The failure can arrive after the fragment is detached; with
                                    // no activity there is no context for the dialog, so the error
                                    // is dropped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                                    alert
                                            .setTitle("Error")
                                            .setMessage("There was a problem updating your subscription.")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            }
                    );
                }
            });

        }

        adapter.setListView(listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadAlertTypes();
        updateLoginState();

        // The fetch runs only when no update is pending, and on success the lists and login state
        // are refreshed a second time. No failure handler is passed.
        if(!updatePending) {

            NotificationsManager.getInstance(getActivity()).getSubscriptions(
                    new CompletionHandler() {
                        @Override
                        public void handle() {
                            reloadAlertTypes();
                            updateLoginState();
                        }
                    },
                    null
            );
        }
    }

    /**
     * Groups the alert types in the active location's subscriptions by category. If there is no
     * location, no uuid or no types, both collections stay empty and the list shows nothing.
     */
    void reloadAlertTypes() {
        categories = new ArrayList<String>();
        alertTypesByCategory = new HashMap<String, ArrayList<AlertType>>();

        StnLocation loc = NotificationsManager.getInstance(getActivity()).getActivateLocation();
        if(loc != null && loc.getUuid() != null && loc.getSubscriptions() != null && loc.getSubscriptions().values().size() > 0) {
            for (AlertType type : loc.getSubscriptions().values()) {

                // Example: types X (category A), Y (B) and Z (A), in iteration order, give
                // categories [A, B] and a map of A to [X, Z] and B to [Y].
                if(!categories.contains(type.getCategory())) {
                    categories.add(type.getCategory());
                }

                ArrayList<AlertType> currTypes = alertTypesByCategory.get(type.getCategory());
                if(currTypes == null){
                    currTypes = new ArrayList<AlertType>();
                    alertTypesByCategory.put(type.getCategory(), currTypes);
                }

                currTypes.add(type);
            }
        }

        // There are three cases. If the view exists but no adapter does, the adapter is created
        // with the new collections. If an adapter exists, it is given the new objects and
        // refreshed. Before the view exists, only the fields change.
        if(listView != null && adapter == null){
            setUpAdapter();
        }else if(adapter != null){
            adapter.setCategories(categories);
            adapter.setAlertTypes(alertTypesByCategory);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires onCreateView to have run, because listView, its adapter, preferencesHeader and
     * loggedOutMessageView are used without checks. The toggle views are null when the register
     * toggle setting is off, which is why they are checked.
     */
    void updateLoginState() {
        ((AlertPreferencesAdapter) listView.getAdapter()).notifyDataSetChanged();

        if (NotificationsManager.getInstance(getActivity()).isLoggedIn()) {

            // This matches onCreateView, which hid the header for the register toggle setting, so
            // the header returns only when that setting is off.
            if(!UniversalSettings.addRegisterToggleToPreferences){
                preferencesHeader.setVisibility(View.VISIBLE);
            }

            if(toggleAlertsTextView != null){
                toggleAlertsTextView.setText("Disable Alerts");
            }

            listView.setVisibility(View.VISIBLE);
            loggedOutMessageView.setVisibility(View.GONE);

            if(alertSwitch != null){
                alertSwitch.setChecked(true);
            }
        } else {
            if(toggleAlertsTextView != null){
                toggleAlertsTextView.setText("Enable Alerts");
            }

            preferencesHeader.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            loggedOutMessageView.setVisibility(View.VISIBLE);

            if(alertSwitch != null){
                alertSwitch.setChecked(false);
            }
        }
    }

    /**
     * A null type clears the description text rather than reading from it.
     */
    public void setSelectedAlertType(AlertType type) {
        selectedAlertType = type;
        descriptionTextView.setText(type == null ? "" : type.getDescription());
    }

    @Override
    public void itemClicked(AlertType alertType) {
        setSelectedAlertType(alertType);
    }
}

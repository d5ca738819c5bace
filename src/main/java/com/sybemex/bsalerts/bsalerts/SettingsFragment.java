/*
 * Drives the single alerts switch. showState mirrors NotificationsManager's login state on the
 * switch and reattaches the listener. A user toggle disables the switch and starts either
 * activeAndRegister or deactivate, whose success or failure callback redraws the switch from the
 * real state. On success after enabling, it also turns on following the current location and calls
 * the handler given to setOnLoggedInHandler.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * The alerts switch: turning it on gets the keys, registers the device and activates the
 * subscriber (then tells the logged-in handler); turning it off deactivates the subscriber.
 */
public class SettingsFragment extends Fragment {
    /**
     * Optional. It is called only after alerts were turned on successfully, never after turning
     * them off.
     */
    private CompletionHandler onLoggedInHandler;
    private SwitchCompat enableSwitch;

    public SettingsFragment() {
    }

    public void setOnLoggedInHandler(CompletionHandler handler) {
        onLoggedInHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        FontColorManager fonts = FontColorManager.getInstance(getActivity());

        TextView welcome = (TextView) rootView.findViewById(R.id.settings_welcome_text_view);
        welcome.setTextColor(fonts.settingsWelcomeTextViewColor);
        welcome.setTypeface(fonts.settingsWelcomeTextViewFont);
        TextView enableText = (TextView) rootView.findViewById(R.id.settings_enable_alerts_text_view);
        enableText.setTextColor(fonts.settingsEnableAlertsTextViewColor);
        enableText.setTypeface(fonts.settingsEnableAlertsTextViewFont);

        enableSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_enable_alerts_switch);
        showState();
        return rootView;
    }

    private void showState() {
        // The listener is removed before setChecked, because setting the state in code would
        // otherwise fire setAlertsEnabled and start a request.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(NotificationsManager.getInstance(getActivity()).isLoggedIn());
        // Re-enables the switch that setAlertsEnabled disabled while its request ran.
        enableSwitch.setEnabled(true);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAlertsEnabled(isChecked);
            }
        });
    }

    private void setAlertsEnabled(final boolean enable) {
        // Disabled so that no second request starts before this one answers. showState enables it
        // again.
        enableSwitch.setEnabled(false);
        final NotificationsManager manager = NotificationsManager.getInstance(getActivity());
        CompletionHandler success = new CompletionHandler() {
            @Override
            public void handle() {
                // The reply may come after the fragment is detached. The view is redrawn only
                // while the fragment is added, but the manager and handler steps below still run.
                if (isAdded()) {
                    showState();
                }
                if (enable) {
                    // alerts follow the device where it is, until its box on the locations tab is cleared
                    manager.enabledCurrentLocation(true);
                }
                if (enable && onLoggedInHandler != null) {
                    onLoggedInHandler.handle();
                }
            }
        };
        CompletionHandler failure = new CompletionHandler() {
            @Override
            public void handle() {
                if (isAdded()) {
                    showState();
                    new AlertDialog.Builder(getActivity())
                            .setMessage(enable ? "Alerts could not be enabled." : "Alerts could not be disabled.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        };
        if (enable) {
            manager.activeAndRegister(success, failure);
        } else {
            manager.deactivate(success, failure);
        }
    }
}

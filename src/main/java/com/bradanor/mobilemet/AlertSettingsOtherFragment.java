/*
 * Builds the alert settings screen that turns alerts off and sets how often location updates run.
 * onCreate fetches the shared application object and its alert configuration, and the listeners
 * attached in onCreateView write to both. The view is inflated once and reused when the view is
 * recreated, so listeners are attached only on the first inflation. The deactivate button clears
 * the master alert flag and stops the location service. The seek bar snaps to one of three
 * positions that map to LOW, MEDIUM and HIGH update frequency.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;

public class AlertSettingsOtherFragment extends Fragment {
    SybeMexApplication application;
    AlertConfiguration alertConfiguration;
    private Button deactivateButton;
    private SeekBar frequencySeekBar;
    /**
     * Kept across onDestroyView so a later onCreateView can return the same view; onDestroyView
     * hands it to Util.yankFromParent.
     */
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = SybeMexApplication.getInstance();
        alertConfiguration = application.getAlertConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips re-inflation and keeps the existing listeners and seek
        // bar position.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_alert_other, container, false);

        deactivateButton = (Button) rootView.findViewById(R.id.deactivateButton);
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            private final AlertSettingsOtherFragment fragment = AlertSettingsOtherFragment.this;
            @Override
            public final void onClick(View v) {
                Activity activity = fragment.getActivity();
                FlurryAgent.logEvent("User deactivated Alerts");
                // The flag is cleared before the activity check, so alerts are disabled even when
                // getActivity returns null because the fragment is detached.
                fragment.alertConfiguration.setAlertsMasterEnableFlag(false);
                if (activity != null) {
                    activity.stopService(new Intent(activity, LocationUpdateService.class));
                    activity.finish();
                }
            }
        });

        SybeMexApplication.UpdateFrequency freq = application.getLocationUpdateFrequency();

        frequencySeekBar = (SeekBar) rootView.findViewById(R.id.frequencySeekbar);
        // Any other frequency, including LOW, leaves the bar at whatever progress it already has.
        if (freq == SybeMexApplication.UpdateFrequency.MEDIUM) frequencySeekBar.setProgress(50);
        else if (freq == SybeMexApplication.UpdateFrequency.HIGH) frequencySeekBar.setProgress(100);
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Latest progress reported during a drag, so the snap in onStopTrackingTouch uses
            // where the thumb was released.
            private int progress = 0;
            private final AlertSettingsOtherFragment fragment = AlertSettingsOtherFragment.this;

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
                // Snap to the nearest of three stops: below 25 goes to 0 (LOW), 25 to 74 goes to
                // 50 (MEDIUM), and 75 or more goes to 100 (HIGH). For example, a release at 60
                // saves MEDIUM and moves the thumb to 50.
                if (progress < 25) { progress = 0; fragment.application.setLocationUpdateFrequency(SybeMexApplication.UpdateFrequency.LOW); }
                else if (progress < 75) { progress = 50; fragment.application.setLocationUpdateFrequency(SybeMexApplication.UpdateFrequency.MEDIUM); }
                else { progress = 100; fragment.application.setLocationUpdateFrequency(SybeMexApplication.UpdateFrequency.HIGH); }

                // Moving the thumb here fires onProgressChanged again, which only stores the same
                // snapped stop.
                seekBar.setProgress(progress);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.logPageView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.yankFromParent(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows a media control tile whose stop button, start button and volume slider each forward to a
 * static MediaPlayerService call, passing the host activity as context. Start plays a live stream
 * whose host is read from a system property.
 */
package com.bradanor.mobilemet;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

public class TabletMediaTile extends Fragment {
    protected static String TAG = "TabletMediaTile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.tablet_media_tile, container, false);

        ((Button)root.findViewById(R.id.stop_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stop needs only the context, and this fragment keeps no playback state of its
                // own.
                MediaPlayerService.stop(getActivity());
            }
        });

        ((Button)root.findViewById(R.id.start_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stream's host is a setting (mobilemet.radio.host); runs here point it at the stand-in server.
                MediaPlayerService.play(getActivity(), Uri.parse("http://" + System.getProperty("mobilemet.radio.host", "radio-stream.example") + "/live-64"),
                        null, null);
            }
        });


        SeekBar volume = (SeekBar)root.findViewById(R.id.media_volume_slider);
        // With a maximum of 100, dividing progress by 100.0f gives a volume from 0.0 to 1.0, so 50
        // becomes 0.5f.
        volume.setMax(100);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes set by code also update the volume.
                MediaPlayerService.volume(getActivity(), progress / 100.0f);
            }

            // Touch start and stop need no action because each progress change already sets the
            // volume.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }
}

/*
 * A fragment whose stop button, play button and volume slider each call a static method on
 * MediaPlayerService, with the host activity as context. The page configuration is looked up once
 * in onCreateView and captured by the play listener. Each press of play therefore uses the media
 * URI, title and subtitle from that single lookup.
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

public class MediaView extends Fragment
{
    @SuppressWarnings("unused")
    protected static String TAG = "MediaView";

    public MediaView()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast requires that the page registered for this fragment is a MediaTab, or it throws
        // ClassCastException. It is final so the anonymous play listener can capture it.
        final MediaTab config = (MediaTab)SybeMexConfig.pageForFragment(this);
        View view = inflater.inflate(R.layout.media_view, container, false);

        Button stop = (Button)view.findViewById(R.id.stopButton);
        stop.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v)
            {
                MediaView.this.stopPlaying();
            }
        });

        Button play = (Button)view.findViewById(R.id.startButton);
        play.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v)
            {
                MediaView.this.playMedia(config);
            }
        });

        SeekBar volume = (SeekBar)view.findViewById(R.id.volume);
        // The 0–100 range pairs with the division by 100 in updateVolume, so the slider maps onto
        // a 0.0–1.0 volume.
        volume.setMax(100);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is not checked, so programmatic progress changes also reach the
                // service.
                MediaView.this.updateVolume(progress);
            }

            public final void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public final void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        return view;
    }

    private void playMedia(MediaTab config)
    {
        MediaPlayerService.play(getActivity(), Uri.parse(config.media.media), config.media.title, config.media.subtitle);
    }

    private void stopPlaying()
    {
        MediaPlayerService.stop(getActivity());
    }

    private void updateVolume(int level)
    {
        // Float division, so for example progress 35 becomes 0.35f, whereas integer division would
        // give 0.
        MediaPlayerService.volume(getActivity(), (level / 100.0f));
    }
}

/*
 * Fragment that inflates a clickable tile and, when tapped, opens a timeline popup dialog with the
 * same twitter and title arguments.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tile or button for a twitter timeline (argument "twitter"); a tap opens the timeline in a
 * popup. Subclasses set layout in their constructor.
 */
public class TabletTwitterButton extends Fragment
{
	/**
	 * onCreateView reads this field, so a subclass must assign it before the view is created.
	 */
	protected int layout = R.layout.tablet_twitter_button;

	public TabletTwitterButton()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inf.inflate(layout, container, false);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showTimeline();
			}
		});
		return v;
	}

	/**
	 * Opens the timeline named by the "twitter" argument as a popup.
	 */
	protected void showTimeline()
	{
		TabletTwitterView popup = new TabletTwitterView();
		Bundle args = new Bundle();
		// The fragment must have arguments set, or getArguments returns null here.
		args.putString("twitter", getArguments().getString("twitter"));
		args.putString("title", getArguments().getString("title"));
		popup.setArguments(args);
		// The popup is shown through this fragment's manager under the tag twitter.
		popup.show(getFragmentManager(), "twitter");
	}
}

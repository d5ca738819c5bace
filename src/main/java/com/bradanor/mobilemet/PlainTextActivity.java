/*
 * Shows text passed in the "caption" and "text" intent extras, with the caption as the title and
 * an Up button that closes the activity.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class PlainTextActivity extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_plain_text);
		// Extras are required; with none, b is null and reading the caption throws.
		Bundle b = getIntent().getExtras();
		String caption = b.getString("caption");
		String text = b.getString("text");
		setTitle(caption);
		TextView view = (TextView)findViewById(R.id.textView1);
		view.setText(text);
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setIcon(R.drawable.ic_action_bar);
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every menu item is reported as handled; only Up acts, by finishing.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}

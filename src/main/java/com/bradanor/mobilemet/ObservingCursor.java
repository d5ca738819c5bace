/*
 * Wraps a cursor so that any content observer registered on it joins the provider's shared
 * observer list, which the provider notifies when the options change. The cursor also keeps its
 * own list of what it added, so close can withdraw exactly those observers.
 */
package com.bradanor.mobilemet;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

/**
 * An options cursor whose content observers PrefsProvider notifies when the options change.
 */
final class ObservingCursor extends CursorWrapper
{
	final PrefsProvider provider;
	private final ArrayList<ContentObserver> registered = new ArrayList<ContentObserver>();

	ObservingCursor(PrefsProvider provider, Cursor cursor)
	{
		super(cursor);
		this.provider = provider;
	}

	@Override
	public void registerContentObserver(ContentObserver observer)
	{
		// provider.observers is shared by every open cursor, so each access locks on the list
		// itself.
		synchronized (provider.observers)
		{
			provider.observers.add(observer);
		}
		registered.add(observer);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer)
	{
		synchronized (provider.observers)
		{
			provider.observers.remove(observer);
		}
		registered.remove(observer);
	}

	@Override
	public void close()
	{
		synchronized (provider.observers)
		{
			// removeAll drops every occurrence of each observer registered through this cursor.
			// super.close runs last, so the provider stops notifying before the wrapped cursor
			// closes.
			provider.observers.removeAll(registered);
		}
		registered.clear();
		super.close();
	}
}

/*
 * Binds rows of a notices cursor to list items, using a compact layout for most rows and an
 * expanded layout for the one row whose id equals the inbox's selectedId. Item ids come from a
 * separate id array that must be set alongside each cursor in the same order. The two view types
 * stop the list from recycling a compact view into the expanded row or the reverse. Every column
 * index and lookup table is read from NoticesInboxActivity.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * The stored notices, newest first. The notice the inbox has selected shows its message; unread
 * notices have a bold title; the badge shows the notice's BTI in its colour.
 */
final class NoticesCursorAdapter extends CursorAdapter {
	final NoticesInboxActivity inbox;
	private long[] noticeIds = new long[0];

	NoticesCursorAdapter(NoticesInboxActivity inbox, Context context) {
		super(context, null, 0);
		this.inbox = inbox;
	}

	/**
	 * The notice ids in cursor order, as loaded with the cursor.
	 */
	void setNoticeIds(long[] noticeIds) {
		// A null array is replaced by an empty one, so getItemId then falls back to the cursor's
		// own id for every position.
		this.noticeIds = noticeIds == null ? new long[0] : noticeIds;
	}

	@Override
	public long getItemId(int position) {
		return position < noticeIds.length ? noticeIds[position] : super.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is a compact row and type 1 the selected, expanded row. The list only recycles a
		// view into a row of the same type, so the layout newView chose stays correct for that
		// row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemId(position) == inbox.selectedId ? 1 : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// This must agree with getItemViewType, which compares getItemId instead of the id column,
		// so the id array and the cursor have to be in the same order.
		boolean expanded = cursor.getLong(NoticesInboxActivity.idColumnIndex) == inbox.selectedId;
		return LayoutInflater.from(context).inflate(expanded ? R.layout.saftnet_expanded_list_item : R.layout.saftnet_list_item,
				parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int type = cursor.getInt(NoticesInboxActivity.alertTypeColumnIndex);
		// Out-of-range alert types fall back to the last table entry. For example, with a 5-entry
		// table both -1 and 99 use index 4.
		AlertTypeInfo info = NoticesInboxActivity.alertTypes[
				(type >= 0 && type < NoticesInboxActivity.alertTypes.length) ? type : NoticesInboxActivity.alertTypes.length - 1];
		((ImageView) view.findViewById(R.id.notice_icon)).setImageResource(info.smallIcon);

		TextView title = (TextView) view.findViewById(R.id.notice_title);
		title.setText(cursor.getString(NoticesInboxActivity.alertTypeTextColumnIndex));
		boolean unread = cursor.getInt(NoticesInboxActivity.unreadColumnIndex) != 0;
		title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);

		// issued is stored in seconds, and Date expects milliseconds, so 1000 becomes 1000000.
		Date issued = new Date(cursor.getLong(NoticesInboxActivity.issuedColumnIndex) * 1000L);
		((TextView) view.findViewById(R.id.notice_time)).setText(
				DateFormat.getMediumDateFormat(context).format(issued) + " " + DateFormat.getTimeFormat(context).format(issued));

		BTITextView badge = (BTITextView) view.findViewById(R.id.notice_bti);
		int bti = cursor.getInt(NoticesInboxActivity.btiColumnIndex);
		badge.setText(String.valueOf(bti));
		// The BTI is clamped into the colour table while the badge text keeps the raw value. For
		// example, with 4 colours, -2 uses index 0 and 7 uses index 3.
		badge.setColor(NoticesInboxActivity.alertColors[Math.max(0, Math.min(bti, NoticesInboxActivity.alertColors.length - 1))]);

		TextView message = (TextView) view.findViewById(R.id.notice_message);
		// Layouts without a message view return null here, so the message is only set where the
		// layout has one.
		if (message != null)
			message.setText(cursor.getString(NoticesInboxActivity.messageColumnIndex));
	}
}

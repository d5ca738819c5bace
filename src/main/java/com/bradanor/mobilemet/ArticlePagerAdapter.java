/*
 * Pages through a Cursor of articles and makes one TabletArticlesWebView fragment per row with the
 * page id, title, author and either the url or the content. The owning fragment's child fragment
 * manager holds the pages, and the adapter attaches itself to the given ViewPager when
 * constructed.
 */
package com.bradanor.mobilemet;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

final class ArticlePagerAdapter extends FragmentStatePagerAdapter {

  private final Context context;
  private int pageId;
  private final ViewPager pager;
  private Cursor cursor;
  private boolean urlMode;

  public ArticlePagerAdapter(Fragment fragment, int pageId, ViewPager pager, boolean urlMode) {
    super(fragment.getChildFragmentManager());
    this.context = fragment.getActivity();
    this.pageId = pageId;
    this.pager = pager;
    // The cursor is still null here, so the pager starts with zero pages until setCursor is
    // called.
    this.pager.setAdapter(this);
    this.cursor = null;
    this.urlMode = urlMode;
  }

  public final void setCursor(Cursor cursor) {
    // Passing the same cursor again does not notify, and the previous cursor is not closed here.
    if (this.cursor != cursor) {
      this.cursor = cursor;
      notifyDataSetChanged();
    }
  }

  public final Cursor getCursor() {
    return cursor;
  }

  @Override
  public final int getCount() {
    return cursor == null ? 0 : cursor.getCount();
  }

  @Override
  public final Fragment getItem(int position) {
    cursor.moveToPosition(position);
    Bundle args = new Bundle();
    args.putInt("page_id", pageId);
    // Columns are read by index: 1 is title, 2 is author, 3 is content and 4 is url.
    args.putString("title", cursor.getString(1));
    args.putString("author", cursor.getString(2));
    if (urlMode) {
      args.putString("url", cursor.getString(4));
    } else {
      args.putString("content", cursor.getString(3));
    }
    return Fragment.instantiate(context, TabletArticlesWebView.class.getName(), args);
  }
}

/*
 * Hosts the tablet article pager fragment full screen with an ad, passing it the fragment
 * arguments carried in the launching intent. The pager is added only on first creation, since
 * after recreation the fragment manager restores the existing one. The action bar's home button
 * simply finishes the activity.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.lanvira.wx.R;

public class TabletArticlesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tablet_articles);
        // The launching intent must carry this bundle, as both the ad setup and the pager fragment
        // read from it.
        Bundle fragmentArgs = getIntent().getBundleExtra("fragmentArgs");

        Util.setupAd(this, fragmentArgs.getInt("page_id"), 1, false);

        // Skipped on recreation because the fragment manager restores the previous pager; adding
        // it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            Fragment articlesViewPager = new TabletArticlesViewPager();
            articlesViewPager.setArguments(fragmentArgs);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // The tag allows the pager fragment to be looked up later by name.
            ft.replace(R.id.container, articlesViewPager, "articles_view_pager");
            ft.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setLogo(R.drawable.ic_drawer);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.ic_drawer);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	Util.logPageView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;

        switch (item.getItemId()) {
        // Home closes this activity and returns to whatever screen launched it.
        case android.R.id.home:
            finish();
            rc = true;
            break;

        default:
            rc = super.onOptionsItemSelected(item);
            break;
        }

        return rc;
    }

}

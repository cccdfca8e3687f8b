package com.meldavik.golftimes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.meldavik.golftimes.account.MyAccountFragment;
import com.meldavik.golftimes.help.HelpFragment;
import com.meldavik.golftimes.search.SearchFragment;

/**
 * The launcher screen: the search, account and help tabs under the action bar, which holds the
 * options menu of the search tab.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab. android.R.id.tabcontent is the container in R.layout.main
		// that holds the fragment of the selected tab.
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		// The tags name each tab to the tab host. Search is added first, so it is the tab shown at
		// start.
		tabHost.addTab(tabHost.newTabSpec("search").setIndicator(getString(R.string.tabSearch)),
				SearchFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("myAccount").setIndicator(getString(R.string.tabMyAccount)),
				MyAccountFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("help").setIndicator(getString(R.string.tabHelp)),
				HelpFragment.class, null);
	}
}

/*
 * Shows the about page by adding the fragment once, with the intent's extras.
 */
package com.galvevik.plugin;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The about page: hosts AboutusFragment, handing it the intent's extras.
 */
public class AboutUsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreate the fragment comes back on its own; adding it again would give two
		// copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, AboutusFragment.getInstance(getIntent().getExtras()), AboutusFragment.TAG)
					.commit();
		}
	}
}

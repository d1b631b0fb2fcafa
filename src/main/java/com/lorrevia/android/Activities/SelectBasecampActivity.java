/*
 * Hosts ChooseBasecampFragment and passes it the "ispeekable" intent extra, which is false when
 * absent, and plays slide animations when the screen opens and pauses.
 */
package com.lorrevia.android.Activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lorrevia.android.Fragments.ChooseBasecampFragment;
import com.lorrevia.android.R;

public class SelectBasecampActivity extends BaseActivity {
	
	boolean isPeekable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_basecamp);
		
		isPeekable = getIntent().getBooleanExtra("ispeekable", false);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// This uses the platform fragment manager, so the fragment placed here must be a framework
		// fragment rather than a support-library one.
		transaction.replace(R.id.choose_basecamp_container, ChooseBasecampFragment.newInstance(isPeekable));
		transaction.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
	}
}

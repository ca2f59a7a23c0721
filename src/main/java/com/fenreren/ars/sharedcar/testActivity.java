/*
 * Shows the external_3 layout and does nothing else.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.os.Bundle;

public class testActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.external_3);
	}
}

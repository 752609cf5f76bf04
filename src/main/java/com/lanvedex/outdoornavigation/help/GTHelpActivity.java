package com.lanvedex.outdoornavigation.help;

import android.os.Bundle;

import com.lanvedex.outdoornavigation.R;
import com.lanvedex.outdoornavigation.common.AGTActivity;

/**
 * The help screen that the main menu's Info item opens.
 */
public class GTHelpActivity extends AGTActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}

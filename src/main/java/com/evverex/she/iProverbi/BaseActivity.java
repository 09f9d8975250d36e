/*
 * Keeps StaticVariable's shared state across activity recreation. onSaveInstanceState stores the
 * bundle from StaticVariable.saveState under "bundle". onCreate, only when a saved state exists,
 * hands it back to restoreState and re-creates the shared preferences instance. Configuration
 * changes get only the default handling.
 */
package com.evverex.she.iProverbi;

import android.content.res.Configuration;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle savedState = null;
		if(savedInstanceState != null) {
			savedState = savedInstanceState.getBundle("bundle");
			StaticVariable.restoreState(savedState,getPackageName());
			new ConfigurationPreferences(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle state=StaticVariable.saveState(getPackageName());
		outState.putBundle("bundle",state);
		super.onSaveInstanceState(outState);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/* This is a empty function since we do not need any action here */
	}
}

/*
 * Launcher entry that opens Proverbi straight away and finishes, so Back from Proverbi does not
 * return to it.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Proverbi.class));
		finish();
	}
}

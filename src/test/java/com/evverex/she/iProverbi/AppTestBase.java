package com.evverex.she.iProverbi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up: the app's statics outlive a Robolectric test, so each test starts clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void resetStatics() {
		StaticVariable.configuration = null;
		StaticVariable.proverbiML = null;
		StaticVariable.index = 0;
		StaticVariable.mTts = null;
		ProverbiStatic.currentDeviceLang = null;
	}

	/** Starts Splash as the launcher does and follows it to Proverbi. */
	static ActivityController<Proverbi> launch() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(Proverbi.class, next).setup();
	}

	/** Delivers a broadcast as the C2DM service, which holds its SEND permission, does. */
	static void c2dm(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity act, String name) {
		return (T) act.findViewById(Math.abs(name.hashCode()));
	}

	static String proverb(Activity act) {
		return ((TextView) view(act, "proverbiotext")).getText().toString();
	}
}

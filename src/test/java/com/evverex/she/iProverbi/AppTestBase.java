package com.evverex.she.iProverbi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import servers.AppServers;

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

	/** Starts the store/push replacement and points the JVM's http and https proxies at it. */
	static AppServers startServers() throws Exception {
		AppServers servers = new AppServers(new File("stubs/servers/caches"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(servers.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(servers.tunnelPort()));
		return servers;
	}

	/** Waits, running the main looper, until done holds; fails after about ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the language dialog from the flag, ticks just the given languages and presses Ok. */
	static AlertDialog chooseLanguages(Activity act, String... langs) {
		view(act, "flag").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for(int i = 0; i < list.getCount(); i++) {
			boolean wanted = false;
			for(String lang : langs) wanted |= new Locale(lang).getDisplayLanguage().equals(list.getItemAtPosition(i));
			if(list.isItemChecked(i) != wanted) shadowOf(dialog).clickOnItem(i);
		}
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		return dialog;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity act, String name) {
		return (T) act.findViewById(Math.abs(name.hashCode()));
	}

	static String proverb(Activity act) {
		return ((TextView) view(act, "proverbiotext")).getText().toString();
	}
}

/*
 * Runs the network jobs against the local store and push servers: rating, push registration, push
 * messages, the language cache update and failure reporting. Servers start before and stop after
 * each test. Assertions read what the servers recorded (votes, registrations, push status) and
 * what the app showed or saved. Background work is awaited with waitFor, which keeps the main
 * looper running.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import servers.AppServers;

/** Jobs that talk to the store and push servers, through the replacement in stubs/. */
public class ServerJobsTest extends AppTestBase {
	private AppServers servers;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		servers = startServers();
	}

	@After
	public void stopServer() {
		servers.stop();
	}

	private static void userRates(RatingBar bar, int keyCode) {
		// Feeds a key press to the bar so the change counts as made by the user.
		bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void ratingSendsOneVoteAfterTheUserSettles() throws Exception {
		Proverbi act = launch().get();
		String key = StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("key");
		RatingBar bar = view(act, "stars");
		int stars = (int) bar.getRating();
		// Moves one star away and back within 300 ms, so the user settles on the original rating.
		userRates(bar, stars > 1 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		userRates(bar, stars > 1 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After 500 quiet ms the send starts; only one vote, with the settled value, reaches the
		// server.
		assertEquals("Invio del voto in corso", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "Voto inviato".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(String.valueOf(stars)), servers.votes.get(key));
	}

	@Test
	public void registrationIsRequestedStoredAndUploaded() throws Exception {
		launch();
		// A fresh install asks C2DM for an id at launch.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		// The id arrives as a REGISTRATION broadcast.
		c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "registration-1"));
		String device = Library.uniqueIdentifierForInstall();
		waitFor(() -> "registration-1".equals(servers.registrations.get(device)));
		// tokenToUpload2 clears once the upload has succeeded.
		waitFor(() -> !ConfigurationPreferences.getMe().getGenericBooleanPreferences("tokenToUpload2"));

		servers.registrations.clear();
		launch();
		// A second launch re-uploads the stored id without asking C2DM again.
		waitFor(() -> "registration-1".equals(servers.registrations.get(device)));
		assertNull(shadowOf(app).getNextStartedService());

		c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE").putExtra("registration_id", "other"));
		// A reply carrying an error leaves the stored id unchanged.
		assertEquals("registration-1", ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId"));
	}

	@Test
	public void pushMessagesBecomeNotificationsAndAreAcknowledged() throws Exception {
		// The first message has alert text and the default sound; the second has the alert "null",
		// no sound and a url.
		c2dm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				"{\"guid\":\"g1\",\"pushid\":\"p1\",\"aps\":{\"alert\":\"Nuovi proverbi\",\"sound\":\"default\"},\"data\":{}}"));
		c2dm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				"{\"guid\":\"g2\",\"pushid\":\"p2\",\"aps\":{\"alert\":\"null\",\"sound\":\"\"},\"data\":{\"url\":\"http://site.example/news\"}}"));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		// Posting order is not assumed, so the two notifications are told apart by their text.
		Notification first = posted.get(0).extras.getString(Notification.EXTRA_TEXT).equals("Nuovi proverbi") ? posted.get(0) : posted.get(1);
		Notification second = first == posted.get(0) ? posted.get(1) : posted.get(0);
		assertEquals("iProverbi", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Splash.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		// A "null" alert falls back to the HaiUnaNotifica string.
		assertEquals(app.getString(R.string.HaiUnaNotifica), second.extras.getString(Notification.EXTRA_TEXT));
		// With a url the notification opens it; without one it opens Splash.
		assertEquals("http://site.example/news", shadowOf(second.contentIntent).getSavedIntent().getDataString());
		// Each push is acknowledged to the server with status 3.
		waitFor(() -> "3".equals(servers.pushStatus.get("p1")) && "3".equals(servers.pushStatus.get("p2")));
	}

	@Test
	public void cacheUpdateBringsNewLanguages() throws Exception {
		// The cache update asks the store over https alone
		System.setProperty("http.proxyPort", "1");
		Proverbi act = launch().get();
		File french = new File(act.getCacheDir(), "strings2-fr.json");
		// The file is written in the background; a trailing ] shows it is complete.
		waitFor(() -> FlashAccess.txtLoader(french.getPath()) != null && FlashAccess.txtLoader(french.getPath()).trim().endsWith("]"));
		// The dialog now lists three languages.
		assertEquals(3, chooseLanguages(act, "fr").getListView().getCount());
		assertEquals("{\"fr\":\"1\"}", ConfigurationPreferences.getMe().getGenericStringPreferences("langSelected"));
		assertTrue(FlashAccess.txtLoader(french.getPath()).contains(proverb(act)));
		// The shown proverb comes from the French file and the flag switches to French.
		assertEquals(R.drawable.fr, shadowOf(((ImageView) view(act, "flag")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void failuresAreReported() throws Exception {
		Proverbi act = launch().get();
		servers.stop();
		// With the server stopped, a rating ends in the unreachable-server toast.
		userRates(view(act, "stars"), KeyEvent.KEYCODE_DPAD_LEFT);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Non è possibile raggiungere il server"));

		servers = startServers();
		ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", null);
		ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", false);
		// Sending with no stored id marks the token as still to upload.
		C2DMReceiver.sendRegistrationId(app, false);
		assertTrue(ConfigurationPreferences.getMe().getGenericBooleanPreferences("tokenToUpload2"));
	}
}

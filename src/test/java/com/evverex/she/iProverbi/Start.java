package com.evverex.she.iProverbi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import servers.AppServers;

/**
 * Starts the app as a user would on its host here (Robolectric): the store/push replacement runs,
 * the proxy points at it, Splash is launched and what the main screen shows is printed.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		AppServers servers = startServers();
		Proverbi act = launch().get();
		// The C2DM service is the host's: it answers the REGISTER intent with an id
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		c2dm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "registration-" + System.nanoTime()));
		for(int i = 0; i < 100 && (servers.registrations.isEmpty() || !new File(act.getCacheDir(), "strings2-fr.json").exists()); i++) Thread.sleep(100);
		System.out.println("Proverbio: " + proverb(act));
		System.out.println("Stelle: " + ((RatingBar) view(act, "stars")).getRating());
		for(int i = 1; i <= 3; i++) System.out.println("Promemoria " + i + ": " + ((TextView) view(act, "time" + i + "text")).getText());
		System.out.println("Lingue disponibili: " + String.join(", ", ProverbiStatic.getAvailableLanguage(act)));
		System.out.println("Registrazioni sul server push: " + servers.registrations);
		servers.stop();
	}
}

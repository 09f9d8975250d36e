/*
 * Drives the main screen: the next, mail and flag buttons, the language dialog, recreation and
 * placement under the landscape skin. Each test starts from launch() on statics reset by
 * AppTestBase.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsoluteLayout;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestBase {
	@Test
	public void nextShowsAProverbOfTheSelectedLanguageWithItsStars() throws Exception {
		Proverbi act = launch().get();
		view(act, "next").performClick();
		// The shown text appears quoted in the bundled English JSON, so next stays within English
		// by default.
		assertTrue(Library.readTxtFromResources(R.raw.strings2_en, act).contains("\"" + proverb(act) + "\""));
		// proverbiML and index must point at the entry on screen, since other tests read the shown
		// proverb from them.
		JSONObject shown = StaticVariable.proverbiML.getJSONObject(StaticVariable.index);
		assertEquals(proverb(act), shown.getString("text"));
		assertEquals(Float.parseFloat(shown.getString("stars")), ((RatingBar) view(act, "stars")).getRating(), 0);
	}

	@Test
	public void mailSharesTheProverbWithSignature() {
		Proverbi act = launch().get();
		// Clears earlier starts so the next started activity is the share chooser.
		shadowOf(act).clearNextStartedActivities();
		view(act, "mail").performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The body is the proverb followed by a fixed signature.
		assertEquals(proverb(act) + "\n\n\nInviato da iProverbi\nCercala sul tuo smartphone", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void languageChoiceSavesTheTickedLanguages() throws Exception {
		Proverbi act = launch().get();
		view(act, "flag").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Scegli le lingue", shadowOf(dialog).getTitle().toString());
		assertEquals("Italian", dialog.getListView().getItemAtPosition(0));
		assertEquals("English", dialog.getListView().getItemAtPosition(1));
		// By default the list runs Italian then English, with only English ticked.
		assertFalse(dialog.getListView().isItemChecked(0));
		assertTrue(dialog.getListView().isItemChecked(1));
		// Cancel leaves the selection untouched.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		chooseLanguages(act);
		// Ticking nothing still saves English alone.
		assertEquals("{\"en\":\"1\"}", ConfigurationPreferences.getMe().getGenericStringPreferences("langSelected"));
		chooseLanguages(act, "it", "en");
		JSONObject saved = new JSONObject(ConfigurationPreferences.getMe().getGenericStringPreferences("langSelected"));
		assertTrue(saved.has("it") && saved.has("en") && saved.length() == 2);
		// With both languages ticked, the proverb may come from either list.
		assertTrue(Library.readTxtFromResources(R.raw.strings2_it, act).contains(proverb(act))
				|| Library.readTxtFromResources(R.raw.strings2_en, act).contains(proverb(act)));
	}

	@Test
	public void recreateKeepsTheProverbAndLandscapeUsesItsSkin() {
		ActivityController<Proverbi> controller = launch();
		String shown = proverb(controller.get());
		controller.recreate();
		// Recreation restores the same proverb rather than drawing a new one.
		assertEquals(shown, proverb(controller.get()));

		RuntimeEnvironment.setQualifiers("+land");
		Proverbi act = launch().get();
		int width = act.getWindowManager().getDefaultDisplay().getWidth();
		// The next button sits at x 320 in a 480-wide landscape design, scaled to the screen
		// width; an 800-pixel width gives 533.
		assertEquals((int) (width * 320f / 480), ((AbsoluteLayout.LayoutParams) view(act, "next").getLayoutParams()).x);
	}
}

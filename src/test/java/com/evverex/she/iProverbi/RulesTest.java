/*
 * Builds a Giugiu from a small inline JSON skin to check coordinate scaling and label rules, then
 * calls ProverbiStatic.nextIndex with a cached language file and with a missing one.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the jobs rest on: Giugiu's scaling and labels, ProverbiStatic's proverb choice. */
public class RulesTest extends AppTestBase {
	private static Giugiu giugiu(Activity act, boolean banner, String views) throws Exception {
		Giugiu giugiu = new Giugiu();
		giugiu._activity = act;
		giugiu.densityDpi = DisplayMetrics.DENSITY_HIGH;
		giugiu.globalViewWidth = 480;
		giugiu.globalViewHeight = 800;
		giugiu.adsBanner = banner;
		// A 320x480 design laid onto a 480x800 high-density screen; views is spliced into the
		// views array as given.
		giugiu.init(new JSONObject("{\"s\":{\"contentWidth\":320,\"contentHeight\":480,\"views\":[" + views + "]}}"), "s");
		// linLay is shown so the labels can be looked up by id.
		act.setContentView(giugiu.linLay);
		return giugiu;
	}

	@Test
	public void giugiuScalesTheDesignToTheScreenBelowBarAndBanner() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		// x scales 160 to 240 (480/320); y gives 343 with the banner and 381 without it.
		assertArrayEquals(new int[]{240, 343}, giugiu(act, true, "").adaptCoordinateToScreen(160, 240));
		assertArrayEquals(new int[]{240, 381}, giugiu(act, false, "").adaptCoordinateToScreen(160, 240));
	}

	@Test
	public void giugiuLabelsFollowTheirSkinRules() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		String label = "{\"class\":\"UIButtonLabelView\",\"x\":0,\"y\":0,\"w\":100,\"h\":70,\"fontColor\":\"#000000\",\"textPadding\":[0,0,0,0],";
		// Label a sets both linesNumber and numberOfLines; Mystery is a class the skin does not
		// know.
		Giugiu giugiu = giugiu(act, true, label + "\"name\":\"a\",\"linesNumber\":2,\"numberOfLines\":3,\"value\":\"Hai Una Notifica\"},"
				+ "{\"class\":\"Mystery\",\"name\":\"m\"}," + label + "\"name\":\"b\",\"fontSize\":20,\"value\":\"Oggi #NOW\"}");
		TextView a = view(act, "atext");
		// numberOfLines wins, so three lines.
		assertEquals(3, a.getMaxLines());
		assertEquals("Hai una notifica", a.getText().toString());
		// An unknown class creates no view.
		assertNull(view(act, "m"));
		TextView b = view(act, "btext");
		// fontSize 20 becomes a 28-pixel text size at this density.
		assertEquals(28f, b.getTextSize(), 0);
		// #NOW is replaced by today's date in the device's date format.
		assertEquals("Oggi " + Library.convertRawDateToReadableDate(Calendar.getInstance().getTime(), false, act), b.getText().toString());
		// Text without markers passes through unchanged.
		assertEquals("app name", giugiu.parseText("app name"));
	}

	@Test
	public void nextIndexPicksAmongSelectedLanguagesAndFallsBackToBundled() throws Exception {
		Proverbi act = launch().get();
		FileWriter cached = new FileWriter(new File(act.getCacheDir(), "strings2-fr.json"));
		cached.write("[{\"key\":\"fr1\",\"text\":\"Qui vivra verra.\",\"stars\":\"4\"}]");
		cached.close();
		ConfigurationPreferences.getMe().setGenericStringPreferences("langSelected", "{\"fr\":\"1\"}");
		// With French the only selection, the French file in the cache dir is loaded; its single
		// entry is index 0.
		assertEquals(0, ProverbiStatic.nextIndex(true, act));
		assertEquals("fr", ProverbiStatic.currentDeviceLang);
		assertEquals("Qui vivra verra.", StaticVariable.proverbiML.getJSONObject(0).getString("text"));

		ConfigurationPreferences.getMe().setGenericStringPreferences("langSelected", "{\"de\":\"1\"}");
		ProverbiStatic.nextIndex(true, act);
		// German has no file, so the bundled English list loads; whitespace and JSON's escaped
		// slashes are dropped before comparing.
		assertEquals(Library.readTxtFromResources(R.raw.strings2_en, act).replaceAll("\\s", ""),
				StaticVariable.proverbiML.toString().replaceAll("\\s", "").replace("\\/", "/"));
	}
}

/*
 * Launches the app through Splash and checks the first screen: the proverb comes from the bundled
 * English list with its stars, the flag is English, reminder slot 3 is unset and the ad view
 * exists.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcherShowsProverbStarsFlagAndReminders() throws Exception {
		Proverbi act = launch().get();
		JSONArray bundled = new JSONArray(Library.readTxtFromResources(R.raw.strings2_en, act));
		String shown = proverb(act);
		boolean found = false;
		for(int i = 0; i < bundled.length(); i++) {
			if(bundled.getJSONObject(i).getString("text").equals(shown)) {
				found = true;
				// Stars are stored as strings in the JSON and must equal the bar's rating exactly.
				assertEquals(Float.parseFloat(bundled.getJSONObject(i).getString("stars")), ((RatingBar) view(act, "stars")).getRating(), 0);
			}
		}
		assertTrue(shown, found);
		assertEquals(R.drawable.en, shadowOf(((ImageView) view(act, "flag")).getDrawable()).getCreatedFromResId());
		// --:-- is how an unset reminder time is shown.
		assertEquals("--:--", ((TextView) view(act, "time3text")).getText().toString());
		assertNotNull(view(act, "adview"));
	}
}

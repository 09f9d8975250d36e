/*
 * Tests the action-bar search: a submitted query lists matches in a dialog, picking one shows it
 * and collapses the field, and short or unmatched queries raise alerts.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RatingBar;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTestBase {
	private static MenuItem searchItem(Proverbi act) {
		// Builds the options menu through the ActionBarSherlock wrapper and expands the search
		// item as a tap would.
		MenuWrapper menu = new MenuWrapper(new RoboMenu(act));
		act.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		item.expandActionView();
		return item;
	}

	@Test
	public void pickingAMatchShowsItAndCollapsesSearch() throws Exception {
		Proverbi act = launch().get();
		MenuItem item = searchItem(act);
		((SearchView) item.getActionView()).setQuery("the", true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "the" matches four bundled English proverbs.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		String picked = (String) dialog.getListView().getAdapter().getItem(1);
		shadowOf(dialog).clickOnItem(1);
		// Picking an entry shows it and moves index to it, so the stars and text follow.
		assertEquals(picked, proverb(act));
		float stars = Float.parseFloat(StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("stars"));
		assertEquals(stars, ((RatingBar) view(act, "stars")).getRating(), 0);
		assertEquals(picked, StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("text"));
		assertFalse(item.isActionViewExpanded());
	}

	@Test
	public void shortOrUnmatchedQueriesShowAlerts() {
		Proverbi act = launch().get();
		SearchView search = (SearchView) searchItem(act).getActionView();
		// Under three characters no search runs and an alert says so.
		search.setQuery("th", true);
		assertEquals("Inserisci almeno 3 caratteri", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		search.setQuery("zebra", true);
		assertEquals("Nessun proverbio trovato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

/*
 * Main screen activity: it hands set-up and proverb display to ProverbiStatic, checks on each
 * fresh start whether text-to-speech data is installed, and adds an action-bar search field. The
 * check's result arrives in onActivityResult, which stores it as the VoiceReady preference and
 * calls ProverbiStatic.prepareMts on success. A query submitted in the field goes to
 * ProverbiStatic.search along with the menu item.
 */
package com.evverex.she.iProverbi;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

public class Proverbi extends BaseActivity {
	private static final int CHECK_TTS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is true only on a fresh start, false when the activity is recreated from saved
		// state.
		ProverbiStatic.init(this, savedInstanceState == null);
		//Aperto dal popup: mostra il proverbio scelto
		int index = getIntent().getIntExtra("index", -1);
		// -1 is the default when the intent carries no index, so a normal launch keeps what init
		// chose.
		if(index != -1) {
			ProverbiStatic.setProverbio(this, index, true, true);
		}
		//Controlla se la sintesi vocale è disponibile
		if(savedInstanceState == null) {
			// Skipped on recreation, so rotating the screen does not start the check again.
			startActivityForResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), CHECK_TTS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHECK_TTS) {
			// Any other result, including a cancelled check, stores false.
			boolean ready = resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("VoiceReady", ready);
			if(ready) {
				ProverbiStatic.prepareMts(this, true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuItem searchItem = menu.add("Cerca");
		searchItem.setIcon(android.R.drawable.ic_menu_search);
		// The themed context makes the field match the action bar's styling.
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// The item is passed so search can collapse the field after a pick.
				ProverbiStatic.search(query, Proverbi.this, searchItem);
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the default handling; matching runs only on
				// submit.
				return false;
			}
		});
		searchItem.setActionView(searchView);
		// The icon shows when there is room and expands into the search field when tapped.
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}
}

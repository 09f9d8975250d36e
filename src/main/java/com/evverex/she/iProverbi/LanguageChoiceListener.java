/*
 * Opens the language picker. It lists the codes from getAvailableLanguage, ticks those already
 * saved under "langSelected", and shares newCheckedItems with the item and Ok listeners, which
 * edit it and save it.
 */
package com.evverex.she.iProverbi;

import android.app.AlertDialog;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

import org.json.JSONObject;

class LanguageChoiceListener implements View.OnClickListener {
	private final SherlockActivity act;
	JSONObject newCheckedItems;

	LanguageChoiceListener(final SherlockActivity activity) {
		act = activity;
		newCheckedItems = null;
	}

	public void onClick(View v) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("Scegli le lingue");
			String[] lang = ProverbiStatic.getAvailableLanguage(act);


			//Get language attive
			JSONObject langSelected = new JSONObject("{\""+ProverbiStatic.currentDeviceLang+"\":\"1\"}");
			try {
				String langSelectedS = ConfigurationPreferences.getMe().getGenericStringPreferences("langSelected");
				langSelected = new JSONObject(langSelectedS);
			}catch(Exception ex){}

			// Rebuilt on every open from the available codes only, so a saved language that is no
			// longer available is dropped on the next Ok.
			newCheckedItems = new JSONObject();
			boolean[] checkedItems = new boolean[lang.length];
			for(int i=0;i<checkedItems.length;i++) {
				if(langSelected.has(lang[i])) {
					checkedItems[i] = true;
					newCheckedItems.put(lang[i], "1");
				}
			}
			//Set clear language
			String[] clearLang = new String[lang.length];
			for(int i=0;i<clearLang.length;i++) {
				// Labels use the locale's display name, while lang keeps the raw codes used as
				// keys.
				Locale tmp = new Locale(lang[i]);
				clearLang[i] = tmp.getDisplayLanguage();
			}

			builder.setMultiChoiceItems(clearLang, checkedItems, new LanguageChoiceItemListener(this,lang));
			builder.setPositiveButton("Ok", new LanguageChoiceOkListener(this,act));
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}catch(Exception e) {
			e.getMessage();
		}
	}
}

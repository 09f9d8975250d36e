/*
 * Saves the language selection as a JSON string under "langSelected", then shows a new proverb at
 * once so the choice takes effect.
 */
package com.evverex.she.iProverbi;

import android.content.DialogInterface;

import com.actionbarsherlock.app.SherlockActivity;

class LanguageChoiceOkListener implements DialogInterface.OnClickListener {
		final LanguageChoiceListener owner;
		private final SherlockActivity act;

		LanguageChoiceOkListener(final LanguageChoiceListener owner,final SherlockActivity activity) {
			this.owner = owner;
			act = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			//Se vuote prendi lingua di default solo
			if(owner.newCheckedItems.length()==0) {
				try {
					owner.newCheckedItems.put(ProverbiStatic.currentDeviceLang, "1");
				}catch(Exception e){}
			}
			ConfigurationPreferences.getMe().setGenericStringPreferences("langSelected", owner.newCheckedItems.toString());
			//Genera un nuovo proverbio secondo le scelte
			ProverbiStatic.setProverbio(act, true);
		}
	}

package com.evverex.she.iProverbi;

import android.content.DialogInterface;

import com.actionbarsherlock.app.SherlockActivity;

class LanguageChoiceOkListener implements DialogInterface.OnClickListener {
		final LanguageChoiceListener owner;
		private final SherlockActivity act;

		LanguageChoiceOkListener(final LanguageChoiceListener o,final SherlockActivity activity) {
			owner = o;
			act = activity;
		}

		public void onClick(DialogInterface arg0, int arg1) {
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

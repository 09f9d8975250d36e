/*
 * Keeps the owner's newCheckedItems in step with the multi-choice dialog: checking a row adds its
 * language code as a key, and unchecking removes it.
 */
package com.evverex.she.iProverbi;

import android.content.DialogInterface;

class LanguageChoiceItemListener implements DialogInterface.OnMultiChoiceClickListener {
		final LanguageChoiceListener owner;
		private final String[] langs;

		LanguageChoiceItemListener(final LanguageChoiceListener owner,final String[] langs) {
			this.owner = owner;
			this.langs = langs;
		}

		/**
		 * which indexes langs, which must be in the same order as the labels the dialog shows.
		 */
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			try{
				if(isChecked) {
					owner.newCheckedItems.put(langs[which], "1");
				}else{
					owner.newCheckedItems.remove(langs[which]);
				}
			}catch(Exception e){}
		}
	}

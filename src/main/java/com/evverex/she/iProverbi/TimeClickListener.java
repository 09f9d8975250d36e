/*
 * Opens a 24-hour time picker for one notification slot, preset to the saved time or to the
 * current time. Ok goes to TimeSetListener and the neutral button to TimeClearListener, both for
 * the same slot index.
 */
package com.evverex.she.iProverbi;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Calendar;

class TimeClickListener implements View.OnClickListener {
	private final String index;
	private final SherlockActivity act;

	TimeClickListener(String index, SherlockActivity activity) {
		this.index = index;
		act = activity;
	}

	public void onClick(View v) {
		//Set all window
		Calendar cal = Calendar.getInstance();
		int actualHour = cal.get(Calendar.HOUR_OF_DAY);
		int actualMinute = cal.get(Calendar.MINUTE);
		int savedHour = ConfigurationPreferences.getMe().getGenericIntPreferences("timeHour"+index);
		// Hour and minute fall back to the current time separately, each only when its stored
		// value is -1; with nothing saved at 18:42, the picker opens at 18:42.
		if(savedHour!=-1) actualHour = savedHour;
		int savedMinute = ConfigurationPreferences.getMe().getGenericIntPreferences("timeMinute"+index);
		if(savedMinute!=-1) actualMinute = savedMinute;

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Imposta l'ora");
		final TimePicker timePicker= new TimePicker(act);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(actualHour);
		timePicker.setCurrentMinute(actualMinute);

		builder.setView(timePicker);
		builder.setPositiveButton("Ok", new TimeSetListener(this, timePicker, act, index));
		builder.setNegativeButton("Annulla",null);
		builder.setNeutralButton("Elimina notifica", new TimeClearListener(this, index, act));
		builder.show();
	}
}

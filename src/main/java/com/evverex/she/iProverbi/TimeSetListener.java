/*
 * Saves the picked time for one slot. It shows the time zero-padded, stores hour and minute under
 * "timeHour"+index and "timeMinute"+index, sets the bell_1 icon, and calls setAlarm to schedule
 * the slot.
 */
package com.evverex.she.iProverbi;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;

class TimeSetListener implements DialogInterface.OnClickListener {
	final TimeClickListener owner;
	private final TimePicker timePicker;
	private final SherlockActivity act;
	private final String index;

	TimeSetListener(TimeClickListener owner, TimePicker picker, SherlockActivity activity, String index) {
		this.owner = owner;
		timePicker = picker;
		act = activity;
		this.index = index;
	}

	public void onClick(DialogInterface dialog, int which) {
		//Salva nella classe
		int hourOfDay = timePicker.getCurrentHour();
		int minuteOfDay = timePicker.getCurrentMinute();
		TextView time = (TextView) act.findViewById(Math.abs(("time"+index+"text").hashCode()));
		String hour = hourOfDay+"";
		// Single digits get a leading zero, so 9 hours and 5 minutes display as "09:05".
		if(hour.length()<2) hour = "0"+hour;
		String minute = minuteOfDay+"";
		if(minute.length()<2) minute = "0"+minute;

		time.setText(hour+":"+minute);
		// Stored before setAlarm runs, because setAlarm reads these preferences to schedule the
		// alarms.
		ConfigurationPreferences.getMe().setGenericIntPreferences("timeHour"+index,hourOfDay);
		ConfigurationPreferences.getMe().setGenericIntPreferences("timeMinute"+index,minuteOfDay);
		((ImageView) act.findViewById(Math.abs(("time"+index).hashCode()))).setImageResource(R.drawable.bell_1);
		//Set intent for interval
		ProverbiStatic.setAlarm(act);
	}
}

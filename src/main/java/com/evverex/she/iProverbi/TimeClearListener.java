/*
 * Clears one notification slot: stores -1 for its hour and minute, shows "--:--" and the bell_0
 * icon, then rebuilds the alarms.
 */
package com.evverex.she.iProverbi;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

class TimeClearListener implements DialogInterface.OnClickListener {
	final TimeClickListener owner;
	private final String index;
	private final SherlockActivity act;

	TimeClearListener(TimeClickListener owner, String index, SherlockActivity activity) {
		this.owner = owner;
		this.index = index;
		act = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		//Resetta
		ConfigurationPreferences.getMe().setGenericIntPreferences("timeHour"+index,-1);
		ConfigurationPreferences.getMe().setGenericIntPreferences("timeMinute"+index,-1);
		TextView time = (TextView) act.findViewById(Math.abs(("time"+index+"text").hashCode()));
		time.setText("--:--");
		((ImageView) act.findViewById(Math.abs(("time"+index).hashCode()))).setImageResource(R.drawable.bell_0);
		//Set intent
		ProverbiStatic.removeAllAlarm(act);
		//Reset tutto
		ProverbiStatic.setAlarm(act);
	}
}

/*
 * Shows the outcome of a vote request on the main thread: a confirmation toast when res is true,
 * otherwise a toast saying the server cannot be reached right now.
 */
package com.evverex.she.iProverbi;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

class VoteResultNotifier implements Runnable {
	final VoteSendTask owner;
	private final boolean res;
	private final SherlockActivity act;

	VoteResultNotifier(final VoteSendTask owner,final boolean res,SherlockActivity activity) {
		this.owner = owner;
		this.res = res;
		act = activity;
	}

	public void run() {
		if(res) {
			Toast.makeText(act, "Voto inviato",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(act, "Non è possibile raggiungere il server al momento - Riprova pi"+(Character.toString((char) 65533))+" tardi",Toast.LENGTH_SHORT).show();
		}
	}
}

package com.evverex.she.iProverbi;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

class VoteResultNotifier implements Runnable {
	final VoteSendTask owner;
	private final boolean res;
	private final SherlockActivity act;

	VoteResultNotifier(final VoteSendTask o,final boolean z,SherlockActivity activity) {
		owner = o;
		res = z;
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

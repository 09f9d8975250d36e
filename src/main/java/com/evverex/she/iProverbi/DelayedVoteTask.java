/*
 * Runs on the main thread once the rating delay expires. It shows a toast that the vote is being
 * sent, then starts a VoteSendTask on a new thread so the network request stays off the UI thread.
 */
package com.evverex.she.iProverbi;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

class DelayedVoteTask implements Runnable {
	final RatingChangeListener owner;
	private final SherlockActivity act;
	private final int tmpIndex;
	private final float rating;

	DelayedVoteTask(final RatingChangeListener owner,final SherlockActivity activity,final int tmpIndex,final float rating) {
		this.owner = owner;
		act = activity;
		this.tmpIndex = tmpIndex;
		this.rating = rating;
	}

	public void run() {
		Toast.makeText(act, "Invio del voto in corso",Toast.LENGTH_SHORT).show();
		//Wake up new thread
		new Thread(new VoteSendTask(this,tmpIndex,rating,act)).start();
	}
}

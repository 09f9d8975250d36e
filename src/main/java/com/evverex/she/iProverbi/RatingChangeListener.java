/*
 * Debounces star ratings: each user change cancels any vote still waiting and schedules a
 * DelayedVoteTask 500 ms later, so only the last rating in that window is sent.
 */
package com.evverex.she.iProverbi;

import android.os.Handler;
import android.widget.RatingBar;

import com.actionbarsherlock.app.SherlockActivity;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
	private final SherlockActivity act;

	RatingChangeListener(SherlockActivity activity) {
		act = activity;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
		//Invia
		if(fromUser) {
			//Annulla handler precedente creato
			if(ProverbiStatic.handlerForSendVote!=null) {
				ProverbiStatic.handlerForSendVote.removeCallbacksAndMessages(null);
			}
			//Backup index
			final int tmpIndex = StaticVariable.index;
			processMessage(tmpIndex,rating);
		}
	}

	private void processMessage(final int tmpIndex,final float rating) {
		ProverbiStatic.handlerForSendVote = new Handler();
		ProverbiStatic.handlerForSendVote.postDelayed(new DelayedVoteTask(this,act,tmpIndex,rating), 500);
	}
}

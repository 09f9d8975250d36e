/*
 * Runs on a background thread. It builds a vote from the rated proverb's "key", the star count and
 * action "vote", sends it through sendProverbio, and posts the result to the UI thread as a
 * VoteResultNotifier.
 */
package com.evverex.she.iProverbi;

import com.actionbarsherlock.app.SherlockActivity;

import org.json.JSONObject;

class VoteSendTask implements Runnable {
	final DelayedVoteTask owner;
	private final int tmpIndex;
	private final float rating;
	private final SherlockActivity act;

	VoteSendTask(final DelayedVoteTask owner,final int tmpIndex,final float rating,SherlockActivity activity) {
		this.owner = owner;
		this.tmpIndex = tmpIndex;
		this.rating = rating;
		act = activity;
	}

	public void run() {
		try {
			JSONObject data = new JSONObject();
			data.put("key", StaticVariable.proverbiML.getJSONObject(tmpIndex).getString("key"));
			// Stars are truncated to an int, so 3.5 is sent as "3".
			data.put("star", (int)rating+"");
			data.put("action", "vote");
			boolean res = ProverbiStatic.sendProverbio(act, data.toString());
			act.runOnUiThread(new VoteResultNotifier(this,res,act));
		}catch(Exception ex){
			// Any failure, such as a missing "key", is reported as a vote that was not sent.
			act.runOnUiThread(new VoteResultNotifier(this,false,act));
		}
	}
}

/*
 * Checks the speech setup the main screen starts on launch: it asks for a voice-data check, and
 * the answer decides whether the VoiceReady preference is set and an engine is made in
 * StaticVariable.mTts. After a passed check and a successful engine start, tapping the proverb
 * text or the next button speaks the proverb then shown; a cancelled check leaves both unset.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VoiceTest extends AppTestBase {
	@Test
	public void voiceCheckPassedPreparesEngineThatReadsProverbs() {
		Proverbi act = launch().get();
		ShadowActivity.IntentForResult check = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(act).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		assertTrue(ConfigurationPreferences.getMe().getGenericBooleanPreferences("VoiceReady"));
		// Reports a successful start to the engine's own listener, as a ready engine would.
		shadowOf(StaticVariable.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		view(act, "proverbiotext").performClick();
		assertEquals(proverb(act), shadowOf(StaticVariable.mTts).getLastSpokenText());
		// Moving on changes the proverb, so this second check also covers the new one.
		view(act, "next").performClick();
		assertEquals(proverb(act), shadowOf(StaticVariable.mTts).getLastSpokenText());
	}

	@Test
	public void voiceCheckFailedLeavesVoiceOff() {
		Proverbi act = launch().get();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertFalse(ConfigurationPreferences.getMe().getGenericBooleanPreferences("VoiceReady"));
		assertNull(StaticVariable.mTts);
	}
}

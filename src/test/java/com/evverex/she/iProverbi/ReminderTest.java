/*
 * Covers the reminder clocks and the alarm path. The first test sets slots through their time
 * dialogs, then checks the saved preferences, the bell icons and the AlarmManager entries, and
 * relaunches to see the times restored. The second sends the alarm broadcast, follows
 * AlarmReceiver to AlarmPopup, and checks the chime, the spoken proverb and the popup's two
 * buttons.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ReminderTest extends AppTestBase {
	private static AlertDialog openTime(Proverbi act, String slot) {
		view(act, "time" + slot).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title check confirms that the bell opened the time dialog.
		assertEquals("Imposta l'ora", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static List<ScheduledAlarm> alarms(Context ctx) {
		// Reads what the app has scheduled through Robolectric's alarm manager shadow.
		return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void settingAndClearingTimesSavesShowsAndSchedules() {
		Proverbi act = launch().get();
		AlertDialog dialog = openTime(act, "2");
		TimePicker picker = (TimePicker) shadowOf(dialog).getView();
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Slot 1 is accepted with the picker's initial time, so it counts as set too.
		press(openTime(act, "1"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, alarms(act).size());

		// The neutral button clears a slot: its text, bell icon, stored hour and alarm are all
		// reset.
		press(openTime(act, "1"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("--:--", ((TextView) view(act, "time1text")).getText().toString());
		assertEquals(R.drawable.bell_0, shadowOf(((ImageView) view(act, "time1")).getDrawable()).getCreatedFromResId());
		assertEquals(-1, ConfigurationPreferences.getMe().getGenericIntPreferences("timeHour1"));
		assertEquals(7, ConfigurationPreferences.getMe().getGenericIntPreferences("timeHour2"));
		assertEquals(5, ConfigurationPreferences.getMe().getGenericIntPreferences("timeMinute2"));

		List<ScheduledAlarm> left = alarms(act);
		assertEquals(1, left.size());
		ScheduledAlarm alarm = left.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The remaining alarm is slot 2's. It carries request code 1, repeats daily and wakes the
		// device.
		assertEquals(1, shadowOf(alarm.operation).getRequestCode());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		// The first trigger is at most a minute in the past.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);

		Proverbi again = launch().get();
		// A fresh launch reloads the saved time, zero-padded, and shows the set bell.
		assertEquals("07:05", ((TextView) view(again, "time2text")).getText().toString());
		assertEquals(R.drawable.bell_1, shadowOf(((ImageView) view(again, "time2")).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void alarmOpensPopupThatChimesReadsAndOpensTheProverb() {
		Application app = RuntimeEnvironment.getApplication();
		for(int i = 0; i < 8; i++) {
			int id = app.getResources().getIdentifier("a" + i, "raw", app.getPackageName());
			// Registers a 300 ms duration for raw sounds a0 to a7 so whichever chime the popup
			// picks can play.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// VoiceReady is written straight into the Conf preferences so the popup speaks without a
		// TTS check.
		app.getSharedPreferences("Conf", 0).edit().putBoolean("VoiceReady", true).commit();

		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		// The popup is built from the intent that the receiver started.
		AlarmPopup popup = Robolectric.buildActivity(AlarmPopup.class, popupIntent).setup().get();
		String shown = proverb(popup);
		assertFalse(shown.isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Half a second in, exactly one player has started the chime.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The speech engine's init is completed by hand; on success the shown proverb is spoken.
		shadowOf(StaticVariable.mTts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(shown, shadowOf(StaticVariable.mTts).getLastSpokenText());

		// avvia closes the popup and opens Proverbi on the same proverb.
		view(popup, "avvia").performClick();
		assertTrue(popup.isFinishing());
		Proverbi act = Robolectric.buildActivity(Proverbi.class, shadowOf(popup).getNextStartedActivity()).setup().get();
		assertEquals(shown, proverb(act));

		// A second popup from the same intent checks that close also finishes it.
		AlarmPopup closed = Robolectric.buildActivity(AlarmPopup.class, popupIntent).setup().get();
		view(closed, "close").performClick();
		assertTrue(closed.isFinishing());
	}
}

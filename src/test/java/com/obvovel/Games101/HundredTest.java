/*
 * Exercises the activity's life cycle against the engine. It covers the start-up layout and
 * splash, the locale's language, and touches reaching a game. It also covers back from the menu
 * finishing and setting reminders, pause and screen lock releasing the wake lock, menu rows that
 * open outside pages, and the splash and foreground views that follow the engine's state.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.Games101in1Anthology.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

public class HundredTest extends HundredTestBase
{
	/**
	 * Under a French locale the engine reports language 1.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void startShowsTheLayoutAndFramesRunTheEngineInTheLocalesLanguageAndEndTheSplash() throws Exception
	{
		host.Start();
		// The splash image is visible right after start and gone after three frames.
		assertEquals(View.VISIBLE, host.hundred.findViewById(R.id.test_image).getVisibility());
		assertTrue(host.hundred.findViewById(R.id.relative) instanceof RelativeLayout);
		assertEquals(host.hundred.findViewById(R.id.relative), AdSystem.GetInstance().GetBannersLayout().getParent());
		assertNotNull(host.renderer);
		host.Frames(3);
		assertEquals(View.GONE, host.hundred.findViewById(R.id.test_image).getVisibility());
		assertNotNull(host.hundred.mService);
		assertTrue(HundredRenderer.nativeIsEngineInit());
		assertEquals(1, HundredRenderer.nativeGetLanguage());
		assertTrue(HundredRenderer.nativeGetInMenu());
	}

	@Test
	public void touchesReachTheEngine() throws Exception
	{
		host.Start();
		host.Frames(2);
		// Row 0 enters a game, where one tap at (100, 300) raises the score by exactly one.
		host.TapRow(0);
		host.Frames(2);
		assertTrue(HundredRenderer.nativeGetInGame());
		int score = HundredRenderer.nativeGetGameScore();
		host.Tap(100, 300);
		assertEquals(score + 1, HundredRenderer.nativeGetGameScore());
	}

	@Test
	public void backLeavesAGameThenSetsRemindersAndFinishesInTheMenu() throws Exception
	{
		host.Start();
		PlayGame();
		// Back is pressed only after PlayGame has returned to the menu, where it finishes the
		// activity.
		assertTrue(HundredRenderer.nativeGetInMenu());
		assertFalse(host.hundred.isFinishing());

		host.hundred.onBackPressed();
		assertTrue(host.hundred.isFinishing());
		AlarmManager alarms = (AlarmManager) host.hundred.getSystemService(Application.ALARM_SERVICE);
		// Finishing schedules four reminder alarms, the same count NotificationTest expects.
		assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void pauseAndScreenLockHoldTheEngineAndTheWakeLock() throws Exception
	{
		host.Start();
		host.Frames(2);
		// The wake lock is held while the engine runs and released on pause, together with the
		// engine's paused flag being set.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		host.controller.pause();
		assertTrue(HundredRenderer.nativeGetPaused());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.Frames(1);
		// After a screen-off broadcast, resuming alone does not take the lock back; only the
		// user-present broadcast after unlocking does.
		host.controller.resume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		host.Frames(1);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void menuRowsOpenTheMarketAndOurPageAndTheSplashAndForegroundFollowTheEngine() throws Exception
	{
		host.Start();
		host.Frames(1);
		Application app = RuntimeEnvironment.getApplication();
		host.TapRow(7);
		host.Frames(2);
		// Row 7 opens the store page of the app's own package; row 8 opens a web page.
		assertEquals("market://details?id=com.obvovel.Games101in1Anthology", shadowOf(app).getNextStartedActivity().getDataString());
		host.TapRow(8);
		host.Frames(2);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://"));

		// as after an earlier activity was destroyed, with the splash shown again
		host.hundred.findViewById(R.id.test_image).setVisibility(View.VISIBLE);
		// The flag is static and a new surface size of 600 by 960 is reported. Two frames then
		// hide the splash and show the foreground view, which entering a game hides again.
		Hundred.hide_after_destroy = true;
		host.renderer.onSurfaceChanged(host.gl, 600, 960);
		host.Frames(2);
		assertEquals(View.GONE, host.hundred.findViewById(R.id.test_image).getVisibility());
		assertEquals(View.VISIBLE, host.hundred.findViewById(R.id.foreground).getVisibility());
		host.TapRow(0);
		host.Frames(2);
		assertEquals(View.GONE, host.hundred.findViewById(R.id.foreground).getVisibility());
	}
}

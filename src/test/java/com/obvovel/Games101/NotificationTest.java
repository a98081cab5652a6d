/*
 * Checks the reminder cycle. Stopping schedules four alarms, and the first one fired posts a
 * notification. Opening it credits the bonus to the engine, and coming back to the foreground
 * cancels all pending reminders.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends HundredTestBase
{
	private ShadowAlarmManager Alarms()
	{
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void anAlarmPostsTheReminderAndOpeningItCreditsTheBonusOnTheNextFrame() throws Exception
	{
		host.Start();
		host.Frames(2);
		host.controller.pause().stop();
		assertEquals(4, Alarms().getScheduledAlarms().size());

		// Sending the alarm's operation delivers it to the receiver, which posts the reminder as
		// notification 1.
		Alarms().getNextScheduledAlarm().operation.send();
		host.Frames(1);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("101 in 1 Games", shadowOf(notification).getContentTitle());
		assertEquals("We miss you! Come back and play.", shadowOf(notification).getContentText());

		int total = HundredRenderer.nativeGetTotalPoints();
		int notify = HundredRenderer.nativeGetNotify();
		notification.contentIntent.send();
		// The intent started by the notification is handed to the activity as a new intent before
		// start and resume, as a reopened running activity would get it.
		host.controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).start().resume();
		host.Frames(1);
		// One frame later the bonus of 250000 points is added and the engine's notify count rises
		// by one.
		assertEquals(total + 250000, HundredRenderer.nativeGetTotalPoints());
		assertEquals(notify + 1, HundredRenderer.nativeGetNotify());
	}

	@Test
	public void resumingCancelsThePendingReminders() throws Exception
	{
		host.Start();
		host.controller.pause().stop();
		assertEquals(4, Alarms().getScheduledAlarms().size());
		// Starting and resuming again removes all four scheduled alarms.
		host.controller.start().resume();
		assertEquals(0, Alarms().getScheduledAlarms().size());
	}
}

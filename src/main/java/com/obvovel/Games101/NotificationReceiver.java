/*
 * Turns a fired reminder alarm into a status-bar notification. It reads the id and texts from the
 * alarm's extras and wraps an intent that reopens Hundred in a PendingIntent. It then posts the
 * notification under the same id, on a channel it creates on Android 8 and later.
 */
package com.obvovel.Games101;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvovel.Games101in1Anthology.R;

/**
 * Posts the reminder that Hundred.setMissNotification set an alarm for. Opening it brings back the
 * running Hundred with WasActive and Bonus set.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	private static final String CHANNEL = "reminders";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The same id is both the PendingIntent request code and the notification id. Reminders
		// with distinct ids keep separate intents, and one with a repeated id replaces the earlier
		// notification.
		int id = intent.getIntExtra("iID", 0);
		String title = intent.getStringExtra("strTitleText");

		Intent open = new Intent(context, Hundred.class);
		// Both flags travel as the string "true", not as boolean extras.
		open.putExtra("WasActive", "true");
		open.putExtra("Bonus", "true");
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP with
		// SINGLE_TOP hands the intent to an existing Hundred instead of stacking a new one.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Creating a channel that already exists does not add another, so this runs on each
			// reminder without piling up channels; the channel's visible name is the reminder
			// title.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		}
		else
			builder = new Notification.Builder(context);

		Notification notification = builder
				.setSmallIcon(R.drawable.splash)
				.setContentTitle(title)
				.setContentText(intent.getStringExtra("strPlayText"))
				.setTicker(intent.getStringExtra("strMissText"))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}
}

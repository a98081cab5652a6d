package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tapjoy SDK, which can't be had here: only the members the app calls. The offer
 * wall is a plain placeholder dialog; the currency balance starts at 0 and only a test's own call
 * to awardCurrency credits it, as an ad network pays nothing here.
 */
public class Tapjoy
{
	private static Context context = null;
	private static int balance = 0;

	public interface Listener
	{
		public void onCurrencyBalance(int balance);

		public void onCurrencySpent(int amount);

		public void onOffersClosed();
	}

	public static void connect(Context appContext, String appId, String secretKey)
	{
		context = appContext;
	}

	public static void showOffers(final Listener listener)
	{
		new AlertDialog.Builder(context)
			.setTitle("Tapjoy")
			.setMessage("Offer wall placeholder")
			.setPositiveButton("Close", null)
			.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					listener.onOffersClosed();
				}
			})
			.show();
	}

	public static void getCurrencyBalance(final Listener listener)
	{
		final int current = balance;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onCurrencyBalance(current);
			}
		});
	}

	public static void spendCurrency(final int amount, final Listener listener)
	{
		if (amount <= 0 || amount > balance)
			return;
		balance -= amount;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onCurrencySpent(amount);
			}
		});
	}

	public static void awardCurrency(int amount)
	{
		balance += amount;
	}
}

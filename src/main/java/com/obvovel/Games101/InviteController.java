/*
 * Lets the player redeem an invite code and write to support. Redeem shows a dialog whose OK
 * button passes the trimmed text to Send. Send posts the code with the device id to the ad
 * server's "invite" endpoint on a worker thread, then turns the reply into one of the INVITE_
 * codes stored in HundredRenderer.InviteState, with the granted points put in InvitePoints on
 * success. SendSupportMail builds a mail intent whose subject and body are translations read once
 * and cached until m_MailLoaded is cleared.
 */
package com.obvovel.Games101;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;

import com.obvovel.AdSystem.Communicator;
import com.obvovel.AdSystem.Device;
import com.obvovel.Games101in1Anthology.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems a friend's invite code at the ad server and opens the support mail. The result of a code
 * reaches the engine through HundredRenderer.InviteState and InvitePoints.
 */
public class InviteController
{
	/**
	 * Values written to HundredRenderer.InviteState: 1 to 5 are refusals or failures, and 10 is
	 * success.
	 */
	public static final int INVITE_EMPTY_CODE = 1;
	public static final int INVITE_UNKNOWN_CODE = 2;
	public static final int INVITE_USED_CODE = 3;
	public static final int INVITE_NO_CONNECTION = 4;
	public static final int INVITE_BAD_REPLY = 5;
	public static final int INVITE_ACCEPTED = 10;

	/**
	 * Cleared on a language change, so that the mail texts are read again.
	 */
	public boolean m_MailLoaded = false;
	private String m_MailSubject;
	private String m_MailBody;
	private final Hundred m_Activity;

	public InviteController(Hundred activity)
	{
		m_Activity = activity;
	}

	public void Redeem()
	{
		final EditText code = new EditText(m_Activity);
		new AlertDialog.Builder(m_Activity)
			.setTitle(HundredRenderer.nativeGetTranslation("strInviteTitle"))
			.setMessage(HundredRenderer.nativeGetTranslation("strInviteText"))
			.setView(code)
			.setPositiveButton(HundredRenderer.nativeGetTranslation("strOK"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Trimming makes a code of only spaces count as empty.
					Send(code.getText().toString().trim());
				}
			})
			.setNegativeButton(HundredRenderer.nativeGetTranslation("strCancel"), null)
			.show();
	}

	/**
	 * An empty code is refused at once; any other goes to the server off the UI thread. The server
	 * answers with "Result" OK (and "Points"), Unknown or Used.
	 */
	private void Send(final String code)
	{
		// This state is set on the calling UI thread with no request, and InvitePoints is left as
		// it was.
		if (code.isEmpty())
		{
			HundredRenderer.InviteState = INVITE_EMPTY_CODE;
			return;
		}
		// The resource is used as a prefix, so it must end where a path segment can follow.
		final String url = m_Activity.getString(R.string.ad_server_url) + "invite";
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The state stays BAD_REPLY when the reply is not JSON, lacks "Result", has an OK
				// without an integer "Points", or has a result other than the three known words.
				int state = INVITE_BAD_REPLY;
				try
				{
					String request = new JSONObject().put("Code", code).put("DeviceId", Device.DEVICE_ID).toString();
					String reply = Communicator.Request(url, request, null);
					if (reply == null)
						state = INVITE_NO_CONNECTION;
					else
					{
						JSONObject result = new JSONObject(reply);
						String answer = result.getString("Result");
						if (answer.equals("OK"))
						{
							// The points are stored before the state changes. If getInt throws,
							// InvitePoints is untouched and the state stays BAD_REPLY.
							HundredRenderer.InvitePoints = result.getInt("Points");
							state = INVITE_ACCEPTED;
						}
						else if (answer.equals("Unknown"))
							state = INVITE_UNKNOWN_CODE;
						else if (answer.equals("Used"))
							state = INVITE_USED_CODE;
					}
				}
				catch (JSONException e)
				{
				}
				// The state is written once at the end, whatever the path, so the engine sees one
				// final state.
				HundredRenderer.InviteState = state;
			}
		}).start();
	}

	public void SendSupportMail()
	{
		// Subject and body come from the engine once and are reused until m_MailLoaded goes false.
		if (!m_MailLoaded)
		{
			m_MailSubject = HundredRenderer.nativeGetTranslation("strMailSubject");
			m_MailBody = HundredRenderer.nativeGetTranslation("strMailBody");
			m_MailLoaded = true;
		}
		// If the package info cannot be read, the version line stays empty instead of the mail
		// failing.
		String version = "";
		try
		{
			version = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		// ACTION_SENDTO with a mailto URI is handled only by mail apps; the address comes from the
		// support_mail resource.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + m_Activity.getString(R.string.support_mail)));
		mail.putExtra(Intent.EXTRA_SUBJECT, m_MailSubject);
		// For example, the body ends with a blank line and then "Device: <id>", "Version: <name>"
		// and "Android: <release>" lines.
		mail.putExtra(Intent.EXTRA_TEXT, m_MailBody + "\n\nDevice: " + Device.DEVICE_ID + "\nVersion: " + version
				+ "\nAndroid: " + Build.VERSION.RELEASE);
		m_Activity.startActivity(mail);
	}
}

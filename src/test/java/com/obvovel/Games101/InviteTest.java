/*
 * Drives invite codes through the dialog of the invite row against the local ad server. It checks
 * the state each code leaves for the engine and that the engine resets it. It also checks the
 * support mail row.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvovel.AdSystem.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class InviteTest extends HundredTestBase
{
	private int points;

	/**
	 * Enters a code in the dialog of the invite row and returns the state that reaches the engine;
	 * points keeps its points.
	 */
	private int Redeem(String code) throws Exception
	{
		host.TapRow(9);
		host.Frames(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the OK click handler, which starts the request thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The reply arrives on another thread, so the state is polled every 10 ms for up to 500
		// rounds, about five seconds.
		for (int i = 0; i < 500 && HundredRenderer.InviteState == -1; i++)
			Thread.sleep(10);
		int state = HundredRenderer.InviteState;
		points = HundredRenderer.InvitePoints;
		// One frame lets the engine take the state, after which it is back to -1.
		host.Frames(1);
		assertEquals(-1, HundredRenderer.InviteState);
		return state;
	}

	@Test
	public void aKnownCodeReachesTheEngineWithItsPoints() throws Exception
	{
		StartWithServer("stubs/adserver/reply.json");
		assertEquals(InviteController.INVITE_ACCEPTED, Redeem("FRIEND2"));
		assertEquals(100000, points);
	}

	@Test
	public void emptyUnknownUsedCodesAndAServerThatIsDownGetTheirOwnStates() throws Exception
	{
		StartWithServer("stubs/adserver/reply.json");
		// A code of spaces trims to empty and is refused without a request.
		assertEquals(InviteController.INVITE_EMPTY_CODE, Redeem(" "));
		assertEquals(InviteController.INVITE_UNKNOWN_CODE, Redeem("NOBODY"));
		assertEquals(InviteController.INVITE_ACCEPTED, Redeem("FRIEND1"));
		// The server accepts each listed code once, so the same code is then Used.
		assertEquals(InviteController.INVITE_USED_CODE, Redeem("FRIEND1"));
		server.Stop();
		// Cleared so the teardown does not stop the server a second time.
		server = null;
		assertEquals(InviteController.INVITE_NO_CONNECTION, Redeem("FRIEND2"));
	}

	@Test
	public void theSupportMailGoesToTheSupportAddressWithTheDeviceId() throws Exception
	{
		host.Start();
		host.Frames(1);
		host.TapRow(11);
		host.Frames(2);
		// Row 11 sends the mail, and its body must contain the device id.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Device.DEVICE_ID));
	}
}

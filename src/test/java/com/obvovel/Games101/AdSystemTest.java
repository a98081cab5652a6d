/*
 * Checks that the ad server's configuration reply drives the banner modules. The first provider
 * listed in "Banner" is shown, and a failed or non-JSON request refreshes no module. Banners hide
 * while a game is entered, and a failed load moves on to the next provider.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Communicator;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import standin.HundredHost;

public class AdSystemTest extends HundredTestBase
{
	private static final String EXAMPLE = "stubs/adserver/reply.json";

	@Test
	public void theServersReplyReachesTheModules() throws Exception
	{
		// The provider named first in "Banner" is the one shown.
		StartWithServer(Reply("{\"Banner\": \"millennial, admob\"}"));
		assertEquals("Millennial", host.Banner());
	}

	@Test
	public void aFailedRequestOrAReplyThatIsNotJsonRefreshesNothing() throws Exception
	{
		host.Start();
		// Counters: index 0 counts successful replies, 1 failed ones, and 2 refreshes of the
		// points module.
		final int[] calls = new int[3];
		Communicator communicator = new Communicator(new Communicator.ICommunicator()
		{
			public void OnCommunicatorResponceReceived() { calls[0]++; }
			public void OnCommunicatorResponceReceiveFailed() { calls[1]++; }
			public void OnCommunicatorFacebookInviteResponceReceived(int accepted) { }
		}, new Communicator.Params());
		communicator.SetPoints(new Communicator.ICommunicatorModule()
		{
			public void Release() { }
			public void Refresh(JSONObject response) { calls[2]++; }
			public HashMap<String, HashMap<String, String>> GetParameters() { return new HashMap<String, HashMap<String, String>>(); }
		});
		// No server runs yet, so this first request must fail; frames are pumped until the failure
		// arrives or 200 have passed.
		communicator.Start();
		for (int i = 0; i < 200 && calls[1] == 0; i++)
			host.Frames(1);
		server = HundredHost.StartAdServer(Reply("not json"));
		// A reply that is not JSON is reported as a second failure, not a success, and the module
		// is never refreshed.
		communicator.Start();
		for (int i = 0; i < 200 && calls[1] == 1; i++)
			host.Frames(1);
		assertEquals(0, calls[0]);
		assertEquals(2, calls[1]);
		assertEquals(0, calls[2]);
	}

	@Test
	public void theFirstProviderShowsAtTheBottomAndMessagesHideAndShowIt() throws Exception
	{
		StartWithServer(EXAMPLE);
		assertEquals("AdMob", host.Banner());
		// the host's screen leaves less than 50 px below the game area, so entering a game hides it
		host.TapRow(0);
		host.Frames(3);
		assertEquals(null, host.Banner());
		PlayGame();
		assertEquals("AdMob", host.Banner());
	}

	@Test
	public void aFailedLoadOfTheShownBannerBringsInTheNextProvider() throws Exception
	{
		StartWithServer(EXAMPLE);
		LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		// The AdMob view sits at child 0 or 1 of the banners layout depending on order, so
		// whichever is an AdView is taken.
		AdView adMob = (AdView) (layout.getChildAt(0) instanceof AdView ? layout.getChildAt(0) : layout.getChildAt(1));
		try
		{
			AdView.failLoads = true;
			adMob.loadAd(null);
			host.Frames(2);
		}
		finally
		{
			// The switch is static, so it is turned back off even if the load throws, keeping
			// later tests unaffected.
			AdView.failLoads = false;
		}
		assertEquals("Millennial", host.Banner());
	}
}

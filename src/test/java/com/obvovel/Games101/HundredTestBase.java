package com.obvovel.Games101;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import standin.HundredHost;

/**
 * Starts Hundred through the README's host, with the ad server stand-in when a test asks for it.
 * Every test runs in one sandbox configuration, as the engine library loads into one class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HundredTestBase
{
	protected final HundredHost host = new HundredHost();
	protected AdServer server = null;

	protected void StartWithServer(String replyFile) throws Exception
	{
		server = HundredHost.StartAdServer(replyFile);
		host.Start();
		host.Frames(10);
	}

	@After
	public void StopAll()
	{
		if (host.hundred != null && !host.hundred.isDestroyed())
			host.Stop();
		if (server != null)
			server.Stop();
	}
}

package com.obvovel.Games101;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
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

	/**
	 * The renderer's shared state as a new process has it; the engine keeps its own.
	 */
	@Before
	public void NewProcess()
	{
		HundredRenderer.OfferID = -1;
		HundredRenderer.bonus_points = 0;
		HundredRenderer.InviteState = -1;
	}

	protected void StartWithServer(String replyFile) throws Exception
	{
		server = HundredHost.StartAdServer(replyFile);
		host.Start();
		for (int i = 0; i < 500 && server.answered == 0; i++)
			host.Frames(1);
		host.Frames(10);
	}

	protected static String Reply(String json) throws Exception
	{
		Path file = Files.createTempFile("reply", ".json");
		Files.write(file, json.getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	/**
	 * Enters game 1 from the menu and leaves it with the back key.
	 */
	protected void PlayGame() throws Exception
	{
		host.TapRow(0);
		host.Frames(2);
		host.hundred.onBackPressed();
		for (int i = 0; i < 100 && HundredRenderer.nativeGetInGame(); i++)
			host.Frames(1);
		host.Frames(2);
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

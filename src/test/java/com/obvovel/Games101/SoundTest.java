/*
 * Checks that the engine's sound commands create the right players: looping music started at
 * launch, a non-looping click on a menu tap, and music paused and resumed with the activity.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class SoundTest extends HundredTestBase
{
	@Test
	public void theEnginesMusicAndClicksReachThePlayersAndPauseAndResumeReachTheMusic() throws Exception
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created is recorded, so the newest one can be picked after each step.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener()
		{
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow)
			{
				players.add(player);
			}
		});
		// The renderer's sound manager field is static, so it is cleared before start.
		HundredRenderer.m_cSoundManager = null;
		host.Start();
		host.Frames(2);
		// The newest player after start is the music, which is looping and started.
		MediaPlayer music = players.get(players.size() - 1);
		assertTrue(music.isLooping());
		assertEquals(State.STARTED, shadowOf(music).getState());

		host.TapRow(7);
		host.Frames(1);
		MediaPlayer click = players.get(players.size() - 1);
		assertTrue(!click.isLooping() && click.isPlaying());

		host.controller.pause();
		assertEquals(State.PAUSED, shadowOf(music).getState());
		host.controller.resume();
		assertEquals(State.STARTED, shadowOf(music).getState());
	}
}

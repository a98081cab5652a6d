package com.obvovel.Games101;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the sound commands that the engine queues: command 0 plays the named sound effect from the
 * assets, command 3 plays the named music, looping, in place of the one playing. Other commands are
 * ignored.
 */
public class SoundManager
{
	private static final String TAG = "SoundManager";
	public static final int CMD_PLAY_SOUND = 0;
	public static final int CMD_PLAY_MUSIC = 3;

	private Context m_cContext;
	/**
	 * Each effect is loaded on its first use and replayed after that.
	 */
	private HashMap<String, MediaPlayer> m_cSounds = new HashMap<String, MediaPlayer>();
	private MediaPlayer m_cMusic = null;

	public void initSounds(Context context)
	{
		m_cContext = context;
	}

	public void processCommand(int cmd, String name, int param)
	{
		Log.d(TAG, "Command " + cmd + " " + name);
		switch (cmd)
		{
		case CMD_PLAY_SOUND:
			MediaPlayer sound = m_cSounds.get(name);
			if (sound == null)
			{
				sound = load(name, false);
				m_cSounds.put(name, sound);
			}
			if (sound != null)
			{
				sound.seekTo(0);
				sound.start();
			}
			break;
		case CMD_PLAY_MUSIC:
			MediaPlayer music = load(name, true);
			if (music != null)
			{
				if (m_cMusic != null)
					m_cMusic.release();
				m_cMusic = music;
				m_cMusic.start();
			}
			break;
		}
	}

	private MediaPlayer load(String name, boolean looping)
	{
		try
		{
			AssetFileDescriptor afd = m_cContext.getAssets().openFd(name);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(looping);
			player.prepare();
			return player;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not load " + name + ": " + e);
			return null;
		}
	}

	public void onPause()
	{
		for (MediaPlayer sound : m_cSounds.values())
		{
			if (sound != null && sound.isPlaying())
				sound.pause();
		}
		if (m_cMusic != null && m_cMusic.isPlaying())
			m_cMusic.pause();
	}

	public void onResume()
	{
		if (m_cMusic != null)
			m_cMusic.start();
	}
}

package com.obvovel.Games101;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the sound commands that the engine queues: command 0 plays the named sound effect from the
 * assets, command 3 plays the named music, looping, in place of the one playing.
 */
public class SoundManager
{
	private static final String TAG = "SoundManager";
	public static final int CMD_PLAY_SOUND = 0;
	public static final int CMD_PLAY_MUSIC = 3;

	private Context m_cContext;
	private SoundPool m_cSoundPool;
	private HashMap<String, Integer> m_cSounds = new HashMap<String, Integer>();
	private MediaPlayer m_cMusic = null;

	public void initSounds(Context context)
	{
		m_cContext = context;
		m_cSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	public void processCommand(int cmd, String name, int param)
	{
		switch (cmd)
		{
		case CMD_PLAY_SOUND:
			playSound(name);
			break;
		case CMD_PLAY_MUSIC:
			playMusic(name);
			break;
		}
	}

	/**
	 * A sound is loaded on its first use and replayed from the pool after that.
	 */
	private void playSound(String name)
	{
		try
		{
			Integer id = m_cSounds.get(name);
			if (id == null)
			{
				AssetFileDescriptor afd = m_cContext.getAssets().openFd(name);
				id = m_cSoundPool.load(afd, 1);
				afd.close();
				m_cSounds.put(name, id);
			}
			m_cSoundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Sound not found: " + name);
		}
	}

	private void playMusic(String name)
	{
		try
		{
			AssetFileDescriptor afd = m_cContext.getAssets().openFd(name);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(true);
			player.prepare();
			if (m_cMusic != null)
				m_cMusic.release();
			m_cMusic = player;
			m_cMusic.start();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Music not found: " + name);
		}
	}

	public void onPause()
	{
		m_cSoundPool.autoPause();
		if (m_cMusic != null && m_cMusic.isPlaying())
			m_cMusic.pause();
	}

	public void onResume()
	{
		if (m_cMusic != null)
			m_cMusic.start();
	}
}

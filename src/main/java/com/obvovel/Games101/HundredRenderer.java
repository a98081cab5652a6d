/*
 * Renders the native game engine on a GLSurfaceView thread and shuttles state between it and the
 * Android side. onSurfaceCreated starts the engine with the APK's paths and a language index from
 * the locale. onSurfaceChanged sets up a 2D projection and decides whether the banner must be
 * toggled. Each onDrawFrame first consumes flags set by other classes, including the bonus_points
 * total guarded by the class lock, then sends UI requests as empty handler messages on state
 * changes only. It then renders with a clamped time step and drains the engine's sound command
 * queue into the shared SoundManager. Every native call depends on the library loaded in the
 * static block.
 */
package com.obvovel.Games101;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Device;
import com.obvovel.AdSystem.ObvovelInterstitial;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HundredRenderer implements GLSurfaceView.Renderer {
	/**
	 * This is set by processBackButton and consumed by the next frame's nativeGetPlayingFlag call,
	 * then cleared.
	 */
	private boolean m_bBackButton;

	private long m_lPrevTime;
	private int m_iScreenWidth;
	private int m_iCurrentGame;
	private boolean m_CheckVirtualPoints;
	/**
	 * This is true when the space below the game area is under 50 px. Only then do in-game
	 * transitions send the banner hide and show messages.
	 */
	private boolean m_hide_banner = false;
	/**
	 * This flag arms once the engine leaves the menu, so that a single message is sent on the next
	 * return to the menu.
	 */
	private boolean m_show_interstitial = false;

	public boolean m_bIsInGame;
	public boolean m_bPlayingGame;
	/**
	 * It starts true, so the first frame outside a game sends the show message (when banner
	 * toggling is on) and flips it to false.
	 */
	public boolean m_bAdMobHide;

	// fps debug
	private long m_lFpsTime;
	private int m_iFps;
	private int m_iFrame;
	private int m_iFpsFrame;
	private Context m_cContext;
	private Activity m_Activity;

	/**
	 * The sound manager is static and created only by the first renderer instance; HundredView
	 * pauses it through this field.
	 */
	public static SoundManager m_cSoundManager = null;
	private Handler m_adhandler;
	private AdSystem m_adSystem;
	public static int OfferID = -1;
	public static boolean AmazonBonus = false;
	/**
	 * A value of -1 means no invite result is pending; onDrawFrame resets it to -1 after
	 * delivering one.
	 */
	public static int InviteState = -1;
	public static int InvitePoints = 0;
	public static int bonus_points = 0;
	public static boolean show_foreground = false;
	public static boolean showing_foreground = false;

	public HundredRenderer(Context context, int screen_width, Handler adhandler, Activity activity) {
		m_cContext = context;
		m_Activity = activity;
		m_iScreenWidth = screen_width;
		m_bBackButton = false;
		m_bAdMobHide = true;
		m_adhandler = adhandler;
		m_iCurrentGame = 0;
		m_CheckVirtualPoints = true;
		if (m_cSoundManager == null)
		{
			m_cSoundManager = new SoundManager();
			m_cSoundManager.initSounds(m_cContext);
		}
		m_bIsInGame = false;
	}

	public void onDrawFrame(GL10 gl) {
		// Each cross-thread flag is handled once and then cleared, so one set produces exactly one
		// native call.
		if (Hundred.hundred_activity_started)
		{
			nativeProcessActivation();
			Hundred.hundred_activity_started = false;
		}
		synchronized (HundredRenderer.class)
		{
			// Only a positive total is pushed and reset. It is done inside the same lock
			// HundredAdSystem uses, so no reward added between the push and the reset is lost.
			if (bonus_points > 0)
			{
				nativeAddTapPoints(bonus_points);
				bonus_points = 0;
			}
		}
		if (Hundred.intent_started)
		{
			nativeAddNotify();
			Hundred.intent_started = false;
		}
		// The && binds tighter, so this matches states 1 to 7 or INVITE_ACCEPTED. Only the
		// accepted state carries InvitePoints; the others deliver 0.
		if (InviteState > 0 && InviteState < 8 || InviteState == InviteController.INVITE_ACCEPTED)
		{
			int points = 0;
			if (InviteState == InviteController.INVITE_ACCEPTED)
				points = InvitePoints;
			InvitePoints = 0;
			InvokeMessage(InviteState, points);
			InviteState = -1;
		}
		long time = SystemClock.uptimeMillis();
		long delta_time = time - m_lPrevTime;

		// Gaps over a second, or clocks that did not advance, are replaced by one 17 ms step. For
		// example, a 5000 ms gap after a pause advances the game by 17 ms instead of jumping.
		if (delta_time > 1000 || delta_time <= 0) {
			delta_time = 17;
		}

		m_iFrame++;
		m_lPrevTime = time;
		m_iFpsFrame++;

		if (time - m_lFpsTime >= 2000) {
			// The count covers a 2000 ms window, so 120 frames give 60 fps.
			m_iFps = m_iFpsFrame / 2;
			m_lFpsTime = time;
			m_iFpsFrame = 0;
		}

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		m_bPlayingGame = nativeGetPlayingFlag(m_bBackButton);
		m_bBackButton = false;
		boolean was_in_game = m_bIsInGame;
		m_bIsInGame = nativeGetInGame();
		// A message is sent only on the frame the engine leaves a game, not on every frame outside
		// one.
		if ( !m_bIsInGame && was_in_game )
		{
			m_adhandler.sendEmptyMessage(62);
		}
		if (show_foreground)
		{
			// While foreground mode is on, each change between menu and non-menu toggles
			// showing_foreground and sends message 57 once.
			if (!nativeGetInMenu())
			{
				if (showing_foreground)
				{
					showing_foreground = false;
					m_adhandler.sendEmptyMessage(57);
				}
			}
			else
			if (!showing_foreground)
			{
				showing_foreground = true;
				m_adhandler.sendEmptyMessage(57);
			}
		}
		if (!m_bAdMobHide && m_bIsInGame)
		{
			m_bAdMobHide = true;
			if (m_hide_banner)
				m_adhandler.sendEmptyMessage(0);
		}
		if (m_bAdMobHide && !m_bIsInGame)
		{
			m_bAdMobHide = false;
			if (m_hide_banner)
				m_adhandler.sendEmptyMessage(1);
		}

		if ( !nativeGetInMenu() )
		{
			m_show_interstitial = true;
		}
		else
		if (m_show_interstitial)
		{
			m_show_interstitial = false;
			m_adhandler.sendEmptyMessage(59);
		}

		int flag = nativeGetTapFreePointsFlag();

		if (flag > 0) {
			// The engine's flag is offset by one before it is sent, so flag 3 becomes message 4.
			m_adhandler.sendEmptyMessage(flag + 1);
		}

		nativeRender((int) delta_time);

		// The loop drains the command queue; -1 ends it. A name is fetched only for music and
		// sound commands, and nativeNextCommand must run after each one or the same command
		// repeats forever.
		while (true) {
			int iCmd = nativeGetCommand();
			int iParam = nativeGetParam();

			if (iCmd == -1) {
				break;
			}

			String strName = null;

			// only these sound commands carry a name
			if (iCmd == SoundManager.CMD_PLAY_MUSIC || iCmd == SoundManager.CMD_PLAY_SOUND) {
				strName = nativeGetName();
			}

			m_cSoundManager.processCommand(iCmd, strName, iParam);

			nativeNextCommand();
		}

		int current_game = nativeGetCurrentGame();

		// Only positive ids that differ from the last seen id are recorded and logged.
		if (current_game > 0 && m_iCurrentGame != current_game) {
			m_iCurrentGame = current_game;
			Log.i("Hundred", "Game " + m_iCurrentGame);
		}
		if (Hundred.hide_after_destroy)
		{
			Hundred.hide_after_destroy = false;
			m_adhandler.sendEmptyMessage(56);
			m_adhandler.sendEmptyMessage(57);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// This decides foreground mode from the surface size. For example, 800x1280 qualifies
		// because 800 * 1.6666 is about 1333, which exceeds 1280; 720x1280 does not, at about
		// 1200. Any height of exactly 854 is excluded.
		if ( height != 854 && width >= 400 && width * 1.6666f  > height)
		{
			show_foreground = true;
			showing_foreground = true;
			m_adhandler.sendEmptyMessage(57);
		}

		// The game area is 1.5 times the width, so it is 1080 on a 720 wide surface.
		int game_height = width + width / 2;
		gl.glViewport(0, 0, width, height);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DEPTH_BUFFER_BIT);
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped, so the origin is the top-left corner and y grows downward,
		// in pixels.
		gl.glOrthof(0.0f, width, height, 0.0f, 0.0f, 1.0f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);

		// The timers are reset so that the first frame after a resize measures a small delta
		// rather than the time spent off screen.
		m_lPrevTime = SystemClock.uptimeMillis();
		m_lFpsTime = m_lPrevTime;
		m_iFpsFrame = 0;

		nativeResize(width, height, game_height);
		// For example, 800x1232 gives a game height of 1200 and 32 px to spare, so banner toggling
		// turns on; 720x1280 leaves 200 px, so it stays off.
		if ( height - game_height < 50 )
			m_hide_banner = true;
		else
			m_hide_banner = false;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PackageManager pm = m_cContext.getPackageManager();
		ApplicationInfo ai;

		try {
			// Assets are located by this fixed package name; if it is not installed, the renderer
			// aborts with a RuntimeException.
			ai = pm.getApplicationInfo("com.obvovel.Games101in1Anthology", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		int iLanguage = 0;
		String strLocale = Locale.getDefault().toString();

		Log.i("Hundred", "Locale: " + strLocale);

		try
		{
			// Prefix matching covers regional variants: "fr_CA" yields 1. Locales that match no
			// prefix, English among them, keep 0. Index 8 is never produced here.
			if (strLocale.startsWith("fr"))
				iLanguage = 1;
			else
			if (strLocale.startsWith("de"))
				iLanguage = 2;
			else
			if (strLocale.startsWith("it"))
				iLanguage = 3;
			else
			if (strLocale.startsWith("es"))
				iLanguage = 4;
			else
			if (strLocale.startsWith("ru"))
				iLanguage = 5;
			else
			if (strLocale.startsWith("ja"))
				iLanguage = 6;
			else
			if (strLocale.startsWith("zh"))
				iLanguage = 7;
			else
			if (strLocale.startsWith("sv"))
				iLanguage = 9;
			else
			if (strLocale.startsWith("ms"))
				iLanguage = 10;
			else
			if (strLocale.startsWith("pt"))
				iLanguage = 11;
			else
			if (strLocale.startsWith("ko"))
				iLanguage = 12;
			else
			if (strLocale.startsWith("nb"))
				iLanguage = 13;
			else
			if (strLocale.startsWith("nl"))
				iLanguage = 14;
		}
		catch (Exception e)
		{
		}
		Log.i("Hundred", "Language: " + iLanguage);
		// The APK path and the private data directory are handed to the engine together with the
		// screen width and language index.
		String source_dir = ai.sourceDir;
		String data_dir = ai.dataDir;
		nativeInit(source_dir, data_dir, m_iScreenWidth, iLanguage);
		SendDeviceID();
		m_adhandler.sendEmptyMessage(52);

		SetLanguageOfAdsystem();
	}

	/**
	 * Passes the engine's language to the own interstitial, as a code indexed the way the locale
	 * chain in onSurfaceCreated numbers it.
	 */
	void SetLanguageOfAdsystem()
	{
		// The array has 15 entries, so nativeGetLanguage must return 0 to 14, or the lookup
		// throws.
		String[] languages = {"en", "fr", "de", "it", "es", "ru", "ja", "zh", "", "sv", "ms", "pt", "ko", "nb", "nl"};
		// The activity must be a Hundred whose adSystem has already been constructed, or this cast
		// or lookup fails.
		ObvovelInterstitial interstitial = ((Hundred) m_Activity).adSystem.GetObvovelInterstitial();
		interstitial.SetLanguage(languages[nativeGetLanguage()]);
		interstitial.SetLanguageChangedFlag(true);
	}

	/**
	 * Each byte becomes two lowercase hex digits, and values below 0x10 are zero-padded. For
	 * example, the bytes {10, -1} give "0aff".
	 */
	public static String asHex(byte buf[]) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		int i;

		for (i = 0; i < buf.length; i++) {
			if ((buf[i] & 0xff) < 0x10)
				strbuf.append("0");

			strbuf.append(Long.toString(buf[i] & 0xff, 16));
		}

		return strbuf.toString();
	}

	public void processTouch(int action, float x, float y) {
		nativeTouch(action, x, y);
	}

	public void processPause() {
		nativePause();
	}

	public void processBackButton() {
		m_bBackButton = true;
	}

	public void addTapJoyPoints(int points) {
		nativeAddTapPoints(points);
	}

	public int tapGetFreePointFlag() {
		return nativeGetTapFreePointsFlag();
	}

	public String GetGameName() {
		return nativeGetGameName();
	}

	public void SetConnection(boolean connection) {
		nativeSetConnection(connection);
	}

	/**
	 * Id 2 maps to 0 and id 4 maps to 2; other ids are kept. Only the results 1 to 3 reach the
	 * engine with their time; any other result clears the offer with (0, 0). For example, 4 sends
	 * (2, leftTime), while 2 or 5 send (0, 0).
	 */
	public static void SetOffer(int OffersId, int leftTime)
	{
		AmazonBonus = false;
		if (OffersId != 2)
			OfferID = OffersId;
		else
			OfferID = 0;
		if ( OfferID == 4 )
			OfferID = 2;

		if (OfferID <= 3 && OfferID > 0)
			nativeSetOffer(OfferID, leftTime);
		else
			nativeSetOffer(0, 0);
	}

	public void LaunchGame(int game) {
		nativeLaunchGame(game);
	}

	public void LaunchMenu() {
		nativeLaunchMenu();
	}

	public int GetMenuState() {
		return nativeGetMenuState();
	}

	public boolean GetShowOffers() {
		return nativeGetShowOffers();
	}

	public void SendDeviceID() {
		nativeSendDeviceID(Device.DEVICE_ID);
	}

	public boolean GetShowAmazon() {
		return nativeGetShowAmazon();
	}

	public void InvokeMessage(int message_id, int points) {
		nativeInvokeMessage(message_id, points);
	}

	/**
	 * This reuses the back-button path of nativeGetPlayingFlag, and only while a game is running
	 * and not already paused.
	 */
	public static void pauseGame() {
		if (!nativeGetPaused() && nativeGetInGame()) {
			nativeGetPlayingFlag(true);
		}
	}

	private static native void nativeInit(String strSourceDir,String strOutput,int screen_width,int language);
	private static native void nativeSetConnection(boolean onConnection);
	private static native void nativeResize(int width, int height, int game_height);
	private static native void nativeRender(int interval);
	private static native void nativeNextCommand();
	private static native int nativeGetCommand();
	private static native String nativeGetName();
	private static native int nativeGetParam();
	private static native void nativeTouch(int action, float x, float y);
	private static native void nativePause();
	public static native boolean nativeGetPaused();
	public static native boolean nativeIsEngineInit();
	private static native boolean nativeGetPlayingFlag(boolean back);
	public static native boolean nativeAddTapPoints(int value);
	private static native int nativeGetTapFreePointsFlag();
	public static native void nativeSetAmazon(boolean show);
	public static native String nativeGetGameName();
	public static native int nativeGetUnlockedGames();
	public static native int nativeGetTotalGames();

	public  static native boolean nativeGetInGame();

	public static native boolean nativeGetInMenu();
	public static native void nativeProcessActivation();
	private static native void nativeSendDeviceID(String DeviceId);
	public static native void nativeLaunchGame(int id);
	public static native int nativeGetCompletedGames();
	public static native int nativeGetCurrentGame();
	public static native int nativeGetAchievementId();
	public static native float nativeGetAchievementPercentage();
	private static native boolean nativeGetShowAmazon();
	public static native void nativeLaunchMenu();
	public static native int nativeGetTotalPoints();
	private static native void nativeSetOffer(int type, long left_time);
	public static native boolean nativeGetShowOffers();
	public static native int nativeGetSelectedGame();
	public static native int nativeGetMenuState();
	private static native void nativeInvokeMessage(int id, int points);
	public static native String nativeGetTranslation(String word);
	public static native int nativeGetLanguage();
	public static native void nativeAddNotify();
	public static native int nativeGetNotify();
	public static native int nativeGetGameScore();

	/**
	 * The library loads when the class is initialised, before any native method here can be
	 * called.
	 */
	static
	{
		System.loadLibrary("hundred");
	}
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.Games101.Hundred;
import com.obvovel.Games101.HundredRenderer;
import com.obvovel.Games101in1Anthology.R;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start: runs Hundred under Robolectric and plays the part of the host that Robolectric
 * lacks, and no more: the GL thread's calls (the surface created and changed at a phone size, then
 * frames, with a GL10 that does nothing), media decoding, Google Play's billing service (the
 * stand-in) and its buy screen, and the ad server stand-in. Taps and back presses come from the
 * property start.input, for example "tap:240,30 back", and "code:FRIEND1" types a code into the
 * invite dialog; -Dadserver=off leaves the server stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class HundredHost
{
	public static final int WIDTH = 480;
	public static final int HEIGHT = 744;

	public ActivityController<Hundred> controller;
	public Hundred hundred;
	public HundredRenderer renderer;
	public BillingStandIn billing;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
	private ShadowActivity.IntentSenderRequest buyRequest = null;

	@Test
	public void start() throws Exception
	{
		// the app's log on the same stream as the engine's lines, so that they stay in order
		ShadowLog.stream = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		AdServer server = "off".equals(System.getProperty("adserver")) ? null : StartAdServer("stubs/adserver/reply.json");
		Start();
		Frames(30);
		for (String step : System.getProperty("start.input", "").trim().split("\\s+"))
		{
			ShadowLog.stream.println("host: " + step);
			if (step.equals("back"))
				hundred.onBackPressed();
			else if (step.startsWith("tap:"))
			{
				String[] xy = step.substring(4).split(",");
				Tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			else if (step.startsWith("code:"))
			{
				// types into the invite dialog and presses its first button
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) shadowOf(dialog).getView()).setText(step.substring(5));
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			Frames(30);
			ShadowLog.stream.println("host: screen: " + Screen());
		}
		Stop();
		AlarmManager alarms = (AlarmManager) hundred.getSystemService(Context.ALARM_SERVICE);
		ShadowLog.stream.println("host: reminder alarms set: " + shadowOf(alarms).getScheduledAlarms().size());
		if (server != null)
			server.Stop();
	}

	public static AdServer StartAdServer(String replyFile) throws IOException
	{
		return new AdServer(replyFile, Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ad_server_url)).getPort());
	}

	public void Start()
	{
		RuntimeEnvironment.setQualifiers("+w" + WIDTH + "dp-h" + HEIGHT + "dp-mdpi");
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		if (billing == null)
			billing = BillingStandIn.Bind(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(Hundred.class).create().start().resume().visible();
		hundred = controller.get();
		renderer = hundred.mHundredView.m_cRenderer;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	/**
	 * Frames about 16 ms apart, with the main looper run between them and any buy screen that the
	 * app started answered.
	 */
	public void Frames(int count) throws InterruptedException
	{
		for (int i = 0; i < count; i++)
		{
			renderer.onDrawFrame(gl);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Buy();
		}
	}

	public void Tap(float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		hundred.mHundredView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		hundred.mHundredView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Taps the middle of one of the twelve menu rows of the game area, which is 1.5 times the width.
	 */
	public void TapRow(int row)
	{
		Tap(WIDTH / 2, (row + 0.5f) * WIDTH * 1.5f / 12);
	}

	/**
	 * The own interstitial over the root view, or null.
	 */
	public ViewGroup Promotion()
	{
		ViewGroup root = hundred.findViewById(R.id.relative);
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View child = root.getChildAt(i);
			if (child.getClass() == LinearLayout.class && child.getId() != R.id.ad && child != AdSystem.GetInstance().GetBannersLayout())
				return (ViewGroup) child;
		}
		return null;
	}

	/**
	 * The network's name on the banner strip that shows, or null.
	 */
	public String Banner()
	{
		LinearLayout banners = AdSystem.GetInstance().GetBannersLayout();
		for (int i = 0; i < banners.getChildCount(); i++)
		{
			if (banners.getVisibility() == View.VISIBLE && banners.getChildAt(i).getVisibility() == View.VISIBLE)
				return ((TextView) ((ViewGroup) banners.getChildAt(i)).getChildAt(0)).getText().toString();
		}
		return null;
	}

	/**
	 * What shows: the splash, the foreground, the banner strip, the own interstitial, the latest
	 * dialog and what the app opened.
	 */
	public String Screen()
	{
		String screen = "splash " + Shown(R.id.test_image) + ", foreground " + Shown(R.id.foreground) + ", banner " + (Banner() == null ? "none" : Banner());
		if (Promotion() != null)
			screen += ", promotion " + ((TextView) Promotion().getChildAt(0)).getText();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			screen += ", dialog " + shadowOf(dialog).getTitle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (opened != null)
			screen += ", opened " + (opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getAction() + " " + opened.getDataString());
		return screen;
	}

	private String Shown(int id)
	{
		return hundred.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	public void Stop()
	{
		controller.pause().stop().destroy();
	}

	private void Buy()
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(hundred).getLastIntentSenderRequest();
		if (request == null || request == buyRequest)
			return;
		buyRequest = request;
		request.send();
		Activity screen = Robolectric.buildActivity(BillingStandIn.BuyScreen.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
		shadowOf(hundred).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}

/*
 * Hosts the game's GL view and ties it to the platform: it binds to the in-app billing service,
 * credits purchased points to the renderer's shared bonus counter, and drives the ad system
 * through the activity lifecycle. The renderer sends commands back through adHandler as message
 * codes, which run on the main thread and start purchases, show ads, open pages or refresh the UI.
 * Pause and resume are paired through mPaused so the view and wake lock change state once per
 * cycle, and a screen receiver holds the resume back while the screen is locked. Leaving the app
 * schedules reminder alarms, and resuming cancels them.
 */
package com.obvovel.Games101;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.chartboost.sdk.Chartboost;
import com.obvovel.Games101in1Anthology.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hundred extends Activity  {

	private static final String TAG = "hundred";
	static boolean hundred_activity_started = false;
	public  static boolean hide_after_destroy = false;
	public static boolean intent_started = false;

	private Handler adHandler;
	final  Handler adHandler2 = new Handler();       
	private  boolean showFeatureOffer	= true;

	// whether the banner is currently shown
	private boolean mBannerVisible = false;
	public HundredView mHundredView;
	public HundredAdSystem adSystem;
	private String currentUser;
	private BroadcastReceiver mScreenReceiver = null;
	private InviteController m_invite_ctrl = null;
	private boolean is_test_mode = false;

	// game counter used to show interstitial
	private int game_end_counter = 0;
	
	IInAppBillingService mService = null;
	ServiceConnection mServiceConn = null;

	/**
	 * Every result goes to the ad system first. Only request code 1001, the code the buy flow in
	 * adHandler launches with, with a successful result that carries purchase data, is turned into
	 * points.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		adSystem.OnActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && data != null) 
			if (resultCode == RESULT_OK)
				if (data.hasExtra("INAPP_PURCHASE_DATA"))
				{		
					String purchaseData= data.getStringExtra("INAPP_PURCHASE_DATA");
					processPurchase(purchaseData);
				}
	}
	
	/**
	 * Parses one purchase JSON and, for state 0, maps productId to points through the catalog. The
	 * purchase is consumed only when the points are positive, and points are added only if consume
	 * returns 0. An item that fails to consume stays owned and is credited by a later
	 * restorePurchases. JSON and remote errors are printed and swallowed.
	 */
	public void processPurchase(String purchaseData) {
		try {
			JSONObject jo = new JSONObject(purchaseData);
			int state = jo.getInt("purchaseState");
			if(state == BILLING_RESPONSE_RESULT_OK)
			{
				String productId = jo.getString("productId");
				int points = BuyItemCatalog.GetPointsBySku(productId);
				Log.i(TAG, "Purchased:" + productId + "(" + points + ")");

				if(points > 0)
					try {
						if(mService != null)
						{
							int response = mService.consumePurchase(3, this.getPackageName(), jo.getString("purchaseToken"));
							if(response == BILLING_RESPONSE_RESULT_OK)
							{
								// bonus_points is static and is also increased by checkIntent and
								// onNewIntent, so every write locks on the renderer class.
								synchronized (HundredRenderer.class) { HundredRenderer.bonus_points += points; }
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the billing service for all owned in-app items and runs each through processPurchase,
	 * so items bought but never consumed are still credited. It does nothing while the service is
	 * unbound, which is why onServiceConnected calls it once the binder exists.
	 */
	public void restorePurchases() {
		Bundle ownedItems;
		IInAppBillingService mService = this.mService;
		try {
			if(mService != null){
				ownedItems = this.mService.getPurchases(3, this.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					List<String> purchases = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					for (String purchase_data : purchases) {	
						processPurchase(purchase_data);        	
					}
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 0 is compared against billing response codes, the consume result and the purchaseState
	 * field.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		setForeground();

		// Binding is asynchronous and may never complete, so these callbacks set and clear
		// mService and every billing call checks it for null.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				restorePurchases();
			}
		};

		Intent serviceIntent = 
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		LinearLayout layout = findViewById(R.id.ad);

		// Create the ad system
		adSystem  = new HundredAdSystem(this, findViewById(R.id.relative), this);


		adSystem.OnCreate();

		PowerManager pm  	= (PowerManager) getSystemService(Activity.POWER_SERVICE);
		// The wake lock keeps the screen on during play. customResume acquires it and customPause
		// releases it, and both are guarded by mPaused so the calls stay paired.
		m_cWakeLock  		= pm.newWakeLock(PowerManager.FULL_WAKE_LOCK        |
				PowerManager.ACQUIRE_CAUSES_WAKEUP,       "Hundred");

		DisplayMetrics dm 	= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Banners start hidden, which matches mBannerVisible being false until handler code 1 or
		// customResume shows them.
		adSystem.GetBanners().Hide();

		adHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Codes 4 through 8 map to catalog indices 0 through 4; for example, code 6 buys
				// the SKU at index 2. The buy intent uses request code 1001 so onActivityResult
				// can pick up the outcome. These codes then reach the switch below, which has no
				// case for them.
				if(msg.what >= 4 && msg.what < 9)
				{
					Log.d(TAG, " sku: " + BuyItemCatalog.GetSkuByIdx(msg.what - 4));
					try {
						 if(mService != null)
						 {
							 Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
									 BuyItemCatalog.GetSkuByIdx(msg.what - 4), "inapp", "");
							 if(buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
								 PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
								 startIntentSenderForResult(pendingIntent.getIntentSender(),
								     1001, new Intent(), Integer.valueOf(0),Integer.valueOf(0),
								     	Integer.valueOf(0));
							 }
						 }
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}					
				}

				switch (msg.what) {
				case 0:
					// Codes 0 and 1 check mBannerVisible, so repeated hide or show messages do not
					// call the banner system twice.
					if(mBannerVisible){
						adSystem.GetBanners().Hide();
						mBannerVisible = false; }
					break;
				case 1:
					if(!mBannerVisible){

						adSystem.GetBanners().Show();
						mBannerVisible = true; }
					break;
					
				case 2:
					adSystem.GetOfferWalls().Show();
					break;

				case 50:
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.obvovel.Games101in1Anthology"));
					startActivity(marketIntent);	

					break;
				case 51:
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://www.facebook.com/examplestudio"));
					startActivity(browserIntent);	
					break;
				case 52:


					// Reports to the renderer whether a network is usable right now.
					mHundredView.m_cRenderer.SetConnection(checkInternetConnection());
					break;

				case 53:

					m_invite_ctrl.Redeem();
					break;
				case 55:

					// Clearing both load flags makes the invite mails and the reminder texts load
					// again, in the newly set language, the next time they are needed.
					m_invite_ctrl.m_MailLoaded = false;
					mMissTextLoaded = false;
					mHundredView.m_cRenderer.SetLanguageOfAdsystem();
					break;
				case 56:
					disableSplashScreen();
					break;
				case 57:
					setForeground();
					break;
				case 58:

					m_invite_ctrl.SendSupportMail();
					break;

				case 59:


					
					// The counter resets in onResume, so within one foreground session the first
					// game end shows a third-party interstitial, the second shows the in-house one
					// and the fifth shows a third-party one again. Counts 3, 4 and anything above
					// 5 show nothing.
					game_end_counter++;
					switch(game_end_counter){
					
					case 1:
							adSystem.GetInterstitials().Show();
							break;
					case 2:
						adSystem.GetObvovelInterstitial().Show();
						break;
					case 5:
						adSystem.GetInterstitials().Show();
						break;
					}
					break;
				}

			}
		};




		mHundredView 				=  findViewById(R.id.glSurface);
		mHundredView.m_iScreenWidth =  dm.widthPixels;
		// The renderer receives adHandler so it can post commands that run on the main thread.
		mHundredView.m_cRenderer 	=  new HundredRenderer(this, mHundredView.m_iScreenWidth, adHandler, this);
		mHundredView.setRenderer(mHundredView.m_cRenderer);
		m_invite_ctrl				= new InviteController(this);




	}

	@Override protected void onStart(){

		adSystem.OnStart();
		try{
			IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter1.addAction(Intent.ACTION_SCREEN_OFF);
			filter1.addAction(Intent.ACTION_USER_PRESENT);
			// One receiver instance is reused; it is registered on each start and unregistered in
			// onStop. Registration errors are ignored.
			if(mScreenReceiver == null) mScreenReceiver = new receiverScreen();
			registerReceiver(mScreenReceiver,  filter1);
		}catch(Exception e){

		}
		super.onStart();
		hundred_activity_started = true;
	}

	protected void onStop(){


		// Reminders are scheduled only when the activity is paused and not already marked as left.
		// mHomePressed blocks a second scheduling until onResume clears it.
		if(mGlobalPaused && !mHomePressed){

			setMissNotification();
			mHomePressed 	= true;
			showFeatureOffer = true;
		}
		adSystem.OnStop();
		unregisterReceiver(mScreenReceiver);
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// The flag is static, so it keeps its value after this instance is gone.
		hide_after_destroy = true;

		// Unbinds only while the service is connected.
		if (mService != null) {
			unbindService(mServiceConn);
		}
		adSystem.OnDestroy();
	}

	@Override
	protected void onPause() 
	{

		super.onPause();
		// mGlobalPaused tracks whether the activity is paused. mPaused tracks whether the view and
		// wake lock are actually paused, and the two differ while the screen is locked.
		mGlobalPaused = true;
		customPause();
		adSystem.OnPause();
	}

	private void customPause() {
		// Running this once per pause keeps the wake lock release matched to exactly one acquire.
		if(!mPaused){

			mPaused = true;
			mHundredView.onPause_();
			m_cWakeLock.release();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Resetting here restarts the interstitial sequence for each foreground session.
		game_end_counter = 0;
		mGlobalPaused = false;
		customResume();

		checkIntent(); 
		CancelAllNotifications();

		if(mHomePressed)
		{
			mHomePressed 	= false;
			hundred_activity_started = true;
		}
		adSystem.OnResume();
	}

	private void customResume(){
		// While the screen is locked, resuming is deferred; receiverScreen calls this again after
		// unlock if the activity has not been paused in the meantime.
		if(mPaused && !screen_locked){

			mPaused = false;
			Chartboost.sharedChartboost();
			mHundredView.onResume_();
			HundredRenderer.m_cSoundManager.onResume();
			m_cWakeLock.acquire();
			adSystem.GetBanners().Show();
			mBannerVisible = true;

		}
	}
	private PowerManager.WakeLock m_cWakeLock;
	@Override 
	public void onBackPressed()
	{
		// During a game, back goes to the view. Otherwise reminders are scheduled, the activity
		// finishes and the process is killed.
		if(mHundredView.m_cRenderer.m_bPlayingGame)
		{ 
			mHundredView.onBackButton();
		}
		else
		{
			{ 
				setMissNotification();
				super.onBackPressed();

				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
	}

	/* ***************************
	 * 
	 * 
	 *  Helper functions 
	 * 
	 * ***************************
	 */

	public boolean mPaused  = true;
	/**
	 * Both flags start true so the first onResume passes customResume's check and acquires the
	 * wake lock once.
	 */
	public boolean mGlobalPaused = true;

	private boolean checkInternetConnection()
	{ 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Returns false when there is no active network at all.
		return ni != null && ni.isAvailable() && ni.isConnected();
	}


	//getter and setter functions

	String getCurrentUser() { return currentUser; }
	void setCurrentUser(String currentUser) { this.currentUser = currentUser; }

	/**  -----------------------------------
	 * 
	 *  Notifications
	 * 
	 * ----------------------------------*/


	void CancelAllNotifications()
	{

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, NotificationReceiver.class);

		// Cancels alarms with request codes 1 through 6 (the array length is 7), which covers
		// codes 1 to 4 used by setMissNotification. Cancelling matches on the request code and the
		// receiver intent, not on the extras.
		for (int i=1; i<(mMissText.length); i++){
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pendingIntent);
		}

		// Clearing the flag lets the next exit schedule reminders again.
		this.mNotificationsSet = false;
	}
	
	
	String[] mMissText = new String[7];
	private boolean mMissTextLoaded = false;
	private boolean mNotificationsSet = false;	
	String mPlayText;
	String mTitleText;
	
	public void setMissNotification() {

		// Prevents duplicate scheduling until CancelAllNotifications resets the flag.
		if (mNotificationsSet)
			return;
		
		mNotificationsSet = true;
		initMissText();
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent0 = new Intent(this, NotificationReceiver.class);
		intent0.putExtra("strMissText", mTitleText);
		intent0.putExtra("strPlayText", mMissText[0]);
		intent0.putExtra("strTitleText", mTitleText);
		intent0.putExtra("iID", 1);

		// The request code equals iID, so each reminder has its own PendingIntent, and
		// FLAG_CANCEL_CURRENT replaces any earlier one with the same code. The four alarms fire at
		// 1, 3, 7 and 30 days of elapsed time and do not wake the device.
		PendingIntent pendingIntent0 = PendingIntent.getBroadcast(this, 1, intent0, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, pendingIntent0);

		Intent intent1 = new Intent(this, NotificationReceiver.class);
		intent1.putExtra("strMissText", mTitleText);
		intent1.putExtra("strPlayText", mMissText[1]);
		intent1.putExtra("strTitleText", mTitleText);
		intent1.putExtra("iID", 2);

		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 2, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3 * AlarmManager.INTERVAL_DAY, pendingIntent1);

		Intent intent2 = new Intent(this, NotificationReceiver.class);
		intent2.putExtra("strMissText", mTitleText);
		intent2.putExtra("strPlayText", mMissText[2]);
		intent2.putExtra("strTitleText", mTitleText);
		intent2.putExtra("iID", 3);

		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 3, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 7 * AlarmManager.INTERVAL_DAY, pendingIntent2);

		Intent intent3 = new Intent(this, NotificationReceiver.class);
		intent3.putExtra("strMissText", mTitleText);
		intent3.putExtra("strPlayText", mMissText[3]);
		intent3.putExtra("strTitleText", mTitleText);
		intent3.putExtra("iID", 4);

		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 4, intent3, PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * AlarmManager.INTERVAL_DAY, pendingIntent3);

	}

	private void initMissText() 
	{

		// only read once
		if(!mMissTextLoaded)
		{
			mMissText[0] = HundredRenderer.nativeGetTranslation("strMissText1");
			mMissText[1] = HundredRenderer.nativeGetTranslation("strMissText2");
			mMissText[2] = HundredRenderer.nativeGetTranslation("strMissText3");
			// The third text is a format string filled with the number of unfinished games; for
			// example, 100 total and 40 completed gives 60.
			mMissText[2] = String.format(mMissText[2], HundredRenderer.nativeGetTotalGames() - HundredRenderer.nativeGetCompletedGames());
			mMissText[3] = HundredRenderer.nativeGetTranslation("strMissText4");
			mMissText[4]   = HundredRenderer.nativeGetTranslation("strOfferText1");
			mMissText[5]   = HundredRenderer.nativeGetTranslation("strOfferText2");
			mMissText[6]   = HundredRenderer.nativeGetTranslation("strOfferText3");
			mPlayText	   = HundredRenderer.nativeGetTranslation("strPlayText");
			mTitleText	   = HundredRenderer.nativeGetTranslation("strTitleText");
			
			mMissTextLoaded = true;
		}
	}


	/**
	 * If the current intent has WasActive, this sets intent_started and, when Bonus is also
	 * present, adds 250000 points. Removing both extras stops a later resume of the same intent
	 * from granting the bonus again.
	 */
	private void checkIntent(){

		String name = getIntent().getStringExtra("WasActive");
		if(name != null)
		{ intent_started = true;
		getIntent().removeExtra("WasActive");

		String bonus = getIntent().getStringExtra("Bonus");
		if(bonus != null)
		{ synchronized (HundredRenderer.class) { HundredRenderer.bonus_points += 250000; } 
		getIntent().removeExtra("Bonus");
		}	

		}

	}

	@Override
	protected void onNewIntent(Intent intent){

		super.onNewIntent(intent);
		String name = intent.getStringExtra("WasActive");
		if(name != null)
		{ intent_started = true;
		intent.removeExtra("WasActive");

		String bonus = intent.getStringExtra("Bonus");
		if(bonus != null)
		{ synchronized (HundredRenderer.class) { HundredRenderer.bonus_points += 250000; } 
		intent.removeExtra("Bonus");
		}	

		}

	}

	// swallow the menu and search keys
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu and search keys so the system does not act on them.
		boolean retval = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			retval = true;
			break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retval = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			retval = true;
			break;
		default:
			retval = super.onKeyUp(keyCode, event);
			break;
		}
		return retval;
	}


	public boolean screen_locked = false;
	boolean mHomePressed = false;

	/**
	 * Screen off marks the screen as locked; screen on is ignored. Only user present, after
	 * unlock, clears the mark and resumes the game, and only if the activity is not paused.
	 */
	public class receiverScreen  extends BroadcastReceiver  {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			} else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screen_locked = true;

			}else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

				if(screen_locked){

					screen_locked = false;
					if(mGlobalPaused == false)
						customResume();
				}
			}
		}
	}


	/**
	 * Shows or hides the overlay according to the renderer's static flag. onCreate calls it, and
	 * so does handler code 57.
	 */
	public void setForeground() {

		if(HundredRenderer.showing_foreground)
			findViewById(R.id.foreground).setVisibility(View.VISIBLE);
		else findViewById(R.id.foreground).setVisibility(View.GONE);
	}

	/**
	 * Hides the splash image only when it is still visible, so repeated code 56 messages are
	 * harmless.
	 */
	public void disableSplashScreen()
	{  
		final ImageView image = findViewById(R.id.test_image);

		if(image.getVisibility() == View.VISIBLE)
			image.setVisibility(View.GONE);

	}

}

/*
 * Sets up the ad components for the game activity and relays their callbacks to the native game
 * through HundredRenderer. The constructor creates the AdSystem singleton first, builds one
 * Communicator, and hands it to each banner, interstitial, offer wall, points and offers
 * component; only then is the communicator started and the banner shown. Lifecycle calls are
 * forwarded unchanged to the AdSystem singleton. Point rewards go into
 * HundredRenderer.bonus_points under the HundredRenderer class lock, and the render thread drains
 * that total into the engine. Most other callbacks are empty.
 */
package com.obvovel.Games101;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Banners;
import com.obvovel.AdSystem.Communicator;
import com.obvovel.AdSystem.DLC;
import com.obvovel.AdSystem.Device;
import com.obvovel.AdSystem.Interstitials;
import com.obvovel.AdSystem.ObvovelInterstitial;
import com.obvovel.AdSystem.OfferWalls;
import com.obvovel.AdSystem.Offers;
import com.obvovel.AdSystem.Points;

public class HundredAdSystem implements AdSystem.IAdSystemNotification, Communicator.ICommunicator,
Banners.IBanners, DLC.IDLC, ObvovelInterstitial.IObvovelInterstitial, OfferWalls.IOfferWalls,
Points.IPoints, Offers.IOffers, Interstitials.IInterstitials
{

	private String currentPackName = "";
	private final Communicator          communicator;
	private final Banners               banners;
	private final ObvovelInterstitial obvovelInterstitial;
	private final OfferWalls            offerWalls;
	private final Points                points;
	private final Offers                offers;
	private final Interstitials         interstitials;
	Hundred hundredMain;

	/**
	 * The view must be a RelativeLayout, because it is cast to one and the banner gets
	 * RelativeLayout parameters. The constructor also places a banner strip inside it, so it must
	 * already be attached to the activity's layout.
	 */
	public HundredAdSystem(Activity mainActivity, ViewGroup view, Hundred hundred)
	{
	  String mAppId = "YOUR_APP_ID";
	  String mLanguage = "en";
	  int mMarket = Device.MARKET_GOOGLE;
	  String mAdmobBannersID = "YOUR_ADMOB_AD_UNIT_ID";
	  String mTapjoyAppID = "YOUR_TAPJOY_APP_ID";
	  String mTapjoyAppSecretKey = "YOUR_TAPJOY_APP_SECRET_KEY";
	  String mChartboostID = "YOUR_CHARTBOOST_ID";
	  String mChartboostSignature = "YOUR_CHARTBOOST_SIGNATURE";
	  String mSecretKey = "YOUR_SECRET_KEY";
		hundredMain = hundred;
	  // This must run before every AdSystem.GetInstance() call below and in the lifecycle methods,
	  // because those calls read the instance created here.
	  AdSystem.CreateAdSystemInstance(mainActivity, mMarket);

		// Communicator
		Communicator.Params communicatorParams = new Communicator.Params();
		communicatorParams.appId  = mAppId;
		communicatorParams.language = mLanguage;
		communicatorParams.secretKey = mSecretKey;
		// The same communicator instance is passed to every component built below, so it must
		// exist before any of them.
		communicator = new Communicator(this, communicatorParams);

		// Banners
		LinearLayout banner = new LinearLayout(mainActivity);
		// This converts 100 density-independent pixels to screen pixels. For example, a density of
		// 2.0 gives a strip 200 px high.
		int pixels = (int) (100 * mainActivity.getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, pixels);
		// The strip spans the full width and is pinned to the bottom edge, with its content
		// bottom-centred by the gravity below.
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		banner.setLayoutParams(rp);
		banner.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		view.addView(banner);
		// The layout is registered with the singleton before Banners is constructed.
		AdSystem.GetInstance().SetBannersLayout(banner);

		Banners.Params bannersParams = new Banners.Params();
		bannersParams.adMobAdUnitId = mAdmobBannersID;
		bannersParams.millennialAppId = "YOUR_MILLENNIAL_APP_ID";

		banners = new Banners(communicator, this, bannersParams);

		AdSystem.GetInstance().SetRootView((RelativeLayout)view);

		// Interstitials
		Interstitials.Params interstitialsParams = new Interstitials.Params();
		interstitialsParams.chartboostID = mChartboostID;
		interstitialsParams.chartboostSignature = mChartboostSignature;

		interstitials = new Interstitials(

				communicator,
				this,
				interstitialsParams);

		// ObvovelInterstitial
		ObvovelInterstitial.Params nordInterstitialParams = new ObvovelInterstitial.Params();
		// These are space-separated language codes; they overlap the codes
		// HundredRenderer.SetLanguageOfAdsystem can pass to SetLanguage later.
		nordInterstitialParams.appLanguages = "en fr de it es ru ja zh ko";

		obvovelInterstitial = new ObvovelInterstitial(communicator, this, nordInterstitialParams);

		// OfferWalls
		OfferWalls.Params offerWallsParams = new OfferWalls.Params();
		offerWallsParams.tapjoyAppID = mTapjoyAppID;
		offerWallsParams.tapjoyAppSecretKey = mTapjoyAppSecretKey;
		offerWalls = new OfferWalls(communicator, this, offerWallsParams);
		// Points and Offers need no parameter object, only the shared communicator and this
		// listener.
		points = new Points(communicator, this);
		offers = new Offers(communicator, this);
		// Start is called only after every component has been constructed with the communicator.
		communicator.Start();

		//start ads
		banners.Show();
	}

	public Communicator GetCommunicator()
	{
		return communicator;
	}

	public Banners GetBanners()
	{
		return banners;
	}

	public ObvovelInterstitial GetObvovelInterstitial()
	{
		return obvovelInterstitial;
	}

	public OfferWalls GetOfferWalls()
	{
		return offerWalls;
	}

	public Offers GetOffers()
	{
		return offers;
	}

	public Interstitials GetInterstitials()
	{
		return interstitials;
	}

	// ICommunicator
	@Override
	public void OnCommunicatorResponceReceived() { }

	@Override
	public void OnCommunicatorResponceReceiveFailed() { }

	@Override
	public void OnCommunicatorFacebookInviteResponceReceived(int accepted) { }

	// IBanners
	@Override
	public void OnBannersOpen(int placementId) {

	}

	// IObvovelInterstitial
	@Override
	public void OnObvovelInterstitialShow() { }

	@Override
	public void OnObvovelInterstitialClose(int buttonPressed) { }

	@Override
	public void OnObvovelInterstitialReloaded() { }

	@Override
	public void OnObvovelInterstitialRemoved() { }

	@Override
	public void OnObvovelInterstitialCustomShow() { }

	@Override
	public void OnObvovelInterstitialCustomClose(int buttonPressed) { }

	@Override
	public void OnObvovelInterstitialCustomReloaded() { }

	@Override
	public void OnObvovelInterstitialCustomRemoved() { }

	// IInterstitials
	@Override
	public void OnInterstitialsLoadStarted(int interstitialId) { }

	@Override
	public void OnInterstitialsLoadCompleted(int interstitialId) {  }

	@Override
	public void OnInterstitialsLoadFailed(int interstitialId) { }

	@Override
	public void OnInterstitialsShow(int interstitialId) { }

	@Override
	public void OnInterstitialsHide(int interstitialId) { }

	// IOfferWalls
	@Override
	public void OnOfferWallsPointsReceived(int placementId, int pointsDelta)
	{
		// The delta is added under the class lock that onDrawFrame also holds while it pushes the
		// total into the engine and resets it to 0. For example, deltas of 30 and 20 arriving
		// before one frame are delivered as a single 50. A negative total is never drained,
		// because the frame only drains values above 0; it offsets later positive deltas instead.
		synchronized (HundredRenderer.class) { HundredRenderer.bonus_points += pointsDelta; }
	}

	// IPoints
	@Override
	public boolean OnPointsReceived(String source, int delta, int total)
	{
		// This takes the same locked path as the offer-wall reward, ignoring source and total. It
		// returns true in every case.
		synchronized (HundredRenderer.class) { HundredRenderer.bonus_points += delta; }
		return true;
	}

	// IOffers
	@Override
	public void OnOffersExpired() { }

	@Override
	public void OnOffersUpdate(int appId, int offerId, int leftTime, String url)
	{
		// The offer reaches the engine only while the engine reports that offers are shown; appId
		// and url are not used. SetOffer remaps the id before passing it on.
		if (HundredRenderer.nativeGetShowOffers())
			HundredRenderer.SetOffer(offerId, leftTime);
	}

	@Override
	public void OnOffersUpdateNext(int offerId, int startTime) { }

	// IDLC
	@Override
	public void OnDlcListUpdated() { }

	@Override
	public void OnDlcIsFileUpToDate(int fileId, boolean isUpToDate) { }

	@Override
	public void OnDlcFileUpdateStart(int fileId, long fileSize) { }

	@Override
	public void OnDlcFileUpdateProgress(int fileId, long downloaded, long total) { }

	@Override
	public void OnDlcFileUpdateComplete(int fileId, String filePath) { }

	@Override
	public void OnDlcFileUpdateFailed(int fileId) { }

	@Override
	public void OnDlcFileUpdateUpToDate(int fileId) { }

	// IAdSystemNotification
	@Override
	public void OnCreate()
	{
		// This needs the constructor to have run, so that GetInstance returns the instance it
		// created.
		AdSystem.GetInstance().OnCreate();
	}

	@Override
	public void OnStart()
	{
		AdSystem.GetInstance().OnStart();
	}

	@Override
	public void OnResume()
	{
		AdSystem.GetInstance().OnResume();
	}

	@Override
	public void OnStop()
	{
		AdSystem.GetInstance().OnStop();
	}

	@Override
	public void OnPause()
	{
		AdSystem.GetInstance().OnPause();
	}

	@Override
	public void OnDestroy()
	{
		AdSystem.GetInstance().OnDestroy();
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The activity result is passed through unchanged to the ad system.
		AdSystem.GetInstance().OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void Release() { }

	@Override
	public void OnBannersLoaded(int placementId) {
	}

	@Override
	public void OnBannersLoadFailed(int placementId) {
	}

	@Override
	public void OnBannersClose(int placementId)
	{
	}

}

/*
 * Keeps one shared instance that decides when banner and interstitial ads load and show, driven by
 * flags that the ad SDK listener callbacks update asynchronously. init reads tuning values from
 * Util's key store, picks the interstitial threshold and, once per initialization, starts the SDK
 * and the first banner load. loadAndShowBannerAd and showInterstitialAd both suppress ads while a
 * stored timestamp is younger than their wait time. showInterstitialAd also counts calls, so an
 * interstitial is requested only after a threshold of attempts. Listener events are reported to
 * the server through updateAdStat.
 */
package com.alrorex.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.alrorex.banglacalendar.R;

import java.util.Random;

public class AdManager{
	
	private String TAG = "@AdManager";
	/**
	 * Single shared instance returned by getInstance; all of the state below lives in it.
	 */
	private static AdManager instance = new AdManager();
	/**
	 * minAttempt is how many showInterstitialAd calls are needed before an interstitial is
	 * requested, and attemptCount counts those calls; attemptCount is restarted whenever
	 * minAttempt is recomputed.
	 */
	private int minAttempt = 2, attemptCount = 0;
	private LinearLayout currentAdViewContainer = null;
	/**
	 * Base for minAttempt, overridable by the stored MIN_INTERSTITIAL_ATTEMPT_COUNT value or
	 * setInterstitialMinAttemptCount.
	 */
	private int MIN_INTERSTITIAL_ATTEMPT_COUNT = 2;
	/**
	 * Milliseconds that banners stay suppressed after the stored banner close time, 150000 ms =
	 * 2.5 minutes by default.
	 */
	private int BANNER_AD_WAIT_TIME = 150000;
	/**
	 * Same rule for interstitials, 300000 ms = 5 minutes by default.
	 */
	private int INTERSTITIAL_AD_WAIT_TIME = 300000;
	/**
	 * The Loading/Loaded pairs stop a second load from starting while one is in flight or done;
	 * the Clicked flags are recomputed from stored timestamps before each use.
	 */
	private boolean isAdInitialized = false, isBannerAdLoading = false, isBannerAdLoaded = false, isBannerAdClicked = false,
			isInterstitialAdLoading = false, isInterstitialAdLoaded = false, isInterstitialAdClicked = false;
	/**
	 * Action id from the latest showInterstitialAd; -1 shows the interstitial as soon as it loads,
	 * positive ids are reported back to cl right away, and zero or negative ids only after the ad
	 * leaves the app.
	 */
	private int actionId;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd = null;
	/**
	 * Callback and context stored by showInterstitialAd and read later by setInterstitialAd and
	 * the interstitial listener.
	 */
	private CustomListener cl = null;
	private Context parentContext;
 
	
	public static AdManager getInstance(){
		return instance;
	}
	
	/**
	 * Clears the load and click flags and the banner references, so the next init starts the SDK
	 * and a banner load again, and draws a new interstitial threshold; mInterstitialAd is left as
	 * it is.
	 */
	public void reset(){
		this.isAdInitialized = false;
		this.isBannerAdLoading = false;
		this.isBannerAdLoaded = false;
		this.isBannerAdClicked = false;
		this.isInterstitialAdLoading = false;
		this.isInterstitialAdLoaded = false;
		this.isInterstitialAdClicked = false;
		this.attemptCount = 0;
		
		// Adds 0 or 1 to the base count, so with the default base of 2 the threshold becomes 2 or
		// 3.
		Random rand = new Random();
		int n = rand.nextInt();
		n = n<0 ? n-n : n;
		n = n%2;
		this.minAttempt = MIN_INTERSTITIAL_ATTEMPT_COUNT + n;
		
		this.currentAdViewContainer = null;
		this.mAdView = null;
	}
	public void setBannerWaitTime(int n){
		BANNER_AD_WAIT_TIME = n;
	}
	public void setInterstitialWaitTime(int n){
		INTERSTITIAL_AD_WAIT_TIME = n;
	}
	/**
	 * Takes effect only when minAttempt is next recomputed, by reset, init or an interstitial
	 * leaving the app.
	 */
	public void setInterstitialMinAttemptCount(int n){
		MIN_INTERSTITIAL_ATTEMPT_COUNT = n;
	}
	/**
	 * Each stored setting is read on its own; a value that Integer.parseInt rejects leaves the
	 * current one unchanged.
	 */
	public void init(Activity a){
		try{
			BANNER_AD_WAIT_TIME = Integer.parseInt(Util.getInstance().getValueByKey(a, "BANNER_AD_WAIT_TIME"));
		} catch(Exception e){}
		try{
			INTERSTITIAL_AD_WAIT_TIME = Integer.parseInt(Util.getInstance().getValueByKey(a, "INTERSTITIAL_AD_WAIT_TIME"));
		} catch(Exception e){}
		try{
			MIN_INTERSTITIAL_ATTEMPT_COUNT = Integer.parseInt(Util.getInstance().getValueByKey(a, "MIN_INTERSTITIAL_ATTEMPT_COUNT"));
		} catch(Exception e){}
		// Recomputes the threshold after the base count may have changed, and restarts
		// attemptCount at zero.
		this.setMinimumActionToShowInterstitialAd();
		
		try{
			// With ads off or no connection the container is hidden and the SDK is not set up, so
			// isAdInitialized stays false and a later init can retry.
			if (!Config.SHOW_AD || !Util.getInstance().isConnectingToInternet(a)) {
				a.findViewById(R.id.adViewContainer).setVisibility(View.GONE);
				return;
			}
			
			// isAdInitialized makes repeated init calls skip SDK setup and the banner load until
			// reset clears it.
			if(!this.isAdInitialized){			
				Util.getInstance().printLog(TAG, "Initializing ads");
				this.isAdInitialized = true;
				if(Config.IS_PRINT_LOG){
					MobileAds.initialize(a, "ca-app-pub-3940256099942544~3347511713");
				} else {
					MobileAds.initialize(a, a.getString(R.string.admob_app_id));
				}
				this.loadAndShowBannerAd(a, Config.SHOW_AD, "AdManager-init()");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a banner load into the activity's adViewContainer, or moves an already loaded banner
	 * into it and returns; on the other paths the container ends hidden, and a load started here
	 * makes it visible later from onAdLoaded.
	 */
	public void loadAndShowBannerAd(final Activity a,  final boolean showThis, String callFromMethod){
		try{
			final LinearLayout ll = ((LinearLayout) a.findViewById(R.id.adViewContainer));
			try{
				// Banners stay suppressed while less than BANNER_AD_WAIT_TIME has passed since the
				// stored close time; for example, closed 60000 ms ago against 150000 gives true,
				// and an unparsable value leaves the flag unchanged.
				long triggereTime = Long.parseLong(Util.getInstance().getValueByKey(a, "CLICKED_TIME_BANNER"));
				this.isBannerAdClicked = System.currentTimeMillis() - triggereTime < BANNER_AD_WAIT_TIME;
			} catch(Exception e1){}
			Util.getInstance().printLog(TAG, "loadAndShowBannerAd() - " + callFromMethod + "; isBannerAdClicked:" + isBannerAdClicked);
			
			if(showThis && !this.isBannerAdClicked){
				try{
					
					if (!this.isBannerAdLoading && !this.isBannerAdLoaded) {				
						
						this.isBannerAdLoading = true;
						
						// The container stays hidden until the ad arrives and is remembered, so
						// onAdLoaded fills whichever container is current at that moment.
						ll.setVisibility(View.GONE);
						this.currentAdViewContainer = ll;
		
						mAdView = new AdView(a);
						
		
						mAdView.setAdSize(AdSize.SMART_BANNER);
						// When IS_PRINT_LOG is set, a fixed unit id is used instead of the string
						// resource.
						if(Config.IS_PRINT_LOG){
							mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");	
						} else {
							mAdView.setAdUnitId(a.getString(R.string.banner_ad_unit_id));
						}
						Util.getInstance().printLog(TAG, "Loading banner ads. Called from " + callFromMethod);
						
						
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
						
						mAdView.setAdListener(new AdListener(){
							// On success both isBannerAdLoading and isBannerAdLoaded are true,
							// which blocks further loads until reset; on an exception only loading
							// is cleared, so a retry is allowed.
							public void onAdLoaded(){
								try{
									Util.getInstance().printLog(TAG, "Banner ad loaded");
									
									currentAdViewContainer.removeAllViews();
									currentAdViewContainer.addView(mAdView);
									currentAdViewContainer.setVisibility(View.VISIBLE);
									isBannerAdLoaded = true;
									updateAdStat("banner", "loaded");		
								}catch(Exception e){
									e.printStackTrace();
									isBannerAdLoading = false;
								} 
							}
							@Override
							public void onAdFailedToLoad(int errorCode) {
								// Clearing only the loading flag lets the next call start a fresh
								// load.
								isBannerAdLoading = false;
								Util.getInstance().printLog(TAG, "Failed to load banner ad: " + errorCode);
							}
							@Override
							public void onAdLeftApplication() {
								Util.getInstance().printLog(TAG, "onAdLeftApplication");
								updateAdStat("banner", "clicked");
							}
							@Override
							public void onAdClosed() {
								// The close time is stored, so the check at the top of this method
								// suppresses banners for BANNER_AD_WAIT_TIME.
								isBannerAdClicked = true;
								Util.getInstance().setKeyValue(a, 0, "CLICKED_TIME_BANNER", "" + System.currentTimeMillis());
								
								currentAdViewContainer.setVisibility(View.GONE);
							    
								Util.getInstance().printLog(TAG, "Banner ad onAdClosed");
								
							}
						});	
						
						
					} 
					else if(this.isBannerAdLoaded){
						// The existing AdView is removed from the previous container before it is
						// added to ll, since an Android view can have only one parent.
						Util.getInstance().printLog(TAG, "Banner already loaded");
						
						ll.removeAllViews();
						currentAdViewContainer.removeAllViews();
						ll.addView(mAdView);
						ll.setVisibility(View.VISIBLE);
						this.currentAdViewContainer = ll;
					
						Util.getInstance().printLog(TAG, "Banner added to view");
						return;
					}
				} catch(Exception e2){
					e2.printStackTrace();
				}
			}
			// Reached when ads are unwanted or suppressed, a load is already running, or a new
			// load has just started; in the last case onAdLoaded shows the container again.
			ll.setVisibility(View.GONE);
			
			
		
		} catch(Exception e){ 
			e.printStackTrace();
		}
	}
	/**
	 * Same random threshold as reset: the base plus 0 or 1, with the attempt counter restarted.
	 */
	private void setMinimumActionToShowInterstitialAd(){
		Random rand = new Random();
		int n = rand.nextInt(); 
		n = n<0 ? n-n : n;
		n = n%2;
		
		minAttempt = MIN_INTERSTITIAL_ATTEMPT_COUNT + n;
		attemptCount = 0;
	}
	private void loadInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" )
		.build();
		
		// Loading is marked before loadAd, so setInterstitialAd will not build a second ad while
		// this one is pending.
		this.isInterstitialAdLoading = true;
		this.isInterstitialAdLoaded = false;
		mInterstitialAd.loadAd(adRequest);
		
		
	}
	/**
	 * Builds and loads a new interstitial only when ads are on, none is loading or loaded, and no
	 * stored interstitial time falls within INTERSTITIAL_AD_WAIT_TIME; parentContext must already
	 * be set by showInterstitialAd.
	 */
	private void setInterstitialAd(){
		try{
			long triggereTime = Long.parseLong(Util.getInstance().getValueByKey(parentContext, "CLICKED_TIME_INTERSTITIAL"));
			this.isInterstitialAdClicked = System.currentTimeMillis() - triggereTime < INTERSTITIAL_AD_WAIT_TIME;
		} catch(Exception e2){}
		
		if (Config.SHOW_AD && !this.isInterstitialAdLoading && !this.isInterstitialAdLoaded && !this.isInterstitialAdClicked) {
			try{
				mInterstitialAd = new InterstitialAd(parentContext);
				if(Config.IS_PRINT_LOG){
					mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
				} else {				
					mInterstitialAd.setAdUnitId(parentContext.getString(R.string.interstitial_ad_unit_id));
				}
				mInterstitialAd.setAdListener(new AdListener() {
					@Override 
					public void onAdOpened() {
						Util.getInstance().setKeyValue(parentContext, 0, "SHOW_TIME_INTERSTITIAL", "" + System.currentTimeMillis()); 
						// a shown ad is used up, so the next attempt loads a new one
						isInterstitialAdLoading = false;
						isInterstitialAdLoaded = false;
					}
					@Override
					public void onAdLoaded() {
						Util.getInstance().printLog(TAG, "onInterstitialAdLoaded");
						isInterstitialAdLoaded = true;
						updateAdStat("intersti", "loaded");	
						
						// With actionId -1 the ad is shown as soon as it loads, posted to a
						// Handler rather than shown inside the callback.
						if(actionId == -1){
							new Handler().post(new Runnable() {
				                @Override
				                public void run() {
				                	try{
				        				mInterstitialAd.show();
				        			} catch(Exception e){
				        				e.printStackTrace();
				        			}
				                }
				            });
						}
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						Util.getInstance().printLog(TAG, "onAdFailedToLoad-interstitial: " + errorCode);
						isInterstitialAdLoading = false;
						isInterstitialAdLoaded = false;
					}
					
					@Override
					public void onAdLeftApplication() {
						// Leaving the app counts as a click: the threshold is redrawn, and a
						// caller that passed zero or a negative id gets its callback now instead
						// of from showInterstitialAd.
						Util.getInstance().printLog(TAG, "onInterstitialAdLeftApplication");
						updateAdStat("intersti", "clicked");
						
						isInterstitialAdClicked = true;
						try{
							Util.getInstance().printLog(TAG, "onInterstitialAdClosed(): " + cl + ";  isInterstitialAdClicked: " + isInterstitialAdClicked); 
							setMinimumActionToShowInterstitialAd();
							// showInterstitialAd has already completed a positive action
							if (cl != null && actionId <= 0) {
								cl.onActionCompleted(actionId);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
					
				});
				this.loadInterstitialAd();
				
				
			}catch(Exception e2){}
		}

	}
	/**
	 * Each call stores the caller's context, listener and id and counts one attempt; once
	 * attemptCount reaches minAttempt, or always for id -1, it makes sure an interstitial is
	 * loading and shows it if one is ready. For example, with minAttempt 3 the first two calls
	 * only count and the third calls setInterstitialAd.
	 */
	public void showInterstitialAd(Context parentContext, CustomListener cl, int actionId){
		this.parentContext = parentContext;
		this.cl = cl;
		
		this.actionId = actionId; 
		
		try{
			long triggereTime = Long.parseLong(Util.getInstance().getValueByKey(this.parentContext, "CLICKED_TIME_INTERSTITIAL"));
			this.isInterstitialAdClicked = System.currentTimeMillis() - triggereTime < INTERSTITIAL_AD_WAIT_TIME;
		} catch(Exception e2){}
		
		
		try{
			if (Config.SHOW_AD && !this.isInterstitialAdClicked) {
				attemptCount ++;
				
				if(this.attemptCount >= this.minAttempt || actionId == -1){
					
					setInterstitialAd();
					// A load started just now has not finished here, so that ad is shown on a
					// later qualifying call, or by onAdLoaded for id -1.
					if(this.isInterstitialAdLoaded && mInterstitialAd.isLoaded()){
						 
						new Handler().post(new Runnable() {
			                @Override
			                public void run() {
			                	try{
			        				mInterstitialAd.show();
			        			} catch(Exception e){
			        				e.printStackTrace();
			        			}
			                }
			            });
					}
				}
				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Util.getInstance().printLog(TAG, "showInterstitialAd():- actionIdId:" + actionId + "; minAttempt:" + this.minAttempt +"; attemptCount:" + this.attemptCount);
			
		// Positive ids are reported right away, whether or not an ad was shown.
		if(cl != null && this.actionId > 0){
			cl.onActionCompleted(this.actionId);
		}
	}
	
	/**
	 * Sends the ad type and event to the server through Util.httpRequest with no callback;
	 * failures are only printed.
	 */
	private void updateAdStat(String adType, String actionType){
		try{
			String[] keys = { "action", "adtype", "actiontype" };
			String[] values = { "ad_info", adType, actionType };
			Util.getInstance().httpRequest(TAG, keys, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Sets up analytics, Play Games, WorkManager, a background download job and the notification
 * channel when the process starts, and keeps a static reference to itself for global access. It
 * observes the whole process lifecycle: moving to the background starts the background download
 * service, and returning to the foreground stops it. onCreate does not call initDMASystem,
 * initROI360System or initAnalyticsSystem; they are public entry points, and the ROI builders they
 * create are stopped in onDestroy.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quanevo.analytics.AnalyticsConfig;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.dma.AppsFlyerDmaImpl;
import com.quanevo.analytics.dma.DmaBuilder;
import com.quanevo.analytics.roi.AppsFlyerRoiImpl;
import com.quanevo.analytics.roi.RoiBuilder;
import com.quanevo.analytics.roi.ads.AppsFlyerAdsAppLovinImpl;
import com.quanevo.bfg.placeholder.downloads.BackgroundServiceController;
import com.quanevo.bfg.placeholder.downloads.DownloadBackgroundWorker;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.mf.R;
import com.google.android.gms.games.PlayGamesSdk;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class App extends MultiDexApplication implements DefaultLifecycleObserver, Configuration.Provider {

	private DmaBuilder mDmaBuilder;
	private RoiBuilder mRoiBuilder;
	private RoiBuilder mRoiBuilderAds;
	public static final String TAG = "App";
	private GameNativeMsgProcessor mGameNativeMsgProcessor;
	private WorkManager mWorkManager;

	public WorkManager getWorkManager() {
		return mWorkManager;
	}

	/**
	 * Assigned at the start of onCreate, so getApp returns null until the application has been
	 * created.
	 */
	protected static App app;

	public static App getApp() {
		return app;
	}

	public RoiBuilder getRoiBuilderAds() {
		return mRoiBuilderAds;
	}

	public RoiBuilder getRoiBuilder() {
		return mRoiBuilder;
	}

	/**
	 * Builds the settings handed to AnalyticsWrapper.onCreate: debug off, Google Play as the store
	 * platform, and the AppsFlyer and AppMetrica keys.
	 */
	AnalyticsConfig CreateAnalyticsConfig()  {
		AnalyticsConfig analyticsConfig = new AnalyticsConfig();
		analyticsConfig.setDEBUG(false);
		analyticsConfig.setSTORE_PLATFORM("GOOGLE_PLAY");
		analyticsConfig.setAPPSFLYER_KEY("YOUR_APPSFLYER_KEY");
		analyticsConfig.setAPPMETRICA_KEY("YOUR_APPMETRICA_KEY");
		return analyticsConfig;
	}

	/**
	 * Runs only on Google Play builds; elsewhere mDmaBuilder stays null. isFirstSession is passed
	 * unchanged to the DMA start.
	 */
	public void initDMASystem(boolean isFirstSession) {
		if (StorePlatform.INSTANCE.getGooglePlay()) {
			mDmaBuilder = new DmaBuilder.Builder()
					.addDependency(new AppsFlyerDmaImpl()).build();
			mDmaBuilder.start(this, isFirstSession, true);
		}
	}

	/**
	 * Builds two independent ROI builders, one with the AppsFlyer ROI dependency and one with the
	 * AppsFlyer AppLovin ads dependency, only on Google Play. An exception is logged, and the
	 * fields after the failing step stay unset.
	 */
	public void initROI360System() {
		try {
			if (StorePlatform.INSTANCE.getGooglePlay()) {
				mRoiBuilder = new RoiBuilder.Builder()
						.addDependency(new AppsFlyerRoiImpl()).build();
				mRoiBuilder.start(this, false);

				mRoiBuilderAds = new RoiBuilder.Builder()
						.addDependency(new AppsFlyerAdsAppLovinImpl()).build();
				mRoiBuilderAds.start(this, false);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error init DMA: " + e );
		}
	}
	/**
	 * Passes GameActivity's static shared preferences as they are at call time; activity may be
	 * null.
	 */
	public void initAnalyticsSystem(@Nullable Activity activity) {
		AnalyticsWrapper.init(this, GameActivity.m_SharedPreferences, activity);
	}

	public void onDestroy(@NonNull LifecycleOwner owner) {
		mRoiBuilder.stop();
		mRoiBuilderAds.stop();
		DefaultLifecycleObserver.super.onDestroy(owner);
	}

	private void createNotificationChannel() {
		CharSequence name = getString(R.string.notification_channel_name);
		NotificationChannelCompat notificationChannel = (new NotificationChannelCompat.Builder("main_channel", NotificationManagerCompat.IMPORTANCE_DEFAULT)).setName(name).setDescription(getString(R.string.notification_channel_description)).build();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	public void onPause(@NonNull LifecycleOwner owner) {
		Log.d(TAG, "pauseBackgroundService");
	}

	public void onResume(@NonNull LifecycleOwner owner) {
		Log.d(TAG, "resumeBackgroundService");
	}

	/**
	 * The process came to the foreground, so the background download service is stopped while the
	 * app is visible.
	 */
	public void onStart(@NonNull LifecycleOwner owner) {
		Log.d(TAG, "startBackgroundService");
		BackgroundServiceController.stopBackgroundServiceDownload();
	}

	/**
	 * The process went to the background, so the download service is started to let downloads
	 * continue.
	 */
	public void onStop(@NonNull LifecycleOwner owner) {
		Log.d(TAG, "stopBackgroundService");
		BackgroundServiceController.startBackgroundServiceDownload();
	}


	/**
	 * WorkManager reads this configuration through Configuration.Provider and logs only at INFO
	 * and above.
	 */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder()
				.setMinimumLoggingLevel(Log.INFO)
				.build();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/quanevo/bfg/placeholder/App;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		// Set before super.onCreate so that getApp already works for anything run during it.
		app = this;
		super.onCreate();
		// Registering on the process lifecycle makes onStart and onStop follow the app as a whole,
		// not individual activities.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		Log.d(TAG, "onCreate");
		if (StorePlatform.INSTANCE.getGooglePlay() && BuildConfig.GOOGLE_PLAY_GAMES_SERVICES) {
			PlayGamesSdk.initialize(this);
		}
		// Forces the light theme on every activity, whatever the system setting.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		mWorkManager = WorkManager.getInstance(app);
		AnalyticsWrapper.onCreate(this, CreateAnalyticsConfig());

		OneTimeWorkRequest downloadBackgroundWorkRequest = new OneTimeWorkRequest.Builder(DownloadBackgroundWorker.class)
				.addTag(DownloadBackgroundWorker.TAG)
				.build();
		// REPLACE cancels any job already queued under the same unique name, so each process start
		// leaves a single download worker enqueued.
		mWorkManager.enqueueUniqueWork(DownloadBackgroundWorker.TAG, ExistingWorkPolicy.REPLACE, downloadBackgroundWorkRequest);

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		notificationManager.areNotificationsEnabled();
		// The channel id main_channel is fixed. Creating it again on a later start updates its
		// name and description instead of adding a second channel.
		createNotificationChannel();
	}

}

/*
 * Hosts the game's GL view and connects Android lifecycle, billing, ad consent, rating and store
 * links to the native game, mostly through numbered GameNativeMsgProcessor messages. Message 1000
 * carries the unlock state, 6000 a purchase result, 1001 the back key and 10000 a pause. onCreate
 * prepares preferences, the view and an ActivityObservable; createMainGame then registers billing,
 * optional Play Games, video ads and notification observers, and every lifecycle callback below is
 * forwarded to them through m_Observable. The static gameActivity and m_SharedPreferences are only
 * set in onCreate, so static access assumes it has already run. Consent is gathered through UMP,
 * and the Mobile Ads SDK is initialised at most once.
 */
package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.analytics.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.analytics.AppAnalytics.Events.gdpr.GDPRWindowEvent;
import com.quanevo.bfg.placeholder.AppUpdate.AppUpdateService;
import com.quanevo.bfg.placeholder.UI.RateDialogFactory;
import com.quanevo.bfg.placeholder.auth.StarterAuth;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.BillingService;
import com.quanevo.bfg.placeholder.billing.StoreItem;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.services.google.GooglePlayGamesService;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.BuildConfig;
import com.quanevo.mf.R;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GameActivity extends FragmentActivity {

    private static final String LOG_TAG = "GameActivity";
    /**
     * Set in onCreate right after super.onCreate and never cleared, so it holds the most recently
     * created instance and is null before the first onCreate.
     */
    protected static GameActivity gameActivity;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int REQUEST_READ_WRITE = 200;

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    /**
     * Values stored under the "<package>.unlock" preference key and sent with message 1000. The
     * purchase path in this class only ever moves the state from NONE to COLLECTORS_EDITION.
     */
    class GameUnlockState {
        public static final int NONE = 0;

        public static final int PLAY_WITH_ADS = 1;
        public static final int COLLECTORS_EDITION = 2;
        public static final int DELUXE_EDITION = 3;
    }

    public static final String m_RateCount = "rate_count";
    public static final String m_StartCountID = "startcount";
    /**
     * Preference key that onCreate reads and then sets to 1. A value above zero at startup sends a
     * FailedStartEvent. No code in this class lowers it again.
     */
    public static final String m_StartFailed = "starfailed";
    public static final String m_PurchaseCount = "purchase_count";
    private static final String m_FirstRunID = "firstrun";

    /**
     * Static mirror of the stored unlock state. It is filled by loadUnlockState and changed by the
     * purchase, save and reset methods.
     */
    public static int m_nUnlockState = GameUnlockState.NONE;

    public final String TAG = getClass().getSimpleName();

    public Bundle m_SaveBundle;
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;
    protected ViewGroup mLayout;//Main layout. One layout per activity

    public GameView mView;
    protected BillingService m_BillingService;
    protected VideoAdsManager m_VideoAdsManager;
    protected ActivityObservable m_Observable;

    private RateDialogFactory m_RateDialogFactory;

    /**
     * Activity-scoped preferences from getPreferences. They are static so other code can reach
     * them through the class, and they are a different file from the "activity_pref" prefs below.
     */
    public static SharedPreferences m_SharedPreferences = null;

    public Permission mPermissions;
    /**
     * Separate "activity_pref" file. Its only use here is the first-run flag written by ExiGame.
     */
    protected SharedPreferences prefs = null;

    private RelativeLayout progressBarLayout;
    private ExecutorService executorService;

    private GooglePlayGamesService googlePlayGamesService;
    private AppUpdateService inAppUpdateService;


    private Future abtestsInitFuture;

    public AppUpdateService getUpdateManager() {
        return inAppUpdateService;
    }

    //region ************** android activity events **************

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.P)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate");

        // The night mode is forced before super.onCreate, so the activity is created with the dark
        // configuration rather than being recreated afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        executorService = Executors.newSingleThreadExecutor();

        m_SaveBundle = savedInstanceState;
        prefs = getSharedPreferences("activity_pref", Context.MODE_PRIVATE);

        m_SharedPreferences = getPreferences(MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        // Assigned before any work that calls getGameActivity(), such as FailedStartEvent just
        // below and the events sent in createMainGame.
        gameActivity = this;
        setContentView(R.layout.main_activity);
        progressBarLayout = findViewById(R.id.progressBar);
        showProgressBar();

        mView = findViewById(R.id.glSurfaceView);
        mView.onCreate();

        // The stored flag is read before 1 is written again. If the previous start set it and it
        // was not reset elsewhere, this start reports the failure.
        int nStartFailed = m_SharedPreferences.getInt(m_StartFailed, 0);
        if (nStartFailed > 0) {
            new FailedStartEvent(getGameActivity()).sendEvent();
        }

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartFailed, 1);
        editor.apply();

        // The observable and message processor must exist before createMainGame: it adds observers
        // to m_Observable, and loadUnlockState pushes a message through the processor.
        m_Observable = new ActivityObservable(this);
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();
        mPermissions = new Permission(this);
        checkPermissionForNotifications();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);
        mLayout = findViewById(R.id.mLayout);

        AnalyticsWrapper.activityIsReady(this);
        AnalyticsWrapper.requestDeepLink(this);
        inAppUpdateService = new AppUpdateService(getApplication(), getGameActivity());

        // Activity-result launchers must be registered before the activity reaches STARTED, so
        // this has to happen inside onCreate.
        registerSignInActivity();
        createMainGame();

        // Only a fresh launch hands its intent to billing here. When the activity is recreated
        // from saved state this is skipped, and later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            m_BillingService.onNewIntent(getIntent());
        }
        // The view is told permissions are ready unconditionally; the notification permission
        // request above does not gate it.
        permissionIsGranted();
        hideProgressBar();

    }

    /**
     * Order matters. The billing service is created first because the Play Games callback writes
     * the player id into it. All observers are added before m_Observable.onCreate so each one
     * receives that call. Then the stored unlock state is loaded, the start counter is bumped and
     * consent is requested.
     */
    void createMainGame(){

        m_RateDialogFactory = new RateDialogFactory();

        m_BillingService = new BillingService(this);
        m_Observable.addObserver(m_BillingService);

        if (BuildConfig.GOOGLE_PLAY_GAMES_SERVICES) {
            // When Play Games reports its player, the player id is used as the billing customer
            // id. The callback always returns null.
            googlePlayGamesService = new GooglePlayGamesService(this, () -> {
                String gamerId =  googlePlayGamesService.getPlayerId();
                m_BillingService.setCustomerId(gamerId);
                return null;
            });
            m_Observable.addObserver(googlePlayGamesService);
        }

        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);

        m_Observable.addObserver( new NotificationsScheduler());

        m_Observable.onCreate();

        loadUnlockState();
        // Counts every creation of the activity. On a fresh install 0 becomes 1, which triggers
        // the first-start device event below; any later start (2, 3, …) sends nothing.
        int nStartCount = m_SharedPreferences.getInt(m_StartCountID, 0);
        ++nStartCount;

        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, nStartCount);
        editor.apply();

        RequestConsent();

        if (nStartCount == 1) {
            new FirstStartDeviceInfoEvent(getGameActivity()).sendEvent();
        }
    }
    /**
     * Only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission. Every callback
     * is empty or returns false, so the outcome changes nothing in this activity.
     */
    private void checkPermissionForNotifications(){
        //Android 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mPermissions.getPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionCallback() {
                @Override
                public boolean onPermissionDisabled(String s) {
                    return false;
                }

                @Override
                public boolean onPermissionPreviouslyDenied(String s) {
                    return false;
                }

                @Override
                public void onPermissionsGranted() {
                }
            });
        }
    }

    private ConsentInformation consentInformation;
    /**
     * Holds the UMP consent status. It stays UNKNOWN until the form callback stores the real value.
     */
    private int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    private Object lock = new Object();
    /**
     * Both the immediate check and the consent-form callback in RequestConsent may call
     * initializeMobileAdsSdk; this flag makes the second call return at once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Starts the UMP consent update with default parameters. The success path loads and shows the
     * form if needed, records the resulting status, starts the DMA system for NOT_REQUIRED or
     * OBTAINED, and sends a matching analytics event. A request error only logs and sends the
     * error event. Ads are initialised from whichever path first finds canRequestAds() true.
     */
    private void RequestConsent(){
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                    new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                                }
                                // Stored in a field because initializeMobileAdsSdk reads it about
                                // ten seconds later from its delayed task.
                                consentStatus = consentInformation.getConsentStatus();
                                Log.d(TAG, "GDPR status: " + consentStatus);
                                // NOT_REQUIRED starts DMA with false and sends no window event.
                                // OBTAINED starts DMA with true and reports the EU window.
                                // REQUIRED after the form callback is reported as the form not
                                // having shown. UNKNOWN does nothing.
                                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                                    App.getApp().initDMASystem(false);
                                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                    App.getApp().initDMASystem(true);
                                    new GDPRWindowEvent("window_GDPR_EU", this).sendEvent(this);
                                } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                    new GDPRWindowEvent("window_GDPR_not_showing", this).sendEvent();
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                    new GDPRWindowEvent("window_GDPR_error", this).sendEvent();
                });

        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            // When earlier consent already allows ads, this runs before the update callback.
            // consentStatus may then still be UNKNOWN.
            initializeMobileAdsSdk();
        }


    }

    /**
     * Runs its body once per activity instance. It starts Mobile Ads, tells the view analytics is
     * ready, then schedules the "agreed" consent event.
     */
    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first caller sees false and continues.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        try {
            // An initialisation failure is only logged. The view is still told analytics is ready.
            MobileAds.initialize(this);
        } catch (Exception ex) {
            Log.e(TAG, "Error init MobileAds");
        }

        mView.onAnalyticsReady();


        // Sleeps 10 seconds on a plain background thread, then reads consentStatus on the UI
        // thread. Example: if the form callback has stored OBTAINED by then, "agreed_GDPR_EU" is
        // sent. If the status is still UNKNOWN or REQUIRED, nothing is sent and the task does not
        // retry.
        Runnable runnable = () -> {
            try {
                Thread.sleep(10000);
                runOnUiThread(() -> {
                    if (consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        new GDPRWindowEvent("agreed_GDPR", this).sendEvent();
                    } else if (consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                        new GDPRWindowEvent("agreed_GDPR_EU", this).sendEvent();
                    }
                });
            } catch (InterruptedException e) {
                Log.e(TAG, "Error sending events agreed_GDPR(EU)");
            }

        };
        new Thread(runnable).start();
    }



    public void showProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread, so callers on other threads, such as the game thread, can use it.
     */
    public void ShowToast(String string, int nDuration) {
        runOnUiThread(() -> {
            Toast.makeText(getGameActivity(), string, nDuration).show();
        });

    }

    public BillingService getBillingService() {
        return m_BillingService;
    }

    public VideoAdsManager getVideoAdsManager() {
        return m_VideoAdsManager;
    }

    public String getGameName() {
        return "Hidden - Mystery Files";
    }

    /**
     * Resolves the default home-screen activity and describes its package. Example: a launcher
     * named p with versionName 2.1 and versionCode 21 gives "p; versionName: 2.1; versionCode:
     * 21". If the package lookup fails, the returned text starts with "; exception…" and has no
     * package name.
     */
    public String getLauncherName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent,  PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = resolveInfo.activityInfo.packageName;
        String versionNameInfo = "";

        try {
            int versionCode = getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName, 0).versionCode;
            String versionName = getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName, 0).versionName;

            versionNameInfo = packageName + "; versionName: " + versionName + "; versionCode: " + Integer.toString(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionNameInfo = "; exception was thrown during getPackageInfo from Launcher: " + e.getMessage();
        }

        return versionNameInfo;
    }

    public String getIDFA() {
        return "mumu";
    }

    /**
     * Resets the stored and static unlock state to NONE and asks the billing service to consume
     * the unlock product.
     */
    @SuppressLint("NewApi")
    public void deUnlockGame() {
        String sku = getPackageName() + ".unlock";
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(sku, GameUnlockState.NONE);
        editor.apply();
        m_BillingService.consume(sku);
        m_nUnlockState = GameUnlockState.NONE;
    }

    public void unlockGame(String sku) {
        // Starts a purchase through the billing service, passing an empty string as the second
        // argument. The result comes back through nativeCheckPurchase.
        m_BillingService.purchase(sku,"");
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void nativeCheckPurchase(int responceCode, String[] ids) {
        // A null id list is reported as a 6000 result with FAILED and an empty product id, the
        // same as a thrown exception below. An empty array pushes nothing.
        if (ids == null) {
            getGameActivity().m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.FAILED), "");
            return;
        }

        String sku = getPackageName() + ".unlock";
        // Each id is handled separately with the same response code. With OK and two ids, the
        // purchase counter rises by 2.
        for (int i = 0; i < ids.length; i++) {
            String strProductID = ids[i];

            if (responceCode == BillingClient.BillingResponseCode.OK) {
                int nCount = m_SharedPreferences.getInt(m_PurchaseCount, 0);
                ++nCount;
                SharedPreferences.Editor editor = m_SharedPreferences.edit();
                editor.putInt(m_PurchaseCount, nCount);
                editor.apply();
            }

            // The billing response code is mapped to the native purchase-state value, which is
            // what message 6000 carries.
            int nPurchaseState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(responceCode);
            try {
                // Only a purchased result unlocks; a failed one is reported like any product.
                if (strProductID.equals(sku) && nPurchaseState == GameNativeMsgProcessor.IAPPurchaseState.PURCHASED) {

                    // Only the NONE state moves forward. Example: with m_nUnlockState already
                    // COLLECTORS_EDITION, a purchased unlock id pushes no 1000 or 6000 message and
                    // is not acknowledged again.
                    switch (m_nUnlockState) {
                        case GameUnlockState.NONE: {
                            m_nUnlockState = GameUnlockState.COLLECTORS_EDITION;
                            m_GameNativeMsgProcessor.pushMessage(1000, String.valueOf(GameUnlockState.COLLECTORS_EDITION));
                            // The native side first gets the new unlock state (1000), then the
                            // purchase result for this product (6000).
                            m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(nPurchaseState), strProductID);

                            SharedPreferences.Editor editor = m_SharedPreferences.edit();
                            editor.putInt(sku, m_nUnlockState);
                            editor.apply();

                            // The state is saved before the purchase is acknowledged, so the
                            // unlock is already stored locally when acknowledgement is requested.
                            m_BillingService.acknowledge(strProductID);
                        }
                        break;
                    }
                } else {
                    m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(nPurchaseState), strProductID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling one id is reported as a FAILED purchase with an
                // empty product id. The loop then continues with the next id.
                m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.FAILED), "");
            }
        }
    }

    //region Unlocking Game States
    public void loadUnlockState() {
        // Reads the stored state, defaulting to 0 (NONE). Native code gets message 1000 only when
        // the state is above zero, but the static field is always overwritten, including back to
        // NONE.
        String sku = getPackageName() + ".unlock";
        int nState = m_SharedPreferences.getInt(sku, 0);
        if (nState > 0) {
            m_GameNativeMsgProcessor.pushMessage(1000, String.valueOf(nState));
        }
        GameActivity.m_nUnlockState = nState;
    }

    @SuppressLint("ApplySharedPref")
    public void saveUnlockState(int nUnlockState) {
        String sku = getPackageName() + ".unlock";
        // The preference is rewritten only when it differs from the stored value. The static field
        // is updated either way.
        if (m_SharedPreferences.getInt(sku, 0) != nUnlockState) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putInt(sku, nUnlockState);
            editor.apply();
        }
        m_nUnlockState = nUnlockState;
    }
    //endregion

    //region rating and store pages
    public boolean isAppRated() {
        // Any value above zero under "never_rate_dialog" counts as rated, and then rateDialog
        // shows nothing. This class never writes that key.
        int neverrate = m_SharedPreferences.getInt("never_rate_dialog", 0);
        return neverrate > 0;
    }

    public void rateDialog() {
        if(isAppRated()) return;
        m_RateDialogFactory.StartRateDialogActivity();
    }

    /**
     * Opens the store rating link from resources. If no app can handle it, it falls back to the
     * link that helperFuncs builds from the package name.
     */
    public void rateApp() {
        try {
            startActivity(openIntentForUrl(createRateAppUrl()));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(openIntentForUrl(helperFuncs.staticFields.getGPLinkByPkg(getPackageName(), false)));
        }
    }

    public String createRateAppUrl(){
        return getResources().getString(R.string.rate_game_inapp_url_google);
    }
    // rate game in the web browser
    public void rateGameOverWeb() {
        try {
            // An ActivityNotFoundException is ignored, so nothing happens when no app can open the
            // link.
            startActivity(openIntentForUrl("empty"));
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * The "%s" format passes the string through unchanged. NO_HISTORY keeps the viewer out of the
     * back stack, and NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task entry.
     */
    private Intent openIntentForUrl(String strIntentFmt) {
        return new Intent(Intent.ACTION_VIEW,Uri.parse(String.format("%s", strIntentFmt)))
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    /**
     * Unlike the store-link methods here, this does not catch ActivityNotFoundException, so the
     * exception reaches the caller.
     */
    public void showPage(String url) {
        startActivity(openIntentForUrl(url));
    }

    /**
     * Ids 1 to 3 open their fixed page and return its URL. Any other id opens nothing and returns
     * an empty string.
     */
    public String acceptAdsOffer(int nNewGameID) {
        String strURL = "";
        switch (nNewGameID) {

            case 1:
                strURL = "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer";
                showPage("https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer");
                break;
            case 2:
                strURL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID_1";
                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_1");
                break;
            case 3:
                strURL = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID_2";
                showPage("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_2");
                break;
            default:
                break;
        }
        return strURL;
    }

    public void showMoreGames(String arg) {
        try {
            startActivity(openIntentForUrl(getResources().getString(R.string.more_games_url_google)));
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    public void showDominiAppPage(String arg)
    {
        try {
            startActivity(openIntentForUrl(getResources().getString(R.string.more_games_app_url_google)));
        } catch (android.content.ActivityNotFoundException anfe) {
        }
    }

    /**
     * The message/rfc822 type limits the chooser to apps that handle email. The recipient is
     * prefilled, and the subject and body are empty.
     */
    @SuppressLint("NewApi")
    public void sendMail(String strRecipient) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{strRecipient});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
    //endregion

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus is passed to the view, which can pause or resume its rendering and input on
        // it.
        mView.onFocusChanged(hasFocus);
    }

    /**
     * Ignores every message. Created in a field initializer, so it is bound to the looper of the
     * thread that constructs the activity.
     */
    protected static class CommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

        }
    }

    Handler commandHandler = new CommandHandler();


    //region events
    public ViewGroup getLayout() {
        return mLayout;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observers are started before the update service, matching the order used in onResume.
        m_Observable.onStart();
        inAppUpdateService.onStart();
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onPause() {
        FirebaseCrashlytics.getInstance().log("Game Activity - On Pause");
        // The pause message is pushed before super.onPause, so the native side hears of the pause
        // before any observer's onPause runs.
        m_GameNativeMsgProcessor.pushMessage(10000);
        super.onPause();
        m_Observable.onPause();
        AnalyticsWrapper.onPause(this);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onResume() {
        FirebaseCrashlytics.getInstance().log("Game Activity - On Resume");
        super.onResume();
        mView.onResume();
        m_Observable.onResume();
        AnalyticsWrapper.onResume(this);
        inAppUpdateService.onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        m_Observable.onNewIntent(intent);
        m_BillingService.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        FirebaseCrashlytics.getInstance().log("Game Activity - On Stop");
        super.onStop();
        // The GL view is paused in onStop rather than onPause and resumed in onResume, so it keeps
        // running while the activity is visible but not focused.
        mView.onPause();
        m_Observable.onStop();
    }

    @Override
    protected void onDestroy() {
        FirebaseCrashlytics.getInstance().log("Game Activity - On Destroy");
        super.onDestroy();
        m_Observable.onDestroy();
        AnalyticsWrapper.shutdown(this);
        inAppUpdateService.onDestroy();
        // The single-thread executor is shut down only if it is still running. Tasks already
        // queued are allowed to finish.
        if (!executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Stops the network receiver held by JProxy when the activity is destroyed.
        JProxy.stopNetworkReceiver();
    }

    @Override
    public void onBackPressed() {
        // The back key is sent to the game as message 1001 for its own quit dialog. super is not
        // called, so the activity does not finish on back by default.
        openQuitDialog();
        m_Observable.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed on both down and up, and never reaches the game input
        // processor or the framework.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        // Other keys go to the game input first, then to the default handling, whose return value
        // is passed back.
        mView.m_GameInputProcessor.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }

        mView.m_GameInputProcessor.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        m_Observable.onActivityResult(requestCode, resultCode, data);
        // Results go to the observers as well as the in-app update service; each one filters by
        // its own request code.
        inAppUpdateService.onActivityResult(requestCode, resultCode, data);
    }

    private void openQuitDialog() {
        m_GameNativeMsgProcessor.pushMessage(1001);
    }

    /**
     * Opens this app's system settings page. The return arrives in onActivityResult with request
     * code 1.
     */
    private void openApplicationSettings () {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // All permission results go to the Permission helper, which runs the matching
        // PermissionCallback.
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void permissionIsGranted() {
        mView.onViewPermissionReady();
    }
    //endregion


    public ActivityResultLauncher<Intent> signInLauncher;

    /**
     * Uses commit rather than apply because the process is killed straight after. A write still
     * queued by apply could be lost, while commit finishes writing before it returns.
     */
    @SuppressLint("NewApi")
    public void ExiGame() {
        // if this is first run, set a preference to say we've run already.
        if (true == prefs.getBoolean(m_FirstRunID, true)) {
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a Base64 SHA-1 digest ("SHA" in Java) of each signing certificate of the named package.
     * A missing package or algorithm is only printed.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.quanevo.mt6", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON must contain ProductName, ProductDesc, Price and CurrencySymbol as strings. If any
     * is missing or the JSON is malformed, the method returns without starting a purchase and
     * without telling the caller.
     */
    public void purchaseInGameStoreItem(String productId, String productJson) {
        String productName;
        String productDesc;
        String price;
        String currSymbol;
        try {
            JSONObject obj = new JSONObject(productJson);
            productName = obj.getString("ProductName");
            productDesc = obj.getString("ProductDesc");
            price = obj.getString("Price");
            currSymbol = obj.getString("CurrencySymbol");
        } catch (Exception e) {
            return;
        }
        StoreItem finalStoreItem = new StoreItem(productId, productName, productDesc, price, currSymbol);
        // The completion callback passes the order id and purchase data on to
        // onPurchaseInGameStoreItemComplete. It always returns null.
        m_BillingService.purchaseInGameStoreItem(finalStoreItem, productJson, (orderId, purchaseData) -> {
            onPurchaseInGameStoreItemComplete(finalStoreItem, orderId, purchaseData);
            return null;
        });
    }

    public void onPurchaseInGameStoreItemComplete(StoreItem storeItem, String orderId, String purchaseData) {
        // Message 6000 with PURCHASED reports the completed store purchase to the native side,
        // keyed by orderId.
        m_GameNativeMsgProcessor.pushMessage(6000, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.PURCHASED), orderId);
        // Custom revenue is sent only when the billing service's check returns false for this
        // item, and it is always labelled RUB.
        if (!m_BillingService.isNotForYooKassa(storeItem)) {
            // Keeps only digits and dots. Example: a price of "1 299.00 ₽" becomes "1299.00" and
            // parses to 1299.0. A comma decimal such as "12,50" would become "1250".
            String priceValue = storeItem.getPrice().replaceAll("[^\\d.]", "");
            AnalyticsWrapper.sendCustomRevenue(getGameActivity(), "in_app_yookassa", orderId,
                    Double.parseDouble(priceValue), "RUB", storeItem.getProductName(), purchaseData);
        }
    }
    private void registerSignInActivity() {
        signInLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The sign-in result is forwarded to StarterAuth with request code 0,
                        // because the launcher does not carry the caller's code.
                        StarterAuth.onActivityResult(0, result.getResultCode(), result.getData());
                    }
                }
        );
    }

    public void launchSignInActivity(Intent intent) {
        // Does nothing if the launcher is still null, that is before onCreate has registered it.
        if (signInLauncher != null) {
            signInLauncher.launch(intent);
        }
    }

    public boolean isGoogleStore () {
        // Always true; this class has no branch for other stores.
        return true;
    }
}

/*
 * Static bridge between the game's native core and the Android host. Each public static method
 * either answers a query (paths, versions, device and memory info, network state, time) or
 * forwards a command (billing, ads, rating, auth, notifications, shared storage, text input),
 * mostly to the current GameActivity or to a helper class. Most methods look up
 * GameActivity.getGameActivity() on every call, and many string getters catch any exception, log
 * it under TAG and return "" instead of throwing. The shared static state is made of two cached
 * paths, the connectivity receiver held between startNetworkReceiver and stopNetworkReceiver, and
 * a flag that lets the load-error dialog appear at most once while the class stays loaded. Results
 * also flow back to native code through GameCoreLib, from the connectivity receiver and from the
 * game-shell start.
 */
package com.quanevo.bfg.placeholder;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quanevo.analytics.AppAnalytics.EventInterpreter;
import com.quanevo.bfg.placeholder.PerformanceMonitor.PerformanceMonitor;
import com.quanevo.bfg.placeholder.auth.AuthSystem;
import com.quanevo.bfg.placeholder.downloads.BackgroundServiceController;
import com.quanevo.bfg.placeholder.downloads.PushFactory;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.bfg.placeholder.notifications.NotificationsScheduler;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage;
import com.quanevo.mf.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.net.time.TimeTCPClient;

public class JProxy {

    /**
     * Returns null instead of throwing while App.getApp() has no instance, so callers must handle
     * a null manager.
     */
    public static AssetManager getAssetManager() {
        if (App.getApp() != null) return App.getApp().getAssets();
        return null;
    }

    /**
     * Log tag used by every error message that the catch blocks below write.
     */
    public static final String TAG = JProxy.class.getSimpleName();

    /**
     * The null check is made on the App instance, but the returned value comes from GameActivity's
     * own static accessor.
     */
    public static GameActivity getGameActivity() {
        if (App.getApp() != null) return GameActivity.getGameActivity();
        return null;
    }

    /**
     * Finds the APK location by scanning every installed application for one whose package name
     * matches this activity's package, ignoring case, and returning its sourceDir. It returns ""
     * when nothing matches or when any step throws, for example when there is no activity yet.
     */
    public static String getApkPath() {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = GameActivity.getGameActivity().getPackageManager();
            //get a list of installed apps.
            packages = pm.getInstalledApplications(0);

            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equalsIgnoreCase(GameActivity.getGameActivity().getPackageName()))
                    return packageInfo.sourceDir;
            }
        }
        catch (Exception e) {
            Log.d(TAG, "getApkPath error: " + e);
            return "";
        }

        return "";
    }

    /**
     * Cache filled by getDocumentsPath on its first successful lookup. While it is empty, each
     * call queries the files dir again, and because the field is public, storing a non-empty value
     * here bypasses the lookup entirely.
     */
    public static String m_srDocumentsPath = "";
    public static String getDocumentsPath() {
        try {
            if(!m_srDocumentsPath.isEmpty())
                return m_srDocumentsPath;
            m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
            return m_srDocumentsPath;
        }
        catch (Exception e) {
            Log.d(TAG, "getDocumentsPath error: " + e);
            return "";
        }

    }

    /**
     * Returns "versionName;versionCode", for example "1.2;42" for version name 1.2 and code 42. If
     * the package lookup fails, versionName stays "" and the code part holds the exception text,
     * giving ";exception: ...". Any other failure returns "" with no separator.
     */
    public static String getVersionCode() {
        try {
            PackageManager manager = GameActivity.getGameActivity().getPackageManager();
            String packageName = GameActivity.getGameActivity().getPackageName();
            String versionCode;
            String versionName = "";

            try {
                // Two separate getPackageInfo calls are made. If the first one throws, versionName
                // is never read and keeps its "" default.
                versionCode = Integer.toString(manager.getPackageInfo(packageName, 0).versionCode);
                versionName = manager.getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = "exception: " + e.getMessage();
            }
            return versionName + ";" + versionCode;
        } catch (Exception e) {
            Log.d(TAG, "getVersionCode error: " + e);
            return "";
        }
    }

    /**
     * Builds a small JSON-like object holding the device's total memory and available memory in
     * bytes from ActivityManager.MemoryInfo. For example, 4000 and 1200 give { "total_memory":
     * 4000, followed by a newline and "available_memory": 1200 }.
     */
    public static String getMemoryInfo() {
        try {
            // Get memory info
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) GameActivity.getGameActivity()
                    .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            String memInfoStr = "{ ";
            memInfoStr += "\"total_memory\": " + mi.totalMem + ",\n";
            memInfoStr += " \"available_memory\": " + mi.availMem + "\n }";

            return memInfoStr;

        }
        catch (Exception e) {
            Log.d(TAG, "getMemoryInfo error: " + e);
            return "";
        }
    }

    /**
     * Maps the Play services availability code to its constant's name. Any code not listed here,
     * such as a missing-permission or other result, yields "Undefined return code", and a thrown
     * exception yields "".
     */
    public static String getGooglePlayServicesAvailable() {
        try {
            Context context = GameActivity.getGameActivity().getApplicationContext();

            // Check Google Play Services available
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int code = googleApiAvailability.isGooglePlayServicesAvailable(context);

            String strCodeName = new String("");

            switch (code) {
                case ConnectionResult.SUCCESS:
                    strCodeName = strCodeName.concat("SUCCESS");
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    strCodeName = strCodeName.concat("SERVICE_MISSING");
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    strCodeName = strCodeName.concat("SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    strCodeName = strCodeName.concat("SERVICE_DISABLED");
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    strCodeName = strCodeName.concat("SERVICE_INVALID");
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    strCodeName = strCodeName.concat("SERVICE_UPDATING");
                    break;
                default:
                    strCodeName = strCodeName.concat("Undefined return code");
            }

            return strCodeName;
        }
        catch (Exception e) {
            Log.d(TAG, "getGooglePlayServicesAvailable error: " + e);
            return "";
        }
    }

    /**
     * Returns a fixed package string; it does not query the package manager for the real
     * installer.
     */
    public static String getInstallerPackageName() {
        return "com.quanevo.mf";
    }

    public static String getIDFA() {
        try {
            return GameActivity.getGameActivity().getIDFA();
        }
        catch (Exception e) {
            Log.d(TAG, "getIDFA error: " + e);
            return "";
        }
    }

    public static String getLauncherName() {
        try {
            return GameActivity.getGameActivity().getLauncherName();
        }
        catch (Exception e) {
            Log.d(TAG, "getLauncherName error: " + e);
            return "";
        }
    }

    /**
     * Like the two update methods below it, this checks both the activity and its update manager
     * for null. Without an update manager it returns false.
     */
    public static boolean isUpdateAvaliable() {
        if (GameActivity.getGameActivity() != null && GameActivity.getGameActivity().getUpdateManager() != null)
            return GameActivity.getGameActivity().getUpdateManager().isUpdateAvaliable();
        return false;
    }

    /**
     * "0" means no update manager is available, while "" means an exception occurred while asking
     * for the version.
     */
    public static String getAvaliableVersionCode() {
        try {
            if (GameActivity.getGameActivity() != null && GameActivity.getGameActivity().getUpdateManager() != null)
                return GameActivity.getGameActivity().getUpdateManager().getAvaliableVersionCode();
            return "0";
        }
        catch (Exception e) {
            Log.d(TAG, "getAvaliableVersionCode error: " + e);
            return "";
        }
    }

    /**
     * Does nothing when either the activity or its update manager is missing.
     */
    public static void startUpdate() {
        if (GameActivity.getGameActivity() != null && GameActivity.getGameActivity().getUpdateManager() != null)
            GameActivity.getGameActivity().getUpdateManager().startUpdate();
    }

    public static void redeemCode(String srRedeemCode) {
    }

    public static void synchronizeBackgroundTasks() {
    }

    /**
     * Builds <external storage root>/Pictures/Hidden - Mystery Files/ with a trailing slash,
     * creating each missing level along the way. The path is returned whether or not mkdir
     * succeeded, and "" is returned only when an exception is thrown.
     */
    public static String getExternalImagesPath() {
        try {
            String rootPath = Environment.getExternalStorageDirectory().toString();

            File Pictures = new File(rootPath + "/Pictures");
            // The outer folder has to exist first, because mkdir creates only one level at a time.
            if (!Pictures.exists()) Pictures.mkdir();

            File PicturesContainer = new File(rootPath + "/Pictures" + "/" + "Hidden - Mystery Files");
            if (!PicturesContainer.exists()) PicturesContainer.mkdir();

            return rootPath + "/Pictures" + "/" + "Hidden - Mystery Files"  + "/";
        }
        catch (Exception e) {
            Log.d(TAG, "getExternalImagesPath error: " + e);
            return "";
        }
    }

    /**
     * True only for an existing regular file; a directory or a missing path gives false.
     */
    public static boolean checkIfFileExist(String path) {
        File f = new File(path);
        if(f.exists() && !f.isDirectory()) return true;
        return false;
    }

    /**
     * Cached in the same way as m_srDocumentsPath. requireNonNull turns a null external files dir,
     * for example when shared storage is unavailable, into an exception. The catch then returns ""
     * and leaves the cache empty, so the next call tries again.
     */
    public static String m_srExternalResourcesPath = "";
    public static String getExternalResourcesPath() {
        try {
            if(!m_srExternalResourcesPath.isEmpty())
                return m_srExternalResourcesPath;
            m_srExternalResourcesPath = Objects.requireNonNull(App.getApp().getExternalFilesDir(null)).toString();
            return m_srExternalResourcesPath;
        }
        catch (Exception e) {
            Log.d(TAG, "getExternalResourcesPath error: " + e);
            return "";
        }
    }

    @Deprecated
    public static String acceptAdsOffer(int nAdsType) {
        try {
            // Forwards the ad type to the activity and returns its answer, or "" if the call
            // throws.
            return GameActivity.getGameActivity().acceptAdsOffer(nAdsType);
        }
        catch (Exception e) {
            Log.d(TAG, "acceptAdsOffer error: " + e);
            return "";
        }
    }

    /**
     * Produces JSON-like text from Java system properties and Build fields. kernel_version appends
     * Build.VERSION.INCREMENTAL in parentheses, codename joins the codename and the release with a
     * space, and api_level is written as a quoted string rather than a number.
     */
    public static String getSystemInfo() {
        try {
            String strSystemInfo = "{ \n\"vendor\": \"" + System.getProperty("java.vendor") + "\",\n";
            strSystemInfo += "\"vendor_url\": \"" + System.getProperty("java.vendor.url") + "\",\n";
            strSystemInfo += "\"name\": \"" + System.getProperty("os.name") + "\",\n";
            strSystemInfo += "\"architecture\": \"" + System.getProperty("os.arch") + "\",\n";
            strSystemInfo += "\"kernel_version\": \"" + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")\",\n";
            strSystemInfo += "\"codename\": \"" + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + "\",\n";
            strSystemInfo += "\"api_level\": \"" + Build.VERSION.SDK_INT + "\",\n";
            strSystemInfo += "\"manufacturer\": \"" + Build.MANUFACTURER + "\", \n";
            strSystemInfo += "\"device\": \"" + Build.DEVICE + "\",\n";
            strSystemInfo += "\"model_product\": \"" + Build.MODEL + " (" + Build.PRODUCT + ")\"\n}";

            return strSystemInfo;

        } catch (Exception e) {
            Log.d(TAG, "getSystemInfo error: " + e);
            return "";
        }
    }

    @Deprecated
    public static void ShowMoreGames() {
    }

    @Deprecated
    public static void OnMainMenuCreated() {
    }

    @Deprecated
    public static void showMoreGames(String tag) {

    }

    @Deprecated
    public static void gameShellStartSelectedGame() {
        // On the UI thread, forced input is locked and the renderer's native init is reset before
        // the native core starts the selected game, then input is unlocked. There is no
        // try/finally, so if the native call throws, the unlock is not reached.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                GameActivity.getGameActivity().mView.m_GameInputProcessor.lockForceInput();
                GameActivity.getGameActivity().mView.m_GameViewRender.resetNativeInit();

                GameCoreLib.gameShellStartSelectedGame();
                GameActivity.getGameActivity().mView.m_GameInputProcessor.unlockForceInput();
            }
        });
    }

    @Deprecated
    public static void gameShellExitFromSelectedGame() {
        // Queues message 700 on the activity's native message processor rather than calling native
        // code directly from here.
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(700);
    }

    /**
     * Holds the receiver between startNetworkReceiver and stopNetworkReceiver; null means none is
     * registered through this class.
     */
    private static BroadcastReceiver m_networkReceiver = null;

    /**
     * Replaces the current primary clip with a plain-text clip labelled "Copied Text".
     */
    public static void copyStringToClipboard(String srText) {
        ClipboardManager clipboard = (ClipboardManager) GameActivity.getGameActivity().getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cp = ClipData.newPlainText("Copied Text", srText);
        clipboard.setPrimaryClip(cp);
    }

    public static void copyABTestTokenToClipboard() {
        // Asks for an installation auth token, with true forcing a refresh, and handles the result
        // asynchronously. On success the token is copied to the clipboard and also shown in a long
        // toast; on failure an error is logged and a toast is shown. The activity is looked up
        // when the task completes, not when the request is made.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<InstallationTokenResult> task) {

                Context context = GameActivity.getGameActivity().getApplicationContext();

                if (task.isSuccessful() && task.getResult() != null) {
                    String strText = task.getResult().getToken();

                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cp = ClipData.newPlainText("Copied Text", strText);
                    clipboard.setPrimaryClip(cp);

                    Log.d("Installations", "Installation auth token copied to clipboard");
                    Toast.makeText(context, "Installation auth token: " + task.getResult().getToken(), Toast.LENGTH_LONG).show();
                } else {
                    Log.e("Installations", "Unable to get Installation auth token");
                    Toast.makeText(context, "Unable to get Installation auth token", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    public static void startNetworkReceiver() {
        // Each connectivity broadcast reports 0 for none, 1 for wifi or 2 for cellular to the
        // native core. Only the latest receiver is kept in the field, so stopNetworkReceiver can
        // unregister only that one.
        m_networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager == null) return;

                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

                // No capabilities means no usable active network, so native code is told 0.
                if (capabilities == null) {
                    GameCoreLib.onInternetConnectionStatusChanged(0); //none
                    return;
                }

                boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                int connType = 0; // none == 0, wifi == 1, cellular == 2

                // Wifi is tested first, so a network that has both transports reports 1. A network
                // with capabilities but neither transport, such as ethernet, reports 0.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    connType = 1;
                else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    connType = 2;

                GameCoreLib.onInternetConnectionStatusChanged(connType);

            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        GameActivity.getGameActivity().getBaseContext().registerReceiver(m_networkReceiver, filter);
    }

    /**
     * Returns at once when nothing is registered. Because the field is cleared after
     * unregistering, a second call does nothing.
     */
    public static void stopNetworkReceiver() {
        if(m_networkReceiver == null ) return;
        GameActivity.getGameActivity().getBaseContext().unregisterReceiver(m_networkReceiver);
        m_networkReceiver = null;
    }

    /**
     * Checks the legacy NetworkInfo for wifi, then for mobile, then for the active network, and
     * returns true on the first one that is connected; otherwise it returns false.
     */
    public static boolean hasConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GameActivity.getGameActivity().getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) return true;

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) return true;

        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) return true;

        return false;
    }

    public static void ExitGame() {
        // Delegates to the activity's ExiGame.
        GameActivity.getGameActivity().ExiGame();
        return;
    }

    public static void rateDialog() {
        GameActivity.getGameActivity().rateDialog();
    }

    public static String getAppVersionCode() {
        // Hard-coded value, not read from the package manager, so it can differ from the code part
        // of getVersionCode.
        try { return String.valueOf(9242); }
        catch(Exception e) {
            Log.d(TAG, "getAppVersionCode error: " + e);
            return "";
        }
    }

    public static String getAppVersionName() {
        // Hard-coded name, paired with the fixed code in getAppVersionCode.
        return "9.2.4.2";
    }

    public static void rateGame() {
        GameActivity.getGameActivity().rateApp();
        return;
    }

    @Deprecated
    public static void rateGameOverWeb() {
        GameActivity.getGameActivity().rateGameOverWeb();
        return;
    }

    public static void sendMail(String srGameInfo) {
        GameActivity.getGameActivity().sendMail(srGameInfo);
        return;
    }

    public static void showPage(String url) {
        GameActivity.getGameActivity().showPage(url);
        return;
    }

    public static long GetDeviceUptime(){
        // Milliseconds since boot, including time the device spent asleep.
        return SystemClock.elapsedRealtime();
    }

    @Deprecated
    public static void showDominiAppPage(String nGameName) {
        GameActivity.getGameActivity().showDominiAppPage(nGameName);
        return;
    }

    /**
     * True only for COLLECTORS_EDITION; any other stored value counts as locked.
     */
    public static boolean isUnlocked() {
        return GameActivity.m_nUnlockState == GameActivity.GameUnlockState.COLLECTORS_EDITION;
    }

    /**
     * The store and rating checks are answered entirely by the activity.
     */
    public static boolean isGoogleStore() {
        return GameActivity.getGameActivity().isGoogleStore();
    }

    public static boolean isAppRated() {
        return GameActivity.getGameActivity().isAppRated();
    }

    public static void unlockGame(String srKey) {
        // Passes the key to the activity, which decides the resulting unlock state that isUnlocked
        // reads.
        GameActivity.getGameActivity().unlockGame(srKey);
        return;
    }

    public static void restorePurchase() {
        // Restoring purchases means asking the billing service for the purchases it already knows
        // about.
        GameActivity.getGameActivity().getBillingService().getPurchases();
    }

    public static void saveUnlockState(int nState) {
        GameActivity.getGameActivity().saveUnlockState(nState);
    }

    /**
     * Splits a semicolon-separated list and requests "inapp" details for it. For example, "a;b;"
     * gives ["a","b"], because split drops trailing empty strings. A null input throws inside the
     * try and is only logged.
     */
    public static void requestPurchaseItemInfo(String srItems) {
        try {
            String[] items = srItems.split(";");
            GameActivity.getGameActivity().getBillingService().requestDetails(items, "inapp");
        }
        catch (Exception e) {
            Log.d(TAG, "requestPurchaseItemInfo error: " + e);
        }
    }

    /**
     * Same as requestPurchaseItemInfo, but requests "subs" details.
     */
    public static void requestSubscriptionsItemsInfo(String srItems) {
        try {
            String[] items = srItems.split(";");
            GameActivity.getGameActivity().getBillingService().requestDetails(items, "subs");
        }
        catch (Exception e) {
            Log.d(TAG, "requestSubscriptionsItemsInfo error: " + e);
        }
    }

    public static void startPurchaseItem(String sProductId, String sDeveloperPayload) {
        GameActivity.getGameActivity().purchaseInGameStoreItem(sProductId, sDeveloperPayload);
        return;
    }

    /**
     * Goes through the same activity purchase path as startPurchaseItem, so items and
     * subscriptions are not told apart here.
     */
    public static void startPurchaseSubscription(String sProductId, String sDeveloperPayload) {
        GameActivity.getGameActivity().purchaseInGameStoreItem(sProductId, sDeveloperPayload);
        return;
    }

    public static void consumePurchaseItem(String srToken) {
        // Consuming and acknowledging are both keyed by the purchase token and handled by the
        // billing service.
        GameActivity.getGameActivity().getBillingService().consume(srToken);
    }

    public static void acknowledgePurchaseItem(String srToken) {
        GameActivity.getGameActivity().getBillingService().acknowledge(srToken);
    }

    public static void showVideoAds() {
        // All three ad calls go through the activity's video ads manager.
        GameActivity.getGameActivity().getVideoAdsManager().showVideoAds();
    }

    public static void showInterstitialAds() {
        GameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds();
    }

    public static void loadInterstitialAds() {
        GameActivity.getGameActivity().getVideoAdsManager().loadInterstitialAds();
    }

    public static void DisableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            public void run()  {
                GameActivity.getGameActivity();
            }
        });
    }

    public static void EnableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            public void run()  {
                GameActivity.getGameActivity();
            }
        });
    }


    /**
     * Returns only the language code of the default locale, such as "en", without the region.
     */
    public static String getSystemLanguage() {
        try {
            String strLang = Locale.getDefault().getLanguage();
            return strLang;
        }
        catch (Exception e) {
            Log.d(TAG, "getSystemLanguage error: " + e);
            return "";
        }
    }

    @Deprecated
    public static void showVirtualKeyboard(Boolean bShow) {
        InputMethodManager inputMethodManager = (InputMethodManager) GameActivity.getGameActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Comparing the Boolean with true unboxes it, so a null argument throws. True forces the
        // soft keyboard open; false hides it using the focused view's window token.
        if(bShow == true)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            inputMethodManager.hideSoftInputFromWindow(GameActivity.getGameActivity().
                    getCurrentFocus().getWindowToken(), 0);
    }

    @Deprecated
    public static String getFirebaseToken() {
        return "";
    }

    @Deprecated
    public static String getFirebaseUserID() {
        return "";
    }

    /**
     * Public and mutable; the getter below maps a null value to "".
     */
    static public String m_srFirebaseSessionId = "";

    public static String getCrashlyticsSessionId() {
        if(m_srFirebaseSessionId != null) return m_srFirebaseSessionId;
        return "";
    }

    public static void sendCrashInfo(String sText) {
        // Forwards the crash text unchanged to the native core.
        GameCoreLib.sendCrashInfo(sText);
    }

    public static void sendAnalyticsJson(String srId, String srJson) {
        // Both analytics calls pass the current activity as the context for the interpreter.
        EventInterpreter.sendAnalyticsJson(GameActivity.getGameActivity(), srId, srJson);
    }

    public static void sendPurchase(String sValue, double dFinalRevenueNet, String sCurrencyCode, String sProdId) {
        EventInterpreter.sendPurchase(GameActivity.getGameActivity(), sValue, dFinalRevenueNet, sCurrencyCode, sProdId);
    }

    public static void onMobileIntegrationInitialized() {
        // Notifies the billing service once the mobile integration has finished initialising.
        GameActivity.getGameActivity().getBillingService().onMobileIntegrationInitialized();
    }

    /**
     * Blocking TCP query to the public time.nist.gov time service. It returns Unix seconds, or 0
     * when connecting or reading throws IOException, and the finally block disconnects after a
     * successful connect. For example, a server value of 2208988860 becomes 60.
     */
    public static long getTimeFromInternet() {
        TimeTCPClient client = new TimeTCPClient();
        long returnTime = 0;
        try
        {
            client.connect("time.nist.gov");
            try {
                // Convert from the 1900-based time protocol epoch to Unix seconds
                returnTime = client.getTime() - 2208988800L;
            } finally {
                client.disconnect();
            }
        }
        catch (IOException e)
        {
            returnTime = 0;
        }

        return returnTime;
    }

    public static long getTimeFromDevice() {
        // Device clock in whole seconds, the same unit as getTimeFromInternet.
        return System.currentTimeMillis()/1000L;
    }

    public static void openSubscriptionPage() {
        // Reads the URL template from resources, replaces the "your-app-package" placeholder with
        // the fixed package string, and opens the result with ACTION_VIEW through the logging
        // wrapper below.
        String srSubscriptionPageUrl = GameActivity.getGameActivity().getApplicationContext().getString(R.string.user_subscription_page_url);
        String appPackage = "com.quanevo.mf";
        srSubscriptionPageUrl = srSubscriptionPageUrl.replace("your-app-package", appPackage);
        Intent subscriptionPage = new Intent(Intent.ACTION_VIEW, Uri.parse(srSubscriptionPageUrl));

        GameActivity activity = GameActivity.getGameActivity();

        if (activity == null) return;

        safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(activity, subscriptionPage);
    }

    public static void PerformanceMonitor_startTrace(String traceName) {
        // Start and stop calls are matched by the same trace name.
        PerformanceMonitor.startTrace(traceName);
    }

    public static void PerformanceMonitor_stopTrace(String traceName) {
        PerformanceMonitor.stopTrace(traceName);
    }

    /**
     * Set before the dialog is posted and never reset in this class, so every later call returns
     * at once.
     */
    private static boolean errorDialogIsShown = false;

    public static void showLoadErrorMessageBox() {
        if(errorDialogIsShown) return;
        errorDialogIsShown = true;

        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.getGameActivity());
                builder.setTitle(R.string.load_error_title);
                builder.setMessage(R.string.load_error_text);
                // Not cancelable, so Ok is the only way out, and Ok finishes the task and exits
                // the process.
                builder.setCancelable(false);

                builder.setNeutralButton("Ok", (dialog, which) -> {
                    GameActivity.getGameActivity().finishAndRemoveTask();
                    System.exit(0);
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });
    }

    static public void ExitAppWithoutError() {
        // Finishes the task, then kills its own process and calls System.exit.
        GameActivity.getGameActivity().finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * The fixed channel id is reused on every call, and the fixed notification id means a new
     * warning replaces the previous one instead of stacking.
     */
    public static final String warning_notification_channel_id = "id_warning";
    public static final String warning_notification_channel_name = "name_warning";
    public static final int warning_notification_id = 228;

    static public void checkForPowerSaving() {
        // The warning is created only while power save mode is on.
        if(JProxy.isPowerSavingModeEnabled()) createPushPowerSavingWarning();
    }

    /**
     * Creating a channel with an existing id does not duplicate it, so this can run each time. From
     * API 33 the notification is built but silently not posted when POST_NOTIFICATIONS is not
     * granted.
     */
    static public void createPushPowerSavingWarning() {
        Context context = GameActivity.getGameActivity().getApplicationContext();
        NotificationChannel objNotificationChannel = new NotificationChannel(warning_notification_channel_id,
                warning_notification_channel_name, NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(objNotificationChannel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, warning_notification_channel_id)
                .setSmallIcon(R.mipmap.dg_launcher)
                .setContentTitle(App.getApp().getString(com.tapjoy.sdk.R.string.app_name))
                .setContentText(App.getApp().getString(R.string.warning_power_saving_when_downloading))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        notificationManagerCompat.notify(warning_notification_id, builder.build());
    }

    /**
     * Returns false when the PowerManager service is unavailable.
     */
    static public boolean isPowerSavingModeEnabled() {
        PowerManager pm = (PowerManager) GameActivity.getGameActivity().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) return pm.isPowerSaveMode();

        return false;
    }

    /**
     * Returns "" instead of throwing when the auth system fails.
     */
    public static String authGetUserEmail() {
        try {
            return AuthSystem.getUserEmail();
        }
        catch (Exception e) {
            Log.d(TAG, "authGetUserEmail error: " + e);
            return "";
        }
    }

    public static String getAppPkg() {
        try {
            // Returns "" when the helper throws.
            return helperFuncs.getAppPkg();
        }
        catch (Exception e) {
            Log.d(TAG, "getAppPkg error: " + e);
            return "";
        }
    }

    public static void loginRegisterViaSocial(int nSocType) {
        // Login and logout forward the social provider number unchanged to the auth system.
        AuthSystem.loginRegisterViaSocial(nSocType);
    }

    public static void logoutRegisterViaSocial(int nSocType) {
        AuthSystem.logoutRegisterViaSocial(nSocType);
    }

    public static void setValueSharedStorage(String sKey, String sValue) {
        // Every shared-storage call passes the current activity as the context.
        SharedStorage.setValue(GameActivity.getGameActivity(), sKey, sValue);
    }

    /**
     * Returns "" when the lookup throws; hasKeySharedStorage can tell a missing key apart from a
     * stored value.
     */
    public static String getValueSharedStorage(String sKey) {
        try {
            return SharedStorage.getValue(GameActivity.getGameActivity(), sKey);
        }
        catch (Exception e) {
            Log.d(TAG, "getValueSharedStorage error: " + e);
            return "";
        }
    }

    public static boolean hasKeySharedStorage(String sKey) {
        return SharedStorage.hasKey(GameActivity.getGameActivity(), sKey);
    }

    public static void unscheduleNotification(String sNotificationsId) {
        // Every scheduling call forwards its arguments unchanged to NotificationsScheduler.
        NotificationsScheduler.unscheduleNotification(sNotificationsId);
    }

    public static void scheduleNotification(long nTimePoint, long nTimeOutInSeconds, String sTitle, String sMessage, String sNotificationsId) {
        NotificationsScheduler.scheduleNotification(nTimePoint, nTimeOutInSeconds, sTitle, sMessage, sNotificationsId);
    }

    public static void cancelAllNotifications() {
        NotificationsScheduler.cancelAllNotifications();
    }

    public static void openInMarket(String productName) {
        // Opens the named product in the store through the helper, using the current activity.
        helperFuncs.openInMarket(GameActivity.getGameActivity(), productName);
    }

    public static String getObbProviderTypeString() {
        try {
            // Returns "" when the provider throws.
            return ObbProvider.getObbProviderTypeString();
        }
        catch (Exception e) {
            Log.d(TAG, "getObbProviderTypeString error: " + e);
            return "";
        }
    }

    public static void createAndShowPushDownloadGame(String sGameName) {
        // Ends the background download for this game first, then shows the completion push with
        // the localized title and the game name.
        BackgroundServiceController.endBackgroundServiceDownload(sGameName);
        PushFactory.createAndShowPush(App.getApp().getString(R.string.downloading_completed), sGameName);
    }

    public static boolean isBackgroundServiceDownload() {
        // Reports whether the background download controller currently considers a download to be
        // running.
        return BackgroundServiceController.isBackgroundServiceDownload();
    }

    public static void showTextInput(String srText) {
        // Moves to the UI thread first, then posts the show task onto commandHandler. mText
        // captures the text for the task.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            private String mText = srText;
            @Override
            public void run() {
                GameActivity.getGameActivity().commandHandler.post(new InputUtils.ShowTextInputTask(mText));
            }
        });
    }

    public static void hideTextInput() {
        // Posts straight to commandHandler from the calling thread, with no UI-thread hop as in
        // showTextInput.
        GameActivity.getGameActivity().commandHandler.post(new InputUtils.HideTextInputTask());
    }

    public static void getDataFromClipboard() {

    }

    /**
     * Logs the call, ignores a null intent, and otherwise starts the activity with it.
     */
    public static void safedk_GameActivity_startActivity_6fb082c38928fd0f17952ae9fa196c36(GameActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quanevo/bfg/placeholder/GameActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    /**
     * Non-static inner class holding compile-time int constants, which can still be read as
     * JProxy.AdsType.Banner without an instance.
     */
    @Deprecated
    class AdsType {
        public static final int Banner = 2;
        public static final int GameEndRegistered = 3;
        public static final int Trailer = 1;
    }
}

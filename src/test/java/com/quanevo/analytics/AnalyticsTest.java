/*
 * Each test resets AnalyticsWrapper's static state by reflection and makes Recorder the only
 * provider. It then drives the app through GameHost, JProxy or
 * UserMessagingPlatform.answerNextRequest and checks where the events landed. Before init, events
 * are read back from the preference file through buffered; after init, they are read from the
 * static lists that Recorder fills. names and params run in parallel, so an event's data is found
 * by the index of its name.
 */
package com.quanevo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.mf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Consent and the start of ads and analytics, analytics events, the messaging token
 * service and traces. Events are seen where AnalyticsWrapper puts them: its "Analytics" buffer
 * before init, its providers after (a recording provider is added to them).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Name and parameters of each event the providers received, in order. */
    static final List<String> names = new ArrayList<>();
    /**
     * Index i holds the data of the event at names[i], or null for a revenue entry.
     */
    static final List<Map<String, Object>> params = new ArrayList<>();

    /**
     * Passes event names through unchanged, so the assertions see the names the app used. Only
     * sendEvent and sendRevenue record anything; a revenue entry is recorded as one string of its
     * arguments.
     */
    static class Recorder extends BaseAnalyticsWrapper {
        protected String getMappedEventName(String name) { return name; }
        public void init(Application context) {}
        public void onPause(Activity activity) {}
        public void onResume(Activity activity) {}
        public void requestDeepLink(Activity activity) {}
        public void sendEvent(Activity activity, String name, HashMap<String, Object> data) {
            names.add(name);
            params.add(data);
        }
        public void sendRevenue(Activity activity, String id, double amount, String currency, String receipt) {
            names.add("revenue " + id + " " + amount + " " + currency + " " + receipt);
            params.add(null);
        }
        public void sendCustomRevenue(Activity activity, String name, String transactionId, double amount, String currency, String receipt, String signature) {}
        public void sendRevenueAds(Activity activity, AdsDataModel attributes) {}
        public void shutdown(Activity activity) {}
    }

    /** AnalyticsWrapper is static and the tests share one process: each starts it anew. */
    @Before
    @SuppressWarnings("unchecked")
    public void newAnalytics() throws ReflectiveOperationException {
        // Leaves the wrapper uninitialized with no buffer, so each test begins before init.
        static_("mInitialized").set(null, false);
        static_("mEventsBuffer").set(null, null);
        // The list object is emptied in place rather than replaced, so Recorder becomes the sole
        // provider for whatever holds that list.
        List<BaseAnalyticsWrapper> wrappers = (List<BaseAnalyticsWrapper>) static_("mWrappers").get(null);
        wrappers.clear();
        wrappers.add(new Recorder());
        names.clear();
        params.clear();
    }

    /**
     * Reads a private static field of AnalyticsWrapper; if the field is renamed, setup fails with
     * NoSuchFieldException.
     */
    private static Field static_(String name) throws NoSuchFieldException {
        Field field = AnalyticsWrapper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Opens the buffer file directly, not through AnalyticsWrapper, so the tests see exactly what
     * was stored.
     */
    private static SharedPreferences buffer() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Analytics", Context.MODE_PRIVATE);
    }

    /** Names of the events waiting in the buffer ("<time>_<name>" keys). */
    private static List<String> buffered() {
        List<String> out = new ArrayList<>();
        // Cuts only through the first underscore, so a key such as "12345_level_start" gives
        // "level_start" and any underscores inside the name survive.
        for (String key : buffer().getAll().keySet()) out.add(key.substring(key.indexOf('_') + 1));
        return out;
    }

    private static Map<String, Object> paramsOf(String name) {
        // Returns the data of the first event with that name; a name that was never recorded gives
        // index -1, and get then throws, which fails the test.
        return params.get(names.indexOf(name));
    }

    @Test
    public void noConsentNeededStartsDmaAdsAndAnalyticsThenAgreedEvent() throws InterruptedException {
        GameHost.start();
        // With the default consent answer, start is expected to enable TCF data collection,
        // initialize analytics and build the ROI builder without waiting.
        assertEquals("true", AppsFlyerProperties.getInstance().getString("enableTCFDataCollection"));
        assertTrue(AnalyticsWrapper.isInited());
        assertNotNull(App.getApp().getRoiBuilder());
        assertTrue(names.contains("first_start_device_info"));
        // agreed_GDPR is checked only after this wall-clock wait and an idle pass of GameHost, so
        // this test takes over ten seconds.
        Thread.sleep(10_300);
        GameHost.idle();
        assertTrue(names.contains("agreed_GDPR"));
    }

    @Test
    public void consentObtainedFromTheFormSendsEuEvent() {
        // Scripts the answer to the next consent request before the activity starts, since start
        // makes that request.
        UserMessagingPlatform.answerNextRequest(ConsentStatus.OBTAINED, null, null);
        GameHost.start();
        assertTrue(AnalyticsWrapper.isInited());
        assertTrue(names.contains("window_GDPR_EU"));
    }

    @Test
    public void consentErrorsSendErrorEvent() {
        UserMessagingPlatform.answerNextRequest(ConsentStatus.OBTAINED, null, new FormError(2, "offline"));
        GameHost.start();
        // With the error given in the last argument, analytics stays uninitialized and the events
        // wait in the buffer.
        assertFalse(AnalyticsWrapper.isInited());
        assertTrue(buffered().containsAll(Arrays.asList("window_GDPR_error", "window_GDPR_not_showing")));
    }

    @Test
    public void consentRequestErrorSendsErrorEventOnly() {
        // Unlike the test above, the error is given in the second argument with status UNKNOWN,
        // and then the not-showing event must be absent.
        UserMessagingPlatform.answerNextRequest(ConsentStatus.UNKNOWN, new FormError(2, "offline"), null);
        GameHost.start();
        assertFalse(AnalyticsWrapper.isInited());
        assertTrue(buffered().contains("window_GDPR_error"));
        assertFalse(buffered().contains("window_GDPR_not_showing"));
    }

    @Test
    public void eventsBeforeConsentAreBufferedAndReplayedWhenAnalyticsIsReady() {
        UserMessagingPlatform.answerNextRequest(ConsentStatus.REQUIRED, null, null);
        GameActivity activity = GameHost.start();
        // One payload holds a number, an object, an array and a null, to show how the buffer round
        // trip converts each kind.
        String json = "{\"level\":3,\"bonus\":{\"coins\":5},\"tags\":[\"a\"],\"none\":null}";
        JProxy.sendAnalyticsJson("level_start", json);
        JProxy.sendAnalyticsJson("level_start", json);
        assertTrue(names.isEmpty());
        assertTrue(buffered().containsAll(Arrays.asList("window_GDPR_not_showing", "first_start_device_info")));
        // The two identical calls stay as two buffered entries, so the buffer does not merge
        // duplicates.
        assertEquals(2, buffered().stream().filter("level_start"::equals).count());

        // Consent completion is simulated by calling the view's callback directly; after it, the
        // buffer must be empty and its events replayed to Recorder.
        activity.mView.onAnalyticsReady();
        assertTrue(AnalyticsWrapper.isInited());
        assertTrue(buffered().isEmpty());
        assertEquals(2, names.stream().filter("level_start"::equals).count());
        Map<String, Object> level = paramsOf("level_start");
        assertEquals(3.0, level.get("level")); // JSON numbers come back from the buffer as Double
        // Nested objects and arrays arrive as their JSON text, and a member whose value is null is
        // dropped rather than sent.
        assertEquals("{\"coins\":5}", level.get("bonus"));
        assertEquals("[\"a\"]", level.get("tags"));
        assertFalse(level.containsKey("none"));
        assertTrue(names.contains("window_GDPR_not_showing"));
    }

    @Test
    public void malformedJsonSendsNothingAndPurchaseIsRevenue() {
        GameHost.start();
        // Drops the events sent during start, so the exact list checked below holds only what this
        // test sends.
        names.clear();
        params.clear();
        JProxy.sendAnalyticsJson("broken", "{\"level\":");
        JProxy.sendAnalyticsJson("plain", "{\"level\":3,\"win\":true}");
        JProxy.sendPurchase("gems_100", 1.99, "USD", "GPA.1");
        // The malformed JSON produces no event at all, and the purchase reaches Recorder through
        // sendRevenue, not sendEvent.
        assertEquals(Arrays.asList("plain", "revenue gems_100 1.99 USD GPA.1"), names);
        // Sent after init, the number stays an Integer 3, unlike the Double 3.0 that the buffered
        // path gives.
        assertEquals(3, paramsOf("plain").get("level"));
        assertEquals(true, paramsOf("plain").get("win"));
    }

    @Test
    public void startSendsFailedStartAndFirstStartWithDevice() {
        // The previous launch set its "started" flag and never got past it.
        RuntimeEnvironment.getApplication().getSharedPreferences(GameActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putInt(GameActivity.m_StartFailed, 1).commit();
        GameHost.start();
        assertEquals(Build.MODEL, paramsOf("failed_start").get("device_model"));
        Map<String, Object> device = paramsOf("first_start_device_info");
        assertEquals(Build.VERSION.RELEASE, device.get("os_version"));
        // Read through Number so that the check holds whether the level is stored as Integer, Long
        // or Double.
        assertEquals(Build.VERSION.SDK_INT, ((Number) device.get("api_level")).intValue());
        assertTrue(device.get("screen").toString().matches("\\d+x\\d+"));
    }

    @Test
    public void ratingSendsFirstTimeThenLaterAnswers() {
        GameHost.start();
        // Two separate dialog launches: the first answer is expected under rating_first_time, and
        // the later one under rating.
        Robolectric.buildActivity(RateAppDialog.class).setup().get().findViewById(R.id.rate_dialog_btn_cancel).performClick();
        Robolectric.buildActivity(RateAppDialog.class).setup().get().findViewById(R.id.rate_dialog_btn_dont_ask).performClick();
        assertEquals("no", paramsOf("rating_first_time").get("rate"));
        assertEquals("never", paramsOf("rating").get("rate"));
    }

    @Test
    public void bundleKeepsStringIntFloatDoubleAndFirebaseAndAppsFlyerNamePurchase() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("s", "x");
        data.put("i", 1);
        data.put("f", 1.5f);
        data.put("d", 2.5);
        data.put("l", 3L);
        data.put("b", true);
        data.put("n", null);
        data.put("m", new HashMap<>());
        Bundle bundle = AnalyticsWrapper.hashMapToBundle(data);
        // Only String, Integer, Float and Double values survive; Long, Boolean, null and a nested
        // map are left out, and a null map gives an empty bundle.
        assertEquals(new HashSet<>(Arrays.asList("s", "i", "f", "d")), bundle.keySet());
        assertEquals(1, bundle.getInt("i"));
        assertEquals(1.5f, bundle.getFloat("f"), 0);
        assertEquals(0, AnalyticsWrapper.hashMapToBundle(null).size());

        // The two providers map the same PURCHASE name differently, and Firebase leaves
        // level_start as it is.
        assertEquals("purchase", new FirebaseWrapper().getMappedEventName("PURCHASE"));
        assertEquals("level_start", new FirebaseWrapper().getMappedEventName("level_start"));
        assertEquals("af_purchase", new AppsflyerWrapper().getMappedEventName("PURCHASE"));
    }

    @Test
    public void messagingServiceTakesNewTokensAndTracesReachNothing() {
        GameHost.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<String> services = new ArrayList<>();
        // Resolves the messaging intent within the app's own package, which checks that the
        // service is registered in the manifest.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(event, 0)) services.add(info.serviceInfo.name);
        assertTrue(services.contains(DominiFirebaseMessagingService.class.getName()));
        Robolectric.buildService(DominiFirebaseMessagingService.class).create().get().onNewToken("token-1");
        // A token handed to the service does not become the token that JProxy reports, which stays
        // empty.
        assertEquals("", JProxy.getFirebaseToken());

        GameHost.frame();
        // Clears what the engine has received so far, so the check below sees only the lines from
        // the trace calls and the next frame.
        GameHost.clearEngine();
        JProxy.PerformanceMonitor_startTrace("load");
        JProxy.PerformanceMonitor_stopTrace("load");
        GameHost.frame();
        // Starting and stopping a trace must send the engine no line that begins with "message".
        assertTrue(GameHost.engineLines().stream().noneMatch(line -> line.startsWith("message")));
    }
}

/*
 * Robolectric tests of the YooKassa route for ruble purchases, with its REST calls sent to a local
 * MockWebServer. The API base URL is pointed at the server before each test and restored after it,
 * together with the Play Games test player. A purchase opens the tokenize screen for a result, the
 * test answers it through the activity shadow, the game posts a payment to the server and may open
 * a confirmation screen, and the outcome reaches the engine as a 6000 message. The server answers
 * in the order responses were enqueued, so that order must match the order of the game's requests.
 */
package com.quanevo.bfg.placeholder.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaBilling;
import com.quanevo.bfg.placeholder.billing.yookassa.YooKassaRestApiService;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ru.yoomoney.sdk.kassa.payments.Checkout;

@RunWith(RobolectricTestRunner.class)
public class YooKassaTest {
    /**
     * JUnit makes a new instance per test, so each test starts and shuts down its own server.
     */
    private final MockWebServer server = new MockWebServer();
    private String realApi;

    @Before
    public void pointApiAtLocalServer() throws Exception {
        server.start();
        // The base URL is static, so the current value is kept for the restore after the test.
        realApi = YooKassaRestApiService.getBaseUrl();
        // The /v3/ path gives request lines the form the assertions expect, such as POST
        // /v3/payments.
        YooKassaRestApiService.setBaseUrl(server.url("/v3/").toString());
    }

    @After
    public void restore() throws Exception {
        YooKassaRestApiService.setBaseUrl(realApi);
        PlayGames.setSignedInPlayerForTest(null);
        server.shutdown();
    }

    /** The game's screens, less those the start asked for (the notification permission). */
    private static ShadowActivity screens(GameActivity game) {
        // Draining the for-result queue lets nextScreen see only screens that the purchase opens.
        ShadowActivity screens = shadowOf(game);
        while (screens.getNextStartedActivityForResult() != null) ;
        return screens;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** The next screen the game started for a result, once the running requests have answered. */
    private static IntentForResult nextScreen(ShadowActivity activity) throws InterruptedException {
        // Up to 150 tries of 20 ms, at least 3 seconds, idling the main looper each time so
        // callbacks from the HTTP thread get to run; null if nothing started.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = activity.getNextStartedActivityForResult();
            if (started != null) return started;
            Thread.sleep(20);
        }
        return null;
    }

    private static IntentForResult tokenizeScreen(ShadowActivity activity) throws InterruptedException {
        IntentForResult tokenize = nextScreen(activity);
        assertNotNull(tokenize);
        assertEquals(YooKassaBilling.REQUEST_CODE_TOKENIZE, tokenize.requestCode);
        return tokenize;
    }

    private static Intent token(String token) {
        return new Intent().putExtra(Checkout.EXTRA_PAYMENT_TOKEN, token);
    }

    // A ruble item on Google Play goes through YooKassa: tokenize, create the payment,
    // confirm it, read its status, then the game gets 6000 code 10 with the payment id.
    @Test
    public void rublePurchaseThroughYooKassa() throws Exception {
        PlayGames.setSignedInPlayerForTest("player-7");
        GameActivity game = BillingTest.startGame();
        ShadowActivity screen = screens(game);
        // The first answer serves the POST that creates the payment, pending with a redirect
        // confirmation; the second serves the status GET after confirmation.
        server.enqueue(json("{\"id\":\"p-1\",\"status\":\"pending\",\"paid\":false,"
                + "\"confirmation\":{\"type\":\"redirect\",\"confirmation_url\":\"https://pay.test/3ds\"}}"));
        server.enqueue(json("{\"id\":\"p-1\",\"status\":\"succeeded\",\"paid\":true,"
                + "\"amount\":{\"value\":\"1990.00\",\"currency\":\"RUB\"}}"));

        JProxy.startPurchaseItem("gems", BillingTest.item("Gems", "1\u00A0990,00", "₽"));
        IntentForResult tokenize = tokenizeScreen(screen);
        // Returning the token resumes the flow, and the payment is created with it.
        screen.receiveResult(tokenize.intent, Activity.RESULT_OK, token("tok-1"));

        IntentForResult confirm = nextScreen(screen);
        assertNotNull(confirm);
        assertEquals(YooKassaBilling.REQUEST_CODE_CONFIRMATION, confirm.requestCode);
        assertEquals("https://pay.test/3ds", confirm.intent.getDataString());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /v3/payments HTTP/1.1", post.getRequestLine());
        // Only the presence of the Idempotence-Key and the Basic scheme are checked, not their
        // values.
        assertNotNull(post.getHeader("Idempotence-Key"));
        assertTrue(post.getHeader("Authorization").startsWith("Basic "));
        String body = post.getBody().readUtf8();
        assertTrue(body, body.contains("\"amount\":{\"value\":\"1990.00\",\"currency\":\"RUB\"}"));
        assertTrue(body, body.contains("\"payment_token\":\"tok-1\""));
        // The customer id sent is the Play Games player set at the start.
        assertTrue(body, body.contains("\"merchant_customer_id\":\"player-7\""));

        // A confirmed payment is read back by GET, and the engine gets 10 with the payment id p-1
        // in place of the sku.
        screen.receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("message\t6000\t10\tp-1"), BillingTest.messages(1));
        assertEquals("GET /v3/payments/p-1 HTTP/1.1", server.takeRequest().getRequestLine());
    }

    // A payment the server refuses, and a tokenization the payer closes, reach the game as a
    // failed and a cancelled purchase of the item.
    @Test
    public void failedPayments() throws Exception {
        GameActivity game = BillingTest.startGame();
        ShadowActivity screen = screens(game);
        // A 500 on the create call makes the game report 11 for gems.
        server.enqueue(new MockResponse().setResponseCode(500));

        JProxy.startPurchaseItem("gems", BillingTest.item("Gems", "199", "RUB"));
        screen.receiveResult(tokenizeScreen(screen).intent, Activity.RESULT_OK, token("tok-2"));
        assertEquals(Arrays.asList("message\t6000\t11\tgems"), BillingTest.messages(1));

        GameHost.clearEngine();
        JProxy.startPurchaseItem("gems", BillingTest.item("Gems", "199", "RUB"));
        // Cancelling tokenization reports 12 without any request, so the server still counts only
        // the first purchase's POST.
        screen.receiveResult(tokenizeScreen(screen).intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("message\t6000\t12\tgems"), BillingTest.messages(1));
        assertEquals(1, server.getRequestCount());
    }
}

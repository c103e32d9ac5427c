/*
 * Robolectric tests for purchases, the unlock state and store price handling. Each test starts the
 * game with startGame, which runs one frame and clears the engine record so only later calls are
 * checked, then reads the engine's tab-separated message lines through messages. Some tests reach
 * the Google Play billing object by reflection and call its listener directly with ProductDetails
 * and Purchase objects built from JSON, feeding it the answers Play would give. The Play Games
 * test player is reset after each test so one test's player does not carry into the next.
 */
package com.quanevo.bfg.placeholder.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.PlayGames;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void signOut() {
        // Runs after every test, whether or not that test set a player.
        PlayGames.setSignedInPlayerForTest(null);
    }

    /**
     * The single frame lets work done at start reach the engine before the record is cleared, so
     * tests see only what they cause.
     */
    static GameActivity startGame() {
        GameActivity activity = GameHost.start();
        GameHost.frame();
        GameHost.clearEngine();
        return activity;
    }

    /** The engine's messages, after frames until there are count of them (and a few more frames). */
    static List<String> messages(int count) throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // Frames run until at least count messages exist and then through five passes in all at or
        // above it, so late extra messages still arrive and make exact-list assertions fail; the
        // cap is 150 passes, at least 3 seconds of sleep. The list is rebuilt each pass from all
        // engine lines, so nothing is counted twice.
        for (int i = 0, extra = 0; i < 150 && extra < 5; i++) {
            GameHost.frame();
            messages.clear();
            for (String line : GameHost.engineLines()) {
                if (line.startsWith("message\t")) messages.add(line);
            }
            if (messages.size() >= count) extra++;
            Thread.sleep(20);
        }
        return messages;
    }

    static String item(String name, String price, String currency) {
        return "{\"ProductName\":\"" + name + "\",\"ProductDesc\":\"d\",\"Price\":\"" + price
                + "\",\"CurrencySymbol\":\"" + currency + "\"}";
    }

    // Unlock. No Play Store here, so buying the unlock fails and the game stays locked;
    // the store's OK for the unlock sku unlocks it.
    @Test
    public void unlockAndItsPurchaseResult() throws Exception {
        GameActivity activity = startGame();
        String sku = activity.getPackageName() + ".unlock";

        JProxy.unlockGame(sku);
        // With no Play Store the purchase reports 11 for the sku and the stored unlock state stays
        // 0.
        assertEquals(Arrays.asList("message\t6000\t11\t" + sku), messages(1));
        assertFalse(JProxy.isUnlocked());
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(sku, 0));

        GameHost.clearEngine();
        // Reporting 0 for the unlock sku unlocks: the engine gets 1000 with 2, then 6000 with 10,
        // the stored state becomes 2 and the purchase count 1.
        activity.nativeCheckPurchase(0, new String[]{sku});
        assertEquals(Arrays.asList("message\t1000\t2\t", "message\t6000\t10\t" + sku), messages(2));
        assertTrue(JProxy.isUnlocked());
        assertEquals(2, GameActivity.m_SharedPreferences.getInt(sku, 0));
        assertEquals(1, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));

        // saveUnlockState stores whatever it gets; of the values seen here only 2 reads as
        // unlocked, 3 and 0 do not.
        JProxy.saveUnlockState(3);
        assertFalse(JProxy.isUnlocked());
        assertEquals(3, GameActivity.m_SharedPreferences.getInt(sku, 0));

        activity.deUnlockGame();
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(sku, 0));
        assertEquals(0, GameActivity.m_nUnlockState);
    }

    // Store billing through the store StorePlatform picks (Google Play). Without a Play
    // Store nothing is priced and a purchase reaches the game as failed.
    @Test
    public void storeBillingWithoutPlayStore() throws Exception {
        startGame();
        // Gems is started twice and vip once, yet only one failure for gems and one for vip reach
        // the engine; the info requests, consume, acknowledge and restore add no message.
        JProxy.requestPurchaseItemInfo("gems;coins");
        JProxy.requestSubscriptionsItemsInfo("vip");
        JProxy.startPurchaseItem("gems", "{\"ProductName\":\"Gems\"}");
        JProxy.startPurchaseItem("gems", item("Gems", "$1.99", "USD"));
        JProxy.startPurchaseSubscription("vip", item("VIP", "$4.99", "USD"));
        JProxy.consumePurchaseItem("gems");
        JProxy.acknowledgePurchaseItem("gems");
        JProxy.restorePurchase();
        JProxy.onMobileIntegrationInitialized();
        assertEquals(Arrays.asList("message\t6000\t11\tgems", "message\t6000\t11\tvip"), messages(2));
    }

    // The answers Play gives when it is there: prices as 5000, purchases as 6000.
    @Test
    public void playAnswersReachTheGame() throws Exception {
        GameActivity activity = startGame();
        // The Google Play object is a private field of BillingService; the cast fails if
        // StorePlatform picked another store.
        Field field = BillingService.class.getDeclaredField("billingService");
        field.setAccessible(true);
        BillingGoogleNew google = (BillingGoogleNew) field.get(activity.getBillingService());

        // ProductDetails has a non-public constructor taking the product JSON, opened here to
        // build details without Play.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        google.sendProductDetailsToEngine(details.newInstance("{\"productId\":\"gems\",\"type\":\"inapp\","
                + "\"title\":\"Gems\",\"name\":\"Gems\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":1990000000,\"priceCurrencyCode\":\"RUB\",\"formattedPrice\":\"1 990 ₽\"}}"));
        // priceAmountMicros 1990000000 divided by 1000000 is 1990, the price_decimal checked
        // below; the formatted price passes through unchanged.
        assertEquals("RUB", google.getCurrency());

        String paid = "{\"orderId\":\"GPA.1\",\"productIds\":[\"gems\"],\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        String pending = "{\"orderId\":\"GPA.2\",\"productIds\":[\"coins\"],\"purchaseToken\":\"t2\",\"purchaseState\":4}";
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Only the purchase with state 0 reaches the engine, as 10; the one with state 4 sends
        // nothing.
        google.onPurchasesUpdated(ok, Arrays.asList(new Purchase(paid, "s"), new Purchase(pending, "s")));
        assertEquals(Arrays.asList(
                "message\t5000\tgems\t{\"price\":\"1 990 ₽\",\"price_decimal\":\"1990\",\"currency_symbol\":\"RUB\"}",
                "message\t6000\t10\tgems"), messages(2));
    }

    // The Play Games player id becomes the billing customer id.
    @Test
    public void playGamesPlayerIsTheBillingCustomer() {
        // The player is set before start, so start picks it up.
        PlayGames.setSignedInPlayerForTest("player-7");
        GameActivity activity = startGame();
        // The customer id is only set once queued main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player-7", activity.getBillingService().getCustomerId());
    }

    // The unlock state switch: only NONE unlocks; other products and a missing list only report.
    @Test
    public void unlockStateSwitch() throws Exception {
        GameActivity activity = startGame();
        String sku = activity.getPackageName() + ".unlock";
        // With state 1 saved, 7 for the unlock sku and gems reports gems as 10 and leaves the
        // unlock alone; a null list reports 11 with an empty sku, the state stays 1 and the
        // purchase count 0.
        activity.saveUnlockState(1);
        activity.nativeCheckPurchase(7, new String[]{sku, "gems"});
        activity.nativeCheckPurchase(6, null);
        assertEquals(1, GameActivity.m_nUnlockState);
        assertEquals(0, GameActivity.m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0));
        assertEquals(Arrays.asList("message\t6000\t10\tgems", "message\t6000\t11\t"), messages(2));
    }

    // Store response codes to the game's purchase states.
    @Test
    public void responseCodeToPurchaseState() {
        // Paired arrays: codes[i] must map to states[i]; 0 and 7 give 10, 1 gives 12, and every
        // other code tried, including -1 and 12, gives 11.
        int[] codes = {0, 7, 1, 3, 6, -1, 12};
        int[] states = {10, 10, 12, 11, 11, 11, 11};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(states[i], com.quanevo.bfg.placeholder.GameNativeMsgProcessor.IAPPurchaseState
                    .FromInAppBillingResponceCodeToAPPurchaseState(codes[i]));
        }
    }

    // Which items go to YooKassa, and the price it is given.
    @Test
    public void yooKassaRouteAndPrice() {
        BillingService billing = startGame().getBillingService();
        // Only the ruble sign or RUB routes an item to YooKassa; USD and an empty currency do not.
        assertFalse(billing.isNotForYooKassa(new StoreItem("a", "A", "d", "199", "₽")));
        assertFalse(billing.isNotForYooKassa(new StoreItem("a", "A", "d", "199", "RUB")));
        assertTrue(billing.isNotForYooKassa(new StoreItem("a", "A", "d", "1.99", "USD")));
        assertTrue(billing.isNotForYooKassa(new StoreItem("a", "A", "d", "199", "")));

        String[][] cases = {{"1\u00A0990,00", "1990"}, {"1\u202F990.0", "1990"}, {"1,990", "1990"},
                {"349₽", "349"}, {"199RUB", "199"}};
        for (String[] c : cases) {
            StoreItem item = new StoreItem("a", "A", "d", c[0], "RUB");
            billing.formatPrice(item);
            assertEquals(c[1], item.getPrice());
        }
    }
}

package com.quanevo.bfg.placeholder;

import com.android.billingclient.api.BillingClient;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue of messages for the native game. pushMessage may be called from any thread; the messages
 * are handed to the engine, in the order they were pushed, on the GL thread when GameViewRender
 * draws its next frame.
 */
public class GameNativeMsgProcessor {

    /**
     * Purchase states the game receives as the first string of message 6000.
     */
    public static class IAPPurchaseState {
        /** The purchase went through (the same code the store item completion sends). */
        public static final int PURCHASED = 10;
        /** The purchase failed (the same code GameActivity sends for a missing id list). */
        public static final int FAILED = 11;
        /** The user closed the purchase flow. */
        public static final int CANCELED = 12;

        /**
         * Maps a billing response code (Play Billing's BillingResponseCode values, which the other
         * stores' billings reuse) to the state sent to the game: OK and ITEM_ALREADY_OWNED (the
         * item is the user's) give PURCHASED, USER_CANCELED gives CANCELED, every other code
         * (unavailable, errors, unknown codes) gives FAILED.
         */
        public static int FromInAppBillingResponceCodeToAPPurchaseState(int responceCode) {
            switch (responceCode) {
                case BillingClient.BillingResponseCode.OK:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    return PURCHASED;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    return CANCELED;
                default:
                    return FAILED;
            }
        }
    }

    /**
     * One queued message; a string that was not given stays null.
     */
    static final class NativeMessage {
        final int id;
        final String s1;
        final String s2;

        NativeMessage(int id, String s1, String s2) {
            this.id = id;
            this.s1 = s1;
            this.s2 = s2;
        }
    }

    private final ConcurrentLinkedQueue<NativeMessage> m_Messages = new ConcurrentLinkedQueue<>();

    public void pushMessage(int id) {
        pushMessage(id, null, null);
    }

    public void pushMessage(int id, String s1) {
        pushMessage(id, s1, null);
    }

    public void pushMessage(int id, String s1, String s2) {
        m_Messages.add(new NativeMessage(id, s1, s2));
    }

    /**
     * Hands every queued message to the engine, oldest first, including those pushed while this
     * runs. Called by GameViewRender on the GL thread.
     */
    void processMessages() {
        NativeMessage msg;
        while ((msg = m_Messages.poll()) != null) {
            GameCoreLib.message(msg.id, msg.s1, msg.s2);
        }
    }
}

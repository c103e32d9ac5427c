// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads): not served by any registry here;
// what the player earned.
package com.yandex.mobile.ads.rewarded;

public class Reward {
    private final int amount;
    private final String type;

    public Reward(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }
}

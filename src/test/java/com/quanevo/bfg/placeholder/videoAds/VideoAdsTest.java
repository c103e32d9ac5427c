package com.quanevo.bfg.placeholder.videoAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanevo.bfg.placeholder.GameHost;
import com.quanevo.bfg.placeholder.JProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded and interstitial ads, as the engine asks for them through JProxy. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    @Before
    public void start() {
        GameHost.start();
    }

    /** The ad answers (main looper), then the next frame hands the 8000 messages to the engine. */
    private static List<String> adMessages() {
        GameHost.idle();
        GameHost.frame();
        List<String> codes = new ArrayList<>();
        for (String line : GameHost.engineLines()) {
            String[] field = line.split("\t", -1);
            if (field[0].equals("message") && field[1].equals("8000")) codes.add(field[2]);
        }
        GameHost.clearEngine();
        return codes;
    }

    @Test
    public void rewardedVideoIsShownRewardedAndClosedThenReadyAgain() {
        adMessages();
        JProxy.showVideoAds();
        assertEquals(Arrays.asList("2", "3", "4"), adMessages());
        // Closing loads the next ad, so the engine can show one again.
        JProxy.showVideoAds();
        assertEquals(Arrays.asList("2", "3", "4"), adMessages());
    }

    @Test
    public void interstitialIsLoadedAtStartThenShownAndLoadedAgain() {
        assertEquals(Arrays.asList("15"), adMessages());
        JProxy.loadInterstitialAds();
        assertTrue(adMessages().isEmpty());
        JProxy.showInterstitialAds();
        assertEquals(Arrays.asList("13", "15"), adMessages());
    }
}

/*
 * Checks ADRewardManager's reward-ad queue by watching what it sends to Lua, which shows up as log
 * lines under the tag "HandMachine". Each test starts a Game screen, then releases and re-gets the
 * manager singleton, so no queued ad carries over from an earlier test. Calls go straight to the
 * manager. luaEvents then runs the pending main-thread and Lua-thread work, collects the log and
 * clears it, so each assertion sees only the events produced since the previous drain.
 */
package com.ixlebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.chinesechess.mi.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ADRewardManagerTest {
    /**
     * A request with all four keys. KEYS holds the same pairs in the order the callbacks echo
     * them, with pid first.
     */
    private static final String HINT = "{\"AdId\":\"a1\",\"pid\":\"p1\",\"scene\":\"hint\",\"ruleId\":\"r1\"}";
    private static final String KEYS = "\"pid\":\"p1\",\"AdId\":\"a1\",\"scene\":\"hint\",\"ruleId\":\"r1\"";

    private ActivityController<Game> game;
    private ADRewardManager manager;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup();
        ADRewardManager.releaseADInstance();
        manager = ADRewardManager.getADInstance();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** Runs the main thread's and then the Lua thread's pending work, and gives what reached Lua. */
    private List<String> luaEvents() throws InterruptedException {
        // Two rounds, so that work one thread hands to the other during the first round also runs
        // before the log is read. Each round waits up to 5 seconds for a marker task queued on the
        // Lua thread to run, and fails the test otherwise.
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch lua = new CountDownLatch(1);
            GameBase.mActivity.runOnLuaThread(lua::countDown);
            assertTrue(lua.await(5, TimeUnit.SECONDS));
        }
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HandMachine")) {
            events.add(item.msg);
        }
        // Clearing the log makes the next call return only newer events.
        ShadowLog.clear();
        return events;
    }

    /**
     * Builds an expected callback line. For example, callback(KEYS, "onRewardVideoAdLoaded") gives
     * ADRewardCallback
     * {"pid":"p1","AdId":"a1","scene":"hint","ruleId":"r1","event":"onRewardVideoAdLoaded"}.
     */
    private static String callback(String keys, String event) {
        return "ADRewardCallback {" + keys + ",\"event\":\"" + event + "\"}";
    }

    private static final String PRELOADED = "ADRewardPreloadStatus {\"hasPreload\":\"true\"}";

    @Test
    public void preLoadAdQueuesOnceAndReportsLoaded() throws Exception {
        manager.preLoadAd(HINT);
        assertEquals(Arrays.asList(callback(KEYS, "onRewardVideoAdLoaded"), PRELOADED), luaEvents());
        assertEquals(1, manager.queue.size());

        // Preloading the same keys a second time only reports the preload status and adds nothing
        // to the queue.
        manager.preLoadAd(HINT);
        assertEquals(Arrays.asList(PRELOADED), luaEvents());
        assertEquals(1, manager.queue.size());

        // A request with an empty AdId is ignored entirely: no event reaches Lua and the queue
        // keeps its one entry.
        manager.preLoadAd("{\"AdId\":\"\",\"pid\":\"p1\",\"scene\":\"hint\",\"ruleId\":\"r1\"}");
        assertEquals(new ArrayList<String>(), luaEvents());
        assertEquals(1, manager.queue.size());
    }

    @Test
    public void hasPreloadRewardAdNeedsAllFourKeys() throws Exception {
        manager.preLoadAd(HINT);
        luaEvents();
        // A true answer also sends the preload status to Lua. The false answers below send
        // nothing.
        assertTrue(manager.hasPreloadRewardAd(HINT));
        assertEquals(Arrays.asList(PRELOADED), luaEvents());

        // Changing only ruleId is enough to miss, and text that is not JSON gives false instead of
        // throwing.
        assertFalse(manager.hasPreloadRewardAd(HINT.replace("r1", "r2")));
        assertFalse(manager.hasPreloadRewardAd("not json"));
        assertEquals(new ArrayList<String>(), luaEvents());
    }

    @Test
    public void addPreLoadRewardAdViewShowsQueuedAdOfScene() throws Exception {
        manager.preLoadAd(HINT);
        luaEvents();
        // The view request matches by scene only. The queued hint ad is shown, its own keys (not
        // p9/r9) appear in the show, reward and close callbacks, and the queue is left empty.
        manager.addPreLoadRewardAdView("{\"AdId\":\"other\",\"pid\":\"p9\",\"scene\":\"hint\",\"ruleId\":\"r9\"}");
        assertEquals(Arrays.asList(callback(KEYS, "AdRewardShowCommonEvent"),
                callback(KEYS, "AdRewardCommonEvent"), callback(KEYS, "AdRewardCloseCommonEvent")), luaEvents());
        assertEquals(0, manager.queue.size());
        assertFalse(manager.hasPreloadRewardAd(HINT));
    }

    @Test
    public void loadAdAndViewWithoutQueuedAdLoadAndShowAtOnce() throws Exception {
        List<String> shown = Arrays.asList(callback(KEYS, "onRewardVideoAdLoaded"), callback(KEYS, "AdRewardShowCommonEvent"),
                callback(KEYS, "AdRewardCommonEvent"), callback(KEYS, "AdRewardCloseCommonEvent"));
        // With nothing queued, loadAd loads and shows at once: the loaded event comes first, then
        // the three show events.
        manager.loadAd(HINT);
        assertEquals(shown, luaEvents());

        // A queued ad of another scene does not count. The hint view request loads and shows a
        // fresh ad, and the revive entry stays in the queue.
        manager.preLoadAd(HINT.replace("hint", "revive"));
        luaEvents();
        manager.addPreLoadRewardAdView(HINT);
        assertEquals(shown, luaEvents());
        assertEquals(1, manager.queue.size());
    }
}

/*
 * Robolectric tests that check how GodSDK parses its plugin XML, loads plugins when the game
 * screen starts, and routes analytics and customer-service calls to LocalLogPlugin or reports them
 * as failures. Each test starts with all three singletons cleared and usually opens the Game
 * activity, which is expected to initialise the SDK. The tests then read what reached the plugin
 * from ShadowLog under its tag and what the shared listener recorded. Both helpers clear what they
 * read, so each check sees only calls made since the previous one.
 */
package com.lanveria.godsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanveria.chinesechess.mi.Game;
import com.lanveria.godsdk.callback.CServiceListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GodSDKTest {
    /**
     * Class name the game's configuration is expected to list first. The tests also splice it into
     * hand-written XML so that one loadable entry sits beside others.
     */
    private static final String PLUGIN = "com.lanveria.godsdk.plugin.LocalLogPlugin";

    /**
     * Stays null in tests that never call startGame, and tearDown checks for that before winding
     * the activity down.
     */
    private ActivityController<Game> game;
    private Activity activity;
    /**
     * One recorder per test instance. It is registered with GodSDKCService by startGame, or by
     * hand where a test needs it before or after init.
     */
    private final Listener listener = new Listener();

    /** Records the failures reported to it. */
    private static class Listener implements CServiceListener, SpecialMethodListener {
        /**
         * Each entry reads main/sub/channel, built by record.
         */
        final List<String> calls = new ArrayList<>();

        private void record(CallbackStatus status, String channel) {
            // Concatenation turns a null channel into the text null. For example, main 100100, sub
            // -2 and channel unknown give 100100/-2/unknown.
            calls.add(status.getMainStatus() + "/" + status.getSubStatus() + "/" + channel);
        }

        @Override
        public void onError(CallbackStatus status, String chatChannel) {
            record(status, chatChannel);
        }

        @Override
        public void onCallFailed(CallbackStatus status, Object data) {
            // The data argument is dropped and the channel is recorded as null, so every
            // special-method failure shows up as 30100/-2/null.
            record(status, null);
        }

        @Override
        public String toString() {
            // The plugin stub logs the listener through string conversion, so a fixed name keeps
            // the expected log lines free of object hashes.
            return "listener";
        }
    }

    @Before
    public void setUp() {
        // Clears each static instance field so a test gets fresh singletons; without this,
        // initFromGameScreen could not expect isInitSuccess to start false.
        for (Class<?> service : new Class<?>[]{GodSDK.class, GodSDKAnalytics.class, GodSDKCService.class}) {
            ReflectionHelpers.setStaticField(service, "instance", null);
        }
    }

    @After
    public void tearDown() {
        if (game != null) {
            // Completes the lifecycle that setup() began, so no activity is left resumed for the
            // next test.
            game.pause().stop().destroy();
        }
    }

    private void startGame() {
        // setup() runs create, start and resume. The tests rely on the Game screen initialising
        // GodSDK during these steps.
        game = Robolectric.buildActivity(Game.class).setup();
        activity = game.get();
        // Registered after setup, so it is the listener the initialised service holds during the
        // test.
        GodSDKCService.getInstance().setCServiceListener(listener);
    }

    /** What reached the plugin since the last look. */
    private List<String> pluginCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalLogPlugin")) {
            calls.add(item.msg);
        }
        // Clearing after each read means a later call to pluginCalls returns only newer lines.
        ShadowLog.clear();
        return calls;
    }

    /** Failures posted to the main thread: none arrives before it runs. */
    private List<String> listenerCalls() {
        // Failures are expected to be posted to the main looper, not delivered inline, so nothing
        // may be recorded before idle() runs the queued tasks.
        assertEquals(new ArrayList<String>(), listener.calls);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>(listener.calls);
        listener.calls.clear();
        return calls;
    }

    @Test
    public void parserReadsPluginsAttributesAndParams() throws Exception {
        // The unknown attribute other must not disturb parsing. The second Plugin has no Params
        // element.
        String xml = "<GodSDK><Plugin className=\"a.B\" pluginType=\"3\" versionName=\"1.2\" versionCode=\"12\" cardType=\"0\" other=\"x\">"
                + "<Params><appKey>k1</appKey><channel>c1</channel></Params></Plugin>"
                + "<Plugin className=\"a.C\" pluginType=\"1\"/></GodSDK>";
        List<GodSDKConfigParser.Plugin> plugins = GodSDKConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        assertEquals(2, plugins.size());
        GodSDKConfigParser.Plugin first = plugins.get(0);
        assertEquals(Arrays.asList("a.B", "3", "1.2", "12", "0"), Arrays.asList(first.getClassName(),
                first.getPluginType(), first.getVersionName(), first.getVersionCode(), first.getCardType()));
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "k1");
        params.put("channel", "c1");
        assertEquals(params, first.getParams());
        assertEquals("a.C", plugins.get(1).getClassName());
        // A Plugin without Params is expected to give null, not an empty map.
        assertNull(plugins.get(1).getParams());
    }

    @Test
    public void initFromGameScreenCreatesConfiguredPlugins() throws Exception {
        // Checked before startGame, when setUp has just cleared the singleton.
        assertFalse(GodSDK.getInstance().isInitSuccess());
        startGame();
        GodSDK sdk = GodSDK.getInstance();
        assertTrue(sdk.isInitSuccess());
        assertEquals(PLUGIN, sdk.getPluginList().get(0).getClassName());
        assertEquals(PLUGIN, sdk.getPluginObjectByClassName(PLUGIN).getClass().getName());
        // The configuration is expected to hold exactly one entry matching the analytics type.
        assertEquals(1, sdk.getPluginListByType(GodSDKAnalytics.getInstance()).size());

        // Entries are kept only when their type holds every bit of the service's type.
        String xml = "<GodSDK><Plugin className=\"a\" pluginType=\"1\"/><Plugin className=\"b\" pluginType=\"2\"/>"
                + "<Plugin className=\"c\" pluginType=\"3\"/><Plugin className=\"d\" pluginType=\"x\"/></GodSDK>";
        // Swaps the parsed list in by reflection, so filtering can be tested without
        // reinitialising.
        ReflectionHelpers.setField(sdk, "mPluginList", GodSDKConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"));
        List<String> names = new ArrayList<>();
        for (GodSDKConfigParser.Plugin plugin : sdk.getPluginListByType(GodSDKCService.getInstance())) {
            names.add(plugin.getClassName());
        }
        // The expected result implies a service type of 2. Both 2&2 and 3&2 keep that bit, 1&2 is
        // 0, and x does not parse as a number.
        assertEquals(Arrays.asList("b", "c"), names);
    }

    @Test
    public void analyticsCallsReachPluginOnDefaultAndNamedChannel() {
        startGame();
        GodSDKAnalytics analytics = GodSDKAnalytics.getInstance();
        Map<String, String> attrs = new HashMap<>();
        attrs.put("level", "3");
        Exception error = new IllegalStateException("boom");
        analytics.setSessionContinueMillis(30000);
        analytics.onResumeSession(activity);
        analytics.onPauseSession(activity);
        analytics.onKillProcess(activity);
        // No channel given, so the call goes to the default channel. The plugin logs this as
        // localLog, the first name in its analytic list.
        analytics.onEvent(activity, "win");
        analytics.onEvent(activity, "move", attrs);
        analytics.reportError(activity, "e1", "text");
        analytics.reportError(activity, "e2", error);
        analytics.setCatchUncaughtExceptions(activity, true);
        analytics.onEvent(activity, "localBackup", "lose");
        // Calls naming a channel no plugin offers are expected to reach nothing. The expected list
        // below has nothing after the localBackup event.
        analytics.onEvent(activity, "unknown", "lost");
        analytics.onKillProcess(activity, "unknown");
        assertEquals(Arrays.asList("setSessionContinueMillis(30000)", "onResumeSession(" + activity + ")",
                "onPauseSession(" + activity + ")", "onKillProcess(" + activity + ")",
                "onEvent(localLog, " + activity + ", win)", "onEvent(" + activity + ", move, {level=3})",
                "reportError(" + activity + ", e1, text)", "reportError(" + activity + ", e2, " + error + ")",
                "setCatchUncaughtExceptions(" + activity + ", true)", "onEvent(localBackup, " + activity + ", lose)"),
                pluginCalls());
        // The plugin's own comma-separated list is returned as is. An unknown channel gives null.
        assertEquals("localLog,localBackup", analytics.getAnalyticName());
        assertNull(analytics.getAnalyticName("unknown"));
    }

    @Test
    public void analyticsSpecialMethodsByChannelEntry() {
        startGame();
        GodSDKAnalytics analytics = GodSDKAnalytics.getInstance();
        assertTrue(analytics.isSupportMethod("logParams"));
        assertFalse(analytics.isSupportMethod("missing"));
        // The two-argument form checks only the named channel, so an unknown channel is false even
        // for a method that exists.
        assertFalse(analytics.isSupportMethod("unknown", "logParams"));

        Map<String, String> params = new HashMap<>();
        params.put("analyticsChannel", "localBackup");
        // The special method's return value is passed back. Here logParams returns the map size,
        // 1.
        assertEquals(1, analytics.callSpecialMethod("logParams", params, listener));
        assertEquals(Arrays.asList("logParams({analyticsChannel=localBackup}, listener)"), pluginCalls());
        params.put("analyticsChannel", "unknown");
        // The analyticsChannel entry in params chooses the plugin, so an unknown one gives null
        // and posts a failure.
        assertNull(analytics.callSpecialMethod("logParams", params, listener));
        assertNull(analytics.callSpecialMethod("missing", new HashMap(), listener));
        // Both failed special calls, for the unknown channel and for the missing method, are
        // recorded the same way.
        assertEquals(Arrays.asList("30100/-2/null", "30100/-2/null"), listenerCalls());
        assertEquals(new ArrayList<String>(), pluginCalls());
    }

    @Test
    public void customerServiceCallsReachPluginWithListener() {
        startGame();
        GodSDKCService service = GodSDKCService.getInstance();
        // With no channel argument, the CServiceChannel field inside the JSON chooses the chat
        // channel.
        String params = "{\"CServiceChannel\":\"localHelp\",\"uid\":\"7\"}";
        service.enterChat(activity, params);
        service.setEnvParams(activity, params);
        service.getOfflineMsgNum(activity, params);
        service.enterChat(activity, "{}", "localChat");
        service.setEnvParams(activity, "{}", "localChat");
        service.getOfflineMsgNum(activity, "{}", "localChat");
        assertEquals(Arrays.asList("chat(" + activity + ", " + params + ", listener)",
                "setEnvParams(" + activity + ", " + params + ", listener)",
                "getOfflineMsgNum(" + activity + ", " + params + ", listener)",
                "chat(" + activity + ", {}, listener)", "setEnvParams(" + activity + ", {}, listener)",
                "getOfflineMsgNum(" + activity + ", {}, listener)"), pluginCalls());
        assertEquals(new ArrayList<String>(), listenerCalls());
        // Built from the plugin's semicolon-separated string, localChat;localHelp.
        assertEquals(new HashSet<>(Arrays.asList("localChat", "localHelp")), service.getSupportingChatChannels());
        // The first name in that string is expected to be the default.
        assertEquals("localChat", service.getDefaultChatChannel());
        assertTrue(service.isSupportMethod("logParams"));
        assertFalse(service.isSupportMethod("localChat", "missing"));
        // An empty map makes logParams return 0.
        assertEquals(0, service.callSpecialMethod("logParams", new HashMap(), listener));
    }

    @Test
    public void pluginWhoseChannelsCannotBeReadLeavesTheOthers() throws Exception {
        startGame();
        // The first entry names a class that cannot be loaded. The test expects it to be skipped
        // while the real plugin still serves both services.
        String xml = "<GodSDK><Plugin className=\"missing.Plugin\" pluginType=\"3\"/>"
                + "<Plugin className=\"" + PLUGIN + "\" pluginType=\"3\"/></GodSDK>";
        ReflectionHelpers.setField(GodSDK.getInstance(), "mPluginList", GodSDKConfigParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"));
        GodSDKCService service = GodSDKCService.getInstance();
        assertEquals(new HashSet<>(Arrays.asList("localChat", "localHelp")), service.getSupportingChatChannels());
        assertEquals("localChat", service.getDefaultChatChannel());
        GodSDKAnalytics.getInstance().onEvent(activity, "win");
        GodSDKAnalytics.getInstance().onEvent(activity, "localBackup", "lose");
        assertEquals(Arrays.asList("onEvent(localLog, " + activity + ", win)", "onEvent(localBackup, " + activity + ", lose)"), pluginCalls());
    }

    @Test
    public void customerServiceErrors() {
        // Before init: only -4 is posted, and the call goes no further.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No activity has been started, so the SDK is not initialised and each call should post
        // -4.
        GodSDKCService service = GodSDKCService.getInstance();
        service.setCServiceListener(listener);
        service.enterChat(activity, "{}", "localChat");
        service.setEnvParams(activity, "{}", "localChat");
        service.getOfflineMsgNum(activity, "{}", "localChat");
        // Each method has its own main status: 100100 for enterChat, 100200 for setEnvParams,
        // 100300 for getOfflineMsgNum.
        assertEquals(Arrays.asList("100100/-4/localChat", "100200/-4/localChat", "100300/-4/localChat"), listenerCalls());

        // Clears the service created before init so getInstance builds a new one from the
        // initialised SDK.
        ReflectionHelpers.setStaticField(GodSDKCService.class, "instance", null);
        startGame();
        service = GodSDKCService.getInstance();
        service.setCServiceListener(listener);
        // Params without CServiceChannel: reported at once, with a null channel.
        service.enterChat(activity, "{\"uid\":\"7\"}");
        service.setEnvParams(activity, "not json");
        service.getOfflineMsgNum(activity, "{}");
        // These failures are expected synchronously, so listener.calls is read directly.
        // listenerCalls would fail its check that nothing arrives before idling.
        assertEquals(Arrays.asList("100100/-2/null", "100200/-2/null", "100300/-2/null"), new ArrayList<>(listener.calls));
        listener.calls.clear();

        service.enterChat(activity, "{}", "unknown");
        service.setEnvParams(activity, "{}", "unknown");
        service.getOfflineMsgNum(activity, "{}", "unknown");
        // The four-argument form takes the channel first. A method the plugin lacks posts the same
        // special-method failure as in analytics.
        service.callSpecialMethod("localChat", "missing", new HashMap(), listener);
        assertEquals(Arrays.asList("100100/-2/unknown", "100200/-2/unknown", "100300/-2/unknown",
                "30100/-2/null"), listenerCalls());
        // None of the failing calls above may reach the plugin.
        assertEquals(new ArrayList<String>(), pluginCalls());
    }
}

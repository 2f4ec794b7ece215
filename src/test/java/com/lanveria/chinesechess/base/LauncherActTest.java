/*
 * Tests the launcher screen and the game screen it opens, under Robolectric. The launcher is
 * started through the manifest's launch intent. First-run state lives in the "isFirstOpenApp" and
 * "agreeUUID" preferences, which tests set or read through SharedPreferencesUtils.
 * assertGameStartedFrom takes the intent the launcher sent, builds the game from it and keeps the
 * controller in the field. tearDown destroys that screen and clears the static GameBase.mActivity,
 * so the next test starts with no game screen.
 */
package com.lanveria.chinesechess.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.chinesechess.mi.Game;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LauncherActTest {

    private ActivityController<Game> game;

    @After
    public void tearDown() {
        if (game != null) {
            game.pause().stop().destroy();
        }
        // The static is cleared even when no game was built, because it outlives the test's
        // activities.
        GameBase.mActivity = null;
    }

    /** Starts the launcher as Android does: created, then made visible. */
    private LauncherAct launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so the launcher has a window
        // and has shown any first-run dialog by the time this returns.
        return Robolectric.buildActivity(LauncherAct.class, intent).setup().get();
    }

    private AlertDialog latestDialog() {
        // Null when no alert dialog has been shown in this test.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertGameStartedFrom(LauncherAct launcher) {
        // getNextStartedActivity removes the intent it returns, so each started intent can be
        // taken once.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Game.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("GameBase_isNotch"));
        assertTrue(next.hasExtra("GameBase_notchHeightIntentKey"));
        assertTrue(launcher.isFinishing());
        // Android builds the game screen from the intent that was sent.
        game = Robolectric.buildActivity(Game.class, next).setup();
        assertSame(game.get(), GameBase.mActivity);
        // No notch is reported here, so the flag the launcher passed reads false once the game has
        // read its extras.
        assertFalse(game.get().isNotch);
    }

    @Test
    public void startShowsFullScreenStartImage() {
        // Marks the app as opened before, so no first-run dialog is involved.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isFirstOpenApp", false);
        LauncherAct launcher = Robolectric.buildActivity(LauncherAct.class).create().get();
        View decor = launcher.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // The content view is a LinearLayout whose first child is the start image.
        LinearLayout content = (LinearLayout) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) content.getChildAt(0);
        assertEquals(R.drawable.start_screen, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Nothing more happens until the window gets its insets and the notch is checked.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void firstRunAgreeStoresConsentAndGoesToGame() {
        LauncherAct launcher = launch();
        AlertDialog privacy = latestDialog();
        TextView clickText = privacy.getWindow().findViewById(R.id.click_text);
        assertEquals("点击查看服务条款和隐私政策", clickText.getText().toString());

        privacy.getWindow().findViewById(R.id.chess_privicy_yes_btn).performClick();
        // Agreeing stores false for first open and a 36-character id, the length of a UUID in its
        // usual form of 32 hex digits and 4 hyphens.
        assertFalse((Boolean) SharedPreferencesUtils.getParam(launcher, "isFirstOpenApp", true));
        assertEquals(36, ((String) SharedPreferencesUtils.getParam(launcher, "agreeUUID", "")).length());

        AlertDialog permission = latestDialog();
        // The privacy dialog is closed before the permission dialog shows, and nothing is started
        // until the confirm button is tapped.
        assertFalse(privacy.isShowing());
        ShadowWebView webView = shadowOf((android.webkit.WebView) permission.getWindow().findViewById(R.id.permission_webview));
        assertEquals("http://chess-host.example/chess/userAgent.html", webView.getLastLoadedUrl());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        permission.getWindow().findViewById(R.id.permission_confirm_btn).performClick();
        assertGameStartedFrom(launcher);
    }

    @Test
    public void privacyLinksOpenTermsAndPolicy() {
        LauncherAct launcher = launch();
        TextView clickText = latestDialog().getWindow().findViewById(R.id.click_text);
        Spanned text = (Spanned) clickText.getText();
        // The first span is taken as the terms link and the second as the policy link; each opens
        // its page with ACTION_VIEW.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("服务条款", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("隐私政策", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        spans[0].onClick(clickText);
        Intent terms = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.game-maker.example/mobile/termsofservice1.html", terms.getDataString());
        // The terms intent was already taken, so the next started intent can only be the policy
        // page.
        spans[1].onClick(clickText);
        assertEquals("https://www.game-maker.example/mobile/PrivacyPolicy1.html",
                shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstRunDisagreeFinishesAndStoresNothing() {
        LauncherAct launcher = launch();
        // Disagreeing finishes the launcher without starting the game and leaves both preferences
        // at their defaults.
        latestDialog().getWindow().findViewById(R.id.chess_privicy_no_btn).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue((Boolean) SharedPreferencesUtils.getParam(launcher, "isFirstOpenApp", true));
        assertEquals("", SharedPreferencesUtils.getParam(launcher, "agreeUUID", ""));
    }

    @Test
    public void laterRunGoesToGameWithoutDialog() {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isFirstOpenApp", false);
        LauncherAct launcher = launch();
        // With isFirstOpenApp false no dialog is shown, and the launcher goes straight to the
        // game.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertGameStartedFrom(launcher);
    }

    @Test
    public void launcherFinishesWhileGameScreenLives() {
        game = Robolectric.buildActivity(Game.class).setup();
        // A live game screen already exists, so the launcher finishes itself during create.
        ActivityController<LauncherAct> launcher = Robolectric.buildActivity(LauncherAct.class).create();
        assertTrue(launcher.get().isFinishing());
        // Even when its window gets insets, no round starts and no second game opens.
        launcher.start().resume();
        launcher.get().getWindow().getDecorView().dispatchApplyWindowInsets(new android.view.WindowInsets.Builder().build());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void comingBackFromBackgroundIsHotStart() {
        game = Robolectric.buildActivity(Game.class).setup();
        assertTrue(ShadowLog.getLogsForTag("AppHotStart").isEmpty());
        game.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("AppHotStart").isEmpty());
        // Only a return from the stopped state logs a hot start. The first start and the pause and
        // stop log nothing, while restart through resume logs once with the screen's class name.
        game.restart().start().resume();
        assertEquals("hot start: " + Game.class.getName(), ShadowLog.getLogsForTag("AppHotStart").get(0).msg);
    }

    @Test
    public void gameScreenKeepsActivityReadsExtrasRunsLuaAndStartsSdk() throws Exception {
        // The extras are set by hand so the game reads isNotch true and height 80, with no
        // launcher involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class)
                .putExtra("GameBase_isNotch", true).putExtra("GameBase_notchHeightIntentKey", 80);
        game = Robolectric.buildActivity(Game.class, intent).setup();
        Game screen = game.get();
        assertSame(screen, GameBase.mActivity);
        assertTrue(screen.isNotch);
        assertEquals(80, screen.notchHeight);
        // Setting up the game screen is enough to initialise the SDK.
        assertTrue(GodSDK.getInstance().isInitSuccess());

        // A one-element array lets the anonymous Runnable hand its thread back, since captured
        // locals must be effectively final.
        final Thread[] ran = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        screen.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                ran[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Lua work runs on a dedicated thread named "LuaThread", not on the main thread.
        assertEquals("LuaThread", ran[0].getName());

        // Destroying the game clears GameBase.mActivity and ends the Lua thread. join waits up to
        // 5 seconds before isAlive is checked.
        game.pause().stop().destroy();
        // Set to null so tearDown does not destroy the screen a second time.
        game = null;
        assertNull(GameBase.mActivity);
        ran[0].join(5000);
        assertFalse(ran[0].isAlive());
    }
}

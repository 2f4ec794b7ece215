/*
 * Prints a walkthrough of the app's start to standard output instead of asserting anything. For
 * each activity it starts, it prints the class and the visible views of the top window. It taps
 * agree on the privacy dialog and confirm on the permission dialog, then builds the activity the
 * launcher asked for. Then it calls the ad manager, analytics and customer-service entry points
 * directly, as Lua would. printLogs follows each call and keeps an index into the log, so each
 * line going to Lua or the plugin is printed once.
 */
package com.lanveria.chinesechess.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlebex.ad.ADRewardManager;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric: the manifest's application, then its launcher activity, as a
 * first-run user taps through to the game screen; then one short round of the engine's Lua calls.
 * Run alone: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the first log entry not yet printed. ShadowLog is never cleared here, so this index
     * alone keeps printLogs from repeating lines.
     */
    private int logsShown = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The launch intent comes from the manifest, so whichever activity is declared as launcher
        // is the one run.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = startActivity(launch);

        // On a first run the privacy dialog is the latest dialog once the launcher is set up. Its
        // agree button leads to the permission dialog, whose confirm button makes the launcher
        // send the next intent.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.getWindow().findViewById(R.id.chess_privicy_yes_btn).performClick();
        System.out.println("tap: agree");
        printScreen(launcher);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.permission_confirm_btn).performClick();
        System.out.println("tap: confirm");

        // The launcher only records the intent it sent; building the activity from it here is what
        // creates the game screen.
        Activity game = startActivity(shadowOf(launcher).getNextStartedActivity());
        System.out.println("launcher finishing: " + launcher.isFinishing());

        String ad = "{\"AdId\":\"reward-1\",\"pid\":\"p1\",\"scene\":\"hint\",\"ruleId\":\"r1\"}";
        System.out.println("lua: preLoadAd " + ad);
        ADRewardManager.getADInstance().preLoadAd(ad);
        printLogs();
        // hasPreloadRewardAd answers synchronously. The status it sends to Lua shows up in the
        // following printLogs.
        System.out.println("lua: hasPreloadRewardAd -> " + ADRewardManager.getADInstance().hasPreloadRewardAd(ad));
        printLogs();
        System.out.println("lua: addPreLoadRewardAdView");
        ADRewardManager.getADInstance().addPreLoadRewardAdView(ad);
        printLogs();
        System.out.println("lua: analytics onEvent open_board");
        GodSDKAnalytics.getInstance().onEvent(game, "open_board");
        printLogs();
        System.out.println("lua: customer service enterChat");
        GodSDKCService.getInstance().enterChat(game, "{\"CServiceChannel\":\"localChat\",\"uid\":\"42\"}");
        printLogs();
    }

    private Activity startActivity(Intent intent) throws Exception {
        // Takes the class named by the intent's component. asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("started: " + cls.getName());
        printScreen(activity);
        return activity;
    }

    /** Prints the visible texts, buttons, images and pages of the top window. */
    private void printScreen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest dialog, so isShowing decides whether the dialog or
        // the activity window gets printed.
        boolean onDialog = dialog != null && dialog.isShowing();
        System.out.println("  screen: " + (onDialog ? "dialog over " : "") + activity.getClass().getSimpleName());
        printViews(onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), "    ");
    }

    private void printViews(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because it extends TextView. Empty texts and ImageViews
        // without a drawable print nothing.
        if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[text] " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Prints the resource name of the drawable's source, using the resource id the shadow
            // recorded when the drawable was created.
            System.out.println(indent + "[image] " + view.getResources().getResourceEntryName(
                    shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        } else if (view instanceof WebView) {
            System.out.println(indent + "[page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Lets the main thread and the Lua thread run, then prints what reached Lua and the plugin. */
    private void printLogs() throws InterruptedException {
        // Two rounds of main-looper idle plus a marker task on the Lua thread. The await result is
        // ignored, so a stuck Lua thread costs up to 5 seconds per round instead of failing the
        // run.
        for (int round = 0; round < 2; round++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            final CountDownLatch lua = new CountDownLatch(1);
            GameBase.mActivity.runOnLuaThread(lua::countDown);
            lua.await(5, TimeUnit.SECONDS);
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only the tags "HandMachine" and "LocalLogPlugin" are printed. Other entries are
            // skipped but still counted past.
            if (item.tag.equals("HandMachine") || item.tag.equals("LocalLogPlugin")) {
                System.out.println("  " + (item.tag.equals("HandMachine") ? "to Lua: " : "to plugin: ") + item.msg);
            }
        }
    }
}

/*
 * Base Activity of the game screen. While the screen lives, mActivity points at it, so the
 * launcher can tell that the game already runs and the ad manager can reach it. It reads the
 * notch extras that LauncherAct sends, starts the game's one Lua thread, on which runOnLuaThread
 * work runs, and starts the plugin SDK from the app's configuration. The engine's own view is not
 * part of this project, so the content is an empty view.
 */
package com.lanveria.chinesechess.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.lanveria.godsdk.core.GodSDK;

public class GameBase extends Activity {
    public static GameBase mActivity = null;

    // 刘海屏信息，来自LauncherAct
    protected boolean isNotch = false;
    protected int notchHeight = 0;

    private HandlerThread luaThread;
    private Handler luaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        isNotch = getIntent().getBooleanExtra("GameBase_isNotch", false);
        notchHeight = getIntent().getIntExtra("GameBase_notchHeightIntentKey", 0);

        setContentView(new View(this));

        luaThread = new HandlerThread("LuaThread");
        luaThread.start();
        luaHandler = new Handler(luaThread.getLooper());

        GodSDK.getInstance().init(this);
    }

    /**
     * 在Lua线程执行
     */
    public void runOnLuaThread(Runnable runnable) {
        luaHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        if (mActivity == this) {
            mActivity = null;
        }
        luaThread.quitSafely();
        super.onDestroy();
    }
}

/*
 * Launch screen that shows a full-screen splash image, measures the display notch, takes the user
 * through privacy consent and runtime permissions, then starts the game activity named in
 * BuildConfig.gameAct. The steps are chained through callbacks. onCreate calls checkNotch, which
 * records the notch data and calls checkPravicyAndPermision, at once below P or on the first
 * window insets from P on. On a first launch that opens the privacy dialog and then the permission
 * explanation dialog, and both paths end in checkAndRequestPermision. Its result either retries
 * the request or calls gotoGame, which passes iNotch and notchHeight as intent extras and finishes
 * this activity.
 */
package com.lanveria.chinesechess.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanveria.androidchange.AndroidChangeUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceWithDialogDPApi;
import com.lanveria.androidchange.AndroidO.Notch.NotchUtils;
import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.proxy.SchemesProxy;
import com.lanveria.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LauncherAct extends Activity {
    /**
     * Used as both request codes passed to dpApi.request; results come back through
     * onRequestPermissionsResult and onActivityResult.
     */
    private static final int requestPermissionCode = 290;

    /**
     * Filled by checkNotch and forwarded to the game activity by gotoGame; they stay 0 and false
     * when the notch API reports no notch support.
     */
    private int notchHeight = 0;
    private boolean iNotch = false;

    private ChoiceForceWithDialogDPApi dpApi = AndroidChangeUtils.getForceDPAPi();
    private NotchAPI notchAPI = AndroidChangeUtils.getNotchApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hands the launching intent to SchemesProxy before the early-exit check, so it is
        // recorded even when this screen closes at once.
        SchemesProxy.getInstance().setIntent(getIntent());

        // A non-null GameBase.mActivity skips the splash, notch check and consent flow entirely.
        if (GameBase.mActivity != null) {
            // 如果游戏已经启动，不拉起游戏页面
            finish();
            // super.onCreate must still be called before returning, otherwise the framework throws
            // for an activity that skipped it.
            super.onCreate(savedInstanceState);
            return;
        }

        // System UI flags are applied before super.onCreate and again in onWindowFocusChanged.
        fullScreen();
        super.onCreate(savedInstanceState);
        setContentView(getLogoView());

        checkNotch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the flags whenever the window regains focus, for example after one of the
        // dialogs below is dismissed, since the hidden bars can come back in between.
        if (hasFocus) {
            fullScreen();
        }
    }

    private View getLogoView() {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageResource(R.drawable.start_screen);
        LinearLayout ll = new LinearLayout(this);
        ll.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return ll;
    }

    private void fullScreen() {
        // API 19 and up get immersive sticky mode, API 16 to 18 use low-profile instead, and older
        // versions only hide the navigation bar.
        Window _window = getWindow();
        // 隐藏状态栏和导航栏
        _window.getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }


    private void checkNotch() {
        final NotchAPI api = NotchUtils.getInstance().getApi();
        // Below P the notch is measured right away; from P on, the measurement waits for the first
        // insets dispatch on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            int notchHeight = 0;
            boolean isNotch = false;
            if (api.isSupportNotch(this)) {
                api.enableNotch(this, true);
                int[] notchRect = new int[2];
                api.getNotchRectPX(this, notchRect);
                notchHeight = notchRect[1];
                int statusHeight = api.getStatusBarHeightPX(this);
                // Keeps the larger of notch height and status bar height; e.g. notch 80 px and
                // status bar 96 px give 96.
                notchHeight = statusHeight > notchHeight ? statusHeight : notchHeight;
                isNotch = true;
                // 缺口高度和状态栏高度取大者
            }
            this.notchHeight = notchHeight;
            this.iNotch = isNotch;

            checkPravicyAndPermision();

        } else {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    // Removes itself first so later inset passes do not rerun the consent and
                    // permission flow.
                    getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                    int notchHeight = 0;
                    boolean isNotch = false;
                    if (api.isSupportNotch(LauncherAct.this)) {
                        api.enableNotch(LauncherAct.this, true);
                        int[] notchRect = new int[2];
                        api.getNotchRectPX(LauncherAct.this, notchRect);
                        notchHeight = notchRect[1];
                        int statusHeight = api.getStatusBarHeightPX(LauncherAct.this);
                        notchHeight = statusHeight > notchHeight ? statusHeight : notchHeight;
                        isNotch = true;
                        // 缺口高度和状态栏高度取大者
                    }
                    LauncherAct.this.notchHeight = notchHeight;
                    LauncherAct.this.iNotch = isNotch;

                    checkPravicyAndPermision();

                    return view.onApplyWindowInsets(insets);
                }
            });
        }
    }

    private void checkAndRequestPermision() {
        final List<String> forcePermList = new ArrayList<String>();
        final List<String> unForcePermList = new ArrayList<String>();

        dpApi.setResult(new ChoiceForceWithDialogDPApi.Result() {
            @Override
            public void onResult(List<String> grantPermList, List<String> rejectPermList) {
                boolean getAllPerm = true;
                // Only rejections of permissions in forcePermList, the list given to request,
                // block entry. Any such rejection reposts the whole request on the decor view
                // instead of calling it again from inside this callback.
                for (int i = 0; i < rejectPermList.size(); i++) {
                    if (forcePermList.contains(rejectPermList.get(i))) {
                        getAllPerm = false;
                    }
                }

                if (!getAllPerm) {
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            // 继续申请权限
                            checkAndRequestPermision();
                        }
                    });
                } else {
                    gotoGame();
                }
            }

            @Override
            public String showRequireContent(List<String> forcePermList) {
                // Builds the dialog text from the non-empty tips; e.g. CAMERA and READ_CONTACTS
                // give 请允许 相机 读取手机联系人权限.
                StringBuilder perm = new StringBuilder();
                perm.append("请允许");
                for (int i = 0; i < forcePermList.size(); i++) {
                    String permTips = getTipsByPermission(forcePermList.get(i));
                    if (!TextUtils.isEmpty(permTips)) {
                        perm.append(" " + permTips);
                    }
                }
                perm.append("权限");
                return perm.toString();
            }

            @Override
            public String showGotoSettingContent(List<String> forcePermList) {
                StringBuilder perm = new StringBuilder();
                perm.append("请设置");
                for (int i = 0; i < forcePermList.size(); i++) {
                    String permTips = getTipsByPermission(forcePermList.get(i));
                    if (!TextUtils.isEmpty(permTips)) {
                        perm.append(" " + permTips);
                    }
                }
                perm.append("权限");
                return perm.toString();
            }

            // Whenever dpApi invokes this callback, the game starts directly, skipping the
            // rejection check in onResult.
            @Override
            public void canCelAndGotoGame() {
                gotoGame();
            }
        });
        dpApi.request(LauncherAct.this, forcePermList, unForcePermList, requestPermissionCode, requestPermissionCode);
    }

    private void gotoGame() {
        try {
            // Loaded by name from BuildConfig.gameAct; if the class is absent or startActivity
            // fails, the exception is only printed.
            Class<?> cls = Class.forName(BuildConfig.gameAct);
            Intent intent = new Intent(LauncherAct.this, cls);
            intent.putExtra("GameBase_isNotch", iNotch);
            intent.putExtra("GameBase_notchHeightIntentKey", notchHeight);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish runs in every case, so the launcher does not stay on the back stack under the
        // game.
        finish();
    }

    private String getTipsByPermission(String permission) {
        // Permissions not listed here map to an empty string, which both dialog text builders
        // skip.
        String tips = "";
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            tips = "读取手机联系人";
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            tips = "获取手机状态信息READ_PHONE_STATE";
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            tips = "读写手机存储";
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            tips = "相机";
        }
        return tips;
    }

    private void checkPravicyAndPermision() {

        if (isFirstOpenApp()) {
            // 首次加载，需要同意隐私政策
            openPrivicyDialog();
        } else {
            checkAndRequestPermision();
        }
    }

    private boolean isFirstOpenApp() {
        // Defaults to true when the key has never been written; it turns false only when the
        // privacy dialog's agree button is pressed.
        return (boolean) SharedPreferencesUtils.getParam(this, "isFirstOpenApp", true);
    }

    private void openPrivicyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so back or an outside tap cannot bypass consent; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        // The custom layout is set on the window after show(), replacing the default alert
        // content.
        window.setContentView(R.layout.privicy_dialog);
        window.setGravity(Gravity.CENTER);

        Button yesButton = window.findViewById(R.id.chess_privicy_yes_btn);
        Button noButton = window.findViewById(R.id.chess_privicy_no_btn);
        TextView clickText = window.findViewById(R.id.click_text);

        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("点击查看服务条款和隐私政策");

        // In the 13-character text, span 4 to 8 covers 服务条款 and opens the terms page, and the
        // second span, 9 to 13, covers 隐私政策 and opens the privacy page; changing the text means
        // recomputing both ranges.
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFDE1000);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Log.d("setSpan", "服务条款");
                Uri uri1 = Uri.parse("https://www.game-maker.example/mobile/termsofservice1.html");
                Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                startActivity(it1);
            }
        }, 4, 8, 0);

        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFFDE1000);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Log.d("setSpan", "隐私政策");
                Uri uri1 = Uri.parse("https://www.game-maker.example/mobile/PrivacyPolicy1.html");
                Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
                startActivity(it1);
            }
        }, 9, 13, 0);
        clickText.setText(span, TextView.BufferType.SPANNABLE);
        // Hides the highlight that LinkMovementMethod would otherwise draw over a tapped span.
        clickText.setHighlightColor(Color.TRANSPARENT);
        clickText.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.chess_privicy_yes_btn) {
                    Log.d("setSpan", "agreeBtn onClick");
                    // 设置用户同意全局唯一ID
                    SharedPreferencesUtils.setParam(LauncherAct.this, "agreeUUID", UUID.randomUUID().toString());
                    // Cleared only on agreement, so declining leaves the flag true and the dialog
                    // returns on the next launch.
                    SharedPreferencesUtils.setParam(LauncherAct.this, "isFirstOpenApp", false);
                    dialog.cancel();

                    openPermissionUseDecDialog();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.chess_privicy_no_btn) {
                    Log.d("setSpan", "cancelBtn onClick");
                    dialog.cancel();
                    // Declining closes the launcher without recording anything or requesting
                    // permissions.
                    finish();
                }
            }
        });
    }

    private void openPermissionUseDecDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        window.setContentView(R.layout.permission_dec_dialog);
        window.setGravity(Gravity.CENTER);

        // Explanation text comes from a remote page loaded into the dialog's WebView; the confirm
        // button is the only way out and leads to the permission request.
        WebView webView = window.findViewById(R.id.permission_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("http://chess-host.example/chess/userAgent.html");

        Button confirmButton = window.findViewById(R.id.permission_confirm_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.permission_confirm_btn) {
                    dialog.cancel();

                    checkAndRequestPermision();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so dpApi can evaluate them and invoke the callbacks set in
        // checkAndRequestPermision.
        dpApi.onRequestPermissionsResult(LauncherAct.this, requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to dpApi with the same arguments, since both codes given to request are
        // requestPermissionCode.
        dpApi.onActivityResult(LauncherAct.this, requestCode, resultCode, data);

    }
}

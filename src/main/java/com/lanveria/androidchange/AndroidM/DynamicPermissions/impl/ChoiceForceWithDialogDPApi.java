/*
 * Requests required permissions together with optional ones, like the plain choice flow, and puts
 * an app dialog in front of each re-prompt and of the settings screen, like the all-required
 * dialog flow. request combines both lists into allPermList. Missing required permissions for
 * which the platform wants a rationale are described through Result.showRequireContent before the
 * system prompt. When results return, the round ends as soon as no required permission is denied.
 * While one is, a denied required permission that can still be prompted brings the require dialog
 * again; when every denied required one is permanent, a dialog leads to settings, and the return
 * from it ends the round. Each dialog also has a cancel button, which ends the round through
 * Result.canCelAndGotoGame. onResult reports the result, clears all stored lists and codes and
 * drops the listener.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要权限强制获取
 * 自定义弹出框；重要权限没有通过时，提示后再次申请；如果选择“不在提醒”，提示后进入设置界面。
 * 提示框可以取消，取消后直接进入游戏。
 */
public class ChoiceForceWithDialogDPApi implements DPApi {

    // 重要权限列表
    private List<String> forcePermList = null;
    // 普通权限
    private List<String> normalPermList = null;

    // 权限总数
    private List<String> allPermList = null;

    // 请求权限码 默认-1
    private int reqPermissionsCode = -1;
    // 跳转设置界面的 请求 码
    private int reqAppsetActCode = -1;

    /**
     * Must be non-null whenever a dialog is needed, because the content callbacks are called on it
     * without a check.
     */
    private Result result;

    public interface Result {
        /**
         * 回调权限申请的结果
         *
         * @param grantList 被赋予的权限
         * @param denyList  被拒绝的权限
         */
        void onResult(List<String> grantList, List<String> denyList);

        /**
         * 回调被拒绝的重要权限申请的原因
         *
         * @param denyList 被拒绝权限列表
         * @return 被拒绝的原因
         */
        String showRequireContent(List<String> denyList);

        /**
         * 回调去设置权限原因
         *
         * @param gotoToSettingList 去设置的权限
         * @return 去设置的原因
         */
        String showGotoSettingContent(List<String> gotoToSettingList);

        /**
         * 提示框被取消，直接进入游戏
         */
        void canCelAndGotoGame();
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public void request(Context context, List<String> perms, int requestPermissionsCode, int reqAppsetActCode) {
        // With an empty optional list every permission is required.
        request(context, perms, new ArrayList<String>(), requestPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void request(Context context, List<String> forcePerms, List<String> normalPerms, int requestPermissionsCode, int reqAppsetActCode) {
        forcePermList = forcePerms;
        normalPermList = normalPerms;
        this.reqPermissionsCode = requestPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        // A new combined list, so the caller's lists are not modified.
        allPermList = new ArrayList<>();
        allPermList.addAll(forcePermList);
        allPermList.addAll(normalPermList);

        List<String> noGrantList = DPUtils.queryPermissions(context, allPermList, false);

        if (noGrantList.size() == 0) {
            onResult(context, allPermList, new ArrayList<String>());
        } else {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                // Only missing required permissions are described; the whole set is requested.
                List<String> noticeList = getRationaleList(act, DPUtils.queryPermissions(context, forcePermList, false));

                if (noticeList.isEmpty()) {// 没有需要提示的
                    // 直接申请权限
                    DPUtils.requestPermissons(act, allPermList, requestPermissionsCode);
                } else {// 有需要提示的
                    showRequireDialog(act, noticeList, requestPermissionsCode);
                }
            } else {
                DPLog.log("only support activity");

                onResult(context, null, null);
            }
        }
    }

    /**
     * The permissions of the list for which the platform wants a rationale, in list order.
     */
    private List<String> getRationaleList(Activity act, List<String> perms) {
        List<Boolean> showReason = DPUtils.shouldRequestPermissionRationale(act, perms);

        List<String> rationaleList = new ArrayList<>();
        for (int _i = 0; _i < showReason.size(); _i++) {
            if (showReason.get(_i)) {// 需要单独提示
                rationaleList.add(perms.get(_i));
            }
        }
        return rationaleList;
    }

    /**
     * Describes the listed permissions; OK asks again for the whole set.
     */
    private void showRequireDialog(final Activity act, List<String> noticeList, final int requestPermissionsCode) {
        showDialog(act, result.showRequireContent(noticeList), "确定", new Runnable() {
            @Override
            public void run() {
                DPUtils.requestPermissons(act, allPermList, requestPermissionsCode);
            }
        });
    }

    /**
     * Shows a rationale dialog that cannot be dismissed; OK runs okAction, cancel ends the round
     * and lets the caller go on to the game.
     */
    private void showDialog(Activity activity, String content, String okContent, final Runnable okAction) {
        DPDialogParams param = new DPDialogParams();
        param.canCancel = false;
        param.message = content;
        param.okContent = okContent;
        param.cancelContent = "取消";
        param.clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    okAction.run();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    cancelAndGotoGame();
                }
            }
        };
        // If another rationale dialog is already showing, this one is skipped.
        DPUtils.showDialog(activity, param);
    }

    private void cancelAndGotoGame() {
        Result cancelResult = result;

        clearRound();
        result = null;

        if (cancelResult != null) {
            cancelResult.canCelAndGotoGame();
        }
    }

    // Reset to -1 so that later callbacks carrying this round's codes no longer match.
    private void clearRound() {
        forcePermList = null;
        normalPermList = null;
        allPermList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;
    }

    @Override
    public void onResult(Context context, List<String> grantList, List<String> denyList) {
        // Null lists mean the live grant state of the combined list is read, as after a return
        // from settings.
        if (grantList == null) {
            grantList = DPUtils.queryPermissions(context, allPermList, true);
        }
        if (denyList == null) {
            denyList = DPUtils.queryPermissions(context, allPermList, false);
        }

        clearRound();

        if (result != null) {
            result.onResult(grantList, denyList);

            result = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestPermissionsCode, String[] permissions, int[] grantResults) {
        // 结果返回了，但是结果仍然不全都是通过；如果没有重要权限，直接通过
        if (requestPermissionsCode == reqPermissionsCode) {
            List<String> temGrantList = new ArrayList<String>();
            List<String> temDenyList = new ArrayList<String>();

            for (int _i = 0; _i < permissions.length; _i++) {
                String perm = permissions[_i];
                int grantResult = grantResults[_i];

                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    temGrantList.add(perm);
                } else {
                    temDenyList.add(perm);
                }
            }
            // An interrupted request answers with empty arrays, so the live states stand in.
            if (permissions.length == 0) {
                temGrantList.addAll(DPUtils.queryPermissions(context, allPermList, true));
                temDenyList.addAll(DPUtils.queryPermissions(context, allPermList, false));
            }

            // 重要权限是否都通过
            boolean forceFlag = true;
            for (int _i = 0; _i < temDenyList.size(); _i++) {
                if (forcePermList.contains(temDenyList.get(_i))) {// 重要权限被拒绝了
                    forceFlag = false;
                    break;
                }
            }

            if (forceFlag) {// 重要的通过了，其他结果正常返回
                onResult(context, temGrantList, temDenyList);
            } else {// 有重要权限没有通过
                List<String> denyForceList = DPUtils.queryPermissions(context, forcePermList, false);
                Activity act = (Activity) context;
                List<String> noticeList = getRationaleList(act, denyForceList);//需要单独提示的权限

                if (noticeList.isEmpty()) {// 都选择了不再提醒，去设置界面
                    showDialog(act, result.showGotoSettingContent(denyForceList), "去设置", new Runnable() {
                        @Override
                        public void run() {
                            DPUtils.startAppSetting(act, false, reqAppsetActCode);
                        }
                    });
                } else {// 有需要提示的，提示后再次申请
                    showRequireDialog(act, noticeList, requestPermissionsCode);
                }
            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Closes the round after settings with freshly queried states of both lists.
        if (requestCode == reqAppsetActCode) {
            onResult(context, null, null);
        }
    }
}

/*
 * Requests every permission in the list and keeps asking, using only the system prompts, until all
 * are granted or the user goes through the settings screen. request stores the list and both
 * request codes. The host activity must then forward onRequestPermissionsResult and
 * onActivityResult here. onResult ends a round: it reports the grant and deny lists, clears the
 * stored state and drops the listener. That allows one request in flight per instance, and
 * setResult must be called before each request.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPLog;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.DPUtils;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有权限强制获取
 * 按系统提供的逻辑弹出框
 */
public class AllForceNotDialogDPApi implements DPApi {

    // 权限列表
    private List<String> permList = null;
    // 请求权限码 默认-1
    private int reqPermissionsCode = -1;
    // 跳转设置界面的 请求 码
    private int reqAppsetActCode = -1;

    private Result result;

    public interface Result {
        /**
         * 回调权限申请的结果
         *
         * @param grantList 被赋予的权限
         * @param denyList  被拒绝的权限
         */
        void onResult(List<String> grantList, List<String> denyList);

    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public void request(Context context, List<String> perms, int requestPermissionsCode, int reqAppsetActCode) {
        permList = perms;
        this.reqPermissionsCode = requestPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> noGrantList = DPUtils.queryPermissions(context, permList, false);

        // Nothing is missing, so the round is reported at once with the whole list granted and an
        // empty deny list, without any prompt.
        if (noGrantList.size() == 0) {
            onResult(context, perms, new ArrayList<String>());
        } else {
            if (context instanceof Activity) {
                // 申请这些权限
                DPUtils.requestPermissons((Activity) context, perms, requestPermissionsCode);
            } else {
                DPLog.log("only support activity");

                // Null lists make onResult query the current state of the stored permList itself.
                onResult(context, null, null);
            }

        }
    }

    @Override
    public void request(Context context, List<String> forcePerms, List<String> normalPerms, int requestPermissionsCode, int reqAppsetActCode) {
        // Merges in place, so the caller's forcePerms list gains the normal permissions, and every
        // permission is then treated as required.
        forcePerms.addAll(normalPerms);

        request(context, forcePerms, requestPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onResult(Context context, List<String> grantList, List<String> denyList) {
        // Null means there are no prompt results, as after a return from settings, so the live
        // grant state of the stored list is read instead.
        if (grantList == null) {
            grantList = DPUtils.queryPermissions(context, permList, true);
        }
        if (denyList == null) {
            denyList = DPUtils.queryPermissions(context, permList, false);
        }

        // Reset to -1 so that later callbacks carrying this round's codes no longer match.
        permList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        if (result != null) {
            result.onResult(grantList, denyList);

            result = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestPermissionsCode, String[] permissions, int[] grantResults) {
        // 结果返回了，但是结果仍然不全都是通过;
        if (requestPermissionsCode == reqPermissionsCode) {
            // Only answers with this round's code get here. The two arrays are read in parallel,
            // index for index.
            List<String> grantList = new ArrayList<String>();
            List<String> denyList = new ArrayList<String>();

            for (int _i = 0; _i < permissions.length; _i++) {
                String perm = permissions[_i];
                int grantResult = grantResults[_i];

                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantList.add(perm);
                } else {
                    denyList.add(perm);
                }
            }
            // An interrupted request answers with empty arrays, so the live states stand in.
            if (permissions.length == 0) {
                grantList.addAll(DPUtils.queryPermissions(context, permList, true));
                denyList.addAll(DPUtils.queryPermissions(context, permList, false));
            }


            /**
             * 有拒绝的权限
             * 但此时的拒绝有可能是 拒绝但不在提醒，我们仍要处理
             */
            if (!denyList.isEmpty()) {
                // The cast relies on the request having been made from an Activity, which is the
                // only case in which request prompts.
                Activity act = (Activity) context;
                List<Boolean> showReason = DPUtils.shouldRequestPermissionRationale(act, denyList);

                // 判断是否有需要提示
                // 通过shouldShowRequestPermissionRationale 判断是否选择了以后不再提示
                boolean flagForTip = false;
                for (boolean b : showReason) {
                    if (b) {// 有需要提示的
                        flagForTip = true;
                        break;
                    }
                }

                // 需要再次请求权限，必须先提示获得权限
                if (flagForTip) {
                    // If any denied permission can still be prompted, the whole stored list is
                    // requested again with the same code. This repeats until everything is granted
                    // or every remaining denial is permanent.
                    DPUtils.requestPermissons(act, permList, requestPermissionsCode);

                } else {// 带有不再提醒的
                    // Every denial is permanent, so settings is the only route left; the return
                    // from it is handled in onActivityResult.
                    DPUtils.startAppSetting(act, false, reqAppsetActCode);
                }

            } else {// 权限都给了
                // 直接回调通过
                onResult(context, grantList, denyList);
            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Coming back from settings ends the round whatever the user changed there, and reports
        // freshly queried states.
        if (requestCode == reqAppsetActCode) {
            // permList 不能为空，直接用
            onResult(context, null, null);
        }
    }


}

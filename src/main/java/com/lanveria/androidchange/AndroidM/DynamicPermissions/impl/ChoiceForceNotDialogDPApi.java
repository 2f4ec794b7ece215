/*
 * Requests required permissions together with optional ones, using only the system prompts.
 * request combines both lists into allPermList and asks for the whole set at once. When results
 * return, the round ends as soon as no required permission is among the denied ones, even if
 * optional ones were refused. While a required one is still denied, the whole set is asked for
 * again if any denied required permission can still be prompted; otherwise the settings screen
 * opens, and the return from it ends the round. onResult reports the result, clears all stored
 * lists and codes and drops the listener.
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
 * 重要权限强制获取
 * 按系统提供的逻辑弹出框
 */
public class ChoiceForceNotDialogDPApi implements DPApi {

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
        // With an empty optional list every permission is required, which gives the all-required
        // behaviour.
        request(context, perms, new ArrayList<String>(), requestPermissionsCode, reqAppsetActCode);
    }


    @Override
    public void request(Context context, List<String> forcePerms, List<String> normalPerms, int requestPermissionsCode, int reqAppsetActCode) {
        // 是否是重要权限和 不是重要权限 都是需要申请的 申请以后必须处理掉
        forcePermList = forcePerms;
        normalPermList = normalPerms;
        this.reqPermissionsCode = requestPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        // A new combined list, so the caller's lists are not modified. A permission that appears
        // in both lists appears twice here.
        allPermList = new ArrayList<>();
        allPermList.addAll(forcePermList);
        allPermList.addAll(normalPermList);

        List<String> noGrantList = DPUtils.queryPermissions(context, allPermList, false);

        // Everything is already granted, so the combined list is reported as granted without any
        // prompt.
        if (noGrantList.size() == 0) {
            onResult(context, allPermList, new ArrayList<String>());
        } else {
            if (context instanceof Activity) {
                // 申请这些权限
                DPUtils.requestPermissons((Activity) context, allPermList, requestPermissionsCode);
            } else {
                DPLog.log("only support activity");

                onResult(context, null, null);
            }

        }
    }

    @Override
    public void onResult(Context context, List<String> grantList, List<String> denyList) {
        if (grantList == null) {
            // Null lists mean the live grant state of the combined list is read, so optional
            // permissions are reported too.
            grantList = DPUtils.queryPermissions(context, allPermList, true);
        }
        if (denyList == null) {
            denyList = DPUtils.queryPermissions(context, allPermList, false);
        }

        forcePermList = null;
        normalPermList = null;
        allPermList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        if (result != null) {
            result.onResult(grantList, denyList);

            result = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestPermissionsCode, String[] permissions, int[] grantResults) {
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


            /**
             * 有拒绝的权限
             * 但此时的拒绝有可能是 拒绝但不在提醒，我们仍要处理
             */
            if (!temDenyList.isEmpty()) {
                // 重要权限是否拒绝
                boolean forceFlag = true;
                // For example, with force [CAMERA] and normal [LOCATION], a denial of [LOCATION]
                // leaves forceFlag true and ends the round with LOCATION denied, while a denial of
                // [CAMERA] clears the flag and starts another attempt.
                for (int _i = 0; _i < temDenyList.size(); _i++) {
                    String perm = temDenyList.get(_i);

                    if (forcePermList.contains(perm)) {// 也被拒绝了
                        forceFlag = false;
                        break;
                    }
                }

                if (forceFlag) {// 重要的通过了，其他结果正常返回
                    // 直接回调通过
                    onResult(context, temGrantList, temDenyList);
                } else {// 有重要权限没有通过
                    // Checks the required list again against the live grant state instead of
                    // reusing this prompt's answers.
                    List<String> denyForceList = DPUtils.queryPermissions(context, forcePermList, false);
                    Activity act = (Activity) context;
                    List<Boolean> showReason = DPUtils.shouldRequestPermissionRationale(act, denyForceList);

                    // 判断是否有需要提示
                    // 通过shouldShowRequestPermissionRationale 判断是否选择了以后不再提示
                    boolean flagForTip = false;
                    // A single denied required permission that can still be prompted is enough to
                    // ask again for the whole set, optional ones included.
                    for (boolean b : showReason) {
                        if (b) {// 有需要提示的
                            flagForTip = true;
                            break;
                        }
                    }

                    // 需要再次请求权限，必须先提示获得权限
                    if (flagForTip) {
                        DPUtils.requestPermissons(act, allPermList, requestPermissionsCode);

                    } else {// 带有不再提醒的
                        // Reached only when no denied required permission reports a rationale,
                        // which is taken to mean "don't ask again".
                        DPUtils.startAppSetting(act, false, reqAppsetActCode);
                    }

                }
            } else {// 权限都给了
                // 直接回调通过
                onResult(context, temGrantList, temDenyList);
            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Closes the round after settings; onResult queries allPermList, so both required and
        // optional states are reported.
        if (requestCode == reqAppsetActCode) {
            // permList 不能为空，直接用
            onResult(context, null, null);
        }
    }


}

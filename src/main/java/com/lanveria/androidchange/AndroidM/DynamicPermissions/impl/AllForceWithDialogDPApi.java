/*
 * Requests every permission, like the plain all-required flow, but puts an app dialog in front of
 * each re-prompt. request finds the missing permissions. Those for which the platform wants a
 * rationale are described through Result.showRequireContent and shown in a dialog that cannot be
 * cancelled; its OK button starts the system prompt. When results come back, denials that can
 * still be prompted get the same dialog again, while denials that are all permanent get a dialog
 * leading to settings. onResult ends the round, clears the stored list and codes and drops the
 * listener, so setResult must precede every request that may show a dialog.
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
 * 所有权限强制获取
 * 自定义弹出框；不是通过的情况下，不能跳下次；如果选择最下面的“不在提醒”按钮，只能强制跳入设置界面处理。其他情况不做处理。
 * 1、点击申请的权限，弹出强制提示框，提示框只显示未通过的权限；选择确认后，弹出系统的提示框。
 * 2、点击系统弹出框，选择“不在提醒”按钮后，弹出强制提示框，提示框只显示“不在提醒”的权限；选择确认后，进入设置界面。
 */
public class AllForceWithDialogDPApi implements DPApi {

    // 权限列表
    private List<String> permList = null;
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
         * 回调被拒绝权限申请的原因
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
         * 回调权限申请的结果
         *
         * @param grantList 被赋予的权限
         * @param denyList  被拒绝的权限
         */
        void onResult(List<String> grantList, List<String> denyList);

    }

    public void setResult(Result apiResult) {
        this.result = apiResult;
    }


    @Override
    public void request(final Context context, List<String> perms, final int requestPermissionsCode, int reqAppsetActCode) {
        permList = perms;
        this.reqPermissionsCode = requestPermissionsCode;
        this.reqAppsetActCode = reqAppsetActCode;

        List<String> noGrantList = DPUtils.queryPermissions(context, permList, false);

        if (noGrantList.size() == 0) {
            onResult(context, perms, new ArrayList<String>());
        } else {
            if (context instanceof Activity) {
                // Queried again against the same list, so it matches the result above. The
                // rationale flags below line up with this list by index.
                noGrantList = DPUtils.queryPermissions(context, permList, false);
                Activity act = (Activity) context;
                List<Boolean> showReason = DPUtils.shouldRequestPermissionRationale(act, noGrantList);

                // For example, missing [CAMERA, LOCATION] with flags [true, false] gives
                // noticeList [CAMERA]. Only those are described, but the full perms list is still
                // requested.
                List<String> noticeList = new ArrayList<>();
                for (int _i = 0; _i < showReason.size(); _i++) {
                    if (showReason.get(_i)) {// 需要单独提示
                        noticeList.add(noGrantList.get(_i));
                    }
                }

                // 判断是否有需要提示的权限
                // 通过shouldShowRequestPermissionRationale 判断是否选择了以后不再提示
                if (noticeList.isEmpty()) {// 没有需要提示的
                    // 直接申请权限
                    DPUtils.requestPermissons(act, perms, requestPermissionsCode);
                } else {// 有需要提示的
                    // 申请重要权限
                    String content = result.showRequireContent(noticeList);

                    // The dialog cannot be dismissed and has only an OK button, so the user's only
                    // way forward is the system prompt.
                    DPDialogParams param = new DPDialogParams();
                    param.canCancel = false;
                    param.message = content;
                    param.cancelContent = "";
                    param.okContent = "确定";
                    param.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Uses perms and the code captured from this call, not the fields.
                                DPUtils.requestPermissons(act, perms, requestPermissionsCode);
                            }
                        }
                    };

                    // If another rationale dialog is already showing, this one is skipped and no
                    // prompt comes from it.
                    DPUtils.showDialog(act, param);
                }

            } else {
                DPLog.log("only support activity");

                // Without an activity nothing can be prompted, so the current states are reported
                // straight away.
                onResult(context, null, null);
            }

        }
    }

    @Override
    public void request(Context context, List<String> forcePerms, List<String> normalPerms, int requestPermissionsCode, int reqAppsetActCode) {
        // Merges in place, so the caller's forcePerms list gains the normal permissions.
        forcePerms.addAll(normalPerms);

        request(context, forcePerms, requestPermissionsCode, reqAppsetActCode);
    }

    @Override
    public void onResult(Context context, List<String> grantList, List<String> denyList) {
        // Null lists make the live grant state of the stored permList the reported result, as
        // after a return from settings.
        if (grantList == null) {
            grantList = DPUtils.queryPermissions(context, permList, true);
        }
        if (denyList == null) {
            denyList = DPUtils.queryPermissions(context, permList, false);
        }

        // Reset to -1 so that later callbacks with these codes are ignored.
        permList = null;
        reqPermissionsCode = -1;
        reqAppsetActCode = -1;

        if (result != null) {
            result.onResult(grantList, denyList);

            result = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final Context context, final int requestPermissionsCode, String[] permissions, int[] grantResults) {
        // 结果返回了，但是结果仍然不全都是通过;
        if (requestPermissionsCode == reqPermissionsCode) {
            // grantResults is read index for index alongside permissions.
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
             * 有拒绝的权限 即包含不再提醒的也包含单纯拒绝权限的
             */
            if (denyList.isEmpty()) {// 权限都给了
                // 直接回调通过
                onResult(context, grantList, denyList);
            } else {
                Activity act = (Activity) context;
                // Flags pair with the denied permission at the same index. For example, denied
                // [CAMERA, MIC] with flags [false, true] gives noticeList [MIC].
                List<Boolean> showReason = DPUtils.shouldRequestPermissionRationale(act, denyList);

                // 判断是否有需要单独提示的权限
                // 通过shouldShowRequestPermissionRationale 判断是否选择了以后不再提示
                List<String> noticeList = new ArrayList<>();//需要单独提示的权限
                for (int _i = 0; _i < showReason.size(); _i++) {
                    if (showReason.get(_i)) {// 需要单独提示
                        noticeList.add(denyList.get(_i));
                    }
                }

                // No denial reports a rationale, which after a denial means "don't ask again", so
                // this dialog's only action opens settings.
                if (noticeList.isEmpty()) {// 都选择了不再提醒，去设置界面
                    // The settings message is built from all denied permissions.
                    String content = result.showGotoSettingContent(denyList);

                    DPDialogParams param = new DPDialogParams();
                    param.canCancel = false;
                    param.message = content;
                    param.cancelContent = "";
                    param.okContent = "去设置";
                    param.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // reqAppsetActCode is read from the field when the button is
                                // pressed, so it must still hold this round's code at that moment.
                                DPUtils.startAppSetting(act, false, reqAppsetActCode);
                            }
                        }
                    };

                    DPUtils.showDialog(act, param);

                } else {// 有需要提示的，提示后再次申请
                    // Only the denials that can still be prompted are described, but OK asks again
                    // for the whole stored permList.
                    String content = result.showRequireContent(noticeList);

                    DPDialogParams param = new DPDialogParams();
                    param.canCancel = false;
                    param.message = content;
                    param.cancelContent = "";
                    param.okContent = "确定";
                    param.clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // permList is read from the field at click time. This re-prompt
                                // repeats until all are granted or the settings path takes over.
                                DPUtils.requestPermissons(act, permList, requestPermissionsCode);
                            }
                        }
                    };

                    DPUtils.showDialog(act, param);
                }

            }
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Coming back from settings closes the round with freshly queried states, even if some
        // permissions are still denied.
        if (requestCode == reqAppsetActCode) {
            // permList 不能为空，直接用
            onResult(context, null, null);
        }
    }


}

/*
 * Static, stateless helpers that the permission requesters build on. They check grants one at a
 * time or filter a list by grant state, ask the platform whether a rationale should be shown,
 * launch the system permission prompt for an activity or fragment, open this app's settings page,
 * and show the single shared rationale dialog. List results keep the input order, so a Boolean
 * list lines up index for index with the permission list passed in. The requesters rely on that to
 * pair flags with names.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogFragment;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPDialogParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限工具类
 */
public class DPUtils {


    /**
     * 是否有该权限
     * 低于android版本6.0的直接返回ture
     *
     * @param context    Context
     * @param permission 权限
     * @return 是否有该权限
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Before Marshmallow, permissions are granted at install time, so any permission string is
        // reported as held and the runtime check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 是否有这些权限
     *
     * @param context 上下文
     * @param perms   权限列表
     * @return 有无权限的结果
     */
    public static List<Boolean> hasPermissions(Context context, List<String> perms) {
        List<Boolean> result = new ArrayList<>();

        // Gives one flag per entry in input order; an empty list gives an empty result, and
        // duplicates are checked and reported twice.
        for (int _i = 0; _i < perms.size(); _i++) {
            String perm = perms.get(_i);

            result.add(hasPermission(context, perm));
        }
        return result;
    }

    /**
     * 查询是否有无这些权限
     *
     * @param context 上下文
     * @param perms   权限列表
     * @param isHad   查询是否有的权限
     * @return 有或无的权限
     */
    public static List<String> queryPermissions(Context context, List<String> perms, boolean isHad) {
        List<String> result = new ArrayList<>();

        for (int _i = 0; _i < perms.size(); _i++) {
            String perm = perms.get(_i);
            boolean has = hasPermission(context, perm);
            // Keeps a permission when its state matches isHad. For example, with [CAMERA,
            // LOCATION] and only CAMERA granted, isHad=true gives [CAMERA] and isHad=false gives
            // [LOCATION].
            if (has == isHad) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * 进入权限设置界面
     *
     * @param activity    页面
     * @param newTask     是否创建新的栈
     * @param requestCode 请求码
     */
    public static void startAppSetting(Activity activity, boolean newTask, int requestCode) {
        // The package URI points the details screen at this app rather than at the general
        // settings list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.getPackageName(), null));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A new task can return no result: Android would cancel it at once, so none is asked.
            activity.startActivity(intent);
            return;
        }

        // Started for a result so that the caller's onActivityResult receives requestCode when the
        // user comes back from settings; the requesters use that to re-read grant states.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 判断申请权限
     *
     * @param activity  上下文
     * @param permsList 权限列表
     * @return 权限列表   ture--需要提示  false--不用提示
     */
    public static List<Boolean> shouldRequestPermissionRationale(Activity activity, List<String> permsList) {
        List<Boolean> result = new ArrayList<>();
        for (int _i = 0; _i < permsList.size(); _i++) {
            String perm = permsList.get(_i);

            // The platform returns true only after an earlier denial without "don't ask again"; it
            // is false before the first request and after a permanent denial.
            result.add(ActivityCompat.shouldShowRequestPermissionRationale(activity, perm));
        }

        return result;
    }

    /**
     * 判断申请权限
     *
     * @param fragment  fragment
     * @param permsList 权限列表
     * @return 权限列表   ture--需要提示  false--不用提示
     */
    public static List<Boolean> shouldRequestPermissionRationale(Fragment fragment, List<String> permsList) {
        List<Boolean> result = new ArrayList<>();
        for (int _i = 0; _i < permsList.size(); _i++) {
            String perm = permsList.get(_i);
            result.add(fragment.shouldShowRequestPermissionRationale(perm));
        }
        return result;
    }


    /**
     * 申请动态权限
     *
     * @param activity    上下文
     * @param perms       权限列表
     * @param requestCode 请求码
     */
    public static void requestPermissons(final Activity activity, List<String> perms, int requestCode) {
        // Copied into an array of the right size because the platform call takes String[]. The
        // answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        String[] tmp = new String[perms.size()];
        perms.toArray(tmp);
        ActivityCompat.requestPermissions(activity, tmp, requestCode);
    }

    /**
     * 申请动态权限
     *
     * @param fragment    fragment
     * @param perms       权限列表
     * @param requestCode 请求码
     */
    public static void requestPermissons(final Fragment fragment, List<String> perms, int requestCode) {
        String[] tmp = new String[perms.size()];
        perms.toArray(tmp);
        fragment.requestPermissions(tmp, requestCode);
    }

    /**
     * 显示系统dialog
     *
     * @param activity 上下文
     * @param param    Dialog参数
     */
    public static void showDialog(Activity activity, DPDialogParams param) {
        FragmentManager fm = activity.getFragmentManager();

        // At most one rationale dialog is shown. If one with the shared tag is already attached,
        // this request and its parameters are dropped, so its click listener never runs.
        Fragment rationaleDialogFragment = fm.findFragmentByTag(DPDialogFragment.TAG);
        if (rationaleDialogFragment instanceof DPDialogFragment) {
            // Found existing fragment, not showing rationale
            DPLog.log("Found existing fragment, not showing rationale.");
            return;
        }

        DPDialogFragment dialogFragment = DPDialogFragment.newDialog(param);
        // Uses the fragment's state-aware show, which does nothing once the activity or fragment
        // has saved its state.
        dialogFragment.showAllowingStateLoss(fm, DPDialogFragment.TAG);
    }

}

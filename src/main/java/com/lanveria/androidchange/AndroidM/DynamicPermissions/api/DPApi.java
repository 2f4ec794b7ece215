/*
 * The common form of the permission requesters: a request with one list or with required and
 * optional lists, the end of a round, and the two answers that the host activity forwards.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 动态权限申请接口
 */
public interface DPApi {

    void request(Context context, List<String> perms, int requestPermissionsCode, int reqAppsetActCode);

    void request(Context context, List<String> forcePerms, List<String> normalPerms, int requestPermissionsCode, int reqAppsetActCode);

    void onResult(Context context, List<String> grantList, List<String> denyList);

    void onRequestPermissionsResult(Context context, int requestPermissionsCode, String[] permissions, int[] grantResults);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
}

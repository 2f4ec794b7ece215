/*
 * Alert dialog fragment built from a DPDialogParams. newDialog stores the params on a fresh
 * instance, showAllowingStateLoss shows it only while state is unsaved, and onCreateDialog builds
 * the alert from the stored params. The params are held only in a field, so an instance that the
 * system recreates has none and closes itself without showing.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class DPDialogFragment extends DialogFragment {

    public static final String TAG = DPDialogFragment.class.getSimpleName();

    private DPDialogParams params;

    public static DPDialogFragment newDialog(DPDialogParams param) {
        DPDialogFragment dialog = new DPDialogFragment();
        dialog.params = param;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (params == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Set in onSaveInstanceState and never reset, so once it is set this instance refuses every
     * later show.
     */
    private boolean mStateSaved = false;

    @Override
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // API 26 added this query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved()) {
            // It'll trigger the IllegalStateException in super class.
            return;
        }
        // It trigger the IllegalStateException in super class.
        if (mStateSaved) {
            return;
        }

        show(manager, tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        Activity activity = getActivity();

        // A theme of 0 means no override, and the activity's default alert theme is used.
        if (params.theme != 0) {
            builder = new AlertDialog.Builder(activity, params.theme);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        // canCancel is applied here and again on the fragment below. With false, neither back nor
        // an outside tap dismisses the dialog, so the user must press a button.
        builder.setCancelable(params.canCancel).setMessage(params.message);

        // A button appears only when its label is non-empty. Both buttons share one listener,
        // which tells them apart by its which argument.
        if (!TextUtils.isEmpty(params.okContent)) {
            builder.setPositiveButton(params.okContent, params.clickListener);
        }

        if (!TextUtils.isEmpty(params.cancelContent)) {
            builder.setNegativeButton(params.cancelContent, params.clickListener);
        }

        AlertDialog alertDialog = builder.create();

        // Trigger callback even if the user is touching outside the dialog
        setCancelable(params.canCancel);

        return alertDialog;
    }

}

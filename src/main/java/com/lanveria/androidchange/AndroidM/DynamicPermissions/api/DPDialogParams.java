/*
 * What a rationale dialog shows: its theme (0 for the default), whether it can be cancelled, its
 * message, the two button labels (an empty label hides the button) and the listener both buttons
 * share.
 */
package com.lanveria.androidchange.AndroidM.DynamicPermissions.api;

import android.content.DialogInterface;

public class DPDialogParams {
    public int theme = 0;
    public boolean canCancel = true;
    public String message;
    public String okContent;
    public String cancelContent;
    public DialogInterface.OnClickListener clickListener;
}

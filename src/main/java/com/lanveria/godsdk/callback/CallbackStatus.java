/*
 * The status a listener receives: a main status naming the operation, a sub status naming the
 * failure, and a message.
 */
package com.lanveria.godsdk.callback;

public class CallbackStatus {
    private int mainStatus;
    private int subStatus;
    private String msg;

    public static CallbackStatus obtain() {
        return new CallbackStatus();
    }

    public int getMainStatus() {
        return mainStatus;
    }

    public void setMainStatus(int mainStatus) {
        this.mainStatus = mainStatus;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Log lines under the owner's tag: info and debug lines only while the owner's debug mode is on,
 * errors always.
 */
package com.lanveria.godsdk.core.utils;

import android.util.Log;

public class Debug {

    public interface Owner {
        boolean getDebugMode();

        String getDebugTag();
    }

    private final Owner owner;

    public Debug(Owner owner) {
        this.owner = owner;
    }

    public void i(String msg) {
        if (owner.getDebugMode()) {
            Log.i(owner.getDebugTag(), msg);
        }
    }

    public void d(String msg) {
        if (owner.getDebugMode()) {
            Log.d(owner.getDebugTag(), msg);
        }
    }

    public void e(String msg, Exception e) {
        Log.e(owner.getDebugTag(), msg, e);
    }
}

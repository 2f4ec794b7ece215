/*
 * Keeps the intent the app was launched with.
 */
package com.lanveria.proxy;

import android.content.Intent;

public class SchemesProxy {
    private static SchemesProxy instance;

    private Intent intent;

    /**
     * Creates the single shared instance on the first call; the method is synchronized so two
     * threads calling it at once cannot each build a separate one.
     */
    public static synchronized SchemesProxy getInstance() {
        if (instance == null) {
            instance = new SchemesProxy();
        }
        return instance;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}

/*
 * Stand-in for the game engine's Lua bridge, which is not part of this project: each event that
 * would reach the Lua side is written to the log under the tag HandMachine.
 */
package com.lanveria.entity.core;

import android.util.Log;

public class HandMachine {
    private static final HandMachine handMachine = new HandMachine();

    public static HandMachine getHandMachine() {
        return handMachine;
    }

    public void luaCallEvent(String event, String json) {
        Log.i("HandMachine", event + " " + json);
    }
}

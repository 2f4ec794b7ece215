/*
 * The game Activity of the mi build (BuildConfig.gameAct).
 */
package com.lanveria.chinesechess.mi;

import com.lanveria.chinesechess.base.GameBase;

public class Game extends GameBase {
}

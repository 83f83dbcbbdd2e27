/*
 * The one log tag that all the lib's shown Log calls pass.
 */
package com.game.xg.lib;

public class XGLogger {
    public static final String Tag = "XGLogger";
}

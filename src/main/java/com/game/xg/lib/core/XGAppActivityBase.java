/*
 * Abstract Cocos activity that the lib code calls through, so each game activity must implement
 * the three hooks below.
 */
package com.game.xg.lib.core;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos activity that the lib code holds; the game's activity supplies the permission check,
 * the download provider path and its channel SDK wrapper.
 */
public abstract class XGAppActivityBase extends Cocos2dxActivity {

    public abstract void checkAllPermission();

    public abstract String getDownloadFileProviderPath();

    public abstract XGSDKInterface getXGSDKWrapper();
}

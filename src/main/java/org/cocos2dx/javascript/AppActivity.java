package org.cocos2dx.javascript;

import com.game.xg.lib.core.XGAppActivityBase;

/**
 * The game's Cocos activity.
 */
public abstract class AppActivity extends XGAppActivityBase {
}

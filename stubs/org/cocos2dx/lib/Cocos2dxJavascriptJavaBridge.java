// Stand-in for the Cocos2d-x script bridge: no script engine is behind it, so evalString logs the
// script that it is given, and a run shows what reached the script side.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String script) {
        // Cocos2d-x itself runs the script in its script engine instead.
        Log.i(TAG, script);
        return 0;
    }
}

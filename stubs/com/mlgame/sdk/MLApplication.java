// Stand-in for the MLGame channel SDK's application class.
package com.mlgame.sdk;

import android.app.Application;

public class MLApplication extends Application {
}

// Stand-in for the MLGame channel SDK's channel info: the channel is the sdk_channel_id meta-data of
// the activity given to MLGameSDK.init.
package com.mlgame.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.mlgame.MLGameSDK;

public class MLSDK {
    private static final MLSDK instance = new MLSDK();

    public static MLSDK getInstance() {
        return instance;
    }

    public int getCurrChannel() {
        Activity activity = MLGameSDK.getInstance().getContext();
        try {
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt("sdk_channel_id");
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

// Stand-in for the MLGame channel SDK's service-terms dialog: a plain two-button dialog whose choice
// goes to the callback.
package com.mlgame.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.mlgame.sdk.callback.ICallBack;

public class ServiceDialogUtil {

    public static void showServiceDialog(Activity activity, final ICallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("Terms of service")
                .setMessage("Do you agree to the terms of service?")
                .setPositiveButton("Agree", (dialog, which) -> callBack.onFinish("", true))
                .setNegativeButton("Disagree", (dialog, which) -> callBack.onFinish("", false))
                .setCancelable(false)
                .show();
    }
}

/*
 * Declares the calls that go into a platform SDK adapter: requests and matching callback methods
 * that each take a JSON string, a few yes/no capability queries, and forwards of Activity
 * lifecycle events. Every method has an empty default body and every boolean query returns false
 * by default, so an implementation overrides only what its platform supports.
 */
package com.game.xg.lib.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface XGSDKInterface {

    default void init(Context context) {
    }

    default void sdkInit(String jsonString) {
    }

    default void sdkInitCallback(String jsonString) {
    }

    default void SdkSubmitFilterInfo(String jsonString){
    }

    default void sdkSubmitInfo(String jsonString) {
    }

    default void sdkSubmitInfoCallback(String jsonString) {
    }

    default void showServiceDialog() {
    }

    default void showServiceDialogCallback(String jsonString) {
    }

    default void sdkLogin(String jsonString) {
    }

    default void sdkLoginCallback(String jsonString) {
    }

    default void sdkPay(String jsonString) {
    }
    default void uploadProductIds(String jsonString) {
    }


    default void sdkPayCallback(String jsonString) {
    }
    default void sdkUploadProductIdsCallback(String jsonString) {
    }


    default void sdkLogout(String jsonString) {
    }

    default void sdkLogoutCallback(String jsonString) {
    }

    default void showAccountCenter() {
    }

    /**
     * The false default reports the account center as unsupported until an implementation
     * overrides it.
     */
    default boolean isSupportAccountCenter() {
        return false;
    }

    default void comExtMethod(String jsonString) {
    }

    default void googlePlayReview() {
    }

    default boolean jumpThridparty(String jsonString) {
        return false;
    }

    //好评模式
    default boolean jumpComments(String url) {
        return false;
    }

    default void showExitGameDialog() {
    }

    default boolean isSupportExitDialog() {
        return false;
    }

    /**
     * Lifecycle hooks named after the Activity callbacks of the same names; by default each one
     * does nothing with its arguments.
     */
    default void onStart() {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    default void onResume() {
    }

    default void onNewIntent(Intent intent) {
    }
    default void onBackPressed() {
    }


    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult; the default body ignores
     * them.
     */
    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}

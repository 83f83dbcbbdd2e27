/*
 * Holds process-wide static state captured from the game activity (the activity itself, a Handler,
 * and the id of the thread that called init) and builds resource lookups, UI-thread dispatch and
 * package version queries on top of it. init must run first, and on the main thread. Every
 * resource helper goes through getContext, which dereferences the stored activity. runOnUIThread
 * chooses between running inline and posting by comparing the current thread id with the one
 * recorded in init.
 */
package com.game.xg.lib.update.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.game.xg.lib.core.XGAppActivityBase;

public class AppUtils {

    private static Handler handler;
    private static int mainThreadId;
    private static XGAppActivityBase s_activity;

    public static void init(XGAppActivityBase activity){
        s_activity = activity;
        // new Handler() binds to the Looper of the calling thread, so posts from runOnUIThread
        // land on whichever thread called init.
        handler = new Handler();
        mainThreadId = android.os.Process.myTid(); //获取当前主线程的id
    }

    public static XGAppActivityBase getAppActivity(){
        return s_activity;
    }

    public static Context getContext(){
        // Throws NullPointerException if init has not run yet, and every resource helper below
        // inherits that precondition.
        return s_activity.getApplicationContext();
    }

    public static Handler getHandler(){
        return handler;
    }

    public static int getMainThreadId(){
        return mainThreadId;
    }

    public static String getString(int resId){
        return getContext().getResources().getString(resId);
    }

    public static String[] getStringArray(int resId){
        return getContext().getResources().getStringArray(resId);
    }

    public static Drawable getDrawable(int resId){
        return getContext().getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(int resId){
        return BitmapFactory.decodeResource(getContext().getResources(), resId);
    }

    public static int getColor(int resId){
        return getContext().getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId){
        return getContext().getResources().getColorStateList(resId);
    }

    public static int getDimen(int resId){
        return getContext().getResources().getDimensionPixelSize(resId);
    }

    public static View inflate(int resId){
        return View.inflate(getContext(), resId, null);
    }

    //判断当前线程是否是主线程
    public static boolean isRunOnUIThread(){
        //获取当前线程的id, 可以是主线程, 也可以是子线程
        int myTid = android.os.Process.myTid();
        // Equality with the thread id saved in init is the whole test, so the answer is only right
        // when init ran on the main thread.
        return myTid == getMainThreadId();
    }

    //判断当前运行的线程是否是主线程, 如果是, 直接运行; 如果不是, 把其转到主线程运行
    public static void runOnUIThread(Runnable runnable){
        //判断当前线程是否是主线程, 不需要关心具体是哪个线程
        if (isRunOnUIThread()) {
            //已经在主线程中, 直接运行
            runnable.run();
        }else{
            //如果是子线程, 将其转到主线程中运行
            getHandler().post(runnable);
        }
    }

    public static String getAppVersionName(){
        // Stays null when the package lookup throws, so callers must be ready for a null name.
        String versionName = null;
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(){
        // Falls back to 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}

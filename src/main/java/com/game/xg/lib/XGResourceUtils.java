/*
 * Looks up resource ids by name at run time in the caller's own package, with one method per
 * resource type. Like Resources.getIdentifier, each returns 0 when no resource of that name and
 * type exists. For example, getLayoutId(context, "main") gives the same id as R.layout.main would,
 * and a misspelled name gives 0.
 */
package com.game.xg.lib;

import android.content.Context;

public class XGResourceUtils {
    /**
     * 根据传入的布局文件名获取其资源id
     */
    public static int getLayoutId(Context context,String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
    /**
     * 根据传入的Strings名获取其资源id
     */
    public static int getStringId(Context context,String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * 根据传入图片名获取其资源id
     */
    public static int getDrawableId(Context context,String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 根据传入风格名获取其资源id
     */
    public static int getStyleId(Context context,String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 根据传入id名获取其资源id
     */
    public static int getId(Context context,String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 根据传入颜色名获取其资源id
     */
    public static int getColorId(Context context,String name) { return context.getResources().getIdentifier(name, "color", context.getPackageName()); }

    /**
     * 根据传入数组名获取其资源id
     */
    public static int getArrayId(Context context,String name) { return context.getResources().getIdentifier(name, "array", context.getPackageName()); }

}

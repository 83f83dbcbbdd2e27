/*
 * Deletes single files and directory trees on the local file system. delAllFile empties a
 * directory by deleting its files directly. For each subdirectory it recurses and then calls
 * delFolder, which runs delAllFile again and removes the emptied folder, so the two methods call
 * each other.
 */
package com.game.xg.lib.update.utils;

import android.util.Log;

import com.game.xg.lib.XGLogger;

import java.io.File;

public class FileUtils {

    public static boolean delFile(String filePath){
        // Paths rejected by StringUtils.isEmpty return false without touching the file system.
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹完整绝对路径
     */
    public static boolean delAllFile(String path) {
        // Becomes true only when at least one subdirectory was handled; a directory holding only
        // files yields false even when every file was deleted.
        boolean flag = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return flag;
            }
            if (!file.isDirectory()) {
                return flag;
            }
            // File.list() returns null when the path can't be read as a directory, for example on
            // an I/O error.
            String[] tempList = file.list();
            Log.d(XGLogger.Tag, "delAllFile: tempList"+file+tempList);
            if (tempList == null){
                Log.d(XGLogger.Tag, "delAllFile tempList is null !");
                return flag;
            }
            Log.d(XGLogger.Tag, "delAllFile: tempList: " + tempList.toString());
            File temp;
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator: with entry "b", both "/a/" and "/a" produce the
                // child "/a/b".
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                    delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除文件夹
     * @param folderPath 文件夹完整绝对路径
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            new File(folderPath).delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Message ids and listener interfaces shared by the download code and the update code.
 */
package com.game.xg.lib.update;

public class Constant {

    /**
     * Messages from the download thread to XGUpdateManager's handler, sent as their ordinal.
     */
    public enum MSG_ID {
        /**
         * Ordinals start at 0 in declaration order, so reordering or inserting constants changes
         * what the handler decodes.
         */
        MSG_ON_START,
        MSG_ON_PROGRESS,
        MSG_ON_DOWNLOAD_FINISH,
        MSG_ON_FAILED,
        MSG_ON_CANCLE,
        MSG_ON_UPDATE_EXCEPTION
    }

    /**
     * DownloadManager calls these on its download thread: onProgress any number of times, then one
     * of onSuccess, onFailed, onException or onCanceled.
     */
    public interface OnDownloadListener {
        void onException();

        void onProgress(int progress);

        void onSuccess();

        void onFailed();

        void onPaused();

        void onCanceled();
    }

    public interface OnUpdateListener {
        void onStartUpdate();

        void onProgress(int progress);

        void onApkDownloadFinish(String filePath);

        void onUpdateFailed();

        void onUpdateCanceled();

        void onUpdateException();
    }
}

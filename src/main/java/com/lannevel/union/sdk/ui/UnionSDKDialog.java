/*
 * Creates the confirmation dialog for downloading an ad's app and reports the user's choice
 * through OnDownloadDialogBtnClickListener; the caller decides when to show it.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.banner.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * The library's dialogs.
 */
public class UnionSDKDialog {

    /**
     * The negative button calls onCancel and the positive button calls onDownload, and AlertDialog
     * dismisses the dialog after either one.
     */
    public interface OnDownloadDialogBtnClickListener {
        void onCancel();

        void onDownload();
    }

    /**
     * Builds, without showing it, the dialog asking whether to download the ad's app. A dialog
     * needs an activity's window, so it is built on the current activity when there is one.
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        // Falls back to the passed context when no activity has resumed yet or the last resumed
        // one has been collected.
        Context dialogContext = activity != null ? activity : context;
        // A null adInfo or a null appName puts an empty name into the formatted message.
        String appName = adInfo != null && adInfo.appName != null ? adInfo.appName : "";
        // listener must be non-null, but it is only dereferenced when a button is clicked.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.download_dialog_title)
                .setMessage(dialogContext.getString(R.string.download_dialog_msg, appName))
                .setNegativeButton(R.string.download_dialog_cancel, (dialog, which) -> listener.onCancel())
                .setPositiveButton(R.string.download_dialog_ok, (dialog, which) -> listener.onDownload())
                .create();
    }
}

/*
 * Turns a downloaded file's location into a package-install intent. The intent is started from the
 * context stored by AdUnionTool, so AdUnionTool.init must have run first.
 */
package com.lannevel.union.sdk.install;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.banner.AdInfo;

import java.io.File;

/**
 * Hands a downloaded apk to the system's package installer.
 */
public class ApkInstallHelper {

    /**
     * downloadUrl names the downloaded file, as a path or a file: url. When no such file exists
     * only a log line is written.
     */
    public static void installApk(String downloadUrl, AdInfo adInfo) {
        File apk = null;
        if (!TextUtils.isEmpty(downloadUrl)) {
            Uri uri = Uri.parse(downloadUrl);
            apk = new File("file".equals(uri.getScheme()) ? uri.getPath() : downloadUrl);
        }
        if (apk == null || !apk.isFile()) {
            BLogger.e("UAD_LOG", "安装包不存在 " + downloadUrl + (adInfo != null ? " " + adInfo.appName : ""));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Required because the stored context is not an activity, so the installer must start in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AdUnionTool.getAdTool().getContext().startActivity(intent);
    }
}

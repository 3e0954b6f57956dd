/*
 * Receives a broadcast and passes it, with OBBDownloaderService as the service class, to
 * DownloadServiceLauncher.startServiceIfRequired. If that throws NameNotFoundException, only the
 * stack trace is printed.
 */
package com.zalvovan.rfnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import downloader.DownloadServiceLauncher;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadServiceLauncher.startServiceIfRequired(context, intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

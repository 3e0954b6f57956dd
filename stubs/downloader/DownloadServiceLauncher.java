package downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Stand-in for the expansion-file downloader library's launcher (the library is not served): it
 * starts the download service when the main expansion file is missing.
 */
public final class DownloadServiceLauncher {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    private DownloadServiceLauncher() {}

    /** The main expansion file is getObbDir()/main.<versionCode>.<package>.obb. */
    public static int startServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        File mainFile = new File(context.getObbDir(), "main." + packageInfo.versionCode + "." + context.getPackageName() + ".obb");
        if (mainFile.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        // The intent argument is never used; the service starts with an empty intent.
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }
}

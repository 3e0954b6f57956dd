package downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the expansion-file downloader library's download service. The real download needs
 * the Play licence server, which is not here: the licence check always refuses, so the service
 * reports that and stops without downloading.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "Licence check refused: the expansion file is not downloaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

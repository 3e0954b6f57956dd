package com.zalvovan.rfnext;

import downloader.DownloaderService;

/**
 * The expansion-file download service that AlarmReceiver hands to the launcher.
 */
public class OBBDownloaderService extends DownloaderService {
}

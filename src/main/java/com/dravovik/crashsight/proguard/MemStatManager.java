/*
 * Gathers memory figures from a native provider and serializes a list of samples into a compact
 * JSON array. refreshRssVss and setCurrentCount fill a private staging sample, recordSample copies
 * it with a fresh timestamp into one slot of a caller-owned list used as a ring, and toJson writes
 * the list out. Totals and the sample level are static on MemSample and shared by all samples;
 * they are written once, in the first JSON object, together with app and device details.
 * setNativeProvider has to run before refreshRssVss, which calls the provider without a null
 * check.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.NativeMemoryBridge;
import com.dravovik.crashsight.crashreport.common.info.AppInfo;
import com.dravovik.crashsight.crashreport.common.info.DeviceInfo;

import java.util.Iterator;
import java.util.List;

public final class MemStatManager {
    /**
     * Staging area overwritten by refreshRssVss and setCurrentCount. recordSample copies its
     * fields, so list entries do not change when it changes later.
     */
    private static final MemStatManager.MemSample currentSample = new MemStatManager.MemSample();
    /**
     * Cleared and reused by each toJson call, so the returned String is the only stable copy of
     * the output.
     */
    public static StringBuilder jsonBuilder = new StringBuilder();
    private static NativeMemoryBridge nativeProvider;

    /**
     * Writes "[", then one object per sample in list order separated by commas, then "]". An empty
     * list gives "[]".
     */
    public static String toJson(List<MemStatManager.MemSample> samples) {
        jsonBuilder.setLength(0);
        jsonBuilder.append("[");

        try {
            boolean isFirst = true;
            Iterator iterator = samples.iterator();

            while(true) {
                MemStatManager.MemSample sample;
                StringBuilder entry;
                while(true) {
                    if (!iterator.hasNext()) {
                        jsonBuilder.append("]");
                        return jsonBuilder.toString();
                    }

                    sample = (MemStatManager.MemSample)iterator.next();
                    if (!isFirst) {
                        jsonBuilder.append(",");
                    }

                    jsonBuilder.append("{");

                    try {
                        // Each object starts with the six per-sample numbers; -1 appears for any
                        // value never measured.
                        entry = jsonBuilder.append("\"M09\":").append(sample.timestamp).append(",");
                        entry.append("\"M13\":").append(sample.count).append(",");
                        entry = jsonBuilder.append("\"M16\":").append(sample.vss).append(",");
                        entry.append("\"M24\":").append(sample.rss).append(",");
                        entry = jsonBuilder.append("\"M17\":").append(sample.availableMem).append(",");
                        entry.append("\"M29\":").append(sample.availableSwap);
                        // only the first entry carries the app and device details
                        if (!isFirst) {
                            break;
                        }

                        jsonBuilder.append(",");
                        AppInfo appInfo = AppInfo.getInstance();
                        if (appInfo != null) {
                            jsonBuilder.append("\"M25\":\"").append(appInfo.processName).append("\",");
                            jsonBuilder.append("\"M00\":\"").append(appInfo.appVersion).append("\",");
                            jsonBuilder.append("\"M01\":\"").append(appInfo.getDeviceId()).append("\",");
                            jsonBuilder.append("\"M04\":\"").append(appInfo.getUserId()).append("\",");
                            jsonBuilder.append("\"M05\":\"").append(appInfo.getSessionId()).append("\",");
                            jsonBuilder.append("\"M06\":\"").append(AppInfo.getSdkVersion()).append("\",");
                            jsonBuilder.append("\"M07\":\"").append(appInfo.getChannel()).append("\",");
                            jsonBuilder.append("\"M08\":").append(appInfo.launchTime).append(",");
                            if (appInfo.recentRecords != null && !appInfo.recentRecords.isEmpty()) {
                                // With 14 records the loop below covers indexes 4 to 13, and the
                                // records are joined with no separator.
                                StringBuilder recent = new StringBuilder();
                                // at most the last ten records
                                for (int index = Math.max(0, appInfo.recentRecords.size() - 10); index < appInfo.recentRecords.size(); ++index) {
                                    recent.append(appInfo.recentRecords.get(index));
                                }

                                jsonBuilder.append("\"M19\":\"").append(recent).append("\",");
                            }

                            jsonBuilder.append("\"M26\":\"").append(appInfo.getBuildNumber()).append("\",");
                            jsonBuilder.append("\"M27\":\"").append(appInfo.getBuildType()).append("\",");
                        }

                        jsonBuilder.append("\"M14\":").append(MemStatManager.MemSample.totalMem).append(",");
                        jsonBuilder.append("\"M28\":").append(MemStatManager.MemSample.totalSwap).append(",");
                        jsonBuilder.append("\"M30\":").append(MemStatManager.MemSample.sampleLevel);
                        DeviceInfo deviceInfo = DeviceInfo.getInstance();
                        if (deviceInfo != null) {
                            jsonBuilder.append(",");
                            jsonBuilder.append("\"M10\":\"").append(deviceInfo.getModel()).append("\",");
                            jsonBuilder.append("\"M11\":\"").append(deviceInfo.getBrand()).append("\",");
                            jsonBuilder.append("\"M12\":\"").append(deviceInfo.getOsVersion()).append("\"");
                            break;
                        }
                        break;
                    } catch (Exception e) {
                        CrashLog.error("MemStatMgr toJson error");
                        CrashLog.logThrowable(e);
                        break;
                    }
                }

                jsonBuilder.append("}");
                isFirst = false;
            }
        } catch (Exception e) {
            CrashLog.error("memInfoList toJson error");
            CrashLog.logThrowable(e);
        }

        jsonBuilder.append("]");
        return jsonBuilder.toString();
    }

    /**
     * Queries the native side only while either total is still -1, so after one success later
     * calls do nothing. A null result or one that is not two long leaves both at -1, and the next
     * call tries again. The shift multiplies by 1024, so 2048 becomes 2097152. Any Throwable,
     * including one from a provider that was never set, is logged and swallowed.
     */
    public static void initTotalMemory() {
        if (MemStatManager.MemSample.totalMem == -1L || MemStatManager.MemSample.totalSwap == -1L) {
            try {
                long[] totalMemAndSwap = nativeProvider.getTotalMemAndSwapFromNative();
                if (totalMemAndSwap != null && totalMemAndSwap.length == 2) {
                    MemStatManager.MemSample.totalMem = (long)totalMemAndSwap[0] << 10;
                    MemStatManager.MemSample.totalSwap = (long)totalMemAndSwap[1] << 10;
                }
            } catch (Throwable e) {
                CoreLog.error("getTotalMemAndSwapFromNative error");
                CoreLog.logThrowable(e);
            }
        }

    }

    public static void setSampleLevel(int level) {
        MemStatManager.MemSample.sampleLevel = level;
    }

    public static void setNativeProvider(NativeMemoryBridge provider) {
        nativeProvider = provider;
    }

    /**
     * The slot index is sequence modulo list size, so with 30 slots sequence 65 writes slot 5 and
     * overwrites older data. An empty list makes the modulo throw ArithmeticException, and a null
     * slot is skipped.
     */
    public static void recordSample(List<MemStatManager.MemSample> samples, long sequence) {
        AppInfo appInfo = AppInfo.getInstance();
        MemStatManager.MemSample sample = (MemStatManager.MemSample)samples.get((int)(sequence % (long)samples.size()));
        if (sample != null) {
            if (appInfo != null) {
                appInfo.getDeviceId();
                appInfo.getUserId();
                appInfo.getSessionId();
                appInfo.getChannel();
            }

            sample.timestamp = System.currentTimeMillis();
            sample.vss = currentSample.vss;
            sample.rss = currentSample.rss;
            sample.availableMem = currentSample.availableMem;
            sample.availableSwap = currentSample.availableSwap;
            sample.count = currentSample.count;
        }

    }

    /**
     * Synchronized on the class, so two refreshes cannot interleave their writes to currentSample.
     * rss and vss are stored as returned, while available memory and swap are multiplied by 1024.
     * A missing or malformed native result sets that pair to -1.
     */
    public static synchronized void refreshRssVss() {
        long[] rssVss = nativeProvider.getRssVssFromNative();
        if (rssVss != null && rssVss.length == 2) {
            currentSample.rss = rssVss[0];
            currentSample.vss = rssVss[1];
        } else {
            currentSample.rss = -1L;
            currentSample.vss = -1L;
        }

        long[] availableMemAndSwap = nativeProvider.getAvailableMemAndSwapFromNative();
        if (availableMemAndSwap != null && availableMemAndSwap.length == 2) {
            currentSample.availableMem = (long)availableMemAndSwap[0] << 10;
            currentSample.availableSwap = (long)availableMemAndSwap[1] << 10;
        } else {
            currentSample.availableMem = -1L;
            currentSample.availableSwap = -1L;
        }

    }

    public static void setCurrentCount(int count) {
        currentSample.count = count;
    }

    public static final class MemSample {
        /**
         * Shared by all samples and set by initTotalMemory and setSampleLevel; -1 marks a value
         * that is not yet known.
         */
        static long totalMem = -1L;
        static long totalSwap = -1L;
        static int sampleLevel = -1;
        /**
         * Per-sample values that recordSample copies from currentSample.
         */
        long timestamp = -1L;
        long vss = -1L;
        long rss = -1L;
        long availableMem = -1L;
        long availableSwap = -1L;
        int count = -1;
    }
}

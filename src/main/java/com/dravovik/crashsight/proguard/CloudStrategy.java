/*
 * Holds the SDK's remotely delivered settings as a fixed set of typed ConfigItem entries, each
 * with a string key and a default, and lets applyStrategy overwrite them from a map of string keys
 * to string values. applyStrategy passes the same map to a per-type helper for each item, so a key
 * that is absent, or a null or empty map, puts that item back to its default rather than keeping
 * an earlier value. After that it copies the raw map into AppInfo as JSON and pushes a few of the
 * new values into other components, so those steps must come after the items are applied. The
 * items are static and shared by the whole process, and other code reads them through getValue.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.common.info.AppInfo;
import com.dravovik.crashsight.crashreport.crash.CrashSettings;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class CloudStrategy {
    /**
     * Each item is created once in the static block below with its key and default. Its current
     * value is replaced on every applyStrategy call, whether or not the map mentions its key.
     */
    public static final ConfigItem<Boolean> disableCrashSight;
    public static final ConfigItem<Boolean> flagB29;
    public static final ConfigItem<Boolean> enableSigkill;
    public static final ConfigItem<Boolean> flagB30;
    public static final ConfigItem<Boolean> flagB31;
    public static final ConfigItem<Boolean> flagB32;
    public static final ConfigItem<Boolean> enableSmallestDump;
    public static final ConfigItem<Boolean> enableAbortMsg;
    public static final ConfigItem<Boolean> enableLrTrace;
    public static final ConfigItem<Boolean> omitModuleName;
    public static final ConfigItem<Integer> routineIntervalSec;
    public static final ConfigItem<Integer> trimMemoryIntervalSec;
    public static final ConfigItem<Boolean> enableAnrSigQuit;
    public static final ConfigItem<Integer> dumpMemoryMaxCount;
    public static final ConfigItem<Boolean> enableAnr;
    public static final ConfigItem<Boolean> dumpAnrNative;
    public static final ConfigItem<Boolean> anrCheckState;
    public static final ConfigItem<Integer> anrCheckMsgTime;
    public static final ConfigItem<Boolean> enableAnrWatchdog;
    public static final ConfigItem<Boolean> enableAsyncReport;
    public static final ConfigItem<Integer> callbackType;
    public static final ConfigItem<Boolean> enableMinidump;
    public static final ConfigItem<Integer> maxMinidumpFileSize;
    public static final ConfigItem<Boolean> enableUploadAttachment;
    public static final ConfigItem<Integer> uploadAttachmentRetryNum;
    public static final ConfigItem<Integer> uploadAttachmentTimeout;
    public static final ConfigItem<Integer> uploadAttachmentNetworkType;
    public static final ConfigItem<Integer> uploadAttachmentSize;
    public static final ConfigItem<Integer> uploadAttachmentBlockSize;
    public static final ConfigItem<Boolean> truncateUploadAttachment;
    public static final ConfigItem<String> singleAttachmentAppId;
    public static final ConfigItem<String> singleAttachmentAppVersion;
    public static final ConfigItem<String> singleAttachmentExpUid;
    public static final ConfigItem<String> singleAttachmentPath;
    public static final ConfigItem<Boolean> singleAttachmentForce;
    public static final ConfigItem<Boolean> enableLogStatics;
    public static final ConfigItem<Integer> logStaticsInterval;
    public static final ConfigItem<Boolean> enableUserErrorReport;
    public static final ConfigItem<Boolean> enableMergeImprove;
    /**
     * Private, so only this class reaches it; applyStrategy forwards its value to
     * ErrorUploadManager after the items are applied.
     */
    private static ConfigItem<Integer> uploadErrorMaxWaitNum;
    public static final ConfigItem<Integer> uploadErrorDropThreshold;
    public static final ConfigItem<Integer> uploadErrorStackHashMapSize;
    public static final ConfigItem<String[]> uploadErrorDisableTypes;
    private static ConfigItem<Boolean> keepUploadedMergeRecord;
    public static final ConfigItem<Integer> uploadErrorMapFlushInterval;
    public static final ConfigItem<Integer> uploadErrorHashFlushTimes;
    public static final ConfigItem<Integer> uploadErrorHashFlushInterval;
    public static final ConfigItem<String> crashFilter;
    public static final ConfigItem<String> crashRegularFilter;
    public static final ConfigItem<Integer> callbackMaxTime;
    public static final ConfigItem<Boolean> disableLogcat;
    /**
     * Read at the end of applyStrategy; a true value switches CrashReport into debug mode.
     */
    private static ConfigItem<Boolean> forceDebug;
    public static final ConfigItem<Boolean> enableErrorUploadFrequencyControl;
    public static final ConfigItem<Integer> errorUploadFrequency;
    public static final ConfigItem<Boolean> enableUploadFd;
    public static final ConfigItem<Boolean> enableUploadStackSize;
    public static final ConfigItem<Integer> logcatBufferSize;
    public static final ConfigItem<Boolean> enableErrorUploadAttachment;
    public static final ConfigItem<Integer> errorUploadAttachmentInterval;
    public static final ConfigItem<Integer> maxCustomErrorTypes;
    public static final ConfigItem<Integer> backgroundAnrDumpType;
    public static final ConfigItem<Boolean> enableGwpAsan;
    public static final ConfigItem<Boolean> enableMte;
    public static final ConfigItem<Boolean> enableJavaStack;
    public static final ConfigItem<Boolean> enableUploadMemoryNearRegister;
    /**
     * applyStrategy turns this value into a persisted LocalStore entry rather than exposing it to
     * readers.
     */
    private static ConfigItem<Integer> useTcp;
    public static final ConfigItem<Boolean> enableAnrTraceGetUuid;
    public static final ConfigItem<Integer> fdMonitorInterval;
    public static final ConfigItem<Integer> fdMonitorLimit;
    public static final ConfigItem<Integer> fdMonitorDumpType;
    public static final ConfigItem<String[]> bufferMapsSoNames;
    static {
        disableCrashSight = new ConfigItem<Boolean>("KEY_CRASHSIGHT_DISABLE", false);
        flagB29 = new ConfigItem<Boolean>("B29", false);
        enableSigkill = new ConfigItem<Boolean>("AOS_KEY_SIGKILL_ENABLE", false);
        flagB30 = new ConfigItem<Boolean>("B30", true);
        flagB31 = new ConfigItem<Boolean>("B31", false);
        flagB32 = new ConfigItem<Boolean>("B32", false);
        enableSmallestDump = new ConfigItem<Boolean>("AOS_KEY_SMALLEST_DUMP_ENABLE", false);
        enableAbortMsg = new ConfigItem<Boolean>("AOS_KEY_ABORT_MSG_ENABLE", false);
        enableLrTrace = new ConfigItem<Boolean>("AOS_KEY_LRTRACE_ENABLE", false);
        omitModuleName = new ConfigItem<Boolean>("AOS_KEY_MODULE_NAME_OMIT", false);
        routineIntervalSec = new ConfigItem<Integer>("AOS_KEY_ROUTINE_INTERVAL_IN_SEC", Integer.valueOf(2));
        trimMemoryIntervalSec = new ConfigItem<Integer>("AOS_KEY_TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC", Integer.valueOf(2));
        enableAnrSigQuit = new ConfigItem<Boolean>("AOS_KEY_HANDLE_ANR_SIG_QUIT_ENABLE", true);
        dumpMemoryMaxCount = new ConfigItem<Integer>("AOS_KEY_DUMP_MEMORY_INFO_MAX_COUNT", Integer.valueOf(30));
        enableAnr = new ConfigItem<Boolean>("AOS_KEY_ANR_ENABLE", Boolean.valueOf(true));
        dumpAnrNative = new ConfigItem<Boolean>("AOS_KEY_ANR_DUMP_NATIVE", Boolean.valueOf(false));
        anrCheckState = new ConfigItem<Boolean>("AOS_KEY_ANR_CHECK_STATE", Boolean.valueOf(true));
        anrCheckMsgTime = new ConfigItem<Integer>("AOS_KEY_ANR_CHECK_MSG_TIME", Integer.valueOf(10));
        enableAnrWatchdog = new ConfigItem<Boolean>("AOS_KEY_ANR_WATCHDOG_ENABLE", false);
        enableAsyncReport = new ConfigItem<Boolean>("AOS_KEY_ENABLE_ASYNC_REPORT_EXCEPTION", true);
        callbackType = new ConfigItem<Integer>("AOS_KEY_CALLBACK_TYPE", 63);
        enableMinidump = new ConfigItem<Boolean>("AOS_KEY_GENERATE_CRASH_MINIDUMP", false);
        maxMinidumpFileSize = new ConfigItem<Integer>("AOS_KEY_MAX_MINIDUMP_FILE_SIZE", 3145728);
        enableUploadAttachment = new ConfigItem<Boolean>("AOS_KEY_ENABLE_CRASH_UPLOAD_ATTACHMENT", true);
        uploadAttachmentRetryNum = new ConfigItem<Integer>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM", Integer.valueOf(1));
        uploadAttachmentTimeout = new ConfigItem<Integer>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_TIMEOUT", 15000);
        uploadAttachmentNetworkType = new ConfigItem<Integer>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE", Integer.valueOf(0));
        uploadAttachmentSize = new ConfigItem<Integer>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_SIZE", Integer.valueOf(10));
        uploadAttachmentBlockSize = new ConfigItem<Integer>("AOS_KEY_CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE", Integer.valueOf(1));
        truncateUploadAttachment = new ConfigItem<Boolean>("AOS_KEY_CRASH_UPLOAD_IS_TRUNCATE_ATTACHMENT", false);

        // A null default means readers see null until a strategy map supplies this key, and again
        // after any later map that lacks it.
        singleAttachmentAppId = new ConfigItem<String>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID", null);
        singleAttachmentAppVersion = new ConfigItem<String>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION", null);
        singleAttachmentExpUid = new ConfigItem<String>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID", null);
        singleAttachmentPath = new ConfigItem<String>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH", null);
        singleAttachmentForce = new ConfigItem<Boolean>("AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE", false);
        enableLogStatics = new ConfigItem<Boolean>("AOS_KEY_ENABLE_LOG_STATICS", true);
          logStaticsInterval = new ConfigItem<Integer>("AOS_KEY_LOG_STATICS_INTERVAL", Integer.valueOf(0));
          enableUserErrorReport = new ConfigItem<Boolean>("AOS_KEY_USER_ERROR_REPORT_ENABLE", true);
        enableMergeImprove = new ConfigItem<Boolean>("AOS_KEY_MERGE_IMPROVE", true);

        uploadErrorMaxWaitNum = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_MAX_WAIT_NUM", 1000);
        uploadErrorDropThreshold = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_DROP_THRESHOLD", Integer.valueOf(0));
        uploadErrorStackHashMapSize = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_STACK_HASH_MAP_SIZE", 200);
        // String array items stay null by default; only a present key produces an array, through
        // applyStringArrayOption.
        uploadErrorDisableTypes = new ConfigItem<String[]>("AOS_KEY_UPLOAD_ERROR_DISABLE_TYPE", null);
        keepUploadedMergeRecord = new ConfigItem<Boolean>("AOS_KEY_UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD", false);

        uploadErrorMapFlushInterval = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", Integer.valueOf(5));
        uploadErrorHashFlushTimes = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_TIMES", Integer.valueOf(20));
        uploadErrorHashFlushInterval = new ConfigItem<Integer>("AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_INTERVAL", Integer.valueOf(2));

        crashFilter = new ConfigItem<String>("AOS_KEY_CRASH_FILTER", null);
        crashRegularFilter = new ConfigItem<String>("AOS_KEY_CRASH_REGULAR_FILTER", null);
        callbackMaxTime = new ConfigItem<Integer>("AOS_KEY_CALLBACK_MAX_TIME", -1);

        disableLogcat = new ConfigItem<Boolean>("AOS_KEY_DISABLE_LOGCAT", false);
        forceDebug = new ConfigItem<Boolean>("AOS_KEY_FORCE_DEBUG", false);
        enableErrorUploadFrequencyControl = new ConfigItem<Boolean>("AOS_KEY_ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL", false);
        errorUploadFrequency = new ConfigItem<Integer>("AOS_KEY_ERROR_UPLOAD_FREQUENCY", Integer.valueOf(10));

        enableUploadFd = new ConfigItem<Boolean>("AOS_KEY_UPLOAD_FD", false);
        enableUploadStackSize = new ConfigItem<Boolean>("AOS_KEY_UPLOAD_STACK_SIZE", false);
        logcatBufferSize = new ConfigItem<Integer>("AOS_KEY_LOGCAT_BUFFER_SIZE", Integer.valueOf(0));

        enableErrorUploadAttachment = new ConfigItem<Boolean>("AOS_KEY_IS_ENABLE_ERROR_UPLOAD_ATTACHMENT", false);
        errorUploadAttachmentInterval = new ConfigItem<Integer>("AOS_KEY_ERROR_UPLOAD_ATTACHMENT_INTERVAL", 60);

        maxCustomErrorTypes = new ConfigItem<Integer>("AOS_KEY_MAX_CUSTOM_ERROR_TYPES", Integer.valueOf(10));

        backgroundAnrDumpType = new ConfigItem<Integer>("AOS_KEY_BACKGROUND_ANR_DUMP_TYPE", Integer.valueOf(0));
        enableGwpAsan = new ConfigItem<Boolean>("AOS_KEY_ENABLE_GWP_ASAN", false);
        enableMte = new ConfigItem<Boolean>("AOS_KEY_ENABLE_MTE", false);
        enableJavaStack = new ConfigItem<Boolean>("AOS_KEY_ENABLE_JAVA_STACK", true);
        enableUploadMemoryNearRegister = new ConfigItem<Boolean>("AOS_KEY_ENABLE_UPLOAD_MEMORY_NEAR_REGISTER", true);
        useTcp = new ConfigItem<Integer>("AOS_KEY_USE_TCP", Integer.valueOf(0)); // 0 - default, 1 - disable, 2 - enable

        enableAnrTraceGetUuid = new ConfigItem<Boolean>("AOS_KEY_ANR_TRACE_GET_UUID", true);
        fdMonitorInterval = new ConfigItem<Integer>("AOS_KEY_FD_MONITOR_INTERVAL", Integer.valueOf(0));
        fdMonitorLimit = new ConfigItem<Integer>("AOS_KEY_FD_MONITOR_LIMIT", Integer.valueOf(0));
        fdMonitorDumpType = new ConfigItem<Integer>("AOS_KEY_FD_MONITOR_DUMP_TYPE", Integer.valueOf(-1));
        bufferMapsSoNames = new ConfigItem<String[]>("AOS_KEY_BUFFER_MAPS_SO_NAMES", null);
    }

    /**
     * Single shared handle for calling applyStrategy; all option state is static, so there is only
     * one set of values regardless of how it is reached.
     */
    private static CloudStrategy instance = new CloudStrategy();

    /**
     * Pairs a strategy key with a fixed typed default and a mutable current value that starts
     * equal to the default. Because the default never changes, each apply can fall back to it when
     * a key is missing.
     */
    public static final class ConfigItem<T> {
        private final String key;
        private final T defaultValue;
        private T value;

        public ConfigItem(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public final String getKey() {
            return key;
        }

        public final void setValue(T value) {
            this.value = value;
        }

        public final T getDefaultValue() {
            return defaultValue;
        }

        public final T getValue() {
            return value;
        }
    }

    public static CloudStrategy getInstance() {
        return instance;
    }


    /**
     * Only the exact string "1" yields true; any other present value, such as "true" or "0",
     * yields false, and a missing key gives the default. For a null or empty map the item is reset
     * to its default instead of keeping its last value.
     */
    private static void applyBooleanOption(Map<String, String> strategy, ConfigItem<Boolean> option) {
        if (strategy == null || strategy.size() == 0 || option.getKey() == null) {
            option.setValue(option.getDefaultValue());
            return;
        }
        String rawValue = (String)strategy.get(option.getKey());
        Boolean value;
        if (rawValue != null) {
            value = rawValue.equals("1");
        } else {
            value = option.getDefaultValue().booleanValue();
        }

        option.setValue(value);
    }

    /**
     * Same fallback rules as the boolean helper. A present value is parsed as a decimal int, so
     * "15000" gives 15000 and "-1" gives -1.
     */
    private static void applyIntOption(Map<String, String> strategy, ConfigItem<Integer> option) {
        if (strategy == null || strategy.size() == 0 || option.getKey() == null) {
            option.setValue(option.getDefaultValue());
            return;
        }
        String rawValue = (String)strategy.get(option.getKey());
        Integer value;
        if (rawValue != null) {
            // A value that Integer.parseInt rejects, such as "" or "1.5", throws
            // NumberFormatException. Nothing here or in applyStrategy catches it, so items applied
            // after this one keep their previous values.
            value = Integer.parseInt(rawValue);
        } else {
            value = option.getDefaultValue().intValue();
        }

        option.setValue(value);
    }

    /**
     * A present value is used as is, including an empty string. A missing key, or a key mapped to
     * null, gives the default.
     */
    private static void applyStringOption(Map<String, String> strategy, ConfigItem<String> option) {
        String value;
        if (strategy != null && strategy.size() != 0 && option.getKey() != null) {
            value = (String)strategy.get(option.getKey());
            if (value == null) {
                value = option.getDefaultValue();
            }
        } else {
            value = option.getDefaultValue();
        }

        option.setValue(value);
    }

    /**
     * A present value is split on semicolons: "a;b;;" gives {"a","b"} because String.split drops
     * trailing empty strings, while "" gives a one-element array holding an empty string.
     */
    private static void applyStringArrayOption(Map<String, String> strategy, ConfigItem<String[]> option) {
        if (strategy != null && strategy.size() != 0 && option.getKey() != null) {
            String[] value;
            String rawValue = (String)strategy.get(option.getKey());
            if (rawValue != null) {
                value = rawValue.split(";");
            } else {
                value = option.getDefaultValue();
            }

            option.setValue(value);
        } else {
            option.setValue(option.getDefaultValue());
        }
    }

    /**
     * Expects the complete strategy on each call, since any item whose key is missing reverts to
     * its default. The steps after the option helpers read the freshly applied values, so moving
     * them earlier would push stale settings to other components.
     */
    public final void applyStrategy(Map<String, String> strategy) {
        applyBooleanOption(strategy, disableCrashSight);
        applyBooleanOption(strategy, flagB29);
        applyBooleanOption(strategy, enableSigkill);
        applyBooleanOption(strategy, flagB30);
        applyBooleanOption(strategy, flagB31);
        applyBooleanOption(strategy, flagB32);
        applyBooleanOption(strategy, enableSmallestDump);
        applyBooleanOption(strategy, enableAbortMsg);
        applyBooleanOption(strategy, enableLrTrace);
        applyIntOption(strategy, routineIntervalSec);
        applyIntOption(strategy, trimMemoryIntervalSec);
        applyIntOption(strategy, dumpMemoryMaxCount);
        applyBooleanOption(strategy, omitModuleName);
        applyBooleanOption(strategy, enableAnr);
        applyBooleanOption(strategy, enableAnrSigQuit);
        applyBooleanOption(strategy, enableAnrWatchdog);
        applyBooleanOption(strategy, anrCheckState);
        applyBooleanOption(strategy, dumpAnrNative);
        applyIntOption(strategy, anrCheckMsgTime);
        applyBooleanOption(strategy, enableAsyncReport);
        applyIntOption(strategy, callbackType);

        applyBooleanOption(strategy, enableUploadAttachment);
        applyIntOption(strategy, uploadAttachmentRetryNum);
        applyIntOption(strategy, uploadAttachmentTimeout);
        applyIntOption(strategy, uploadAttachmentNetworkType);
        applyIntOption(strategy, uploadAttachmentSize);
        applyIntOption(strategy, uploadAttachmentBlockSize);
        applyBooleanOption(strategy, truncateUploadAttachment);
        applyStringOption(strategy, singleAttachmentAppId);
        applyStringOption(strategy, singleAttachmentAppVersion);
        applyStringOption(strategy, singleAttachmentExpUid);
        applyStringOption(strategy, singleAttachmentPath);
        applyBooleanOption(strategy, singleAttachmentForce);

        applyBooleanOption(strategy, enableLogStatics);
        applyIntOption(strategy, logStaticsInterval);
        applyBooleanOption(strategy, enableUserErrorReport);
        applyBooleanOption(strategy, enableMergeImprove);

        applyIntOption(strategy, uploadErrorMaxWaitNum);
        applyIntOption(strategy, uploadErrorDropThreshold);
        applyIntOption(strategy, uploadErrorStackHashMapSize);
        applyStringArrayOption(strategy, uploadErrorDisableTypes);

        applyBooleanOption(strategy, keepUploadedMergeRecord);
        applyIntOption(strategy, uploadErrorMapFlushInterval);
        applyIntOption(strategy, uploadErrorHashFlushTimes);
        applyIntOption(strategy, uploadErrorHashFlushInterval);

        applyStringOption(strategy, crashFilter);
        applyStringOption(strategy, crashRegularFilter);
        applyIntOption(strategy, callbackMaxTime);

        applyBooleanOption(strategy, disableLogcat);
        applyBooleanOption(strategy, forceDebug);
        applyBooleanOption(strategy, enableErrorUploadFrequencyControl);
        applyIntOption(strategy, errorUploadFrequency);

        applyIntOption(strategy, maxCustomErrorTypes);

        applyBooleanOption(strategy, enableUploadFd);
        applyBooleanOption(strategy, enableUploadStackSize);
        applyIntOption(strategy, logcatBufferSize);
        applyBooleanOption(strategy, enableErrorUploadAttachment);
        applyIntOption(strategy, errorUploadAttachmentInterval);

        applyIntOption(strategy, backgroundAnrDumpType);
        applyBooleanOption(strategy, enableGwpAsan);
        applyBooleanOption(strategy, enableMte);
        applyBooleanOption(strategy, enableJavaStack);
        applyBooleanOption(strategy, enableMinidump);
        applyIntOption(strategy, maxMinidumpFileSize);
        applyBooleanOption(strategy, enableUploadMemoryNearRegister);
        applyIntOption(strategy, useTcp);

        applyBooleanOption(strategy, enableAnrTraceGetUuid);
        applyIntOption(strategy, fdMonitorInterval);
        applyIntOption(strategy, fdMonitorLimit);
        applyIntOption(strategy, fdMonitorDumpType);
        applyStringArrayOption(strategy, bufferMapsSoNames);

        // Stores every raw pair, including keys that no item uses, as a JSON string on AppInfo. A
        // null map leaves the previous strategyJson in place, while an empty map stores "{}".
        if (strategy != null) {
            AppInfo appInfo = AppInfo.getInstance();
            if (appInfo != null) {
                JSONObject strategyJson = new JSONObject();
                Iterator keyIterator = strategy.keySet().iterator();
                // The outer loop runs only once: it drains the key iterator, publishes the string
                // and breaks.
                while(true) {
                    while(keyIterator.hasNext()) {
                        String key = (String)keyIterator.next();

                        // A pair that put rejects is logged and skipped, so one bad pair does not
                        // lose the others.
                        try {
                            strategyJson.put(key, strategy.get(key));
                        } catch (Throwable e) {
                            CrashLog.error("strategy json add failed:" + key);
                        }
                    }

                    // The string is built only after all pairs are added, so strategyJson is
                    // replaced in one step with the whole map.
                    appInfo.strategyJson = strategyJson.toString();
                    CrashLog.info("strategyStr = " + appInfo.strategyJson);
                    break;
                }
            }
        }

        // Pushed on every call, so a strategy without this key also restores the default of 1000
        // in ErrorUploadManager.
        ErrorUploadManager.getInstance().setMaxWaitNum((Integer)uploadErrorMaxWaitNum.getValue());
        // Only switches debug mode on. A false or missing value does not turn off debug mode that
        // is already set.
        if ((Boolean) forceDebug.getValue()) {
            CrashReport.setDebug(true);
            CrashLog.error("Cloud control opens debug mode!");
        }

        // Value 2 persists "enable" and 1 persists "disable" under a key built from the app id.
        // Any other value writes nothing, so a choice stored by an earlier call stays in
        // LocalStore.
        if (useTcp.getValue().intValue() == 2) {
            LocalStore store = LocalStore.getInstance();
            if (store != null) {
                store.put(1004, "NOT_USE_TCP_" + AppInfo.getInstance().getAppId(), "enable".getBytes(), null, true);
            }
        } else if (useTcp.getValue().intValue() == 1) {
            LocalStore store = LocalStore.getInstance();
            if (store != null) {
                store.put(1004, "NOT_USE_TCP_" + AppInfo.getInstance().getAppId(), "disable".getBytes(), null, true);
            }
        }

        // Zero or negative leaves CrashSettings unchanged. A positive value is shifted left by 10,
        // that is multiplied by 1024, so 64 becomes 65536.
        if (logcatBufferSize.getValue().intValue() > 0) {
            CrashSettings.logcatBufferSize = logcatBufferSize.getValue().intValue() << 10;
        }

    }

}

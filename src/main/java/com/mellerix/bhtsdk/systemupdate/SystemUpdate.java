/*
 * Drives an external system update service through started-service intents and broadcasts.
 * startSystemUpdate checks that the service package is installed and not already running,
 * registers a receiver for the completion broadcast, and starts the service with the package path
 * and option extras; completion then reaches the listener asynchronously. getLastResult makes the
 * same checks and registers a result receiver on a private HandlerThread. It then starts the
 * service with the get-result action and blocks the calling thread, polling volatile flags until
 * the reply arrives or about 60 seconds pass. The listener, the result object and the flags are
 * instance state shared between these calls and the receivers.
 */
package com.mellerix.bhtsdk.systemupdate;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.Objects;

/**
 * システムアップデートを行います。<br>
 * startSystemUpdateで更新を開始し、完了通知を受けるとonSystemUpdateCompletedが呼ばれます。<br>
 * 前回の更新結果はgetLastResultで取得します。
 */
public class SystemUpdate {
    /**
     * Used both to address intents and to find the service in the installed and running lists.
     */
    private static final String INTENT_SERVICE_PACKAGE = "com.mellerix.systemupdateservice";

    private static final String INTENT_SERVICE_NAME =
            "com.mellerix.systemupdateservice.SystemUpdateService";
    /**
     * Actions sent to the service; the next two constants are the broadcasts it replies with.
     */
    private static final String INTENT_ACTION_START =
            "com.mellerix.systemupdateservice.action.START";
    private static final String INTENT_ACTION_GET_RESULT =
            "com.mellerix.systemupdateservice.action.GET_RESULT";
    private static final String INTENT_GET_RESULT_COMPLETED =
            "com.mellerix.systemupdateservice.action.GET_RESULT_COMPLETED";
    private static final String INTENT_UPDATE_COMPLETED =
            "com.mellerix.systemupdateservice.action.UPDATE_COMPLETED";

    /**
     * The first four keys are read from replies, and the last three are sent with the start
     * request; they must match the names the service uses.
     */
    private static final String INTENT_EXTRA_IS_SUCCESS = "isSuccess";
    private static final String INTENT_EXTRA_FINISH_TIME = "getFinishTime";
    private static final String INTENT_EXTRA_ERROR_CODE = "getErrorCode";
    private static final String INTENT_EXTRA_EXISTS_RESULT = "existsResult";
    private static final String INTENT_EXTRA_PACKAGE_PATH = "PackagePath";
    private static final String INTENT_EXTRA_CHECK_BATTERY = "CheckBattery";
    private static final String INTENT_EXTRA_USE_INTERNAL_STORAGE = "UseInternalStorage";

    /**
     * Counts poll rounds, not time. The check fires once the count exceeds 600, so up to 601
     * sleeps of SLEEP_TIME, about 60.1 s, pass before the timeout exception.
     */
    private static final int GET_RESULT_TIMEOUT = 600; // 60sec
    private static final int SLEEP_TIME = 100; // 100msec

    /**
     * Set by startSystemUpdate and called by the completion receiver. Each new start on this
     * instance replaces it.
     */
    private SystemUpdateListener mSystemUpdateListener = null;
    /**
     * Replaced at the start of each getLastResult so the receiver fills a fresh object, which is
     * then returned.
     */
    private SystemUpdateResult mSystemUpdateResult = new SystemUpdateResult();
    // written on the receiver's handler thread, polled by the caller's thread
    private volatile boolean mIsGetResultCompleted = false;
    /**
     * The receiver writes this before mIsGetResultCompleted. So once the polling thread sees
     * completion, it also sees this value and the result fields set earlier on the receiver
     * thread.
     */
    private volatile boolean mExistResultFile = false;

    /**
     * The installed and running checks throw before anything is registered, so a failed check
     * leaves no receiver behind.
     */
    public void startSystemUpdate(Context context, SystemUpdateListener systemupdateListener,
                                  String path, boolean checkBattery, boolean useInternalStorage)
            throws SystemUpdateException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(systemupdateListener, "SystemUpdateListener must not be null.");
        Objects.requireNonNull(path, "PackagePath must not be null.");

        if (!isServiceInstalled(context)) {
            throw new SystemUpdateException(SystemUpdateException.ErrorCode.UPDATE_SERVICE_NOT_INSTALLED);
        }

        if (isServiceActive(context)) {
            throw new SystemUpdateException(SystemUpdateException.ErrorCode.SYSTEM_UPDATE_ALREADY_STARTED);
        }

        // register receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_UPDATE_COMPLETED);
        // Registered before the service is started so the completion broadcast cannot arrive
        // before anyone listens. The receiver unregisters itself on its first completion.
        context.registerReceiver(mUpdateCompletedBroadcastReceiver, intentFilter);

        // In place before startService, so the listener is set by the time this update can report
        // completion.
        mSystemUpdateListener = systemupdateListener;

        final Intent intent = new Intent(INTENT_SERVICE_NAME);
        intent.setPackage(INTENT_SERVICE_PACKAGE);
        intent.setAction(INTENT_ACTION_START);
        intent.putExtra(INTENT_EXTRA_PACKAGE_PATH, path);
        intent.putExtra(INTENT_EXTRA_CHECK_BATTERY, checkBattery);
        intent.putExtra(INTENT_EXTRA_USE_INTERNAL_STORAGE, useInternalStorage);
        // Returns at once; the update runs in the service and this method does not wait for it.
        context.startService(intent);
    }

    public SystemUpdateResult getLastResult(Context context) throws SystemUpdateException {
        Objects.requireNonNull(context, "Context must not be null.");

        if (!isServiceInstalled(context)) {
            throw new SystemUpdateException(SystemUpdateException.ErrorCode.UPDATE_SERVICE_NOT_INSTALLED);
        }

        if (isServiceActive(context)) {
            throw new SystemUpdateException(SystemUpdateException.ErrorCode.SYSTEM_UPDATE_ALREADY_STARTED);
        }

        // A new object per call, so a caller holding an earlier result does not see it
        // overwritten.
        mSystemUpdateResult = new SystemUpdateResult();

        // Reset before registering, so a completion from an earlier call cannot end this wait
        // early.
        mIsGetResultCompleted = false;

        // register receiver
        HandlerThread thread = new HandlerThread("GetResultThread");
        thread.start();
        Looper looper = thread.getLooper();
        Handler mHandler = new Handler(looper);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_GET_RESULT_COMPLETED);
        context.registerReceiver(
                mGetResultCompletedBroadcastReceiver, intentFilter, null, mHandler);

        final Intent intent = new Intent(INTENT_SERVICE_NAME);
        intent.setPackage(INTENT_SERVICE_PACKAGE);
        intent.setAction(INTENT_ACTION_GET_RESULT);
        context.startService(intent);

        int TimeOutCount = 0;
        // Each round sleeps 100 ms and adds one to the count. The loop ends when the receiver sets
        // the flag or the count passes GET_RESULT_TIMEOUT.
        while (!mIsGetResultCompleted) {
            if (GET_RESULT_TIMEOUT < TimeOutCount) {
                // The receiver is unregistered and the handler thread stopped before throwing, so
                // the timeout leaves nothing registered.
                context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
                thread.quitSafely();
                throw new SystemUpdateException(SystemUpdateException.ErrorCode.UPDATE_SERVICE_NO_REPLY);
            }
            try {
                Thread.yield();
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // The interrupt status is restored so callers can still see it. The interruption
                // itself is reported as UPDATE_SERVICE_NO_REPLY after the same cleanup.
                Thread.currentThread().interrupt();
                context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
                thread.quitSafely();
                throw new SystemUpdateException(SystemUpdateException.ErrorCode.UPDATE_SERVICE_NO_REPLY);
            }
            TimeOutCount++;
        }

        context.unregisterReceiver(mGetResultCompletedBroadcastReceiver);
        thread.quitSafely();

        // A reply saying no result exists becomes RESULT_FILE_NOT_FOUND instead of an empty result
        // object.
        if (!mExistResultFile) {
            throw new SystemUpdateException(SystemUpdateException.ErrorCode.RESULT_FILE_NOT_FOUND);
        }

        return mSystemUpdateResult;
    }

    /**
     * Receiver of GetResultCompleted
     */
    private final BroadcastReceiver mGetResultCompletedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignores any broadcast other than the get-result reply.
            if ((action == null)
                    || (!action.equals(INTENT_GET_RESULT_COMPLETED))) {
                return;
            }

            // A missing existsResult extra counts as false, and then the result fields are left
            // untouched.
            mExistResultFile = intent.getBooleanExtra(INTENT_EXTRA_EXISTS_RESULT, false);
            if (mExistResultFile) {
                // Missing extras give false for success and null for the finish time and the error
                // code strings.
                boolean isSuccess = intent.getBooleanExtra(INTENT_EXTRA_IS_SUCCESS, false);
                mSystemUpdateResult.setSuccess(isSuccess);
                String finishTime = intent.getStringExtra(INTENT_EXTRA_FINISH_TIME);
                mSystemUpdateResult.setFinishTime(finishTime);
                String errorCode = intent.getStringExtra(INTENT_EXTRA_ERROR_CODE);
                mSystemUpdateResult.setErrorCode(errorCode);
            }
            // Set last, after all result data, so the polling thread never sees completion before
            // the data.
            mIsGetResultCompleted = true;
        }
    };

    /**
     * Receiver of UpdateCompleted
     */
    private final BroadcastReceiver mUpdateCompletedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ((action == null)
                    || (!action.equals(INTENT_UPDATE_COMPLETED))) {
                return;
            }
            // Unregisters itself before notifying, so each startSystemUpdate registration notifies
            // the listener at most once.
            context.unregisterReceiver(this);
            mSystemUpdateListener.onSystemUpdateCompleted();
        }
    };

    /**
     * Check if the service is installed.
     */
    private boolean isServiceInstalled(Context context){
        PackageManager pm = context.getPackageManager();
        // Matches the package name exactly against the installed applications, and returns true if
        // any entry matches.
        List<ApplicationInfo> listAppInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        boolean exists = false;
        for (ApplicationInfo appInfo : listAppInfo) {
            if ( appInfo.packageName.equals( INTENT_SERVICE_PACKAGE ) ){
                exists = true ;
            }
        }
        return exists;
    }

    /**
     * Check if the service is active.
     */
    private boolean isServiceActive(Context context) {
        boolean isActive = false;

        ActivityManager activityManager
                = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // If ActivityManager is unavailable, the service counts as inactive. Any listed
            // service whose class name equals INTENT_SERVICE_NAME counts as active, whatever its
            // package.
            List<ActivityManager.RunningServiceInfo> serviceList =
                    activityManager.getRunningServices(Integer.MAX_VALUE);
            for(ActivityManager.RunningServiceInfo item :serviceList){
                if (item.service.getClassName().equals(INTENT_SERVICE_NAME)) {
                    isActive = true;
                }
            }
        }

        return isActive;
    }

    /**
     * Called from the completion receiver, which is registered without a handler and so runs on
     * the main thread.
     */
    public interface SystemUpdateListener {
        void onSystemUpdateCompleted();
    }
}

/*
 * Binds to the same SNTP settings service and AIDL interface as the SNTP library, and exposes its
 * calls for switching automatic time and automatic time zone and for setting the system clock.
 * create builds an explicit intent and constructs an instance that binds at once. The caller gets
 * the instance only when the inner connection stores the proxy and onConnected calls the listener.
 * The proxy and the listener are shared by the binder callbacks, destroy and the setter methods,
 * with mLock guarding the callback and teardown paths. Use the instance after the listener fires,
 * and call destroy when finished.
 */
package com.mellerix.bhtsdk.systemsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.mellerix.sntpsettingsservice.ISntpSettingsAPI;

import java.util.Objects;

public class SystemSettingsLibrary {
    /** パッケージ名 */
    private static final String PACKAGE_NAME = "com.mellerix.sntpsettingsservice" ;
    /** SntpSettingsServiceサービス名 */
    private static final String SERVICE_NAME = "com.mellerix.sntpsettingsservice.SntpSettingService" ;
    /** コンテキスト */
    private Context mContext = null;
    /** システム設定ライブラリです */
    private SystemSettingsLibrary mlSystemSettingsLibrary = null;
    /** SntpSettingsAPIをバインドします */
    private ISntpSettingsAPI mISntpSettingsAPI = null;
    /** SntpSettingsService生成通知用リスナーです */
    private SystemSettingsListener mSystemSettingsListener = null;
    /** ライブラリの排他制御を行うオブジェクトです */
    private final Object mLock = new Object() ;
    /** ログに使用するタグ */
    private static final String TAG = "SystemSettingsLibrary" ;
    /** サービスに接続するためのクラスです */
    private ServiceConnection mConnection = new SystemServiceConnection();

    /**
     * コンストラクタ
     *
     * @param intent インテントです
     * @param context コンテキストです
     * @param systemSettingsListener 生成通知用リスナーを設定します
     */
    public SystemSettingsLibrary(Intent intent, Context context, SystemSettingsListener systemSettingsListener) {
        // Kept so destroy unbinds through the same context that bound.
        mContext = context;
        // onConnected skips the notification when this is null, and destroy clears it.
        mSystemSettingsListener = systemSettingsListener;

        // Binding is asynchronous: the proxy is set later in onServiceConnected, not before the
        // constructor returns. BIND_AUTO_CREATE starts the service if needed.
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            // A failed bind is only logged. No exception is thrown, and the listener is not
            // called.
            context.unbindService(mConnection);
            Log.e(TAG, "SystemSettingsService bindService  Connection Err");
        }
    }

    /**
     * インターフェースを取得してライブラリを生成します
     *
     * @param context コンテキストを設定します
     * @param systemSettingsListener SystemSettingsLibraryの生成に必要なリスナーを設定します
     */
    public static void create(Context context, SystemSettingsListener systemSettingsListener) {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(systemSettingsListener, "SystemSettingsListener must not be null.");

        // Same explicit intent as the SNTP library: the AIDL interface name as the action, plus
        // the fixed package and service class.
        final Intent intent = new Intent(ISntpSettingsAPI.class.getName());
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));
        // The instance is not returned and reaches the caller only through
        // onSystemSettingsCreated.
        new SystemSettingsLibrary(intent, context, systemSettingsListener);
    }

    /**
     * SntpSettingsAPIへの接続を行った時に実行されるコールバックです
     */
    private void onConnected() {
        // Holding mLock means a concurrent destroy either runs first, leaving the listener null so
        // the call is skipped, or waits until the listener returns.
        synchronized (mLock) {
            if (null != mSystemSettingsListener) {
                mSystemSettingsListener.onSystemSettingsCreated(this);
            }
        }
    }

    /**
     * SntpSettingsAPIからの切断とライブラリの解放を行います
     */
    public void destroy() {
        // Shares mLock with the connection callbacks so teardown cannot interleave with a connect
        // notification.
        synchronized (mLock) {
            if (null != mContext) {
                if (null != mConnection) {
                    mContext.unbindService(mConnection);
                    // Nulling the connection and the context makes a repeated destroy skip
                    // unbindService.
                    mConnection = null;
                    mISntpSettingsAPI = null;
                }
                mContext = null;
            }

            mSystemSettingsListener = null ;
        }
    }

    /**
     * 日付と時刻の自動設定の有効・無効を変更します。
     *
     * @param autoOnOff 自動設定の値を設定します
     * @return 変更結果を返却します。成功はtrue失敗はfalseです
     */
    public boolean setAutoTime(int autoOnOff) {
        // Returns false when there is no proxy or when the remote call throws; otherwise returns
        // the service's own result.
        if (null != mISntpSettingsAPI) {
            try {
                // The int is forwarded unchanged, so the service decides which values it accepts.
                return mISntpSettingsAPI.setAutoTime(autoOnOff);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        return false;
    }

    /**
     * タイムゾーンの自動設定の有効・無効を変更します。
     *
     * @param autoTimeZone 自動設定の値を設定します
     * @return 変更結果を返却します。成功はtrue失敗はfalseです
     */
    public boolean setAutoTimeZone(int autoTimeZone) {
        if (null != mISntpSettingsAPI) {
            try {
                // Same pattern as setAutoTime: the int goes through unchanged, and no proxy or an
                // exception gives false.
                return mISntpSettingsAPI.setAutoTimeZone(autoTimeZone);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        return false;
    }

    /**
     * 現在のシステム時刻を変更します
     *
     * @param currentTimeMillis 設定する時刻（ミリ秒）です
     * @return 設定の結果  成功はtrue失敗はfalseです
     */
    public boolean setCurrentTimeMillis(long currentTimeMillis) {
        if (null != mISntpSettingsAPI) {
            try {
                // Milliseconds are passed through unchanged.
                return mISntpSettingsAPI.setCurrentTimeMillis(currentTimeMillis);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return false;
    }
    /**
     * SntpSettingsService生成通知用リスナーです
     */
    public interface SystemSettingsListener {
        /**
         *生成通知を受け取ります
         */
        void onSystemSettingsCreated(SystemSettingsLibrary systemSettingsLibrary);

    }

    /**
     * サービスに接続するためのクラスです
     */
    private class SystemServiceConnection implements ServiceConnection {
        /**
         * Service connected.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (mLock) {
                // The typed proxy is stored under mLock so the write is ordered against destroy.
                mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
                Log.i(TAG, "SNTPServiceConnection");
            }
            // onConnected takes mLock itself, so the listener sees the proxy already set.
            onConnected();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (mLock) {
                Log.i(TAG, "SNTPServiceDisconnected");

                // Until a later onServiceConnected stores a new proxy, the setters return false.
                // That reconnect would notify the listener again.
                mISntpSettingsAPI = null;
            }

        }
    }

}

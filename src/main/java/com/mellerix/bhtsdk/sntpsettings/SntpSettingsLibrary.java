/*
 * Binds to a separate SNTP settings service over AIDL and exposes its calls for starting and
 * stopping SNTP sync, reading the current SNTP settings, switching automatic date and time, and
 * setting the clock. create builds an explicit intent and constructs an instance whose constructor
 * binds at once. The caller receives the instance only through the listener, after the inner
 * connection class has stored the service proxy and called onConnected. The proxy and the listener
 * are shared by the binder callbacks, destroy and the API methods, and mLock guards the callback
 * and teardown paths. Use the instance only after the listener fires, and call destroy when
 * finished; after that the API methods return false or null.
 */
package com.mellerix.bhtsdk.sntpsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.mellerix.sntpsettingsservice.ISntpSettingsAPI;

import java.util.Objects;

public class SntpSettingsLibrary {
    /** パッケージ名 */
    private static final String PACKAGE_NAME = "com.mellerix.sntpsettingsservice" ;
    /** SntpSettingsServiceサービス名 */
    private static final String SERVICE_NAME = "com.mellerix.sntpsettingsservice.SntpSettingService" ;
    /** コンテキスト */
    private Context mContext = null;
    /** SNTP機能の設定ライブラリです */
    private SntpSettingsLibrary mlSntpSettingsLibrary = null;
    /** SntpSettingsAPIをバインドします */
    private ISntpSettingsAPI mISntpSettingsAPI = null;
    /** SntpSettingsService生成通知用リスナーです */
    private SntpSettingsListener mSntpSettingsListener = null;
    /** ライブラリの排他制御を行うオブジェクトです */
    private final Object mLock = new Object() ;
    /** ログに使用するタグ */
    private static final String TAG = "SntpSettingsLibrary" ;
    /** サービスに接続するためのクラスです */
    private ServiceConnection mConnection = new SNTPServiceConnection();

    /**
     * コンストラクタ
     *
     * @param intent インテントです
     * @param context コンテキストです
     * @param sntpSettingsListener 生成通知用リスナーを設定します
     */
    public SntpSettingsLibrary(Intent intent, Context context, SntpSettingsListener sntpSettingsListener) {
        // Stored so destroy can unbind later through the same context that did the binding.
        mContext = context;
        // onConnected skips the notification when this is null, and destroy clears it.
        mSntpSettingsListener = sntpSettingsListener;

        // BIND_AUTO_CREATE starts the service if it is not running. Binding is asynchronous, so
        // the proxy is not set when the constructor returns; it arrives later in
        // onServiceConnected.
        if (!context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            // On a failed bind the connection is released and the error is only logged. No
            // exception reaches the caller, and the listener is not called.
            context.unbindService(mConnection);
            Log.e(TAG, "SntpSettingsService bindService  Connection Err");
        }
    }

    /**
     * インターフェースを取得してライブラリを生成します
     *
     * @param context コンテキストを設定します
     * @param sntpSettingsListener SntpSettingsLibraryの生成に必要なリスナーを設定します
     */
    public static void create(Context context, SntpSettingsListener sntpSettingsListener) {
        // Both arguments are checked before any binding, so a null fails at once with
        // NullPointerException.
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(sntpSettingsListener, "SntpSettingsListener must not be null.");

        // The action is the AIDL interface's fully qualified name, and the explicit component
        // sends the intent to the package and service class constants.
        final Intent intent = new Intent(ISntpSettingsAPI.class.getName());
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));
        // The new instance is not returned; the caller gets it only through onSntpSettingsCreated
        // once the service connects.
        new SntpSettingsLibrary(intent, context, sntpSettingsListener);
    }

    /**
     * SntpSettingsAPIへの接続を行った時に実行されるコールバックです
     */
    private void onConnected() {
        // Runs after the proxy has been stored. Because it holds mLock, a concurrent destroy
        // either finishes first, leaving the listener null so the call is skipped, or waits until
        // the listener returns.
        synchronized (mLock) {
            if (null != mSntpSettingsListener) {
                mSntpSettingsListener.onSntpSettingsCreated(this);
            }
        }
    }

    /**
     * SntpSettingsAPIからの切断とライブラリの解放を行います
     */
    public void destroy() {
        // Takes the same lock as the connection callbacks, so teardown and a connect notification
        // do not interleave.
        synchronized (mLock) {
            if (null != mContext) {
                // After the first call mContext is null, so a second destroy skips unbindService
                // entirely.
                if (null != mConnection) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    // With the proxy cleared, the API methods fall back to their false or null
                    // result.
                    mISntpSettingsAPI = null;
                }
                mContext = null;
            }

            mSntpSettingsListener = null ;
        }
    }

    /**
     * SNTPの同期を開始します。
     *
     * @param serverNm サーバ名を入力します
     * @param intervalTime SNTPの同期間隔を設定します
     * @return SNTPの同期の結果を返却します。 true:同期開始 falseは同期失敗です。
     */
    public boolean startSntpSync(String serverNm, int intervalTime) {
        // false covers three cases: a refused request, no connected proxy, or a remote call that
        // threw.
        if (null != mISntpSettingsAPI) {
            try {
                // The arguments are passed through unchecked, so the service alone decides how to
                // treat an empty server name or a non-positive interval.
                return mISntpSettingsAPI.startSntpSync(serverNm, intervalTime);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null" before it is
                // logged.
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return false;
    }

    /**
     * SNTPの同期を停止します。
     *
     * @return SNTPの停止の結果を返却します。trueは停止成功、falseは停止失敗です。
     */
    public boolean stopSntpSync() {
        if (null != mISntpSettingsAPI) {
            try {
                // Same handling as startSntpSync: with no proxy, or when the call throws, the
                // result is false.
                return mISntpSettingsAPI.stopSntpSync();
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return false;
    }

    /**
     * 現在設定されているSNTPの情報を返却します。
     *
     * @return SNTPの設定情報を返却します。取得できない場合はnullです。
     */
    public SntpSettingInfo getSntpSetting() {
        if (null != mISntpSettingsAPI) {
            try {
                // Three separate remote calls read the values one after another. If any of them
                // throws, the values read so far are dropped and the method returns null.
                boolean onOff = mISntpSettingsAPI.getSntpState();
                int intervalTime = mISntpSettingsAPI.getIntervalTime();
                String serverName = mISntpSettingsAPI.getServerNm();

                // The constructor takes state, then server name, then interval, which differs from
                // the order of the reads above.
                return new SntpSettingInfo(onOff, serverName , intervalTime);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return null;
    }

    /**
     * 「日付と時刻の自動設定」の状態を変更します
     *
     * @param autoOnOff 「日付と時刻の自動設定」の状態を設定します
     * @return 変更の結果を返却します。成功はtrue失敗はfalseです
     */
    public boolean setAutoTimeOnOff(boolean autoOnOff) {
        boolean ret = false;

        if (null != mISntpSettingsAPI) {
            try {
                // The service returns a state, and that state is compared with the request instead
                // of being used directly as a success flag.
                boolean result = mISntpSettingsAPI.setAutoTimeOnOff(autoOnOff);
                // Asking for false and getting false gives true. Asking for true and getting false
                // gives false.
                if (result == autoOnOff) {
                    ret = true;
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        // ret stays false when there is no proxy or when the remote call throws.
        return ret;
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
                // The value is the new clock time in milliseconds and is passed on unchanged.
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
    public interface SntpSettingsListener {
        /**
         *生成通知を受け取ります
         */
        void onSntpSettingsCreated(SntpSettingsLibrary sntpSettingsLibrarys);

    }

    /**
     * サービスに接続するためのクラスです
     */
    private class SNTPServiceConnection implements ServiceConnection {
        /**
         * Service connected.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (mLock) {
                // asInterface turns the raw binder into the typed interface. Storing it under
                // mLock orders the write against destroy.
                mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
                Log.i(TAG, "SNTPServiceConnection");
            }
            // Called outside the lock block, but onConnected takes mLock itself, so the listener
            // runs with the proxy already set.
            onConnected();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            synchronized (mLock) {
                Log.i(TAG, "SNTPServiceDisconnected");

                // The API methods return false or null until onServiceConnected runs again. If it
                // does, it stores a new proxy and notifies the listener a second time.
                mISntpSettingsAPI = null;
            }

        }
    }

}

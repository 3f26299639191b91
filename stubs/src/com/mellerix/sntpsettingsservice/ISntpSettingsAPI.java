/*
 * Stand-in for the AIDL interface of the BHT handhelds' SNTP settings service
 * (com.mellerix.sntpsettingsservice), which the bhtsdk SntpSettingsLibrary and
 * SystemSettingsLibrary bind to. The service exists only on those devices, so no binder ever
 * reaches asInterface here; it hands back an implementation living in the same process.
 */
package com.mellerix.sntpsettingsservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISntpSettingsAPI extends IInterface {
    boolean startSntpSync(String serverNm, int intervalTime) throws RemoteException;

    boolean stopSntpSync() throws RemoteException;

    boolean getSntpState() throws RemoteException;

    int getIntervalTime() throws RemoteException;

    String getServerNm() throws RemoteException;

    boolean setAutoTimeOnOff(boolean autoOnOff) throws RemoteException;

    boolean setCurrentTimeMillis(long currentTimeMillis) throws RemoteException;

    boolean setAutoTime(int autoOnOff) throws RemoteException;

    boolean setAutoTimeZone(int autoTimeZone) throws RemoteException;

    abstract class Stub extends Binder implements ISntpSettingsAPI {
        private static final String DESCRIPTOR = "com.mellerix.sntpsettingsservice.ISntpSettingsAPI";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISntpSettingsAPI asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISntpSettingsAPI ? (ISntpSettingsAPI) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

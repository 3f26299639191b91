/*
 * Bound service that hands the system the binder of a SyncAdapter created in onCreate. The adapter
 * is kept in a static field and is assigned under LOCK.
 */
package si.garleno.picturessync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {

   @Override
   public void onCreate() {
      synchronized (LOCK) {
         syncAdapter = new SyncAdapter(this, false);
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      // The platform runs onCreate before onBind, so syncAdapter is already assigned here.
      return syncAdapter.getSyncAdapterBinder();
   }

   private static final Object LOCK = new Object();

   private static SyncAdapter syncAdapter;
}

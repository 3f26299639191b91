/*
 * Content observer whose callbacks are delivered on the main thread. Each change notification only
 * writes an info log line, and nothing is reloaded.
 */
package si.garleno.picturessync;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class PhotoObserver extends ContentObserver {

   public PhotoObserver() {
      // A Handler on the main Looper makes onChange run on the UI thread.
      super(new Handler(Looper.getMainLooper()));
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      refreshPhotos();
   }
   
   private void refreshPhotos() {
	   Log.i(getClass().getName(),"Photos data has changed!");
   }
}

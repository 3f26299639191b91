package si.garleno.picturessync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the Authenticator of the photo sync account for the system.
 */
public class AuthenticatorService extends Service {

   private Authenticator authenticator;

   @Override
   public void onCreate() {
      authenticator = new Authenticator(this);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return authenticator.getIBinder();
   }
}

/*
 * Sets up the process before any activity runs. It wraps the base context for language, installs
 * multidex, initialises Firebase with crash collection turned off in debug builds, applies the
 * screen language, and starts BarcodeScanService unless a running instance is found. The language
 * is applied again on each configuration change, and the service is stopped in onTerminate.
 */
package si.garleno;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import si.garleno.services.BarcodeScanService;
import si.garleno.supportclasses.CommonFunctions;

public class App extends Application {

  /**
   * Intent for BarcodeScanService, kept so that onTerminate stops the same service. It is null
   * until onCreate runs.
   */
  Intent barcodeScanService;

  @Override
  protected void attachBaseContext(Context base) {
    Context newBase = CommonFunctions.wrapContextWithLanguage(base);

    MultiDex.install(this);

    super.attachBaseContext(newBase);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    FirebaseApp.initializeApp(this);

    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!BuildConfig.DEBUG);

    CommonFunctions.setScreenLanguage(this);

    barcodeScanService = new Intent(this, BarcodeScanService.class);
    if (!isBarcodeScanServiceRunning()) {
      startService(barcodeScanService);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    CommonFunctions.setScreenLanguage(this);
  }

  private boolean isBarcodeScanServiceRunning() {
    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE lifts the limit on how many running services are returned. The service
    // counts as running if any entry's class name equals BarcodeScanService's full class name.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (BarcodeScanService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onTerminate() {
    if (barcodeScanService != null) {
      stopService(barcodeScanService);
    }
    super.onTerminate();
  }
}

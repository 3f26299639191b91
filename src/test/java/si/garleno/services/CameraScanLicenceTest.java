package si.garleno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import si.garleno.TachyoniqScan;
import si.garleno.supportclasses.Utils;

@RunWith(RobolectricTestRunner.class)
public class CameraScanLicenceTest {

    @Test
    public void cameraScanStaysBehindTheDecoderLicence() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new Utils(caller).startBarcodeScanning();
        Intent toScanner = shadowOf(caller).getNextStartedActivityForResult().intent;

        TachyoniqScan scanner = Robolectric.buildActivity(TachyoniqScan.class, toScanner).setup().get();
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();

        // The decoder's activation is refused, and instead of the camera the screen asks for a
        // licence file; nothing is handed back to the caller.
        assertEquals("Neveljavno", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) shadowOf(scanner).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertNull(shadowOf(scanner).getResultIntent());
    }
}

package si.garleno.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.first;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.takeAssignedPickingOrder;
import static si.garleno.TestScreens.touch;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import si.garleno.PickingDocPositionList;
import si.garleno.R;
import si.garleno.TachyoniqScan;
import si.garleno.TestTerminal;

@RunWith(RobolectricTestRunner.class)
public class CameraScanLicenceTest {

    /** A position list's camera scan (menu item action_barcode_scan) opens TachyoniqScan, which stays behind the decoder's licence. */
    @Test
    public void cameraScanStaysBehindTheDecoderLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestTerminal.install(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        takeAssignedPickingOrder(mainMenu(TestTerminal.USER)).findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        open(PickingDocPositionList.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_barcode_scan));
        TachyoniqScan scanner = open(TachyoniqScan.class);
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        idle();

        // The decoder's activation is refused, and instead of the camera the screen asks for a
        // licence file; nothing is handed back to the list.
        assertEquals("Neveljavno", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) shadowOf(scanner).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertNull(shadowOf(scanner).getResultIntent());
        // the start button, below the scanner frame, asks for the licence file again
        touch(scanner.findViewById(R.id.fab));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) shadowOf(scanner).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // the toolbar's up arrow leaves the screen
        touch(first(scanner.findViewById(R.id.top_toolbar), ImageButton.class));
        assertTrue(scanner.isFinishing());
    }
}

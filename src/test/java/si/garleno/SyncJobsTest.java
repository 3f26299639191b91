package si.garleno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.deliverPush;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openMenuRow;
import static si.garleno.TestScreens.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.GPS;
import si.garleno.domain.Head;
import si.garleno.picturessync.AccountGeneral;
import si.garleno.picturessync.PhotoContract;
import si.garleno.picturessync.SyncAdapter;
import si.garleno.supportclasses.GPSPullService;
import si.garleno.supportclasses.IFC;

/** Background jobs: the product photo sync, the GPS fix of a parcel delivery, the push that uploads the database. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainMenuCreatesThePhotoAccountWhoseSyncBringsTheProductPhotos() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        MainMenuActivity menu = mainMenu(TestTerminal.USER);

        Account account = AccountGeneral.getAccount();
        assertTrue(Arrays.asList(AccountManager.get(menu).getAccounts()).contains(account));
        assertTrue(ContentResolver.getSyncAutomatically(account, PhotoContract.CONTENT_AUTHORITY));
        assertTrue(ShadowContentResolver.getStatus(account, PhotoContract.CONTENT_AUTHORITY).syncRequests > 0);
        assertEquals(0, db.GetPhotoMetaData("P003").size());

        // the system runs the requested sync on the adapter SyncService binds
        new SyncAdapter(app, false).onPerformSync(account, new Bundle(), PhotoContract.CONTENT_AUTHORITY, null, new SyncResult());
        assertEquals(1, db.GetPhotoMetaData("P003").size());
        byte[] served = (byte[]) TestTerminal.stored("SELECT Data FROM SrvPhoto WHERE Guid = ?", "9b0e4f0e-0000-4000-8000-000000000001");
        assertArrayEquals(served, Files.readAllBytes(new File(db.GetPhotoMetaData("P003").get(0).storagePath).toPath()));
    }

    @Test
    public void parcelDeliveryStartsTheGpsServiceWhichFixesTheHeadAtTheFirstLocation() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        // the carrier (firm 2) has GPS fixes switched on for its parcel deliveries (document setting 15136)
        TestTerminal.firmSetting(app, c, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (-1, 2, 15136, 1)");
        DbComm db = new DbComm(app);

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openMenuRow(mainMenu("CIRIL"), 10029);
        ListView lvDocuments = open(CvarParcelDeliveryDocList.class).findViewById(R.id.parcel_delivery_doc_list_lv_documents);
        lvDocuments.getAdapter().getView(0, null, lvDocuments).findViewById(R.id.lv_parcel_delivery_doc_list_ll_data).performClick();
        CvarParcelDeliveryDocAddInfo addInfo = open(CvarParcelDeliveryDocAddInfo.class);
        shadowOf(app).clearStartedServices();
        addInfo.onOptionsItemSelected(new RoboMenuItem(R.id.action_forward));
        Intent toGps = shadowOf(app).getNextStartedService();
        assertEquals(GPSPullService.class.getName(), toGps.getComponent().getClassName());

        Robolectric.buildService(GPSPullService.class, toGps).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.0569);
        here.setLongitude(14.5058);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        idle();

        GPS fix = db.getGPSFixForHead((Head) toGps.getSerializableExtra("HEAD"), (DocInfo) toGps.getSerializableExtra("DOCINFO"), app);
        assertEquals("46.0569|14.5058", fix.get_latitude() + "|" + fix.get_longitude());
        assertEquals(IFC.intentGPS, shadowOf(app).getNextStoppedService());
    }

    @Test
    public void pushMessage10145UploadsTheTerminalDatabaseToTheServer() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("messageType", "10145").putExtra("messageIdx", "8");
        deliverPush(push);

        waitFor(() -> ((Number) TestTerminal.stored("SELECT COUNT(*) FROM SrvUpload WHERE FileName = ?", "mobos.db")).longValue() > 0);
        File uploaded = TestTerminal.server().transferDir("", app.getPackageName()).resolve("mobos.db").toFile();
        assertArrayEquals(Files.readAllBytes(TestTerminal.databaseFile(app, c).toPath()), Files.readAllBytes(uploaded.toPath()));
    }
}

package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseOption;
import static si.garleno.TestScreens.launch;
import static si.garleno.TestScreens.message;
import static si.garleno.TestScreens.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.CustomerContact;
import si.garleno.domain.User;

/** UpdateActivity from the login menu: the terminal database refresh and its checks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private UpdateActivity openUpdateFromLoginMenu() {
        LoginViewPagerActivity pager = launch();
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_updateDb));
        ShadowActivity.IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return Robolectric.buildActivity(UpdateActivity.class, started.intent).setup().get();
    }

    /** The shown list of the routes, which come from the server in the background, or null. */
    private static Dialog routesList() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(R.id.alert_message_only_rv_additional_data) != null).findFirst().orElse(null);
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void refreshWithRouteAndCustomerDebtStopAtTheLicenceGateAndTheServerClockIsChecked() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        File db = TestTerminal.databaseFile(app, c);
        // the server's clock runs two hours ahead of the device
        TestTerminal.server().data().insert("INSERT INTO SrvClock (OffsetMillis) VALUES (?)", 2 * 3600 * 1000L);
        UpdateActivity update = openUpdateFromLoginMenu();

        update.findViewById(R.id.settings_update_rb_connection_refresh_with_route_selection).performClick();
        waitFor(() -> routesList() != null);
        Dialog routes = routesList();
        waitFor(() -> ShadowDialog.getLatestDialog() != routes);
        assertEquals(update.getString(R.string.update_db_activity_change_time_warning_title), title(ShadowDialog.getLatestDialog()));

        chooseOption(routes, 0);
        Dialog clock = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != clock && ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) != null);
        assertEquals(update.getString(R.string.update_db_license_check_failed), title(ShadowDialog.getLatestDialog()));
        assertEquals(update.getString(R.string.update_db_license_terminal_not_licensed) + "NO_LIC_AVAILABLE", message(ShadowDialog.getLatestDialog()));

        update.findViewById(R.id.settings_update_si_connection_refresh_customer_debt).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != gate && ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) != null);
        assertEquals(update.getString(R.string.update_db_license_check_failed), title(ShadowDialog.getLatestDialog()));
        // each call asked the server first which APK the app's transfer path must run: the version it runs
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                PreferenceManager.getDefaultSharedPreferences(app).getString("mandatory_version" + db.getName(), null));

        // nothing was downloaded: no download time, no backup of the database in place, the screen stays
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("latest_database_update_datetime_string" + db.getName(), null));
        assertFalse(new File(db.getParent(), c.get_settingName() + "_old.db").exists());
        assertFalse(update.isFinishing());
    }

    @Test
    public void refreshIsBlockedWhileContactsOrDocumentsAreUnsent() throws Exception {
        TestTerminal.install(app);
        DbComm db = new DbComm(app);
        CustomerContact contact = new CustomerContact();
        contact.setCustomer(db.getCustomer("C001", TestTerminal.FIRM, 1001));
        contact.set_contactId(-1);
        contact.set_firstName("Eva");
        db.getCustomerContact().mergeCustomerContact(contact);
        UpdateActivity update = openUpdateFromLoginMenu();

        update.findViewById(R.id.settings_update_si_connection_refresh).performClick();
        assertEquals(update.getString(R.string.update_db_unsent_customer_contacts_message), message(ShadowDialog.getLatestDialog()));

        db.getCustomerContact().updateIsProcessed(contact, 0);
        // the routes listed once and their list closed; with a document then unsent, no old route is offered
        update.findViewById(R.id.settings_update_rb_connection_refresh_with_route_selection).performClick();
        waitFor(() -> routesList() != null);
        routesList().cancel();
        // the server's clock asked for after the routes has answered (its progress dialog closed)
        Dialog working = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        waitFor(() -> !working.isShowing());
        User user = db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        TestTerminal.newHead(db, db.getDocInfoForUserAndERPDocIdd(user, "NAR"), 2);
        update.findViewById(R.id.settings_update_rb_connection_refresh_with_route_selection).performClick();
        assertEquals(update.getString(R.string.update_db_unsent_documents_preventing_update_message), message(ShadowDialog.getLatestDialog()));
        assertFalse(update.isFinishing());
    }

    @Test
    public void withoutAConnectionTheRefreshItemsStillShownDoNothing() {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        update.findViewById(R.id.settings_update_si_connection_refresh_customer_debt).performClick();
        assertFalse(update.isFinishing());
    }
}

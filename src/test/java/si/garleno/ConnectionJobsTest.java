package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import erpstub.ErpServer;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.User;
import si.garleno.settingsviews.SettingsRadioButtonListItem;

/** Connection sets: created and edited in the settings, activated at the licence server, chosen on the login page. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newSetIsSavedWithoutTheRefusedTerminalAndCopiedWhenChosenOnTheLoginPage() throws Exception {
        ErpServer server = TestTerminal.server();
        // every device has an ANDROID_ID, which WebService sends in the AuthHeader
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "7e57de71ce000002");
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        main.findViewById(R.id.settings_main_rl_connectivity_settings).performClick();
        SettingsConnectionList list = Robolectric.buildActivity(SettingsConnectionList.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_settings));
        ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, toEdit.intent).setup().get();

        type(edit, R.id.settings_connection_ii_settings_name, "Firm server");
        type(edit, R.id.settings_connection_ii_webservice_domain_value, server.domain());
        type(edit, R.id.settings_connection_ii_webservice_path, ErpServer.PATH);
        type(edit, R.id.settings_connection_ii_webservice_name, ErpServer.NAME);
        type(edit, R.id.settings_connection_ii_webservice_timeout, "15000");
        type(edit, R.id.settings_connection_ii_webservice_username, TestTerminal.WS_USER);
        type(edit, R.id.settings_connection_ii_webservice_password, TestTerminal.WS_PASSWORD);

        // the terminal picker lists the server's terminals; choosing one asks to activate it
        SettingsRadioButtonListItem terminal = edit.findViewById(R.id.settings_connection_rb_select_terminal);
        terminal.performClick();
        chooseOption(ShadowDialog.getLatestDialog(), 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(edit.getString(R.string.settings_activity_license_error_no_license_available), message(ShadowDialog.getLatestDialog()));
        assertNull(terminal.getKey());

        edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(list).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(1, ((android.widget.ListView) list.findViewById(R.id.settings_connection_list_lv_connections)).getAdapter().getCount());

        ConnectionSettingsValues saved = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet("connection_settings_list", null).iterator().next(), ConnectionSettingsValues.class);
        assertEquals("MOBOS0|Firm server|" + server.domain() + "|mobos|MobosWebService.asmx|15000|mobos|mobos|-1",
                String.join("|", saved.get_settingName(), saved.get_settingTitle(), saved.get_webServiceDomain(), saved.get_webServicePath(),
                        saved.get_webServiceName(), String.valueOf(saved.get_webServiceTimeout()), saved.get_userName(), saved.get_userPassword(),
                        String.valueOf(saved.get_terminalIdx())));

        // the login page chooses the only set and copies it into the preferences the app reads
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putStringSet("connection_settings_list",
                PreferenceManager.getDefaultSharedPreferences(app).getStringSet("connection_settings_list", null)).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LoginViewPagerActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("0|Firm server|" + server.domain() + "|mobos|MobosWebService.asmx|15000|mobos|mobos|-1|MOBOS0.db",
                String.join("|", String.valueOf(p.getInt("SELECTED_CONNECTION_SETTINGS_ID", -9)), p.getString("selected_connection_settings_title", null),
                        p.getString("web_service_domain", null), p.getString("web_service_path", null), p.getString("web_service_name", null),
                        p.getString("web_service_timeout", null), p.getString("web_service_user", null), p.getString("web_service_pass", null),
                        p.getString("terminalIdx", null), p.getString("selected_database", null)));
    }

    @Test
    public void setWithItsDatabaseIsEditedOnlyWithThePasswordAndNotDeletedWhileDocumentsAreUnsent() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        DbComm db = new DbComm(app);
        User user = db.getUserForUserIdx(TestTerminal.USER_IDX, TestTerminal.TERMINAL);
        newHead(db, db.getDocInfoForUserAndERPDocIdd(user, "NAR"), 1);
        SettingsConnectionList list = Robolectric.buildActivity(SettingsConnectionList.class,
                new Intent(app, SettingsConnectionList.class).putExtra("USER", user)).setup().get();
        android.widget.ListView lv = list.findViewById(R.id.settings_connection_list_lv_connections);
        View row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.settings_connection_list_ll_row_container);

        row.performClick();
        enter("00000");
        assertEquals(list.getString(R.string.system_settings_password_incorrect_password), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(list).getNextStartedActivity());
        row.performClick();
        enter(list.calculateTerminalSettingsPassword('N', -1, -1, 0));
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(c.get_settingId(), toEdit.getIntExtra("SETTINGS_SET_ID", -1));
        assertEquals(false, toEdit.getBooleanExtra("IS_NEW_CONNECTION_SETTINGS", true));

        row.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.system_settings_delete_settings_not_allowed_unsent_documents), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getStringSet("connection_settings_list", null).size());
    }

    /** A document of the app's own, stored with the given status (1 open, 2 closed: both unsent). */
    static Head newHead(DbComm db, DocInfo docInfo, int status) {
        Head head = new Head();
        head.set_docType(docInfo.get_docType());
        head.set_firm(docInfo.get_firm());
        head.set_nextId(db.getNextDocNumber(docInfo));
        head.set_head(db.getNewHead(docInfo, head.get_nextId()));
        head.set_erpDocIdd(docInfo.get_erpDocIdd());
        head.set_customer(db.getCustomer("C001", TestTerminal.FIRM, 1001));
        head.set_userIdx(TestTerminal.USER_IDX);
        head.set_dt2_idd(docInfo.get_dt2Idd());
        head.set_dTCreation(new java.util.Date());
        head.set_status(status);
        org.junit.Assert.assertTrue(db.insertNewHead(docInfo, head));
        return head;
    }

    @Test
    public void databaseOperationsUploadTheLocalDatabaseInPartsAndDownloadItBack() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        java.nio.file.Path db = TestTerminal.databaseFile(app, c).toPath();
        // a database larger than one part of the upload (512000 bytes)
        si.garleno.database.DbComm.DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("CREATE TABLE Ballast AS SELECT zeroblob(600000) b");
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, new Intent(app, EditConnectionActivity.class)
                .putExtra("IS_NEW_CONNECTION_SETTINGS", false).putExtra("SETTINGS_SET_ID", c.get_settingId())).setup().get();
        edit.findViewById(R.id.settings_connection_ssi_database_operations).performClick();
        SettingsDatabaseOperations ops = Robolectric.buildActivity(SettingsDatabaseOperations.class, shadowOf(edit).getNextStartedActivity()).setup().get();

        ops.findViewById(R.id.settings_connection_ssi_database_upload_to_server).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ops.getString(R.string.remote_operations_download_success).equals(message(ShadowDialog.getLatestDialog())));
        byte[] uploaded = java.nio.file.Files.readAllBytes(TestTerminal.server().transferDir("", app.getPackageName()).resolve(c.get_settingName() + ".db"));
        org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(db), uploaded);

        // on a device without the database, the download brings it back
        java.nio.file.Files.delete(db);
        ops.findViewById(R.id.settings_connection_ssi_database_download_from_server).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(ops::isFinishing);
        org.junit.Assert.assertArrayEquals(uploaded, java.nio.file.Files.readAllBytes(db));
    }

    /** Types text into a settings input row through the dialog it opens. */
    static void type(Activity a, int id, String text) {
        a.findViewById(id).performClick();
        enter(text);
    }

    /** Enters text in the input dialog on top and confirms it. */
    static void enter(String text) {
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the alert dialog on top. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses option i of a radio-button list dialog. */
    static void chooseOption(Dialog d, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = d.findViewById(R.id.alert_message_only_rv_additional_data);
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.radio_button_options_ll_container).performClick();
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}

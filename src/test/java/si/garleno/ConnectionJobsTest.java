package si.garleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.chooseOption;
import static si.garleno.TestScreens.first;
import static si.garleno.TestScreens.input;
import static si.garleno.TestScreens.launch;
import static si.garleno.TestScreens.message;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.touch;
import static si.garleno.TestScreens.type;
import static si.garleno.TestScreens.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import erpstub.ErpServer;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.User;
import si.garleno.settingsviews.SettingsRadioButtonListItem;

/** Connection sets: created and edited in the settings, activated at the licence server, chosen on the login page. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newSetIsSavedWithoutTheRefusedTerminalAndCopiedWhenChosenOnTheLoginPage() throws Exception {
        ErpServer server = TestTerminal.server();
        TestTerminal.giveAndroidId(app);
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        main.findViewById(R.id.settings_main_rl_connectivity_settings).performClick();
        SettingsConnectionList list = Robolectric.buildActivity(SettingsConnectionList.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_settings));
        ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, toEdit.intent).setup().get();

        // with the form empty, the terminal picker asks for the missing values
        SettingsRadioButtonListItem terminal = edit.findViewById(R.id.settings_connection_rb_select_terminal);
        touch(terminal);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(edit.getString(R.string.web_service_fill_missing_values), message(ShadowDialog.getLatestDialog()));
        press(DialogInterface.BUTTON_POSITIVE);

        type(edit, R.id.settings_connection_ii_settings_name, "Firm server");
        // typed without "http://", which the set gets
        type(edit, R.id.settings_connection_ii_webservice_domain_value, server.domain().substring("http://".length()));
        type(edit, R.id.settings_connection_ii_webservice_path, ErpServer.PATH);
        type(edit, R.id.settings_connection_ii_webservice_name, ErpServer.NAME);
        // typed key by key, the timeout row's number field refuses the letter
        typeKeys(edit, R.id.settings_connection_ii_webservice_timeout, "15000a");
        type(edit, R.id.settings_connection_ii_webservice_username, TestTerminal.WS_USER);
        type(edit, R.id.settings_connection_ii_webservice_password, TestTerminal.WS_PASSWORD);

        // the terminal picker lists the server's terminals; choosing one asks to activate it
        touch(terminal);
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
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
        launch();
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
        TestTerminal.newHead(db, db.getDocInfoForUserAndERPDocIdd(user, "NAR"), 1);
        SettingsConnectionList list = Robolectric.buildActivity(SettingsConnectionList.class,
                new Intent(app, SettingsConnectionList.class).putExtra("USER", user)).setup().get();
        android.widget.ListView lv = list.findViewById(R.id.settings_connection_list_lv_connections);
        View row = lv.getAdapter().getView(0, null, lv).findViewById(R.id.settings_connection_list_ll_row_container);

        row.performClick();
        input("00000");
        assertEquals(list.getString(R.string.system_settings_password_incorrect_password), message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(list).getNextStartedActivity());
        row.performClick();
        input(list.calculateTerminalSettingsPassword('N', -1, -1, 0));
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(c.get_settingId(), toEdit.getIntExtra("SETTINGS_SET_ID", -1));
        assertEquals(false, toEdit.getBooleanExtra("IS_NEW_CONNECTION_SETTINGS", true));
        // a set without an activated terminal's name shows no terminal name
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, toEdit).setup().get();
        assertEquals("", ((android.widget.TextView) edit.findViewById(R.id.settings_connection_rb_select_terminal)
                .findViewById(R.id.setting_radiobutton_list_view_value)).getText().toString());

        row.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(list.getString(R.string.system_settings_delete_settings_not_allowed_unsent_documents), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getStringSet("connection_settings_list", null).size());
    }

    @Test
    public void databaseOperationsUploadTheLocalDatabaseInPartsAndDownloadItBack() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        java.nio.file.Path db = TestTerminal.databaseFile(app, c).toPath();
        // a database larger than one part of the upload (512000 bytes)
        si.garleno.database.DbComm.DatabaseHelper.getInstance(app).getWritableDatabase().execSQL("CREATE TABLE Ballast AS SELECT zeroblob(600000) b");
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, new Intent(app, EditConnectionActivity.class)
                .putExtra("IS_NEW_CONNECTION_SETTINGS", false).putExtra("SETTINGS_SET_ID", c.get_settingId())).setup().get();
        touch(edit.findViewById(R.id.settings_connection_ssi_database_operations));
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

    @Test
    public void settingsCodeScannedOnTheLoginPageActivatesItsTerminalAtTheLicenceServer() throws Exception {
        ConnectionSettingsValues c = TestTerminal.install(app);
        LoginViewPagerActivity pager = launch();
        pager.barcodeScannerFired("$002$" + c.get_webServiceDomain() + "$003$" + ErpServer.PATH + "$004$" + ErpServer.NAME
                + "$007$" + TestTerminal.WS_USER + "$008$" + TestTerminal.WS_PASSWORD + "$009$" + TestTerminal.TERMINAL + "$010$" + c.get_settingTitle());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(pager.getString(R.string.settings_activity_license_error_no_license_available), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void settingsCodeScannedIntoANewSetActivatesItsTerminalAtTheScannedServer() throws Exception {
        ErpServer server = TestTerminal.server();
        TestTerminal.giveAndroidId(app);
        SettingsConnectionList list = Robolectric.buildActivity(SettingsConnectionList.class).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_settings));
        EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        edit.barcodeScannerFired("$002$" + server.domain() + "$003$" + ErpServer.PATH + "$004$" + ErpServer.NAME + "$005$020000"
                + "$007$" + TestTerminal.WS_USER + "$008$" + TestTerminal.WS_PASSWORD + "$009$" + TestTerminal.TERMINAL + "$010$Scanned");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals(edit.getString(R.string.settings_activity_license_error_no_license_available), message(ShadowDialog.getLatestDialog()));
        assertNull(((SettingsRadioButtonListItem) edit.findViewById(R.id.settings_connection_rb_select_terminal)).getKey());
    }

    /** A settings row's input dialog opened, the text typed in it key by key as a keyboard types, and confirmed. */
    private static void typeKeys(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        EditText field = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) field.dispatchKeyEvent(key);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}

package si.garleno.fiscalsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.CashRegister;
import si.garleno.MainMenuActivity;
import si.garleno.PickingDocAddInfo;
import si.garleno.PickingDocList;
import si.garleno.PickingDocPositionList;
import si.garleno.PickingFinalEditActivity;
import si.garleno.R;
import si.garleno.SettingsFiscalActivityDetailsSI;
import si.garleno.TestTerminal;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.Head;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.domain.MyMenu;
import si.garleno.domain.Position;
import si.garleno.domain.User;

/**
 * Slovenian fiscalisation on the ERP server stand-in's fiscal endpoint (HTTPS with a client
 * certificate): the certificate chosen and the business premise registered in
 * SettingsFiscalActivityDetailsSI / BusinessPremiseActivity, then a fiscal picking document closed
 * in PickingFinalEditActivity gets its EOR.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FiscalSiJobsTest.DeviceKeyChain.class)
public class FiscalSiJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetFiscalEndpoint() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void fiscalPickingGetsItsEorWhenClosed() throws Exception {
        ConnectionSettingsValues connection = TestTerminal.install(app);
        // The firm fiscalises its picking documents (DT2 23); the device trusts the fiscal endpoint's CA.
        firmSetting(app, connection, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (23, 1, 15141, 1)");
        System.setProperty("javax.net.ssl.trustStore", TestTerminal.server().fiscalTrustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        PickingDocAddInfo addInfo = fiscalPickingOrder(app);
        // Without fiscal settings the document does not go on; "Set" opens them.
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SettingsFiscalActivityDetailsSI settings = Robolectric.buildActivity(SettingsFiscalActivityDetailsSI.class,
                next(SettingsFiscalActivityDetailsSI.class)).setup().get();
        settings.findViewById(R.id.settings_fiscal_si_alias).performClick();
        settings.findViewById(R.id.settings_fiscal_si_premise).performClick();
        Intent toPremise = next(BusinessPremiseActivity.class);
        BusinessPremiseActivity premise = Robolectric.buildActivity(BusinessPremiseActivity.class, toPremise).setup().get();
        ((TextInputLayout) premise.findViewById(R.id.business_premise_til_business_premise_id)).getEditText().setText("PP1");
        premise.findViewById(R.id.business_premise_btn_send_business_premise).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(premise).getResultCode());
        shadowOf(settings).receiveResult(toPremise, Activity.RESULT_OK, shadowOf(premise).getResultIntent());
        assertTrue(((String) TestTerminal.server().data().value("SELECT Payload FROM SrvFiscalInvoice WHERE Kind = 'SI-BP'"))
                .contains("\"BusinessPremiseID\":\"PP1\""));
        assertEquals("terminal", UtilFiscalSI.getFiscalCertificateAlias(app));
        assertEquals("PP1", UtilFiscalSI.getBusinessPremiseId(app));

        // Now the picking goes on, is picked and closed: the endpoint gives its EOR.
        PickingFinalEditActivity finalEdit = pickAndClose(app, addInfo);
        Head head = (Head) finalEdit.getIntent().getSerializableExtra("HEAD");
        DbCommFiscalSI fiscal = new DbCommFiscalSI(app);
        waitFor(() -> fiscal.getHeadFiscalSi(head) != null && fiscal.getHeadFiscalSi(head).get_eor() != null);
        HeadFiscalSi stored = fiscal.getHeadFiscalSi(head);
        assertEquals(32, stored.get_zoi().length());
        assertEquals(TestTerminal.server().data().value("SELECT UniqueId FROM SrvFiscalInvoice WHERE Kind = 'SI'"), stored.get_eor());

        // The fiscalised document stays closed and is sent with its EOR.
        idle();
        ((Spinner) finalEdit.findViewById(R.id.final_edit_spn_more_options).findViewById(R.id.spn_custom_button_spinner_spinner)).setSelection(0, false);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DbComm db = new DbComm(app);
        waitFor(() -> db.getHeadStatus(head) == 5);
        assertTrue(((String) TestTerminal.server().data().value("SELECT Json FROM SrvDocument WHERE Head = ?", head.get_head())).contains(stored.get_eor()));
    }

    /**
     * The server's assigned picking order taken with the cash register open (fiscal documents need
     * it), its payment method chosen: its PickingDocAddInfo.
     */
    public static PickingDocAddInfo fiscalPickingOrder(Application app) throws Exception {
        DbComm db = new DbComm(app);
        User user = null;
        for (User u : db.getAllUsersForTerminal(TestTerminal.TERMINAL)) {
            if (u.get_userIdx() == TestTerminal.USER_IDX) user = u;
        }
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                new Intent(app, MainMenuActivity.class).putExtra("USER", user).putExtra("USERIDX", user.get_userIdx())).setup().get();
        openMenuRow(menu, 10031);
        CashRegister register = Robolectric.buildActivity(CashRegister.class, next(app, CashRegister.class)).setup().get();
        register.findViewById(R.id.cash_register_btn_open_close_register).performClick();
        AlertDialog startAmount = (AlertDialog) ShadowDialog.getLatestDialog();
        firstEditText(startAmount.getWindow().getDecorView()).setText("100");
        startAmount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        openMenuRow(menu, 10011);
        PickingDocList list = Robolectric.buildActivity(PickingDocList.class, next(app, PickingDocList.class)).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_create));
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list) != null);
        RecyclerView orders = ShadowDialog.getLatestDialog().findViewById(R.id.alert_box_picking_select_order_rv_list);
        RecyclerView.ViewHolder order = orders.getAdapter().createViewHolder(orders, 0);
        orders.getAdapter().bindViewHolder(order, 0);
        order.itemView.findViewById(R.id.vh_picking_order_doc_tl_container).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PickingDocAddInfo addInfo = Robolectric.buildActivity(PickingDocAddInfo.class, next(app, PickingDocAddInfo.class)).setup().get();
        ((CustomItemSpinnerView) addInfo.findViewById(R.id.picking_doc_add_info_spn_payment_method)).setSelection(0);
        return addInfo;
    }

    /** The picking goes on from its add info, its milk line is picked and the document closed in its final edit. */
    public static PickingFinalEditActivity pickAndClose(Application app, PickingDocAddInfo addInfo) throws Exception {
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        Intent toPositions = next(app, PickingDocPositionList.class);
        PickingDocPositionList positions = Robolectric.buildActivity(PickingDocPositionList.class, toPositions).setup().get();
        ListView lines = positions.findViewById(R.id.picking_doc_position_list_lv_positions);
        for (int i = 0; i < lines.getCount(); i++) {
            if ("P001".equals(((Position) lines.getItemAtPosition(i)).get_product().get_code())) {
                lines.performItemClick(null, i, i);
            }
        }
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.alert_box_multi_input_et_amount)).setText("24");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        positions.findViewById(R.id.add_info_position_details_btn_forward).performClick();
        PickingFinalEditActivity finalEdit = Robolectric.buildActivity(PickingFinalEditActivity.class, next(app, PickingFinalEditActivity.class)).setup().get();
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return finalEdit;
    }

    private static void openMenuRow(MainMenuActivity menu, int docType) {
        ListView lvMenu = menu.findViewById(R.id.lvMainMenu);
        for (int i = 0; i < lvMenu.getCount(); i++) {
            if (((MyMenu) lvMenu.getItemAtPosition(i)).get_docType() == docType) {
                lvMenu.performItemClick(lvMenu.getAdapter().getView(i, null, lvMenu), i, i);
            }
        }
    }

    public static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A setting of the firm in the terminal's database, as the download brings it. */
    public static void firmSetting(Application app, ConnectionSettingsValues connection, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestTerminal.databaseFile(app, connection).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }

    private Intent next(Class<?> screen) {
        return next(app, screen);
    }

    public static Intent next(Application app, Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The device's KeyChain holding one client certificate the user installed: the ERP server
     * stand-in's fiscal client key store. The chooser answers with its alias on a binder thread,
     * as the system's chooser does.
     */
    @Implements(KeyChain.class)
    public static class DeviceKeyChain {
        private static KeyStore installed() throws Exception {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(TestTerminal.server().fiscalClientKeyStore())) {
                ks.load(in, "changeit".toCharArray());
            }
            return ks;
        }

        @Implementation
        protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                    Principal[] issuers, String host, int port, String alias) throws Exception {
            AtomicReference<Throwable> failed = new AtomicReference<>();
            Thread binder = new Thread(() -> response.alias("terminal"));
            binder.setUncaughtExceptionHandler((t, e) -> failed.set(e));
            binder.start();
            binder.join();
            if (failed.get() != null) throw new AssertionError("the app fails on the chooser's answer", failed.get());
        }

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) throws Exception {
            return (PrivateKey) installed().getKey(alias, "changeit".toCharArray());
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) throws Exception {
            Certificate[] chain = installed().getCertificateChain(alias);
            return chain == null ? null : Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        }
    }
}

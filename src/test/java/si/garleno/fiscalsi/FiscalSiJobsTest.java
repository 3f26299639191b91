package si.garleno.fiscalsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.mainMenu;
import static si.garleno.TestScreens.next;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.openCashRegister;
import static si.garleno.TestScreens.pickMilkToFinalEdit;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.takeAssignedPickingOrder;
import static si.garleno.TestScreens.waitFor;
import static si.garleno.TestScreens.waitForSent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.MainMenuActivity;
import si.garleno.PickingDocAddInfo;
import si.garleno.PickingFinalEditActivity;
import si.garleno.R;
import si.garleno.SettingsFiscalActivityDetailsCRO;
import si.garleno.SettingsFiscalActivityDetailsSI;
import si.garleno.TestTerminal;
import si.garleno.customviews.CustomItemSpinnerView;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.Head;
import si.garleno.domain.HeadFiscalSi;
import si.garleno.settingsviews.SettingsInputItem;
import si.garleno.settingsviews.SettingsSelectionItem;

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
        TestTerminal.firmSetting(app, connection, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (23, 1, 15141, 1)");
        System.setProperty("javax.net.ssl.trustStore", TestTerminal.server().fiscalTrustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        PickingDocAddInfo addInfo = fiscalPickingOrder();
        // Without fiscal settings the document does not go on; "Set" opens them.
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        SettingsFiscalActivityDetailsSI settings = open(SettingsFiscalActivityDetailsSI.class);
        settings.findViewById(R.id.settings_fiscal_si_alias).performClick();
        settings.findViewById(R.id.settings_fiscal_si_premise).performClick();
        Intent toPremise = next(BusinessPremiseActivity.class);
        BusinessPremiseActivity premise = Robolectric.buildActivity(BusinessPremiseActivity.class, toPremise).setup().get();
        ((TextInputLayout) premise.findViewById(R.id.business_premise_til_business_premise_id)).getEditText().setText("PP1");
        // The building number takes digits only: "12a" typed stays 12.
        EditText building = ((TextInputLayout) premise.findViewById(R.id.business_premise_til_building_number)).getEditText();
        for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_A}) {
            building.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("12", building.getText().toString());
        premise.findViewById(R.id.business_premise_btn_send_business_premise).performClick();
        waitFor(15, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(premise).getResultCode());
        shadowOf(settings).receiveResult(toPremise, Activity.RESULT_OK, shadowOf(premise).getResultIntent());
        assertTrue(((String) TestTerminal.stored("SELECT Payload FROM SrvFiscalInvoice WHERE Kind = 'SI-BP'"))
                .contains("\"BusinessPremiseID\":\"PP1\""));
        assertEquals("terminal", UtilFiscalSI.getFiscalCertificateAlias(app));
        assertEquals("PP1", UtilFiscalSI.getBusinessPremiseId(app));

        // Now the picking goes on, is picked and closed: the endpoint gives its EOR.
        PickingFinalEditActivity finalEdit = pickAndClose(addInfo);
        Head head = (Head) finalEdit.getIntent().getSerializableExtra("HEAD");
        DbCommFiscalSI fiscal = new DbCommFiscalSI(app);
        waitFor(15, () -> fiscal.getHeadFiscalSi(head) != null && fiscal.getHeadFiscalSi(head).get_eor() != null);
        HeadFiscalSi stored = fiscal.getHeadFiscalSi(head);
        assertEquals(32, stored.get_zoi().length());
        // The milk's 9.5 % VAT is declared: 24 x 0.99 = 23.76 net, 26.02 paid.
        assertTrue(((String) TestTerminal.stored("SELECT Payload FROM SrvFiscalInvoice WHERE Kind = 'SI'")).contains("\"InvoiceAmount\":26.02"));
        assertEquals(TestTerminal.stored("SELECT UniqueId FROM SrvFiscalInvoice WHERE Kind = 'SI'"), stored.get_eor());
        // the invoice carries the firm's tax number, which the app reads from its certificate
        assertTrue(((String) TestTerminal.stored("SELECT Payload FROM SrvFiscalInvoice WHERE Kind = 'SI'")).contains("\"TaxNumber\":10452346"));

        // The fiscalised document stays closed and is sent with its EOR.
        idle();
        ((Spinner) finalEdit.findViewById(R.id.final_edit_spn_more_options).findViewById(R.id.spn_custom_button_spinner_spinner)).setSelection(0, false);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DbComm db = new DbComm(app);
        waitForSent(15, head);
        assertTrue(((String) TestTerminal.stored("SELECT Json FROM SrvDocument WHERE Head = ?", head.get_head())).contains(stored.get_eor()));
    }

    @Test
    public void overLongCadastralNumberIsFlaggedNotSent() throws Exception {
        BusinessPremiseActivity premise = Robolectric.buildActivity(BusinessPremiseActivity.class,
                new Intent(app, BusinessPremiseActivity.class)).setup().get();
        // The real-estate section: every field filled, the cadastral number one digit too many.
        premise.findViewById(R.id.business_premise_cb_bp_identifier).performClick();
        int[] fields = {R.id.business_premise_til_business_premise_id, R.id.business_premise_til_cadastral_number,
                R.id.business_premise_til_building_number, R.id.business_premise_til_building_section_number,
                R.id.business_premise_til_street, R.id.business_premise_til_house_number, R.id.business_premise_til_community,
                R.id.business_premise_til_city, R.id.business_premise_til_postal_code};
        String[] values = {"PP1", "12345678901", "12", "1", "Main street", "5", "Ljubljana", "Ljubljana", "1000"};
        for (int i = 0; i < fields.length; i++) {
            ((TextInputLayout) premise.findViewById(fields[i])).getEditText().setText(values[i]);
        }
        premise.findViewById(R.id.business_premise_btn_send_business_premise).performClick();
        idle();
        assertNotNull(((TextInputLayout) premise.findViewById(R.id.business_premise_til_cadastral_number)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so a long alias wraps
    public void certificateChosenOnEitherFiscalScreenIsShown() throws Exception {
        // the alias shown takes several lines, the chosen one a single line: the row is laid out again
        ConnectionSettingsValues passed = new ConnectionSettingsValues();
        passed.set_fiscalSiCertificateAlias(LONG_ALIAS);
        passed.set_fiscalHrCertificateAlias(LONG_ALIAS);
        SettingsFiscalActivityDetailsSI si = Robolectric.buildActivity(SettingsFiscalActivityDetailsSI.class,
                new Intent(app, SettingsFiscalActivityDetailsSI.class).putExtra("CONNECTION_SETTINGS_VALUES", passed)).setup().get();
        si.findViewById(R.id.settings_fiscal_si_alias).performClick();
        idle();
        assertEquals("terminal", ((SettingsSelectionItem) si.findViewById(R.id.settings_fiscal_si_alias)).getValue());
        SettingsFiscalActivityDetailsCRO cro = Robolectric.buildActivity(SettingsFiscalActivityDetailsCRO.class,
                new Intent(app, SettingsFiscalActivityDetailsCRO.class).putExtra("CONNECTION_SETTINGS_VALUES", passed)).setup().get();
        cro.findViewById(R.id.settings_fiscal_hr_alias).performClick();
        idle();
        assertEquals("terminal", ((SettingsSelectionItem) cro.findViewById(R.id.settings_fiscal_hr_alias)).getValue());
    }

    @Test
    public void storedSetsFiscalValuesAreShownWhenOnlyItsIdIsPassed() {
        ConnectionSettingsValues stored = new ConnectionSettingsValues();
        stored.set_settingId(7);
        stored.set_fiscalSiCertificateAlias("si-cert");
        stored.set_fiscalSiBusinessPremiseId("PP1");
        stored.set_fiscalHrCertificateAlias("hr-cert");
        stored.set_fiscalHrBusinessPremiseId("POS1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet("connection_settings_list", Collections.singleton(new Gson().toJson(stored))).commit();
        SettingsFiscalActivityDetailsSI si = Robolectric.buildActivity(SettingsFiscalActivityDetailsSI.class,
                new Intent(app, SettingsFiscalActivityDetailsSI.class).putExtra("SETTINGS_SET_ID", 7)).setup().get();
        assertEquals("si-cert", ((SettingsSelectionItem) si.findViewById(R.id.settings_fiscal_si_alias)).getValue());
        assertEquals("PP1", ((SettingsSelectionItem) si.findViewById(R.id.settings_fiscal_si_premise)).getValue());
        SettingsFiscalActivityDetailsCRO cro = Robolectric.buildActivity(SettingsFiscalActivityDetailsCRO.class,
                new Intent(app, SettingsFiscalActivityDetailsCRO.class).putExtra("SETTINGS_SET_ID", 7)).setup().get();
        assertEquals("hr-cert", ((SettingsSelectionItem) cro.findViewById(R.id.settings_fiscal_hr_alias)).getValue());
        assertEquals("POS1", ((SettingsInputItem) cro.findViewById(R.id.settings_fiscal_hr_premise)).getValue());
    }

    private static final String LONG_ALIAS = "a certificate alias long enough that the settings row shows it on more than one line";

    /**
     * The server's assigned picking order taken with the cash register open (fiscal documents need
     * it), its payment method chosen: its PickingDocAddInfo.
     */
    public static PickingDocAddInfo fiscalPickingOrder() throws Exception {
        MainMenuActivity menu = mainMenu(TestTerminal.USER);
        openCashRegister(menu, "100");
        PickingDocAddInfo addInfo = takeAssignedPickingOrder(menu);
        ((CustomItemSpinnerView) addInfo.findViewById(R.id.picking_doc_add_info_spn_payment_method)).setSelection(0);
        return addInfo;
    }

    /** The picking goes on from its add info, its milk line is picked and the document closed in its final edit. */
    public static PickingFinalEditActivity pickAndClose(PickingDocAddInfo addInfo) throws Exception {
        PickingFinalEditActivity finalEdit = pickMilkToFinalEdit(addInfo);
        finalEdit.findViewById(R.id.final_edit_btn_finish).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return finalEdit;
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

package si.garleno.fiscalhr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static si.garleno.TestScreens.idle;
import static si.garleno.TestScreens.open;
import static si.garleno.TestScreens.press;
import static si.garleno.TestScreens.type;
import static si.garleno.TestScreens.waitFor;
import static si.garleno.fiscalsi.FiscalSiJobsTest.fiscalPickingOrder;
import static si.garleno.fiscalsi.FiscalSiJobsTest.pickAndClose;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import si.garleno.PickingDocAddInfo;
import si.garleno.PickingFinalEditActivity;
import si.garleno.R;
import si.garleno.SettingsFiscalActivityDetailsCRO;
import si.garleno.TestTerminal;
import si.garleno.database.DbComm;
import si.garleno.domain.ConnectionSettingsValues;
import si.garleno.domain.Head;
import si.garleno.domain.Racun;
import si.garleno.fiscalsi.FiscalSiJobsTest;

/**
 * Croatian fiscalisation through the ERP's SendRacun: the certificate and business premise set in
 * SettingsFiscalActivityDetailsCRO, then a fiscal picking document closed in
 * PickingFinalEditActivity gets its JIR from the ERP server stand-in and keeps the ZKI it signed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FiscalSiJobsTest.DeviceKeyChain.class)
public class FiscalHrJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fiscalPickingGetsItsJirWhenClosed() throws Exception {
        ConnectionSettingsValues connection = TestTerminal.install(app);
        // A Croatian firm: it fiscalises its picking documents (DT2 23), its user has an OIB.
        TestTerminal.firmSetting(app, connection, "INSERT INTO DocSettings (DT2_IDD, Firm, Type, IValue) VALUES (23, 1, 15124, 1)");
        TestTerminal.firmSetting(app, connection, "UPDATE Users SET TaxNumber = '12345678903' WHERE UserIdx = " + TestTerminal.USER_IDX);

        PickingDocAddInfo addInfo = fiscalPickingOrder();
        // Without fiscal settings the document does not go on; "Set" opens them.
        addInfo.findViewById(R.id.add_info_position_details_btn_close).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        SettingsFiscalActivityDetailsCRO settings = open(SettingsFiscalActivityDetailsCRO.class);
        settings.findViewById(R.id.settings_fiscal_hr_alias).performClick();
        type(settings, R.id.settings_fiscal_hr_premise, "POS1");
        assertEquals("terminal", UtilFiscalHR.getFiscalCertificateAlias(app));
        assertEquals("POS1", UtilFiscalHR.getBusinessPremiseId(app));

        // The stored alias names a certificate no longer on the device: fiscalisation fails, the document
        // opens for changes again with its customer's details button; with the certificate back, Try again.
        UtilFiscalHR.setFiscalCertificateAlias("removed", app);
        PickingFinalEditActivity finalEdit = pickAndClose(addInfo);
        idle();
        waitFor(15, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, finalEdit.findViewById(R.id.picking_final_edit_ii_customer).findViewById(R.id.btn_custom_info_action_button).getVisibility());
        UtilFiscalHR.setFiscalCertificateAlias("terminal", app);
        press(DialogInterface.BUTTON_POSITIVE);
        Head head = (Head) finalEdit.getIntent().getSerializableExtra("HEAD");
        DbCommFiscalHR fiscal = new DbCommFiscalHR(app);
        // The closed documents not yet fiscalised go first, this one among them; then the progress dialog closes.
        waitFor(15, () -> fiscal.getRacun(head) != null && fiscal.getRacun(head).get_jir() != null && !ShadowDialog.getLatestDialog().isShowing());
        Racun stored = fiscal.getRacun(head);
        assertEquals("1", stored.get_brOznRac());
        assertEquals(32, stored.get_zastKod().length());
        // the firm's OIB, which the app reads from its certificate
        assertEquals("69401873061", stored.get_oib());
        assertEquals(TestTerminal.stored("SELECT UniqueId FROM SrvFiscalInvoice WHERE Kind = 'HR'"), stored.get_jir());
        // The milk's 9.5 % VAT is declared: 24 x 0.99 = 23.76 net, 26.02 paid.
        assertTrue(((String) TestTerminal.stored("SELECT Payload FROM SrvFiscalInvoice WHERE Kind = 'HR'")).contains("\"IznosUkupno\":\"26.02\""));
        // The fiscalised document stays closed, ready to be sent.
        idle();
        assertEquals(Integer.valueOf(2), new DbComm(app).getHeadStatus(head));
    }
}

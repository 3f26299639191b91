package si.garleno.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.garleno.TestTerminal;
import si.garleno.domain.DocInfo;
import si.garleno.domain.WebServiceResponse;

/** The app's WebService reaching the ERP server stand-in through the SOAP client. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceSoapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wrongWebServicePasswordIsReportedAsFailedAuthentication() {
        TestTerminal.install(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("web_service_pass", "wrong").commit();
        DocInfo docInfo = new DocInfo();
        docInfo.set_terminalIdx(TestTerminal.TERMINAL);
        docInfo.set_userIdx(TestTerminal.USER_IDX);
        WebServiceResponse response = new WebService(context).getAssignedDocumentHeads(docInfo);
        assertTrue(response.is_error());
        assertTrue(response.get_error_message(), response.get_error_message().startsWith("Couldn't authenticate user on server."));
    }

    @Test
    public void refreshWhoseVersionCheckFailsShowsTheFailureNotAMandatoryUpdate() {
        TestTerminal.install(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("web_service_pass", "wrong").commit();
        WebService ws = new WebService(context);
        // the callers show a MANDATORY_CHECK answer as it is, and take any other as the database to download
        String result = ws.prepareDatabaseForTerminal(TestTerminal.TERMINAL, null);
        assertEquals(ws.MANDATORY_CHECK + "ERROR: Pridobivanje mandatory verzije ni uspelo!", result);
        assertEquals(result, ws.updateCustomerDebt(TestTerminal.TERMINAL, null));
    }
}

package si.garleno.database;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.garleno.TestTerminal;
import si.garleno.domain.DocInfo;
import si.garleno.domain.ServerTime;
import si.garleno.domain.WebServiceResponse;

/** The app's WebService reaching the ERP server stand-in through the SOAP client. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceSoapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A device always has an ANDROID_ID; the AuthHeader of every call carries it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TestTerminal.install(context);
    }

    @Test
    public void serverClockComesBack() {
        ServerTime time = new WebService(context).getServerTimeInMiliseconds(TestTerminal.TERMINAL);
        assertNotNull(time);
        assertTrue(Math.abs(time.get_miliseconds() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void wrongWebServicePasswordIsReportedAsFailedAuthentication() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("web_service_pass", "wrong").commit();
        DocInfo docInfo = new DocInfo();
        docInfo.set_terminalIdx(TestTerminal.TERMINAL);
        docInfo.set_userIdx(TestTerminal.USER_IDX);
        WebServiceResponse response = new WebService(context).getAssignedDocumentHeads(docInfo);
        assertTrue(response.is_error());
        assertTrue(response.get_error_message(), response.get_error_message().startsWith("Couldn't authenticate user on server."));
    }
}

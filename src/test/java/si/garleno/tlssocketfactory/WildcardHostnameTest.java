package si.garleno.tlssocketfactory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardHostnameTest {

    @Test
    public void wildcardCoversOneLeftmostLabelOnly() {
        assertTrue(TrustManager.WildcardHostnameVerifier.matches("erp.example.com", "*.example.com"));
        assertTrue(TrustManager.WildcardHostnameVerifier.matches("ERP.example.com", "erp.EXAMPLE.com"));
        assertFalse(TrustManager.WildcardHostnameVerifier.matches("a.erp.example.com", "*.example.com"));
        assertFalse(TrustManager.WildcardHostnameVerifier.matches("example.com", "*.example.com"));
        assertFalse(TrustManager.WildcardHostnameVerifier.matches("erp.example.com", "*.com"));
        assertFalse(TrustManager.WildcardHostnameVerifier.matches("erp.other.com", "*.example.com"));
    }
}

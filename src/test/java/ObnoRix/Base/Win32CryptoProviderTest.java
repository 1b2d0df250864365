package ObnoRix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Without Windows no CryptoAPI or CNG provider opens, and the Win32 provider says so. */
public class Win32CryptoProviderTest {

    @Test
    public void reportsNoProviderThroughItsOwnErrors() {
        TElWin32CryptoProvider prov = new TElWin32CryptoProvider();
        assertEquals(0, prov.FProviderInfos.getCount());
        assertEquals(JNI.NTE_PROV_TYPE_NOT_DEF, SBWinCrypt.getLastError());
        assertFalse(prov.isAlgorithmSupported(SBConstants.SB_ALGORITHM_PK_RSA, 0));
        try {
            prov.createKey(SBConstants.SB_ALGORITHM_PK_RSA, 0, null);
            fail("a Win32 RSA key was created");
        } catch (EElWin32CryptoProviderError e) {
            assertEquals(88081, e.getErrorCode());
        }
    }
}

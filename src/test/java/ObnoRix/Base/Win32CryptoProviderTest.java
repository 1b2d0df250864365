package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** Without Windows no CryptoAPI or CNG provider opens, and the Win32 provider says so; a Win32 EC key still encodes the point set on it. */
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

    static byte[] prop(TElCustomCryptoKey k, TByteArrayConst id) {
        return k.getKeyProp(TByteArrayConst.assign(id), null);
    }

    @Test
    public void anECKeysPointFollowsNewCoordinates() {
        TElCustomCryptoKey w = new TElWin32CryptoKey(new TElWin32CryptoProvider());
        for (int i = 0; i < 2; i++) {
            TElCustomCryptoKey k = BuiltInPublicKeyCryptoTest.key(SBConstants.SB_ALGORITHM_PK_EC, 256);
            w.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), prop(k, SBCryptoProv.SB_KEYPROP_EC_CURVE));
            w.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), prop(k, SBCryptoProv.SB_KEYPROP_EC_QX));
            w.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), prop(k, SBCryptoProv.SB_KEYPROP_EC_QY));
            // the encoded point 04 || X || Y ends with the Y just set, also after the first read
            byte[] q = prop(w, SBCryptoProv.SB_KEYPROP_EC_Q);
            assertArrayEquals(prop(k, SBCryptoProv.SB_KEYPROP_EC_QY), Arrays.copyOfRange(q, q.length - 32, q.length));
        }
    }
}

package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Sign-verify and encrypt-decrypt round trips through the built-in provider's keys and cryptos. */
public class BuiltInPublicKeyCryptoTest {

    static final byte[] DATA = "inspection 42".getBytes(StandardCharsets.US_ASCII);
    static final TElCustomCryptoProvider PROV = SBCryptoProvBuiltIn.builtInCryptoProvider();

    static TElCustomCryptoKey key(int algorithm, int bits) {
        TElCustomCryptoKey k = PROV.createKey(algorithm, 0, null);
        k.generate(bits, null, new TSBProgressFunc(), null);
        return k;
    }

    static byte[] sign(TElBuiltInPublicKeyCrypto c, TElCustomCryptoKey k) {
        c.setKeyMaterial(k);
        c.signInit(true);
        c.signUpdate(DATA, 0, DATA.length);
        byte[][] out = {new byte[0]};
        int[] size = {0};
        c.signFinal(out, 0, size);
        out[0] = new byte[size[0]];
        c.signFinal(out, 0, size);
        return out[0];
    }

    static int verify(TElBuiltInPublicKeyCrypto c, TElCustomCryptoKey k, byte[] data, byte[] sig) {
        c.setKeyMaterial(k);
        c.verifyInit(true, sig, 0, sig.length);
        c.verifyUpdate(data, 0, data.length);
        return c.verifyFinal();
    }

    @Test
    public void rsaSignsVerifiesEncryptsAndDecrypts() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_RSA, 1024);
        byte[] sig = sign(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k);
        assertEquals(128, sig.length);
        assertEquals(0, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k, DATA, sig));
        assertEquals(1, verify(new TElBuiltInRSAPublicKeyCrypto(SBConstants.SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION), k, "tampered".getBytes(), sig));

        TElBuiltInRSAPublicKeyCrypto enc = new TElBuiltInRSAPublicKeyCrypto();
        enc.setKeyMaterial(k);
        enc.encryptInit();
        enc.encryptUpdate(DATA, 0, DATA.length);
        enc.encryptFinal();
        byte[] ct = enc.getOutput();
        TElBuiltInRSAPublicKeyCrypto dec = new TElBuiltInRSAPublicKeyCrypto();
        dec.setKeyMaterial(k);
        dec.decryptInit();
        dec.decryptUpdate(ct, 0, ct.length);
        dec.decryptFinal();
        assertArrayEquals(DATA, dec.getOutput());
    }

    @Test
    public void dsaSignsAndVerifies() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_DSA, 1024);
        byte[] sig = sign(new TElBuiltInDSAPublicKeyCrypto(), k);
        assertEquals(0, verify(new TElBuiltInDSAPublicKeyCrypto(), k, DATA, sig));
        assertEquals(1, verify(new TElBuiltInDSAPublicKeyCrypto(), k, "tampered".getBytes(), sig));
    }

    @Test
    public void ecdsaSignsAndVerifies() {
        TElCustomCryptoKey k = key(SBConstants.SB_ALGORITHM_PK_EC, 256);
        byte[] sig = sign(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k);
        assertEquals(0, verify(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k, DATA, sig));
        assertEquals(1, verify(new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA), k, "tampered".getBytes(), sig));
    }
}

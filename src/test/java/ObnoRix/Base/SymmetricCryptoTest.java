package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The symmetric cryptos meet the published known-answer vectors. */
public class SymmetricCryptoTest {

    static byte[] bin(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String decrypt(TElSymmetricCrypto c, String key, String iv, String ct) {
        TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
        km.setKey(bin(key));
        km.setIV(bin(iv));
        c.setKeyMaterial(km);
        c.setPadding(TSBSymmetricCipherPadding.cpNone);
        byte[][] out = {new byte[0]};
        int n = c.decrypt(bin(ct), 0, ct.length() / 2, out, 0, 0);
        return PasswordKeyDerivationTest.hex(SBUtils.cloneArray(out[0], 0, n));
    }

    @Test
    public void aesCbcAndTripleDesCbcDecryptTheirVectors() {
        // NIST SP 800-38A F.2.2, CBC-AES128 decrypt, first block
        TElSymmetricCrypto aes = new TElSymmetricCryptoFactory().createInstance(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC), TSBSymmetricCryptoMode.cmCBC);
        assertEquals("6bc1bee22e409f96e93d7e117393172a",
            decrypt(aes, "2b7e151628aed2a6abf7158809cf4f3c", "000102030405060708090a0b0c0d0e0f", "7649abac8119b246cee98e9b12e9197d"));
        // FIPS 81 DES-CBC vector, through 3DES with K1 = K2 = K3 (which is single DES)
        TEl3DESSymmetricCrypto tdes = new TEl3DESSymmetricCrypto(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
        assertEquals("4e6f77206973207468652074696d6520666f7220616c6c20",
            decrypt(tdes, "0123456789abcdef0123456789abcdef0123456789abcdef", "1234567890abcdef", "e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6"));
    }

    @Test
    public void gostEcbMatchesBouncyCastlesGost28147() {
        byte[] key = bin("546d203368656c326973652073736e62206167796967747473656865202c3d73");
        byte[] data = bin("0102030405060708090a0b0c0d0e0f10");
        TElGOST gost = new TElGOST(null);
        gost.setKey(key);
        byte[][] out = {new byte[0]};
        int[] n = {0};
        gost.reset();
        gost.encrypt_Block(data, 0, data.length, out, n, 0);
        org.bouncycastle.crypto.engines.GOST28147Engine bc = new org.bouncycastle.crypto.engines.GOST28147Engine();
        bc.init(true, new org.bouncycastle.crypto.params.ParametersWithSBox(new org.bouncycastle.crypto.params.KeyParameter(key),
            org.bouncycastle.crypto.engines.GOST28147Engine.getSBox("E-A")));
        byte[] expected = new byte[16];
        bc.processBlock(data, 0, expected, 0);
        bc.processBlock(data, 8, expected, 8);
        assertEquals(PasswordKeyDerivationTest.hex(expected), PasswordKeyDerivationTest.hex(SBUtils.cloneArray(out[0], 0, n[0])));
        byte[][] back = {new byte[0]};
        gost.reset();
        gost.decrypt_Block(out[0], 0, n[0], back, n, 0);
        assertEquals(PasswordKeyDerivationTest.hex(data), PasswordKeyDerivationTest.hex(SBUtils.cloneArray(back[0], 0, n[0])));
    }
}

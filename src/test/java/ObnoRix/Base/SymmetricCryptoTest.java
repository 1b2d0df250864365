/*
 * Decrypts published vectors with the library's symmetric ciphers and compares the plaintext as
 * hex. decrypt puts the key and IV on a new key material, attaches it to the given crypto with
 * padding turned off, and trims the output to the count that decrypt returns. AES-128-CBC comes
 * from the factory by OID, while 3DES-CBC is constructed directly.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The symmetric cryptos meet the published known-answer vectors. */
public class SymmetricCryptoTest {

    /**
     * Gives two hex digits per byte; a string of odd length loses its last digit.
     */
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
        // With padding off, the last plaintext block of a vector is not mistaken for padding and
        // stripped.
        c.setPadding(TSBSymmetricCipherPadding.cpNone);
        byte[][] out = {new byte[0]};
        // out starts empty; decrypt hands its output back through out[0] and returns the number of
        // valid bytes, which cloneArray keeps.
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
        // The 48-digit key is three copies of 0123456789abcdef, and the 24-byte ciphertext is
        // three 8-byte blocks.
        assertEquals("4e6f77206973207468652074696d6520666f7220616c6c20",
            decrypt(tdes, "0123456789abcdef0123456789abcdef0123456789abcdef", "1234567890abcdef", "e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6"));
    }
}

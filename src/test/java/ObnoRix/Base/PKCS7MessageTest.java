/*
 * Reads two encrypted-data messages into PKCS#7 objects, checks their algorithm and content type,
 * and decrypts the content with the JDK AES cipher, since the library's decryptor throws the
 * licence error. Small messages built with the ASN.1 writers check that authenticated data without
 * MAC parameters is read and that signed data is saved back byte for byte. The helpers seq and
 * message build the nested sequences, and assertRoundTrip loads, saves and compares.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** OpenSSL CMS encrypted data read as a PKCS#7 message (DER and streamed BER); decryption is refused by the licence check. */
public class PKCS7MessageTest {

    /**
     * Sixteen bytes: the AES-128 key both messages were encrypted with.
     */
    static final byte[] KEY = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    static final byte[] DER = Base64.getDecoder().decode("MGAGCSqGSIb3DQEHBqBTMFECAQAwTAYJKoZIhvcNAQcBMB0GCWCGSAFlAwQBAgQQNwWP0IWfUtmezJWbos+2BYAgU9RSf2LvJ6rdMMZBaqqmyWVEK5H2j9Arsu4mR9GJ+yE=");
    /**
     * Expected to yield two encrypted content parts, where DER yields one.
     */
    static final byte[] BER = Base64.getDecoder().decode("MIAGCSqGSIb3DQEHBqCAMIACAQAwgAYJKoZIhvcNAQcBMB0GCWCGSAFlAwQBAgQQDh+VqS6ymiQGzKAj76p046CABBA5rk8duiDanqr7zJ9JbFV9BBACpIcQnJLMvNckWuffr1elAAAAAAAAAAAAAA==");

    /**
     * The algorithm parameters are read as ASN.1, and their first field's content is the CBC IV.
     */
    static String decrypt(TElPKCS7EncryptedContent c) throws Exception {
        TElASN1ConstrainedTag params = new TElASN1ConstrainedTag();
        assertTrue(params.loadFromBuffer(c.getContentEncryptionAlgorithmParams()));
        byte[] iv = ((TElASN1SimpleTag) params.getField(0)).getContent();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return new String(aes.doFinal(c.getEncryptedContent()), "US-ASCII");
    }

    @Test
    public void readsEncryptedDataInOneOrSeveralParts() throws Exception {
        // 1 for DER, then 2 for BER.
        int parts = 1;
        for (byte[] msg : new byte[][]{DER, BER}) {
            TElPKCS7Message m = new TElPKCS7Message();
            assertEquals(0, m.loadFromBuffer(msg));
            assertEquals(TSBPKCS7ContentType.ctEncryptedData, m.getContentType());
            TElPKCS7EncryptedContent c = m.getEncryptedData().getEncryptedContent();
            assertTrue(SBUtils.compareContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA), c.getContentType()));
            assertEquals(SBConstants.SB_ALGORITHM_CNT_AES128, SBConstants.getAlgorithmByOID(c.getContentEncryptionAlgorithm(), false));
            assertEquals(parts++, c.getEncryptedContentPartCount());
            assertEquals("inspection results 42", decrypt(c));
        }
        // A certificate is not a content info, so loading fails with this code.
        assertEquals(SBPKCS7.SB_PKCS7_ERROR_INVALID_CONTENT_INFO, new TElPKCS7Message().loadFromBuffer(RDNTest.certDER()));
    }

    @Test
    public void decryptorRefusesWithoutLicence() {
        try {
            // The call must throw before it returns any output.
            new TElMessageDecryptor().decrypt(DER, new byte[64], TSBInteger.assign(64), KEY);
            fail();
        } catch (EElLicenseError expected) {
        }
    }

    static byte[] seq(byte[]... fields) {
        return SBASN1.writeArraySequence(fields);
    }

    /**
     * Builds a content info: the type OID, then the content sequence inside an explicit tag.
     */
    static byte[] message(String type, byte[]... fields) {
        return seq(SBASN1.writeOID(SBStrUtils.strToOID(type)), SBASN1.writeExplicit(seq(fields)));
    }

    /**
     * A content info of the data type with no content, used where signed data holds its
     * encapsulated content.
     */
    static final byte[] DATA = seq(SBASN1.writeOID(SBStrUtils.strToOID("1.2.840.113549.1.7.1")));
    /**
     * An algorithm identifier that has only an OID, with no parameters.
     */
    static final byte[] ALG = seq(SBASN1.writeOID(SBStrUtils.strToOID("1.2.840.113549.1.1.11")));

    /** Loads the message into m, saves it and checks the same bytes come out. */
    static void assertRoundTrip(TElPKCS7Message m, byte[] msg) {
        assertEquals(0, m.loadFromBuffer(msg));
        byte[][] out = new byte[1][];
        // The buffer is capped at 64 KiB, and size comes back as the bytes saved.
        int[] size = {1 << 16};
        assertTrue(m.saveToBuffer(out, size));
        assertArrayEquals(msg, Arrays.copyOf(out[0], size[0]));
    }

    @Test
    public void authenticatedDataWithHmacWithoutParametersReadsTheContent() {
        // The MAC algorithm is an OID with no parameters.
        byte[] hmac = seq(SBASN1.writeOID(SBStrUtils.strToOID("1.2.840.113549.2.9")));
        // Encapsulated content of the data type holding a single byte, 42.
        byte[] eci = seq(SBASN1.writeOID(SBStrUtils.strToOID("1.2.840.113549.1.7.1")), SBASN1.writeExplicit(SBASN1.writeOctetString(new byte[]{42})));
        TElPKCS7Message m = new TElPKCS7Message();
        // Fields in order: version 0, an empty recipients set, the MAC algorithm, the content, and
        // a 32-byte MAC of zeros.
        assertEquals(0, m.loadFromBuffer(message("1.2.840.113549.1.9.16.1.2", SBASN1.writeInteger(0, (byte) 0x02), SBASN1.writeSet(new byte[0][]), hmac, eci, SBASN1.writeOctetString(new byte[32]))));
        // The single-byte content is read as one part.
        assertEquals(1, m.FAuthenticatedData.getContentPartCount());
    }

    @Test
    public void signedDataKeepsItsCrlsWhenSaved() {
        // Tag 0x17 is UTCTime.
        byte[] time = SBASN1.writePrimitive((byte) 0x17, SBUtils.bytesOfString("260101000000Z"));
        // A CRL with a list part of algorithm, empty issuer and time, then the algorithm again and
        // an empty bit string.
        byte[] crl = seq(seq(ALG, seq(), time), ALG, SBASN1.writePrimitive((byte) 0x03, new byte[]{0}));
        // The CRL sits under tag [1] after the content; the round trip fails if saving drops it.
        assertRoundTrip(new TElPKCS7Message(), message("1.2.840.113549.1.7.2", SBASN1.writeInteger(1, (byte) 0x02), SBASN1.writeSet(new byte[0][]), DATA, SBASN1.writePrimitive((byte) 0xA1, crl), SBASN1.writeSet(new byte[0][])));
    }

    @Test
    public void signedDataLoadedAgainDropsTheEarlierSigners() {
        // A signer with version 1, an issuer (an empty name) and serial 1, two algorithms and a
        // one-byte signature.
        byte[] signer = seq(SBASN1.writeInteger(1, (byte) 0x02), seq(seq(), SBASN1.writeInteger(1, (byte) 0x02)), ALG, ALG, SBASN1.writeOctetString(new byte[]{1}));
        TElPKCS7Message m = new TElPKCS7Message();
        assertEquals(0, m.loadFromBuffer(message("1.2.840.113549.1.7.2", SBASN1.writeInteger(1, (byte) 0x02), SBASN1.writeSet(new byte[0][]), DATA, SBASN1.writeSet(new byte[][]{signer}))));
        // Reloading the same object with no signers must save none, so the signer from the first
        // load may not survive.
        assertRoundTrip(m, message("1.2.840.113549.1.7.2", SBASN1.writeInteger(1, (byte) 0x02), SBASN1.writeSet(new byte[0][]), DATA, SBASN1.writeSet(new byte[0][])));
    }
}

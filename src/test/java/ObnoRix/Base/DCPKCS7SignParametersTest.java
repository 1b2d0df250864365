/*
 * Sets signing parameters, including a custom option and a DER SET of one signed attribute. It
 * saves them into a relative distinguished name and loads them into a fresh object. It then checks
 * each value and that the attributes save back to the same bytes.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;

import org.junit.Test;

/** Signing parameters written to an RDN and read back, with custom options and attributes. */
public class DCPKCS7SignParametersTest {

    @Test
    public void parametersSurviveAnRDNRoundTrip() {
        TElDCPKCS7SignParameters p = new TElDCPKCS7SignParameters();
        p.setIncludeCertChain(false);
        p.setSgnDataVersion(3);
        // A fixed time in milliseconds, compared exactly after the round trip.
        p.setSigningTime(new Date(1700000000000L));
        p.setTimestampHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
        // A custom option with OID 1.2.3, a one-byte value and flag 0.
        p.getCustomOptions().add(SBStrUtils.strToOID("1.2.3"), new byte[]{7}, (byte) 0);
        // one signed attribute: contentType = data
        byte[] attrs = SBASN1.writeSet(new byte[][]{SBASN1.writeArraySequence(new byte[][]{
            SBASN1.writeOID(SBStrUtils.strToOID("1.2.840.113549.1.9.3")),
            SBASN1.writeSet(new byte[][]{SBASN1.writeOID(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA))})})});
        // The whole attribute SET is loaded from its DER bytes.
        p.getCustomSignedAttributes().loadFromBuffer(attrs, 0, attrs.length);

        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        p.saveToRDN(rdn);
        TElDCPKCS7SignParameters q = new TElDCPKCS7SignParameters();
        q.loadFromRDN(rdn);

        assertFalse(q.getIncludeCertChain());
        assertEquals(3, q.getSgnDataVersion());
        assertEquals(1700000000000L, q.getSigningTime().getTime());
        assertEquals(SBConstants.SB_ALGORITHM_DGST_SHA256, q.getTimestampHashAlgorithm());
        assertEquals(1, q.getCustomOptions().getCount());
        assertArrayEquals(SBStrUtils.strToOID("1.2.3"), q.getCustomOptions().getOID(0));
        // Given exactly the original length, the saved attributes must equal the loaded bytes one
        // for one.
        int[] size = {attrs.length};
        byte[] out = new byte[attrs.length];
        q.getCustomSignedAttributes().saveToBuffer(out, size);
        assertArrayEquals(attrs, out);
    }
}

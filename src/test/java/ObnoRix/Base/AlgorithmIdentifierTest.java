/*
 * Writes algorithm identifiers into a tag, serialises it, reparses the bytes and rebuilds an
 * identifier from the parsed child. The checks cover PSS hash and salt size, an EC curve OID, and
 * the hash that createByAlgorithm reports for SHA-1 with RSA.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Algorithm identifiers survive being written to DER and read back, as the class their OID names. */
public class AlgorithmIdentifierTest {

    static TElAlgorithmIdentifier roundTrip(TElAlgorithmIdentifier id) {
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        id.saveToTag(tag);
        TElASN1ConstrainedTag parsed = TElASN1ConstrainedTag.createInstance();
        // loadFromBuffer reports success as a boolean, and the reparsed root holds the written
        // identifier as its first child.
        assertTrue(parsed.loadFromBuffer(tag.saveToBuffer()));
        // The base class is passed here, yet callers cast the result to the subclass they wrote,
        // so the factory must choose the class itself.
        return TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) parsed.getField(0));
    }

    @Test
    public void pssAndEcIdentifiersKeepTheirParameters() {
        TElRSAPSSAlgorithmIdentifier pss = new TElRSAPSSAlgorithmIdentifier();
        pss.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA256);
        pss.setSaltSize(32);
        TElRSAPSSAlgorithmIdentifier back = (TElRSAPSSAlgorithmIdentifier) roundTrip(pss);
        assertEquals(SBConstants.SB_ALGORITHM_DGST_SHA256, back.getSignatureHashAlgorithm());
        assertEquals(32, back.getSaltSize());

        TElECAlgorithmIdentifier ec = new TElECAlgorithmIdentifier();
        // The P-256 curve OID, compared as a dotted string after the round trip.
        ec.setCurveOID(SBStrUtils.strToOID("1.2.840.10045.3.1.7"));
        assertEquals("1.2.840.10045.3.1.7", SBStrUtils.oidToStr(((TElECAlgorithmIdentifier) roundTrip(ec)).getCurveOID()));
        // Built from the algorithm constant alone with no tag, the identifier must still report
        // SHA-1 as its hash.
        assertEquals(SBConstants.SB_ALGORITHM_DGST_SHA1,
            TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, SBConstants.SB_CERT_ALGORITHM_SHA1_RSA_ENCRYPTION).getSignatureHashAlgorithm());
    }
}

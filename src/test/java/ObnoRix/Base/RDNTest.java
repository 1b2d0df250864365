/*
 * Exercises relative distinguished names using a certificate fixture and a hand-built Name.
 * certDER strips the PEM armour and MIME-decodes the base64 to DER, and subject walks the parsed
 * tag tree to the subject Name. The tests turn that name into a slash-separated DN string, parse a
 * string back with TElRDNConverter, and compare the two. They also check that saving reproduces
 * the encoding that was read. X509CertificateTest reuses certDER.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Base64;

import org.junit.Test;

/** A real certificate's subject name through the RDN units. */
public class RDNTest {

    static byte[] certDER() throws Exception {
        try (InputStream in = RDNTest.class.getResourceAsStream("inspector-cert.pem")) {
            String pem = new String(in.readAllBytes(), "US-ASCII");
            // The regex removes both the BEGIN and the END armour lines; the MIME decoder skips
            // the line breaks left behind.
            return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        }
    }

    /**
     * Field 0 of root is the Certificate and its field 0 is TBSCertificate; with the explicit
     * version present, the fields are version, serial, signature, issuer, validity, subject, so
     * the subject is at index 5.
     */
    static TElASN1ConstrainedTag subject(TElASN1ConstrainedTag root) {
        TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0);
        return (TElASN1ConstrainedTag) tbs.getField(5);
    }

    @Test
    public void subjectNameConvertsToAndFromDNString() throws Exception {
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        root.loadFromBuffer(certDER());
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        rdn.loadFromTag(subject(root), true);
        assertEquals(4, rdn.getCount());
        // 0x0C is the ASN.1 UTF8String tag, so the organization value keeps its string type when
        // loaded.
        assertEquals(0x0C, rdn.getTag(1));
        // The comma inside the organization value is written as backslash-comma, and the e-mail
        // attribute is written under the short name E.
        assertEquals("/C=NO/O=Acme\\, Inc./CN=Inspector/E=a@b.no", rdn.saveToDNString());

        TElRelativeDistinguishedName parsed = new TElRelativeDistinguishedName();
        // The input uses the hex escape \2C and the long name emailAddress; both read back to the
        // values produced by the saved form.
        new TElRDNConverter().loadFromDNString(parsed, "/C=NO/O=Acme\\2C Inc./CN=Inspector/emailAddress=a@b.no", false);
        assertEquals("Acme, Inc.", SBRDN.getRDNStringValue(parsed, 1));
        // the parsed values carry no string tags: equal as strings, not as encodings
        assertFalse(SBRDN.compareRDN(rdn, parsed));
        assertTrue(SBRDN.compareRDNAsStrings(rdn, parsed));
        // An uppercase value with surrounding spaces still compares equal, so the string
        // comparison ignores case and leading and trailing spaces.
        parsed.setValue(2, SBUtils.bytesOfString("  INSPECTOR "));
        assertTrue(SBRDN.compareRDNAsStrings(rdn, parsed));
    }

    @Test
    public void constructedValueIsSavedAsItWasRead() {
        // Name { SET { SEQUENCE { OID 2.5.4.3, SEQUENCE { UTF8String "x" } } } }
        byte[] name = {0x30, 0x0E, 0x31, 0x0C, 0x30, 0x0A, 0x06, 0x03, 0x55, 0x04, 0x03, 0x30, 0x03, 0x0C, 0x01, 0x78};
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        root.loadFromBuffer(name);
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        rdn.loadFromTag((TElASN1ConstrainedTag) root.getField(0), true);
        // The attribute value is a constructed SEQUENCE, not a string, and saving must give back
        // all 16 input bytes unchanged.
        assertArrayEquals(name, rdn.saveToBuffer());
    }

    @Test
    public void aValueHoldingTheSeparatorIsLoadedWhole() {
        TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
        rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION), SBUtils.bytesOfString("Sales/Nord"), (byte) 0x0C);
        TElRelativeDistinguishedName parsed = new TElRelativeDistinguishedName();
        // The saved DN uses / between attributes, so the slash inside "Sales/Nord" must survive
        // the round trip without splitting the value.
        new TElRDNConverter().loadFromDNString(parsed, rdn.saveToDNString(), false);
        assertEquals("Sales/Nord", SBRDN.getRDNStringValue(parsed, 0));
    }
}

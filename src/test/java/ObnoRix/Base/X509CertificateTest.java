/*
 * Covers certificate-related entry points. Loading a certificate through TElX509Certificate, from
 * DER or from PEM, ends in EElLicenseError, and a blank buffer is refused as a PVK key.
 * SBMSKeyBlob parses a plaintext key blob. The extensions of the RDNTest certificate fixture are
 * passed one at a time to TElExtensionReader, which fills a TElCertificateExtensions. The last
 * test passes one extension that has no class of its own and checks that it is kept among the
 * other extensions.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The certificate job reaches the licence refusal; the extensions of a real certificate read as they should. */
public class X509CertificateTest {

    @Test
    public void loadingACertificateIsRefusedByTheLicenceCheck() throws Exception {
        TElX509Certificate cert = new TElX509Certificate();
        try {
            // certDER gives the same fixture that RDNTest parses successfully, so the exception
            // comes from the licence check and not from unreadable input.
            cert.loadFromBuffer(RDNTest.certDER());
            fail();
        } catch (EElLicenseError expected) {
        }
        // the PEM and PFX loaders reach the same refusal
        try {
            cert.loadFromBufferPEM(PEMTest.resource("inspector-cert.pem"), "");
            fail();
        } catch (EElLicenseError expected) {
        }
    }

    @Test
    public void binaryInputThatIsNoPVKKeyIsRefused() {
        // 24 zero bytes are not a PVK key; the call returns the code 20481 instead of throwing.
        assertEquals(20481, new TElX509Certificate().loadKeyFromBufferPVK(new byte[24], ""));
    }

    @Test
    public void plaintextMSKeyBlobYieldsTheBytesAfterItsHeader() {
        // PLAINTEXTKEYBLOB header (type 8, version 2, AES-128) then the key length and 16 key bytes
        byte[] blob = {8, 2, 0, 0, 0x0E, 0x66, 0, 0, 16, 0, 0, 0,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // raw offers 20 bytes of room, as size reports; the 8-byte header is dropped and the
        // 4-byte key length plus the 16 key bytes are returned.
        byte[][] raw = {new byte[20]};
        int[] size = {20};
        assertEquals(0, SBMSKeyBlob.parseMSKeyBlob(blob, raw, size, new int[1]));
        assertEquals(20, size[0]);
        assertArrayEquals(java.util.Arrays.copyOfRange(blob, 8, 28), raw[0]);
    }

    @Test
    public void extensionReaderReadsTheCertificatesExtensions() throws Exception {
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        root.loadFromBuffer(RDNTest.certDER());
        TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0);
        // With no unique IDs, field 7 of TBSCertificate is the explicit [3] wrapper, and its field
        // 0 is the Extensions SEQUENCE.
        TElASN1ConstrainedTag exts = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tbs.getField(7)).getField(0);
        TElCertificateExtensions e = new TElCertificateExtensions();
        TElExtensionReader reader = new TElExtensionReader(e, true);
        for (int i = 0; i < exts.getCount(); i++) {
            TElASN1ConstrainedTag x = (TElASN1ConstrainedTag) exts.getField(i);
            // An Extension is {extnID, critical BOOLEAN optional, extnValue}; DER omits a false
            // flag, so three fields means critical, and the value is always the last field.
            boolean critical = x.getCount() == 3;
            reader.parseExtension(((TElASN1SimpleTag) x.getField(0)).getContent(), critical, ((TElASN1SimpleTag) x.getField(x.getCount() - 1)).getContent());
        }
        // subject and authority key ids, subject alternative name, basic constraints
        assertEquals(1 | 2 | 64 | 256, e.getIncluded());
        // The fixture's subject key identifier and authority key identifier hold the same bytes.
        assertTrue(SBUtils.compareContent(e.getSubjectKeyIdentifier().getKeyIdentifier(), e.getAuthorityKeyIdentifier().getKeyIdentifier()));
        assertTrue(e.getBasicConstraints().getCA() && e.getBasicConstraints().getCritical());
        assertEquals(-1, e.getBasicConstraints().getPathLenConstraint());
        TElGeneralNames san = e.getSubjectAlternativeName().getContent();
        // findNameByType returns an index, or -1 when no name of that type exists, as with the
        // e-mail name below.
        assertEquals("idex.example", san.getName(san.findNameByType(TSBGeneralName.gnDNSName, 0)).getDNSName());
        // The IP address comes back as dotted text.
        assertEquals("10.0.0.1", san.getName(san.findNameByType(TSBGeneralName.gnIPAddress, 0)).getIpAddress());
        assertEquals(-1, san.findNameByType(TSBGeneralName.gnRFC822Name, 0));
    }

    @Test
    public void aKnownExtensionWithoutItsOwnClassIsFlaggedAndKept() {
        // OCSP no-check (RFC 6960), value NULL
        TElCertificateExtensions e = new TElCertificateExtensions();
        // strToOID encodes the dotted OID, and {5, 0} is the DER encoding of NULL.
        new TElExtensionReader(e, true).parseExtension(SBStrUtils.strToOID("1.3.6.1.5.5.7.48.1.5"), false, new byte[] {5, 0});
        // The reader sets the Included bit 0x1000000 for this extension and keeps it in the
        // other-extensions list with its raw value.
        assertEquals(0x1000000, e.getIncluded());
        assertEquals(1, e.getOtherCount());
        assertTrue(SBUtils.compareContent(new byte[] {5, 0}, e.getOtherExtension(0).getValue()));
    }
}

/*
 * Checks the ASN.1 tag tree. loadFromBufferSingle parses one element from the front of a buffer
 * and returns the bytes it consumed, or -1 when the element never completes. saveToBuffer writes a
 * child back as DER. The tests round-trip a certificate and read a child's offset and size, turn
 * indefinite-length BER into definite-length DER, and encode and parse RC2 CBC parameters through
 * SBRC2.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tag tree: DER round trip of a real certificate, BER input, single-element loads, RC2 parameters. */
public class ASN1TreeTest {

    @Test
    public void certificateTreeSavesToTheSameDERAndKnowsWhereTagsLie() throws Exception {
        byte[] der = RDNTest.certDER();
        // The two bytes after the certificate must stay unread, so the consumed count equals the
        // certificate's own length.
        byte[] withTail = SBUtils.sbConcatArrays(der, new byte[]{0x05, 0x00});
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        assertEquals(der.length, root.loadFromBufferSingle(withTail));
        assertEquals(1, root.getCount());
        assertArrayEquals(der, root.getField(0).saveToBuffer());
        // the to-be-signed part: the signed span a verifier reads
        TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0);
        // The outer SEQUENCE header takes four bytes (tag, 0x82 and a two-byte length), so the
        // signed part starts at offset 4.
        assertEquals(4, tbs.getTagOffset());
        // Bytes 6 and 7 hold the inner SEQUENCE's two-byte length, and its total size adds the
        // four header bytes at offsets 4 to 7.
        assertEquals(4 + ((der[6] & 0xff) << 8 | der[7] & 0xff), tbs.getTagSize());
    }

    @Test
    public void indefiniteLengthBERLoadsAndSavesAsDER() {
        // SEQUENCE (indefinite) { OCTET STRING "A", [0] (indefinite) { NULL } }
        byte[] ber = {0x30, (byte) 0x80, 0x04, 0x01, 'A', (byte) 0xA0, (byte) 0x80, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00};
        TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
        assertEquals(ber.length, root.loadFromBufferSingle(ber));
        // The [0] holds the two-byte NULL, so its length is 2. The SEQUENCE holds the three-byte
        // string plus the four-byte [0], so its length is 7.
        assertArrayEquals(new byte[]{0x30, 0x07, 0x04, 0x01, 'A', (byte) 0xA0, 0x02, 0x05, 0x00}, root.getField(0).saveToBuffer());
        // With no end-of-contents octets the element never closes, so the load reports -1 instead
        // of a length.
        assertEquals(-1, root.loadFromBufferSingle(new byte[]{0x30, (byte) 0x80, 0x05, 0x00}));
    }

    @Test
    public void rc2ParametersMapKeyBitsToVersions() {
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[][] out = new byte[1][];
        // The 13-byte body is three bytes for the INTEGER and ten for the 8-byte IV with its
        // header.
        SBRC2.writeASN1Params(iv, 128, out);
        // RC2-CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER (58 for 128 bits), iv OCTET STRING }
        assertArrayEquals(SBUtils.sbConcatArrays(new byte[]{0x30, 0x0D, 0x02, 0x01, 58, 0x04, 0x08}, iv), out[0]);
        // The parser fills these one-element arrays as out parameters.
        byte[][] iv2 = new byte[1][];
        int[] bits = {0};
        assertTrue(SBRC2.parseASN1Params(out[0], iv2, bits));
        assertEquals(128, bits[0]);
        assertArrayEquals(iv, iv2[0]);
    }
}

/*
 * Checks byte and string helpers from SBUtils, SBStrUtils and SBSSHUtils on small literal inputs,
 * and the message formatting of two exception classes. SSH strings are written as a 4-byte
 * big-endian length followed by the bytes. Byte ranges are copied with clamping to the array end
 * and compared by content. String positions count from 1, with 0 for not found, and file masks use
 * * and ? with an optional case flag.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ObnoRix.SSHCommon.EElSSHError;
import ObnoRix.SSHCommon.SBSSHUtils;
import org.junit.Test;

public class StringAndByteHelpersTest {

    @Test
    public void sshStringsRoundTripThroughTheByteHelpers() {
        // bytesOfString maps é to the single byte 0xE9, so the length field is 5 rather than the 6
        // that UTF-8 would need.
        byte[] wire = SBSSHUtils.writeString(SBUtils.bytesOfString("sftp\u00e9"), false);
        assertArrayEquals(new byte[]{0, 0, 0, 5, 's', 'f', 't', 'p', (byte) 0xe9}, wire);
        assertEquals("sftp\u00e9", SBSSHUtils.readString(wire, 0, wire.length));
        // a leading byte above 128 gets a zero byte in front
        assertArrayEquals(new byte[]{0, 0, 0, 2, 0, (byte) 0x81}, SBSSHUtils.writeString(new byte[]{(byte) 0x81}, true));
        // getBytes32 writes big-endian, so 300 = 0x12C gives 00 00 01 2C; getBytes64 likewise
        // splits 0x100000002 into a high word of 1 and a low word of 2.
        assertArrayEquals(new byte[]{0, 0, 1, 0x2c}, SBUtils.getBytes32(300));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 2}, SBUtils.getBytes64(0x100000002L));
    }

    @Test
    public void byteRangesAreClampedAndComparedByContent() {
        byte[] a = {1, 2, 3, 4, 5};
        // Asking for 10 bytes from offset 2 of a 5-byte array yields only the 3 bytes that remain.
        assertArrayEquals(new byte[]{3, 4, 5}, SBUtils.cloneArray(a, 2, 10));
        // Compares 2 bytes from offset 1 of each array, {2,3} against {2,3}; the differing 9 lies
        // outside that range.
        assertTrue(SBUtils.compareMem(a, 1, new byte[]{9, 2, 3}, 1, 2));
        // From offset 4, a has only one byte left while 2 are asked for, and the compare is false.
        assertFalse(SBUtils.compareMem(a, 4, new byte[]{5, 6}, 0, 2));
        assertTrue(SBUtils.compareContent(null, new byte[0]));
        // sbPos returns the 0-based offset of {4,5} in a, which is 3; searching from offset 4
        // finds nothing and gives -1.
        assertEquals(3, SBStrUtils.sbPos(new byte[]{4, 5}, a, 0));
        assertEquals(-1, SBStrUtils.sbPos(new byte[]{4, 5}, a, 4));
        // null arguments are skipped in the concatenation.
        assertArrayEquals(new byte[]{1, 2, 3}, SBUtils.sbConcatArrays(new byte[]{1}, null, new byte[]{2, 3}));
    }

    @Test
    public void stringPositionsCountFromOne() {
        // Position 6 counts from 1: in "expr:a>1", character 6 is 'a', and the 3 characters from
        // there are returned.
        assertEquals("a>1", SBStrUtils.stringSubstring("expr:a>1", 6, 3));
        // A match at the very start gives 1, which leaves 0 to mean no match, as the next line
        // shows.
        assertEquals(1, SBStrUtils.stringIndexOf("/home/user/x", "/home"));
        assertEquals(0, SBStrUtils.stringIndexOf("abc", 'z'));
        // stringRemove drops the tab at position 2, then stringInsert puts a space at that same
        // position.
        assertEquals("a c", SBStrUtils.stringInsert(SBStrUtils.stringRemove("a\tc", 2, 1), 2, ' '));
        // The path keeps its trailing slash, and the name is everything after the last slash.
        assertEquals("/a/b/", SBStrUtils.sbExtractFilePath("/a/b/c"));
        assertEquals("c", SBStrUtils.sbExtractFileName("/a/b/c"));
        // Empty fields between adjacent separators are kept.
        assertArrayEquals(new String[]{"3", "", "6"}, SBStrUtils.stringSplit("3,,6", ','));
        // true makes the prefix test ignore case.
        assertTrue(SBStrUtils.stringStartsWith("EXPR:x", "expr:", true));
    }

    @Test
    public void masksMatchWithWildcardsAndOptionalCase() {
        // The third argument switches on case sensitivity: with false ".DAT" matches "*.dat", with
        // true it does not.
        assertTrue(SBStrUtils.filenameMatchesMask("Report.DAT", "*.dat", false));
        assertFalse(SBStrUtils.filenameMatchesMask("Report.DAT", "*.dat", true));
        assertTrue(SBStrUtils.filenameMatchesMask("a1b2.CINFO", "a?b*.CINFO", true));
        // ? stands for exactly one character, so "ab" is too short for "a?b".
        assertFalse(SBStrUtils.filenameMatchesMask("ab", "a?b", true));
    }

    @Test
    public void errorMessagesAreFilledAndCarryTheirCodes() {
        // The %d is filled from the trailing argument, and the first two numbers come back as the
        // error code and the supplementary code.
        EElSSHError e = new EElSSHError(96258, 96273, "Connection lost due to error %d", 96273);
        assertEquals("Connection lost due to error 96273", e.getMessage());
        assertEquals(96258, e.getErrorCode());
        assertEquals(96273, e.getSupplErrorCode());
        // The message comes back as given; the last constructor argument does not appear in it.
        assertEquals("Connection timeout", new EElSocketError(96270, "Connection timeout", 10060).getMessage());
    }
}

/*
 * Checks that the EUC, GBK and ISO-2022 charset classes encode as the JDK's charsets do and decode
 * their own output back. It also checks SBChSUnicode's normalisation, code point, prohibition and
 * bidi helpers, where an empty string marks a rejected input.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetsTest {

    @Test
    public void eucAndMixedCharsetsWriteAsTheJdkDoes() {
        // Korean in KS X 1001, CNS 11643 planes 1 and 2 (the latter in four bytes), GBK beyond GB 2312
        Object[][] cases = {
            {new TPlEUC_KR(), "EUC-KR", "Ab \ud55c\uad6d\uc5b4\n"},
            {new TPlEUC_TW(), "x-EUC-TW", "Ab \u4e2d\u6587\u4e42\n"},
            {new TPlGBK(), "GBK", "Ab \u4e2d\u6587\u6f22\n"},
        };
        for (Object[] c : cases) {
            TPlCharset charset = (TPlCharset) c[0];
            String text = (String) c[2];
            // Each case must produce the JDK's exact bytes and decode them back to the same text.
            byte[] bytes = charset.convertFromUnicode(text);
            assertArrayEquals(text.getBytes(Charset.forName((String) c[1])), bytes);
            assertEquals(text, charset.convertToUnicode(bytes));
        }
        // The invalid pair decodes to one replacement character, and the following byte 0x41 still
        // reads as 'A'.
        assertEquals("\ufffdA", new TPlEUC_KR().convertToUnicode(new byte[] {(byte) 0xA1, 0x41}));
    }

    @Test
    public void iso2022CharsetsDesignateAndShift() {
        // GB 2312 and CNS 11643 plane 1 into G1 by SO, plane 2 by SS2; JIS X 0208 by escapes
        String chinese = "Ab \u4e2d\u6587\u6f22\u4e42\nc";
        byte[] cn = new TPlISO_2022_CN_EXT().convertFromUnicode(chinese);
        // The JDK's plain ISO-2022-CN decoder must read the extended encoder's output.
        assertEquals(chinese, new String(cn, Charset.forName("ISO-2022-CN")));
        assertEquals(chinese, new TPlISO_2022_CN_EXT().convertToUnicode(cn));
        String japanese = "Ab \u6f22\u5b57\u30ab\u30ca\n";
        byte[] jp = new TPlISO_2022_JP().convertFromUnicode(japanese);
        assertArrayEquals(japanese.getBytes(Charset.forName("ISO-2022-JP")), jp);
        // The JP-1 class must decode bytes from the plain ISO-2022-JP encoder.
        assertEquals(japanese, new TPlISO_2022_JP_1().convertToUnicode(jp));
    }

    @Test
    public void stringPreparationRules() {
        // NFKC splits the fi ligature into two letters.
        assertEquals("fi", SBChSUnicode.normalize_NFKC("\ufb01"));
        // A surrogate pair yields one code point, U+1F600.
        assertEquals(0x1F600, SBChSUnicode.getCharCode("\ud83d\ude00"));
        // The private-use U+E000 is prohibited, so the whole result is empty.
        assertEquals("", SBChSUnicode.checkProhibit("a\ue000"));
        assertEquals("\u05d0\u05d1", SBChSUnicode.checkBidi("\u05d0\u05d1"));
        // Hebrew mixed with a Latin letter fails the bidi check and yields an empty string.
        assertEquals("", SBChSUnicode.checkBidi("\u05d0a\u05d1"));
    }
}

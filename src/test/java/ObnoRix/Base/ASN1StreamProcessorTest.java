/*
 * Feeds a 12-byte DER sample to the ASN.1 processors and compares the tag events that Log writes
 * as text. A parse that ends early returns -1, and a full one returns the byte count 12.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import org.freepascal.rtl.TObject;
import org.junit.Test;

/** The stream processor's tag events over a buffer and a stream, and the smart processor's path rules. */
public class ASN1StreamProcessorTest {

    // SEQUENCE { INTEGER 5, OCTET STRING "ABC", SEQUENCE {} }
    static final byte[] DER = {0x30, 0x0A, 0x02, 0x01, 0x05, 0x04, 0x03, 'A', 'B', 'C', 0x30, 0x00};
    /**
     * Each token reads <tag@offset+size dDepth, where size counts header plus content. The outer
     * SEQUENCE at 0 spans 2+10=12 bytes, and INTEGER 5 at offset 2 spans 3 bytes. Data appears as
     * hex.
     */
    static final String EVENTS = "<30@0+12 d1 <02@2+3 d2 =05 >02 <04@5+5 d2 =414243 >04 <30@10+2 d2 >30 >30 ";

    public static class Log {
        final StringBuilder sb = new StringBuilder();

        public void begin(TObject s, TElASN1TagInfo t, TSBBoolean skip) {
            sb.append(String.format("<%02X@%d+%d d%d ", t.FTagID, t.FOffset, t.FSize, t.FDepth));
        }

        public void data(TObject s, TElASN1TagInfo t, byte[] b, int off, int n, TSBBoolean skip) {
            sb.append('=').append(SBUtils.binaryToString(SBUtils.cloneArray(b, off, n))).append(' ');
        }

        public void end(TObject s, TElASN1TagInfo t) {
            sb.append(String.format(">%02X ", t.FTagID));
        }

        public void skipInts(TElASN1SmartStreamProcessor s, TElASN1TagPath p, TElASN1TagInfo t, TSBASN1TagPathAction[] a) {
            sb.append(String.format("%02X ", t.FTagID));
            // The one-element array carries the chosen action back to the processor.
            a[0] = TSBASN1TagPathAction.tpaSkip;
        }

        TElASN1StreamProcessor processor() {
            TElASN1StreamProcessor p = new TElASN1StreamProcessor();
            // Each event object names a Log method by a string and a parameter type list, so these
            // must follow any change to begin, data or end.
            p.setOnTagBegin(new TSBASN1StreamProcessorTagBeginEvent(this, "begin", new Class[]{TObject.class, TElASN1TagInfo.class, TSBBoolean.class}));
            p.setOnTagData(new TSBASN1StreamProcessorTagDataEvent(this, "data", new Class[]{TObject.class, TElASN1TagInfo.class, byte[].class, int.class, int.class, TSBBoolean.class}));
            p.setOnTagEnd(new TSBASN1StreamProcessorTagEndEvent(this, "end", new Class[]{TObject.class, TElASN1TagInfo.class}));
            return p;
        }
    }

    @Test
    public void bufferAndStreamGiveTheSameTagEvents() {
        Log a = new Log();
        assertEquals(12, a.processor().processBuffer(DER, 0, DER.length));
        assertEquals(EVENTS, a.sb.toString());

        Log b = new Log();
        TElMemoryStream s = new TElMemoryStream();
        s.write(DER, 0, DER.length);
        // Writing leaves the position at the end, so it is reset to 0 before parsing.
        s.setPosition(0);
        assertEquals(12, b.processor().processStream(s, 0, false));
        assertEquals(EVENTS, b.sb.toString());
    }

    /**
     * The timeout fails the test if processStream never returns on the short stream.
     */
    @Test(timeout = 10000)
    public void aStreamEndingInsideTheContentEndsTheParse() {
        // OCTET STRING of 5 bytes, of which the stream holds only 2
        byte[] cut = {0x04, 0x05, 'A', 'B'};
        Log log = new Log();
        TElMemoryStream s = new TElMemoryStream();
        s.write(cut, 0, cut.length);
        s.setPosition(0);
        assertEquals(-1, log.processor().processStream(s, 0, false));
        // Size 7 is the 2-byte header plus the declared 5. Only the 2 bytes present reach data,
        // and no end event follows.
        assertEquals("<04@0+7 d1 =4142 ", log.sb.toString());
    }

    @Test
    public void smartProcessorRunsPathHandlersAndRefusesUnknownPaths() {
        Log log = new Log();
        TElASN1SmartStreamProcessor sp = new TElASN1SmartStreamProcessor();
        sp.addKnownPath("/30");
        sp.addKnownPath("/30/*", new TSBASN1TagPathHandler(log, "skipInts", new Class[]{TElASN1SmartStreamProcessor.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class}));
        assertEquals(12, sp.processBuffer(DER, 0, DER.length));
        // The handler runs once for each child of the outer SEQUENCE: the INTEGER, the OCTET
        // STRING and the inner SEQUENCE.
        assertEquals("02 04 30 ", log.sb.toString());

        // the path error (522) ends the parse, which reports -1
        sp.removeKnownPath(1);
        // The same buffer that parsed fully above now yields -1, so the result hinges on the
        // removed path.
        assertEquals(-1, sp.processBuffer(DER, 0, DER.length));
    }
}

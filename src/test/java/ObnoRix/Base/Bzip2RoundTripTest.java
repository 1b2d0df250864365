/*
 * Drives SBBzlib's buffer-to-buffer calls, which return 0 on success. The output length goes in as
 * capacity in a one-element int array and comes back as the bytes produced. The tests decode a
 * stream from the bzip2 tool in both memory modes and require compression to reproduce it. They
 * also round-trip a larger block, check the full-output and CRC error codes, and hand-build a
 * block whose run symbols add up to more than any block can hold.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class Bzip2RoundTripTest {

    /**
     * Copies bytes into an array of the given capacity, which may exceed bytes.length.
     */
    static TSBByteArray array(byte[] bytes, int length) {
        TSBByteArray a = new TSBByteArray(length);
        for (int i = 0; i < bytes.length; i++)
            a.setData(bytes[i], i);
        return a;
    }

    static byte[] decompress(byte[] packed, int room, boolean small) {
        TSBByteArray out = new TSBByteArray(room);
        int[] len = {room};
        assertEquals(0, SBBzlib.bz2_bzBuffToBuffDecompress(out, len, array(packed, packed.length), packed.length, small, 0));
        // Only the first len[0] bytes are output; the rest of the capacity is dropped.
        return Arrays.copyOf(out.Data, len[0]);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void aStreamOfTheBzip2ToolDecompressesAndCompressesAlike() {
        // "hello hello hello bzip2 world" as `bzip2 -9` writes it
        byte[] tool = hex("425a683931415926535908c8e0050000061980400010001664d09020003100d0011a9a699a4da10f7db21da967c4b04b0ad17724538509008c8e0050");
        byte[] text = "hello hello hello bzip2 world".getBytes();
        assertArrayEquals(text, decompress(tool, 100, false));
        assertArrayEquals(text, decompress(tool, 100, true));
        TSBByteArray out = new TSBByteArray(200);
        int[] len = {200};
        // The arguments 9, 0, 0 are block size, verbosity and work factor, in the order of
        // libbzip2's call of the same name. The output must match the tool's bytes exactly.
        assertEquals(0, SBBzlib.bz2_bzBuffToBuffCompress(out, len, array(text, text.length), text.length, 9, 0, 0));
        assertArrayEquals(tool, Arrays.copyOf(out.Data, len[0]));
    }

    @Test
    public void aLargerBlockWithRunsRoundTrips() {
        // past 10000 bytes the block sort takes its main path; runs exercise the run-length coding
        Random r = new Random(7);
        byte[] data = new byte[60000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 5000 < 300 ? 'z' : "abcde".charAt(r.nextInt(5)));
        TSBByteArray out = new TSBByteArray(data.length + 1000);
        int[] len = {data.length + 1000};
        // Block size 1 means 100000-byte blocks, so all 60000 bytes form one block.
        assertEquals(0, SBBzlib.bz2_bzBuffToBuffCompress(out, len, array(data, data.length), data.length, 1, 0, 0));
        byte[] packed = Arrays.copyOf(out.Data, len[0]);
        assertArrayEquals(data, decompress(packed, data.length, false));
        assertArrayEquals(data, decompress(packed, data.length, true));
        // With one byte too little room, decompression returns -8, libbzip2's full-output-buffer
        // code.
        int[] tooSmall = {data.length - 1};
        assertEquals(-8, SBBzlib.bz2_bzBuffToBuffDecompress(new TSBByteArray(data.length - 1), tooSmall, array(packed, packed.length), packed.length, false, 0));
        packed[10] ^= 0x10; // the block's stored CRC (after "BZh1" and the 6-byte block magic)
        int[] room = {data.length};
        // The CRC mismatch returns -4, the data-error code.
        assertEquals(-4, SBBzlib.bz2_bzBuffToBuffDecompress(new TSBByteArray(data.length), room, array(packed, packed.length), packed.length, false, 0));
    }

    /**
     * Setting bit count first keeps leading zeros in toBinaryString, and substring(1) drops that
     * bit. For example, bits(2, 3) gives 2 | 8 = 1010, then 010.
     */
    static String bits(long value, int count) {
        return Long.toBinaryString(value | 1L << count).substring(1);
    }

    /** "aaa" as one block with both Huffman tables coding RUNA 00, RUNB 01 and end of block 10. */
    static byte[] blockOfA(String runSymbols) {
        TSBByteArray out = new TSBByteArray(100);
        int[] len = {100};
        SBBzlib.bz2_bzBuffToBuffCompress(out, len, array("aaa".getBytes(), 3), 3, 9, 0, 0);
        // The block CRC is read big-endian from bytes 10 to 13. With a single block it also stands
        // as the stream CRC at the end.
        long crc = (out.Data[10] & 0xFFL) << 24 | (out.Data[11] & 0xFF) << 16 | (out.Data[12] & 0xFF) << 8 | (out.Data[13] & 0xFF);
        // header, block magic, CRC, not randomised, origPtr 0, only 'a' used, 2 tables, 1 selector
        String s = bits(0x425A6839, 32) + bits(0x314159265359L, 48) + bits(crc, 32) + "0" + bits(0, 24)
            + bits(1 << 9, 16) + bits(1 << 14, 16) + bits(2, 3) + bits(1, 15) + "0" + "00010000" + "00010000"
            + runSymbols + "10" + bits(0x177245385090L, 48) + bits(crc, 32);
        // In the string above, 'a' (0x61) is marked by bit 9 of the range map and bit 14 of its
        // 16-symbol map. Each table 00010000 starts at code length 2 and keeps it for all three
        // symbols. The bits are packed most significant first, with the last byte padded with
        // zeros.
        byte[] packed = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == '1')
                packed[i / 8] |= 0x80 >> (i % 8);
        return packed;
    }

    @Test
    public void aRunOfMoreSymbolsThanAnyBlockNeedsIsADataError() {
        // RUNA RUNA counts 1 + 2, a run of three 'a'.
        assertArrayEquals("aaa".getBytes(), decompress(blockOfA("0000"), 10, false));
        // RUNA RUNA RUNB and 29 more RUNA add up to 2^32 + 3
        byte[] packed = blockOfA("000001" + "00".repeat(29));
        // The overflowing run is rejected as a data error, -4, instead of being written.
        assertEquals(-4, SBBzlib.bz2_bzBuffToBuffDecompress(new TSBByteArray(10), new int[]{10}, array(packed, packed.length), packed.length, false, 0));
    }
}

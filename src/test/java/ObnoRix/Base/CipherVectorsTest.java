package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CipherVectorsTest {

    @Test
    public void rc4KeyedKeyOnPlaintext() {
        TRC4Context c = new TRC4Context();
        SBRC4.initialize(c, "Key".getBytes());
        byte[][] out = {new byte[9]};
        SBRC4.encrypt(c, "Plaintext".getBytes(), out, 9);
        assertEquals("bbf316e8d940af0ad3", HashVectorsTest.hex(out[0]));
    }

    @Test
    public void cast128OfRfc2144() {
        // RFC 2144 B.1, 128-bit key; the block halves go in as little-endian words
        byte[] key = {0x01, 0x23, 0x45, 0x67, 0x12, 0x34, 0x56, 0x78, 0x23, 0x45, 0x67, (byte) 0x89, 0x34, 0x56, 0x78, (byte) 0x9A};
        int[] sub = new int[32];
        SBCAST128.expandKey(key, sub);
        int[] l = {0x67452301}, r = {0xEFCDAB89};
        SBCAST128.encrypt16(l, r, sub);
        assertEquals("238b4fe5847e44b2", HashVectorsTest.words(l[0], r[0]));
        SBCAST128.decrypt16(l, r, sub);
        assertEquals("0123456789abcdef", HashVectorsTest.words(l[0], r[0]));
    }

    @Test
    public void rabbitOfRfc4503ZeroKey() {
        Rabbit_Context c = new Rabbit_Context();
        SBRabbit.rabbit_Init(c, new byte[16]);
        byte[][] out = {new byte[32]};
        SBRabbit.rabbit_Cipher(c, new byte[32], out);
        // RFC 4503 A.1 writes each 16-byte block S most significant byte first (B1 57 ... 02 and
        // 88 E8 ... A7); the stream starts with its least significant byte
        assertEquals("02f74a1c26456bf5ecd6a536f05457b1" + "a78ac689476c697b390c9cc515d8e888", HashVectorsTest.hex(out[0]));
    }
}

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
    public void rc2OfRfc2268() {
        // RFC 2268 section 5, the vectors whose effective key bits are the key's bits (8 and 16 bytes)
        short[] ek = new short[64];
        SBRC2.expandKey(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1}, ek);
        int[] a = {-1}, b = {-1};
        SBRC2.encrypt(a, b, ek);
        assertEquals("278b27e42e2f0d49", HashVectorsTest.words(a[0], b[0]));
        SBRC2.expandKey(java.util.HexFormat.of().parseHex("88bca90e90875a7f0f79c384627bafb2"), ek);
        a[0] = b[0] = 0;
        SBRC2.encrypt(a, b, ek);
        assertEquals("2269552ab0f85ca6", HashVectorsTest.words(a[0], b[0]));
        SBRC2.decrypt(a, b, ek);
        assertEquals("0000000000000000", HashVectorsTest.words(a[0], b[0]));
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

    @Test
    public void gost28147ModesAndMacMatchAnIndependentImplementation() {
        // expected values from BouncyCastle's GOST28147 engine, modes and MAC with the same
        // substitution boxes (those of the GOST R 34.11-94 test example)
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++)
            key[i] = (byte) i;
        TElGOST g = new TElGOST();
        g.setKey(key);
        g.setIV(new byte[8]);
        byte[][] out = {new byte[8]};
        g.encryptBuf("GOST 89!".getBytes(), out);
        assertEquals("e45c1295ab2931c1", HashVectorsTest.hex(out[0]));
        byte[][] mac = new byte[1][];
        g.reset();
        g.mac_Block("abcdefghij".getBytes(), 0, 10);
        g.mac_Finalize(32, mac);
        assertEquals("206b7fb6", HashVectorsTest.hex(mac[0]));
        byte[] msg = "sixteen bytes!!!twenty-f".getBytes();
        String[] want = {"6098875c507ffc8904ad5776e02a83e60d05779caa1ac853", // 1: OFB (counter gamma)
            "ff81eee70e396b13fbab4e358215c07d7627ce4148c972ed", // 2: CFB
            "a014c195edb5302c94c507b1e35a6671ac92758f60d518d1"}; // 3: CBC
        g.setIV("12345678".getBytes());
        for (int mode = 1; mode <= 3; mode++) {
            g.setMode(mode);
            byte[][] c = {new byte[24]}, d = {new byte[24]};
            g.encryptBuf(msg, c);
            assertEquals(want[mode - 1], HashVectorsTest.hex(c[0]));
            g.decryptBuf(c[0], d);
            assertEquals(new String(msg), new String(d[0]));
        }
    }
}

/*
 * Checks the SHA-1, SHA-2 and BLAKE2 digests and Adler-32 against published answers and the JDK.
 * SHA results come as structs of 32- or 64-bit words, which the words helpers turn back into
 * digest hex. The streaming test drives three contexts side by side through the same init, update
 * and finalize calls, to show that chunking does not change the result.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashVectorsTest {

    /**
     * Masking with 0xff stops negative bytes from printing as sign-extended ffffff.. strings.
     */
    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    // digest words hold their bytes little-endian
    static String words(long... w) {
        StringBuilder s = new StringBuilder();
        for (long x : w)
            s.append(String.format("%016x", Long.reverseBytes(x)));
        return s.toString();
    }

    static String words(int... w) {
        // The same for 32-bit words: 0x01020304 prints "04030201".
        StringBuilder s = new StringBuilder();
        for (int x : w)
            s.append(String.format("%08x", Integer.reverseBytes(x)));
        return s.toString();
    }

    static final byte[] ABC = "abc".getBytes();

    @Test
    public void shaFamilyOfAbc() {
        TMessageDigest160 d1 = SBSHA.hashSHA1(ABC);
        // SHA-1 has five 32-bit words: 40 hex digits.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", words(d1.A, d1.B, d1.C, d1.D, d1.E));
        TMessageDigest224 d2 = SBSHA2.hashSHA224(ABC, 0, 3);
        // SHA-224 keeps seven of the eight 32-bit words of its struct.
        assertEquals("23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7", words(d2.A1, d2.B1, d2.C1, d2.D1, d2.A2, d2.B2, d2.C2));
        TMessageDigest256 d3 = SBSHA2.hashSHA256(ABC, 0, 3);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", words(d3.A1, d3.B1, d3.C1, d3.D1, d3.A2, d3.B2, d3.C2, d3.D2));
        TMessageDigest384 d4 = SBSHA2.hashSHA384(ABC, 0, 3);
        // SHA-384 keeps six 64-bit words: 96 hex digits.
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", words(d4.A, d4.B, d4.C, d4.D, d4.E, d4.F));
        TMessageDigest512 d5 = SBSHA2.hashSHA512(ABC, 0, 3);
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", words(d5.A1, d5.B1, d5.C1, d5.D1, d5.A2, d5.B2, d5.C2, d5.D2));
    }

    @Test
    public void dataFedInPiecesHashesAsAWhole() {
        // a million 'a' (the FIPS 180 long vectors), fed in 1000-byte pieces through the contexts
        byte[] piece = new byte[1000];
        // 1000 pieces of 1000 bytes give the one million 'a' of the long vector.
        java.util.Arrays.fill(piece, (byte) 'a');
        TSHA1Context c1 = new TSHA1Context();
        TSHA256Context c2 = new TSHA256Context();
        TSHA512Context c5 = new TSHA512Context();
        SBSHA.initializeSHA1(c1);
        SBSHA2.initializeSHA256(c2);
        SBSHA2.initializeSHA512(c5);
        // Each context is updated on its own, so sharing the loop does not mix their states.
        for (int i = 0; i < 1000; i++) {
            SBSHA.hashSHA1(c1, piece, 0, 1000);
            SBSHA2.hashSHA256(c2, piece, 0, 1000);
            SBSHA2.hashSHA512(c5, piece, 0, 1000);
        }
        TMessageDigest160 d1 = SBSHA.finalizeSHA1(c1);
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", words(d1.A, d1.B, d1.C, d1.D, d1.E));
        TMessageDigest256 d2 = SBSHA2.finalizeSHA256(c2);
        assertEquals("cdc76e5c9914fb9281a1c7e284d73e67f1809a48a497200e046d39ccc7112cd0", words(d2.A1, d2.B1, d2.C1, d2.D1, d2.A2, d2.B2, d2.C2, d2.D2));
        TMessageDigest512 d5 = SBSHA2.finalizeSHA512(c5);
        assertEquals("e718483d0ce769644e2e42c7bc15b4638e1f98b13b2044285632a803afa973ebde0ff244877ea60a4cb0432ce577c31beb009c5c2c49aa2e4eadb217ad8cc09b", words(d5.A1, d5.B1, d5.C1, d5.D1, d5.A2, d5.B2, d5.C2, d5.D2));
    }

    @Test
    public void blake2OfAbcAndKeyed() {
        // A null key gives the plain hash; the fourth argument is the digest length in bytes.
        assertEquals("508c5e8c327c14e2e1a72ba34eeb452f37458b209ed63a294d999b4c86675982", hex(SBBLAKE2.hashBlake2S(ABC, 0, 3, 32, null)));
        assertEquals("ba80a53f981c4d0d6a2797b69f12f6e94c212f14685ac4b74b12bb6fdbffa2d17d87c5392aab792dc252d5de4533cc9518d38aa8dbf1925ab92386edd4009923", hex(SBBLAKE2.hashBlake2B(ABC, 0, 3, 64, null)));
        // The same input with a key and a 32-byte output gives a different, keyed digest.
        assertEquals("0330531d097355a3f72e80d55c1245ccf79f1704431c6e3887938320442c23c0", hex(SBBLAKE2.hashBlake2B(ABC, 0, 3, 32, "key".getBytes())));
    }

    @Test
    public void adler32MatchesTheJdkAcrossItsReductionChunks() {
        // more than 5552 bytes, so the sums are reduced between chunks
        byte[] data = new byte[20000];
        // i * 7 cut to a byte gives a repeating, non-zero pattern, so both sums grow quickly.
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        java.util.zip.Adler32 jdk = new java.util.zip.Adler32();
        jdk.update(data);
        // getValue holds the 32-bit checksum in a long, so it is cast to match; the adler32 call
        // starts from the initial value 1.
        assertEquals((int) jdk.getValue(), SBZCommonUnit.adler32(1, data, data.length));
    }
}

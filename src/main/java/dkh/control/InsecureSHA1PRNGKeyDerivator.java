package dkh.control;

/**
 * Derives the key that the old "SHA1PRNG" SecureRandom of Android's "Crypto" provider gave when
 * it was seeded with the password before its first use, so that files encrypted with such keys
 * stay readable.
 *
 * That generator fed the seed bytes into a SHA-1 message block (64 bytes, held as 16 big-endian
 * words, compressing each full block), then for each 20 bytes of output appended an 8-byte
 * counter (0, 1, ...), an end marker and the length in bits (seed length + 8 bytes) to the block,
 * compressed it into the hash state, carried on from the previous output, and output the hash
 * words. Its placement of the counter is not plain
 * SHA-1 padding: the counter starts one word further on than the seed's last byte, and words
 * between hold what the block held before; messages of 48 or more bytes in the last block spill
 * into a second block. The code below keeps the same layout, including the 80-word array whose
 * words 16..79 take the message schedule of each compression, so it gives the same bytes.
 */
public class InsecureSHA1PRNGKeyDerivator {

    private static final int FRAME_WORDS = 16;
    private static final int SCHEDULE_WORDS = 80;
    /** From this many seed bytes in the last block on, the length goes into a second block. */
    private static final int MAX_BYTES = 48;
    private static final int HASH_BYTES = 20;

    private static final int[] INITIAL_HASH = {
            0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };

    public static byte[] deriveInsecureKey(byte[] password, int keySizeInBytes) {
        int[] words = new int[SCHEDULE_WORDS];
        int[] hash = INITIAL_HASH.clone();

        // Seeding: the password fills the block word by word; full blocks are compressed.
        int byteCount = 0;
        for (int i = 0; i < password.length; i += 4) {
            int word = 0;
            for (int j = 0; j < 4 && i + j < password.length; j++) {
                word |= (password[i + j] & 0xFF) << (24 - 8 * j);
            }
            words[byteCount >> 2] = word;
            byteCount += Math.min(4, password.length - i);
            if (byteCount == 64) {
                compress(words, hash);
                byteCount = 0;
            }
        }

        int lastWord = byteCount == 0 ? 0 : (byteCount + 7) >> 2;
        int shift = byteCount & 3;
        for (int i = lastWord + 3; i < FRAME_WORDS + 2; i++) {
            words[i] = 0;
        }
        long bits = ((long) password.length << 3) + 64;
        int[] extraFrame = new int[FRAME_WORDS];
        if (byteCount < MAX_BYTES) {
            words[14] = (int) (bits >>> 32);
            words[15] = (int) bits;
        } else {
            extraFrame[14] = (int) (bits >>> 32);
            extraFrame[15] = (int) bits;
        }

        byte[] key = new byte[keySizeInBytes];
        int filled = 0;
        for (long counter = 0; filled < keySizeInBytes; counter++) {
            if (shift == 0) {
                words[lastWord] = (int) (counter >>> 32);
                words[lastWord + 1] = (int) counter;
                words[lastWord + 2] = 0x80000000;
            } else {
                words[lastWord] |= (int) ((counter >>> (32 + 8 * shift)) & (0xFFFFFFFFL >>> (8 * shift)));
                words[lastWord + 1] = (int) (counter >>> (8 * shift));
                words[lastWord + 2] = (int) (counter << (32 - 8 * shift)) | (0x80 << (24 - 8 * shift));
            }

            if (byteCount > MAX_BYTES) {
                extraFrame[0] = words[16];
                extraFrame[1] = words[17];
            }
            compress(words, hash);
            if (byteCount > MAX_BYTES) {
                int[] frame = new int[FRAME_WORDS];
                System.arraycopy(words, 0, frame, 0, FRAME_WORDS);
                System.arraycopy(extraFrame, 0, words, 0, FRAME_WORDS);
                compress(words, hash);
                System.arraycopy(frame, 0, words, 0, FRAME_WORDS);
            }

            for (int i = 0; i < HASH_BYTES && filled < keySizeInBytes; i++) {
                key[filled++] = (byte) (hash[i >> 2] >>> (24 - 8 * (i & 3)));
            }
        }
        return key;
    }

    /**
     * One SHA-1 compression of words[0..15] into hash; words[16..79] take the message schedule.
     */
    private static void compress(int[] words, int[] hash) {
        for (int t = FRAME_WORDS; t < SCHEDULE_WORDS; t++) {
            words[t] = Integer.rotateLeft(words[t - 3] ^ words[t - 8] ^ words[t - 14] ^ words[t - 16], 1);
        }
        int a = hash[0], b = hash[1], c = hash[2], d = hash[3], e = hash[4];
        for (int t = 0; t < SCHEDULE_WORDS; t++) {
            int f;
            if (t < 20) {
                f = ((b & c) | (~b & d)) + 0x5A827999;
            } else if (t < 40) {
                f = (b ^ c ^ d) + 0x6ED9EBA1;
            } else if (t < 60) {
                f = ((b & c) | (b & d) | (c & d)) + 0x8F1BBCDC;
            } else {
                f = (b ^ c ^ d) + 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + words[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        hash[0] += a;
        hash[1] += b;
        hash[2] += c;
        hash[3] += d;
        hash[4] += e;
    }
}

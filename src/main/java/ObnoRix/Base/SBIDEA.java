/*
 * Implements the IDEA block cipher on 16-bit words. expandKeyForEncryption turns a 16-byte key
 * into 52 subkeys, and expandKeyForDecryption derives 52 decryption subkeys from those. encrypt
 * runs eight rounds and an output step on one 64-bit block held in two ints. The arithmetic mixes
 * xor, addition modulo 65536 and multiplication modulo 65537, where the word 0 stands for 65536.
 * The decryption schedule inverts and reorders the subkeys, so the same round routine can take
 * either schedule.
 */
package ObnoRix.Base;

public final class SBIDEA
{
  public static final byte TIDEAExpandedKeySize = (byte)104;
  public static boolean IdeaEnabled = true;
  
  // Multiplicative inverse modulo 65537 (extended Euclid)
  static final short invert(short value)
  {
    int x = value & 0xFFFF;
    // 0 and 1 are returned unchanged: 1 is its own inverse, and so is 0, which stands for 65536,
    // that is -1 modulo 65537.
    if (x > 1)
    {
      // Example: for 2, t1 = 32768 and y = 1, so the loop stops at once with 1 - 32768 masked to
      // 32769, and 2 * 32769 = 65538, which is 1 modulo 65537.
      int t1 = 65537 / x & 0xFFFF;
      int y = 65537 % x & 0xFFFF;
      int t0 = 1;
      for (;;)
      {
        if (y == 1)
        {
          x = 1 - t1 & 0xFFFF;
          break;
        }
        int q = x / y & 0xFFFF;
        x = x % y & 0xFFFF;
        t0 = t0 + (q * t1 & 0xFFFF) & 0xFFFF;
        if (x == 1)
        {
          x = t0;
          break;
        }
        q = y / x & 0xFFFF;
        y = y % x & 0xFFFF;
        t1 = t1 + (q * t0 & 0xFFFF) & 0xFFFF;
      }
    }
    return (short)x;
  }
  
  /**
   * Needs at least 16 key bytes and room for 52 words, which is the 104 bytes of
   * TIDEAExpandedKeySize. The key is read big-endian, two bytes per subkey.
   */
  public static final void expandKeyForEncryption(byte[] key, short[] expandedKey)
  {
    SBUtils.intCheckA();
    int i = -1;
    do
    {
      i++;
      expandedKey[i] = ((short)((key[(i * 2 + 1)] & 0xFF | (key[(i * 2)] & 0xFF) << 8) & 0xFFFF));
    } while (i < 7);
    i = -1;
    do
    {
      i++;
      // Subkey i + 8 joins the low 9 bits of word (i + 1) mod 8 and the high 9 bits of word (i +
      // 2) mod 8 within the group that starts at i & ~7. This rotates the 128-bit key left by 25
      // bits for each group; subkey 8, for example, comes from words 1 and 2.
      expandedKey[(i + 8)] = ((short)((expandedKey[((i + 2 & 0x7) + (i & 0xFFFFFFF8))] & 0xFFFF) >>> 7 | (expandedKey[((i + 1 & 0x7) + (i & 0xFFFFFFF8))] & 0xFFFF) << 9 & 0xFFFF));
    } while (i < 39);
    // Subkeys 48 to 51 are built the same way from words 41 to 45. i starts at 40 because it is
    // incremented before use.
    i = 40;
    do
    {
      i++;
      expandedKey[(i + 7)] = ((short)((expandedKey[(i + 1)] & 0xFFFF) >>> 7 | (expandedKey[i] & 0xFFFF) << 9 & 0xFFFF));
    } while (i < 44);
  }
  
  public static final void expandKeyForDecryption(short[] encKey, short[] decKey)
  {
    SBUtils.intCheckA();
    // Encryption subkeys 0 to 3 become the output keys 48 to 51. Multiplier keys are inverted and
    // adder keys are negated modulo 65536, so 1 becomes 65535 and 0 stays 0.
    int mul1 = invert((short)(encKey[0] & 0xFFFF)) & 0xFFFF;
    int add1 = 65536 - (encKey[1] & 0xFFFF) & 0xFFFF;
    int add2 = 65536 - (encKey[2] & 0xFFFF) & 0xFFFF;
    decKey[51] = ((short)(invert((short)(encKey[3] & 0xFFFF)) & 0xFFFF));
    decKey[50] = ((short)add2);
    decKey[49] = ((short)add1);
    int dst = 48;
    decKey[48] = ((short)mul1);
    int src = 4;
    int round = -1;
    int secondPos;
    int firstPos;
    do
    {
      round++;
      // Each pass steps one round backwards: dst runs 42, 36, … 0 while src runs 4, 10, … 46. The
      // two keys of the multiply-add layer are copied as they are, and the adder keys are placed
      // swapped.
      dst -= 6;
      int value = encKey[src] & 0xFFFF;
      decKey[(dst + 5)] = ((short)(encKey[(src + 1)] & 0xFFFF));
      decKey[(dst + 4)] = ((short)value);
      int inv = invert((short)(encKey[(src + 2)] & 0xFFFF)) & 0xFFFF;
      int neg1 = 65536 - (encKey[(src + 3)] & 0xFFFF) & 0xFFFF;
      int neg2 = 65536 - (encKey[(src + 4)] & 0xFFFF) & 0xFFFF;
      decKey[(dst + 3)] = ((short)(invert((short)(encKey[(src + 5)] & 0xFFFF)) & 0xFFFF));
      secondPos = dst + 2;
      decKey[secondPos] = ((short)neg1);
      firstPos = dst + 1;
      decKey[firstPos] = ((short)neg2);
      decKey[dst] = ((short)inv);
      src += 6;
    } while (round < 7);
    // The pass with dst 0 fills the first decryption round, whose adder keys must not be swapped,
    // so that swap is undone here.
    int value = decKey[secondPos] & 0xFFFF;
    decKey[secondPos] = ((short)(decKey[firstPos] & 0xFFFF));
    decKey[firstPos] = ((short)value);
  }
  
  /**
   * Works in place. block1[0] = 0x44332211 gives x1 = 0x1122 and x2 = 0x3344, so the low byte
   * comes first.
   */
  public static final void encrypt(int[] block1, int[] block2, short[] key)
  {
    SBUtils.intCheckB();
    int word = block1[0];
    int x1 = (word << 8 | word >>> 8 & 0xFF) & 0xFFFF;
    word = block1[0];
    int x2 = (word >>> 24 | word >>> 8 & 0xFF00) & 0xFFFF;
    word = block2[0];
    int x3 = (word << 8 | word >>> 8 & 0xFF) & 0xFFFF;
    word = block2[0];
    int x4 = (word >>> 24 | word >>> 8 & 0xFF00) & 0xFFFF;
    int round = -1;
    int k = 0;
    do
    {
      round++;
      // Multiplication modulo 65537 with 0 standing for 65536;
      // the xor with 0x80000000 makes the comparison unsigned (r > 65536)
      int product = (key[k] & 0xFFFF) * x1;
      int r;
      if (product != 0)
      {
        // lo + 65537 - hi equals (lo - hi) mod 65537, possibly plus 65537. When it is above 65536,
        // subtracting 1 and then masking to 16 bits removes the extra 65537.
        r = (product & 0xFFFF) + 65537 - (product >>> 16);
        if ((r ^ 0x80000000) > -2147418112) {
          r--;
        }
      }
      else
      {
        // A zero product means one factor is 0, which stands for 65536, that is -1. The result is
        // then 65537 minus the other factor: key 0 with x1 = 5 gives 65532, and two zeros give
        // 65537, which masks to 1.
        r = 65537 - x1 - (key[k] & 0xFFFF);
      }
      int m1 = r & 0xFFFF;
      k++;
      int a2 = x2 + (key[k] & 0xFFFF) & 0xFFFF;
      k++;
      int a3 = x3 + (key[k] & 0xFFFF) & 0xFFFF;
      k++;
      product = (key[k] & 0xFFFF) * x4;
      if (product != 0)
      {
        r = (product & 0xFFFF) + 65537 - (product >>> 16);
        if ((r ^ 0x80000000) > -2147418112) {
          r--;
        }
      }
      else
      {
        r = 65537 - x4 - (key[k] & 0xFFFF);
      }
      int m4 = r & 0xFFFF;
      k++;
      int s = a3 ^ m1;
      product = (key[k] & 0xFFFF) * s;
      if (product != 0)
      {
        r = (product & 0xFFFF) + 65537 - (product >>> 16);
        if ((r ^ 0x80000000) > -2147418112) {
          r--;
        }
      }
      else
      {
        r = 65537 - s - (key[k] & 0xFFFF);
      }
      int t2 = r & 0xFFFF;
      k++;
      int sum = (a2 ^ m4) + t2;
      int u = sum & 0xFFFF;
      product = (key[k] & 0xFFFF) * u;
      if (product != 0)
      {
        r = (product & 0xFFFF) + 65537 - (product >>> 16);
        if ((r ^ 0x80000000) > -2147418112) {
          r--;
        }
      }
      else
      {
        r = 65537 - sum - (key[k] & 0xFFFF);
      }
      int t1 = r & 0xFFFF;
      k++;
      int t3 = t2 + t1 & 0xFFFF;
      x1 = m1 ^ t1;
      x4 = m4 ^ t3;
      x2 = a3 ^ t1;
      x3 = a2 ^ t3;
    } while (round < 7);
    int product = (key[k] & 0xFFFF) * x1;
    int y1;
    if (product != 0)
    {
      int r = (product & 0xFFFF) + 65537 - (product >>> 16);
      y1 = ((r ^ 0x80000000) > -2147418112 ? r - 1 : r) & 0xFFFF;
    }
    else
    {
      y1 = 65537 - (key[k] & 0xFFFF) - x1 & 0xFFFF;
    }
    k++;
    // x3 and x2 are crossed here, which undoes the swap of the middle words at the end of the
    // eighth round.
    int y2 = x3 + (key[k] & 0xFFFF) & 0xFFFF;
    int k2 = k + 1;
    int y3 = x2 + (key[k2] & 0xFFFF) & 0xFFFF;
    int k3 = k2 + 1;
    product = (key[k3] & 0xFFFF) * x4;
    int y4;
    if (product != 0)
    {
      int r = (product & 0xFFFF) + 65537 - (product >>> 16);
      y4 = 0xFFFF & ((r ^ 0x80000000) > -2147418112 ? r - 1 : r);
    }
    else
    {
      y4 = 0xFFFF & 65537 - (key[k3] & 0xFFFF) - x4;
    }
    block1[0] = (y1 >>> 8 | (y1 & 0xFF) << 8 | (y2 & 0xFF00) << 8 | y2 << 24);
    block2[0] = ((y3 & 0xFF) << 8 | y3 >>> 8 | (y4 & 0xFF00) << 8 | y4 << 24);
  }
}

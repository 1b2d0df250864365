/*
 * Implements the RC4 stream cipher: expandKey turns a 1 to 32 byte key into a 256-byte
 * permutation, initialize copies it into a TRC4Context and zeroes its two indices, and the encrypt
 * and decrypt methods draw keystream bytes from that shared context and XOR them with the input.
 * The context's K and L fields carry the two stream indices between calls, so data split across
 * several calls gives the same output as one call over all of it, provided initialize ran first.
 * Encryption and decryption run the same steps.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRC4
{
  /**
   * Fills tk, which must hold at least 256 bytes, with the keyed permutation; a null, empty or
   * over 32 byte key throws EElEncryptionError.
   */
  static final void expandKey(byte[] key, byte[] tk)
  {
    byte[] curKey;
    int j, l, k, t;

    curKey = new byte[256];
    l = 0;
    if (key != null) l = key.length;
    if (l <= 0 || l > 32) throw new EElEncryptionError("Invalid key size [%d bits]");

    // Eight entries per pass, 32 passes: tk gets the identity 0..255 and curKey the key repeated
    // cyclically, so with a 5-byte key curKey[7] is key[2].
    for (k = 0; k <= 255; k += 8)
    {
      tk[k] = (byte)(k & 255);
      curKey[k] = (byte)(key[k % l] & 255);
      tk[k + 1] = (byte)((k + 1) & 255);
      curKey[k + 1] = (byte)(key[(k + 1) % l] & 255);
      tk[k + 2] = (byte)((k + 2) & 255);
      curKey[k + 2] = (byte)(key[(k + 2) % l] & 255);
      tk[k + 3] = (byte)((k + 3) & 255);
      curKey[k + 3] = (byte)(key[(k + 3) % l] & 255);
      tk[k + 4] = (byte)((k + 4) & 255);
      curKey[k + 4] = (byte)(key[(k + 4) % l] & 255);
      tk[k + 5] = (byte)((k + 5) & 255);
      curKey[k + 5] = (byte)(key[(k + 5) % l] & 255);
      tk[k + 6] = (byte)((k + 6) & 255);
      curKey[k + 6] = (byte)(key[(k + 6) % l] & 255);
      tk[k + 7] = (byte)((k + 7) & 255);
      curKey[k + 7] = (byte)(key[(k + 7) % l] & 255); 
    }
    // Each step adds curKey[j] and tk[j] into t modulo 256 and swaps tk[j] with tk[t], so tk stays
    // a permutation of 0..255.
    t = 0;
    for (j = 0; j <= 255; j++)
    {
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      // j also advances inside the body, so each of the 32 outer passes handles eight consecutive
      // positions.
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
      j++;
      t = t + (((curKey[j] & 255)) + ((tk[j] & 255))) & 255;
      k = (tk[j] & 255);
      tk[j] = (byte)(tk[t] & 255);
      tk[t] = (byte)k;
    };
  }

  public static final void initialize(TRC4Context context, byte[] key)
  {
    byte[] expandedKey;

    expandedKey = new byte[256];
    expandKey(key, expandedKey);
    // With both indices at zero, the first keystream byte is drawn after x steps to position 1.
    context.L = 0;
    context.K = 0;
    SBUtils.sbMove(expandedKey, 0, context.TK, 0, 256);
  }

  /**
   * Holds no resources to release and always reports success.
   */
  public static final boolean nFinalize(TRC4Context context)
  {
    return true;
  }

  /**
   * Resizes outBuf[0] to exactly size bytes and writes inBuf[0..size) XORed with the keystream;
   * always returns true.
   */
  public static final boolean encrypt(TRC4Context context, byte[] inBuf, byte[][] outBuf, int size)
  {
    boolean b;
    int x, y, n, t;

    b = false;
    outBuf[0] = (byte[])system.fpc_setlength_dynarr_generic(outBuf[0], new byte[size], false, true);
    x = (context.K & 255);
    y = (context.L & 255);
    for (n = 0; n <= size - 1; n++)
    {
      // x steps through TK and y accumulates the byte at x; after the swap, TK at (TK[x] + TK[y])
      // mod 256 is the keystream byte.
      x = x + 1 & 255;
      t = (context.TK[x] & 255);
      y = y + t & 255;
      context.TK[x] = (byte)(context.TK[y] & 255);
      context.TK[y] = (byte)t;
      t = t + (context.TK[x] & 255) & 255;
      outBuf[0][n] = (byte)((context.TK[t] & 255) ^ (inBuf[n] & 255));
    }
    // Saving the indices lets the next call continue the same keystream.
    context.L = (byte)y;
    context.K = (byte)x;
    b = true;
    return b;
  }

  /**
   * Same steps as encrypt; XOR with the same keystream position restores the plaintext.
   */
  public static final boolean decrypt(TRC4Context context, byte[] inBuf, byte[][] outBuf, int size)
  {
    boolean b;
    int x, y, n, t;

    b = false;
    outBuf[0] = (byte[])system.fpc_setlength_dynarr_generic(outBuf[0], new byte[size], false, true);
    x = (context.K & 255);
    y = (context.L & 255);
    for (n = 0; n <= size - 1; n++)
    {
      x = x + 1 & 255;
      t = (context.TK[x] & 255);
      y = y + t & 255;
      context.TK[x] = (byte)(context.TK[y] & 255);
      context.TK[y] = (byte)t;
      t = t + (context.TK[x] & 255) & 255;
      outBuf[0][n] = (byte)((context.TK[t] & 255) ^ (inBuf[n] & 255));
    }
    context.L = (byte)y;
    context.K = (byte)x;
    b = true;
    return b;
  }

  /**
   * outBuf[0] is not resized here; outSize[0] gives its capacity on entry and must be at least
   * inSize.
   */
  public static final boolean encrypt(TRC4Context context, byte[] inBuf, int inSize, byte[][] outBuf, int[] outSize)
  {
    boolean b;
    int x, y, n, t;

    b = false;
    // unsigned comparison: output buffer must hold inSize bytes
    if (((outSize[0]) ^ 0x80000000) >= (inSize ^ 0x80000000))
    {
      // Reached only when the buffer fits; otherwise, say outSize[0] is 4 and inSize 10, nothing
      // is written, the context is untouched, outSize[0] becomes 10 and false is returned, so the
      // caller learns the needed size.
      x = (context.K & 255);
      y = (context.L & 255);
      for (n = 0; n <= inSize - 1; n++)
      {
        x = x + 1 & 255;
        t = (context.TK[x] & 255);
        y = y + t & 255;
        context.TK[x] = (byte)(context.TK[y] & 255);
        context.TK[y] = (byte)t;
        t = t + (context.TK[x] & 255) & 255;
        outBuf[0][n] = (byte)((context.TK[t] & 255) ^ (inBuf[n] & 255));
      }
      context.L = (byte)y;
      context.K = (byte)x;
      outSize[0] = inSize;
      b = true;
    }
    else outSize[0] = inSize;
    return b;
  }

  /**
   * Mirrors the encrypt variant above, including the size check and the false result that reports
   * the needed size in outSize[0].
   */
  public static final boolean decrypt(TRC4Context context, byte[] inBuf, int inSize, byte[][] outBuf, int[] outSize)
  {
    boolean b;
    int x, y, n, t;

    b = false;
    // unsigned comparison: output buffer must hold inSize bytes
    if (((outSize[0]) ^ 0x80000000) >= (inSize ^ 0x80000000))
    {
      x = (context.K & 255);
      y = (context.L & 255);
      for (n = 0; n <= inSize - 1; n++)
      {
        x = x + 1 & 255;
        t = (context.TK[x] & 255);
        y = y + t & 255;
        context.TK[x] = (byte)(context.TK[y] & 255);
        context.TK[y] = (byte)t;
        t = t + (context.TK[x] & 255) & 255;
        outBuf[0][n] = (byte)((context.TK[t] & 255) ^ (inBuf[n] & 255));
      }
      context.L = (byte)y;
      context.K = (byte)x;
      outSize[0] = inSize;
      b = true;
    }
    else outSize[0] = inSize;
    return b;
  }

}

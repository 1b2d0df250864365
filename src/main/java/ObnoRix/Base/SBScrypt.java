/*
 * Derives a key from a password and salt with a memory-hard scheme. A one-iteration password-based
 * derivation first expands the password into p blocks of 128·r bytes. scryptROMix then mixes each
 * block through a table of N blocks, and the mixed blocks, concatenated, become the salt of a
 * second one-iteration derivation that returns DKLen bytes. scryptROMix fills the table and then
 * revisits it in a data-dependent order using scryptBlockMix, which chains the Salsa20/8 core over
 * 64-byte sub-blocks of 16 ints. The table V and the buffers t and x are allocated once in scrypt
 * and shared by every scryptROMix call, and one-element arrays carry values in and out of calls,
 * being copied back afterwards.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBScrypt {
  // Salsa20/8 core
  static final void salsa20_word_specification(int[] inCell, int[] outCell) {
    int[] x = new int[16];
    final $SBScrypt$$_fpc_nestedvars$5 nestedVars = new $SBScrypt$$_fpc_nestedvars$5();
    {
      // The input is copied into the work array first, so a caller may pass the same array as
      // input and output, as scryptBlockMix does.
      int tmp_i = -1;
      do {
        tmp_i += 1;
        x[tmp_i] = inCell[tmp_i];
      } while (tmp_i < 15);
    }
    {
      // i starts at 8 and drops by 2 per pass, so the body, a column round followed by a row
      // round, runs 4 times, which gives 8 rounds.
      int i = 8;
      do {
        int r = 7;
        x[4] = x[4] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[0] + x[12]), r);
        r = 9;
        x[8] = x[8] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[0] + x[4]), r);
        r = 13;
        x[12] = x[12] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[4] + x[8]), r);
        r = 18;
        x[0] = x[0] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[8] + x[12]), r);
        r = 7;
        x[9] = x[9] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[1] + x[5]), r);
        r = 9;
        x[13] = x[13] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[5] + x[9]), r);
        r = 13;
        x[1] = x[1] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[9] + x[13]), r);
        r = 18;
        x[5] = x[5] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[13] + x[1]), r);
        r = 7;
        x[14] = x[14] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[6] + x[10]), r);
        r = 9;
        x[2] = x[2] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[10] + x[14]), r);
        r = 13;
        x[6] = x[6] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[14] + x[2]), r);
        r = 18;
        x[10] = x[10] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[2] + x[6]), r);
        r = 7;
        x[3] = x[3] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[11] + x[15]), r);
        r = 9;
        x[7] = x[7] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[15] + x[3]), r);
        r = 13;
        x[11] = x[11] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[3] + x[7]), r);
        r = 18;
        x[15] = x[15] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[7] + x[11]), r);
        r = 7;
        x[1] = x[1] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[3] + x[0]), r);
        r = 9;
        x[2] = x[2] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[0] + x[1]), r);
        r = 13;
        x[3] = x[3] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[1] + x[2]), r);
        r = 18;
        x[0] = x[0] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[2] + x[3]), r);
        r = 7;
        x[6] = x[6] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[4] + x[5]), r);
        r = 9;
        x[7] = x[7] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[5] + x[6]), r);
        r = 13;
        x[4] = x[4] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[6] + x[7]), r);
        r = 18;
        x[5] = x[5] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[7] + x[4]), r);
        r = 7;
        x[11] = x[11] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[9] + x[10]), r);
        r = 9;
        x[8] = x[8] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[10] + x[11]), r);
        r = 13;
        x[9] = x[9] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[11] + x[8]), r);
        r = 18;
        x[10] = x[10] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[8] + x[9]), r);
        r = 7;
        x[12] = x[12] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[14] + x[15]), r);
        r = 9;
        x[13] = x[13] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[15] + x[12]), r);
        r = 13;
        x[14] = x[14] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[12] + x[13]), r);
        r = 18;
        x[15] = x[15] ^ $salsa20_word_specification$74$r(nestedVars, (int) (x[13] + x[14]), r);
        i = (int) (i - 2);
      } while (i != 0);
    }
    {
      // Adding the original input to the permuted words gives the output; each index reads inCell
      // before writing outCell, so in-place use is fine.
      int tmp_i = -1;
      do {
        tmp_i += 1;
        outCell[tmp_i] = inCell[tmp_i] + x[tmp_i];
      } while (tmp_i < 15);
    }
  }

  // 32-bit rotate left
  public static final int $salsa20_word_specification$74$r(final $SBScrypt$$_fpc_nestedvars$5 nestedVars, int x, int n) {
    // The shift counts used are 7, 9, 13 and 18, always inside 1..31, so both shifts are defined;
    // for example, with n=7 the top 7 bits wrap to the bottom.
    return x << n | x >>> 32 - n;
  }

  static final void scryptBlockMix(int[][] BCell, int r, int[][] YCell) {
    int[] X = new int[16];
    // j selects the last 64-byte sub-block of the 128·r-byte input, which seeds the chain.
    int j = r * 2 - 1;
	  {
      int tmp_i = -1;
      do { 
        tmp_i += 1;
        X[tmp_i] = BCell[0][j * 16 + tmp_i];
      } while (! (tmp_i == 15));
    }
	  {
      // Each of the 2·r sub-blocks is XORed into the running state and then passed through the
      // Salsa core, so every output depends on all earlier sub-blocks.
      int i = 0;
      do { 
        {
          int tmp_i = -1;
          do { 
            tmp_i += 1;
            X[tmp_i] = X[tmp_i] ^ BCell[0][i * 16 + tmp_i];
          } while (! (tmp_i == 15));
        }
        SBScrypt.salsa20_word_specification(X, X);
        {
          int tmp_i = -1;
          do { 
            tmp_i += 1;
            // Even i go to the first half of Y and odd i to the second half; with r=2, i=0,1,2,3
            // land at sub-blocks 0,2,1,3.
            YCell[0][((i >>> 1) + (i & 1) * r) * 16 + tmp_i] = X[tmp_i];
          } while (! (tmp_i == 15));
        }
        i += 1;
      } while (! (i == 2 * r));
    }
  }

  static final void scryptROMix(byte[][] BCell, int r, int n, int[][] VCell, int[][] tCell, int[][] xCell) {
    // bi is the block length in ints: 128·r bytes divided by 4 gives 32·r words.
    int bi = r * 32;
    int p = 0;
    {
      int tmp_i = -1;
      do {  
        tmp_i += 1;
        VCell[0][tmp_i] = SBUtils.getDWordLEFromByteArray(BCell[0], p);
        p += 4;
      } while (! (tmp_i == (bi - 1)));
    }
    {
      // Each table entry V[i+1] is the block-mix of V[i], so the table is filled in order; with
      // n=2 this loop runs once.
      int i = -1;
      do {
        i += 1;
        // The one-element holders let scryptBlockMix replace the arrays it receives, and the
        // results are copied back into V afterwards.
        int[][] _t0tmp = new int[1][];
        system.fpc_initialize_array_dynarr(_t0tmp, 0);
        _t0tmp[0] = VCell[i];
        int[][] _t1tmp = new int[1][];
        system.fpc_initialize_array_dynarr(_t1tmp, 0);
        _t1tmp[0] = VCell[i + 1];
        scryptBlockMix(_t0tmp, r, _t1tmp);
        VCell[i] = _t0tmp[0];
        VCell[i + 1] = _t1tmp[0];
      } while (! (i == (n - 2)));
    }
    int[][] _t0tmp = new int[1][];
    system.fpc_initialize_array_dynarr(_t0tmp, 0);
    _t0tmp[0] = VCell[n - 1];
    int[][] _t1tmp = new int[1][];
    system.fpc_initialize_array_dynarr(_t1tmp, 0);
    _t1tmp[0] = tCell[0];
    // The block-mix of the last table entry starts the second phase in t, which leaves V
    // unchanged.
    scryptBlockMix(_t0tmp, r, _t1tmp);
    VCell[n - 1] = _t0tmp[0];
    tCell[0] = _t1tmp[0];
    {
      int i = 0;
      do {  
        // The first word of t's last 64-byte sub-block picks the table index. Masking with n-1
        // equals taking it modulo n only because scrypt rejects an N that is not a power of two;
        // for example, with n=16 a word of 37 selects entry 5.
        int j = tCell[0][bi - 16] & (n - 1);
        {
          int tmp_i = -1;
          do {  
            tmp_i += 1;
            xCell[0][tmp_i] = VCell[j][tmp_i] ^ tCell[0][tmp_i];
          } while (! (tmp_i == (bi - 1)));
        }
        _t0tmp = new int[1][];
        system.fpc_initialize_array_dynarr(_t0tmp, 0);
        _t0tmp[0] = xCell[0];
        _t1tmp = new int[1][];
        system.fpc_initialize_array_dynarr(_t1tmp, 0);
        _t1tmp[0] = tCell[0];
        scryptBlockMix(_t0tmp, r, _t1tmp);
        xCell[0] = _t0tmp[0];
        tCell[0] = _t1tmp[0];
        // The second phase runs n times, reading the table in an order that depends on the data,
        // so the whole table has to be kept in memory.
        i += 1;
      } while (! (i == n));
    }
    {
      // The result in t is written back into the caller's byte block as little-endian words,
      // replacing the input.
      int tmp_i = -1;
      p = 0;
      do {  
        tmp_i += 1;
        SBUtils.getByteArrayFromDWordLE(tCell[0][tmp_i], BCell[0], p);
        p += 4;
      } while (! (tmp_i == (bi - 1)));
    }
  }

  public static final byte[] scrypt(String Password, byte[] Salt, long N, long r, long p, int DKLen) {
    try {
      int[][] V = new int[0][];
      system.fpc_initialize_array_dynarr(V, 0);
      byte[][] B = new byte[0][];
      system.fpc_initialize_array_dynarr(B, 0);
      int[] t = new int[0];
      int[] x = new int[0];
      TElPKCS5PBE PBKDF = null;
      byte[] B0 = null;
      byte[] R = null;
      try {
        // N&(N-1) is zero only for powers of two: N=16 gives 16&15=0, while N=12 gives 12&11=8 and
        // throws.
        if ((r == 0) || (p == 0) || (Long.compareUnsigned(N, 2L) < 0) || ((N & (N - 1)) != 0)) 
          throw new EElBasicCryptoError("r,p must be non zero, N >= 2 and a power of 2");
        if (Long.compareUnsigned(system.fpc_div_qword(r, 1073741824L), p) < 0) 
          throw new EElBasicCryptoError("Invalid block size parameter r");
        // This rejects N at or above 2^(16·r); with r=1, N=65536 throws while N=32768 passes. The
        // test is skipped once r<<4 exceeds 63, because a larger shift would leave the range of a
        // long.
        if ((Long.compareUnsigned(r << 4, 63L) <= 0) && (Long.compareUnsigned(1L << (int) (r << 4), N) <= 0)) 
          throw new EElBasicCryptoError("Invalid CPU/Memory cost parameter N");
        // B holds p blocks of 128·r bytes, and V holds N blocks of 32·r ints, which is the
        // N·128·r-byte memory cost.
        B = (byte[][]) system.fpc_setlength_dynarr_multidim(B, new byte[(int) p][(int) (r << 7)], false, 2, (char)66);
        V = (int[][]) system.fpc_setlength_dynarr_multidim(V, new int[(int) N][(int) (r << 7) >>> 2], false, 2, (char)73);
        t = (int[]) system.fpc_setlength_dynarr_generic(t, new int[(int) (r << 7) >>> 2], false, true);
        x = (int[]) system.fpc_setlength_dynarr_generic(x, new int[(int) (r << 7) >>> 2], false, true);
        PBKDF = new TElPKCS5PBE(28679, 29443, true);
        PBKDF.setPseudoRandomFunction(29443);
        PBKDF.setSalt(Salt);
        PBKDF.setIterationCount(1);
        // The length is given in bits: p·128·r bytes times 8.
        B0 = PBKDF.deriveKey(Password, (int) (((r << 7) & 0xFFFFFFFFL) * p << 3));
        { 
          int i = -1;
          do {  
            i += 1;
            // Block i takes bytes i·128·r through (i+1)·128·r−1 of the derived output.
            SBUtils.sbMove(B0, i * (int) (r << 7), B[i], 0, (int) (r << 7));
          } while (! (i == (p - 1)));
        }
        // The expanded output is released as soon as it has been split into B.
        SBUtils.releaseArray(new byte[][]{B0});
        {
          int i = -1;
          do {  
            i += 1;
            byte[][] _t0tmp = new byte[1][];
            system.fpc_initialize_array_dynarr(_t0tmp, 0);
            _t0tmp[0] = B[i];
            int[][] _t2tmp = new int[1][];
            system.fpc_initialize_array_dynarr(_t2tmp, 0);
            _t2tmp[0] = t;
            int[][] _t3tmp = new int[1][];
            system.fpc_initialize_array_dynarr(_t3tmp, 0);
            _t3tmp[0] = x;
            // V, t and x are reused for each of the p blocks; this is possible because scryptROMix
            // overwrites V from entry 0 onward before reading it.
            scryptROMix(_t0tmp, (int) r, (int) N, V, _t2tmp, _t3tmp);
            B[i] = _t0tmp[0];
            t = _t2tmp[0];
            x = _t3tmp[0];
          } while (! (i == (p - 1)));
        }
        // The salt is cleared and then rebuilt as B[0] through B[p-1] in order, so the final
        // derivation is keyed by the password over the mixed blocks.
        PBKDF.setSalt(null);
        {
          int i = -1;
          do {  
            i += 1;
            PBKDF.setSalt(SBUtils.sbConcatArrays(PBKDF.getSalt(), B[i]));
          } while (! (i == (p - 1)));
        }
        // DKLen is converted from bytes to bits for deriveKey.
        R = PBKDF.deriveKey(Password, DKLen << 3);
        return R;
      } finally {
        {
          final Object[] _t0tmp = new Object[] { PBKDF };
          SBUtils.freeAndNil(_t0tmp);
          PBKDF = (TElPKCS5PBE) _t0tmp[0];
		    }
        {
          final byte[][][] _t0tmp = new byte[][][] { B };
          SBUtils.releaseArray(_t0tmp);
          B = _t0tmp[0];
		    }
        // Each table row is released separately, N rows in all, and only when V was allocated.
        if ((V != null ? V.length : 0) != 0) {
          {
            int tmp_i = -1;
            do {
              tmp_i += 1;
              final int[][] _t0tmp = new int[][] { V[tmp_i] };
              SBUtils.releaseArray(_t0tmp, 0);
              V[tmp_i] = _t0tmp[0];
            } while (! (tmp_i == (N - 1)));
          }
          system.fpc_initialize_array_dynarr(new int[0][], 0);
        }
        {
          final int[][] _t0tmp = new int[][] { t };
          SBUtils.releaseArray(_t0tmp, 0);
          t = _t0tmp[0];
		    }
        {
          final int[][] _t0tmp = new int[][] { x };
          SBUtils.releaseArray(_t0tmp, 0);
          x = _t0tmp[0];
		    }
      }
    } catch (Throwable e) {
      // The Throwable is rethrown unchanged, and the generic cast lets checked exceptions escape
      // without a throws clause.
      throw rethrow(e);
    }
  }

  // Rethrows any exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

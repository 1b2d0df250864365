/*
 * Generates two large numbers A and B that pass a base-2 power test, using chains of candidates
 * built from a linear congruential sequence seeded by x0 and c, and then picks a value for a third
 * step. procedure_A starts from a fixed small value and repeatedly builds a roughly doubled-length
 * candidate N = Q*k + 1 from the previous one, Q. It takes sequence words to choose k and keeps N
 * when 2^(N-1) and 2^k mod N meet the test. procedure_B runs procedure_A twice, feeding the first
 * call's returned sequence word in as the second call's seed, and builds a number in the 1024-bit
 * range from the two results. procedure_C draws random g until g^((q-1)/p) mod q is not the value
 * in `one`. Each procedure caches shifted powers in its own nested-vars object and frees every big
 * number it creates in its finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBGOST341094 
{
  
/**
 * Resizes the big-number array held in aTLInt2[0]; the outer one-element array lets the caller see
 * the replaced array. A null array counts as length 0. When shrinking from 3 to 1, elements 1 and
 * 2 are destroyed before truncation so none are left behind; when growing, every new slot gets a
 * freshly created number, so callers can use the slots right away.
 */
static final void setLength_BI (TLInt[][] aTLInt2, int newSize)
{
  int oldSize = (aTLInt2 [0] != null) ? aTLInt2 [0].length : 0;
  if (oldSize != newSize)
  {
    if (oldSize >= newSize)
    {
      for (int z = newSize; z <= oldSize - 1; z ++)
      {
        TLInt[] lvar0 = { aTLInt2 [0] [z] };
         ObnoRix.Base.SBMath.lDestroy (lvar0);
         aTLInt2 [0] [z] = lvar0 [0];
      }
      aTLInt2 [0] = (TLInt[])system.fpc_setlength_dynarr_generic (aTLInt2 [0], new TLInt[newSize], false, true);
    }
    else 
    {
      aTLInt2 [0] = (TLInt[])system.fpc_setlength_dynarr_generic (aTLInt2 [0], new TLInt[newSize], false, true);
      for (int z = oldSize; z <= newSize - 1; z ++)
      {
        TLInt[] lvar0 = new TLInt[ 1];
         ObnoRix.Base.SBMath.lCreate (lvar0);
         aTLInt2 [0] [z] = lvar0 [0];
      }
    }
  }
}
/**
 * Byte-array counterpart of setLength_BI; it does nothing when the size already matches and
 * creates or destroys no elements.
 */
static final void setLength_BA (byte[][] aByte2, int newSize)
{
  int oldSize = (aByte2 [0] != null) ? aByte2 [0].length : 0;
  if (oldSize != newSize)
    aByte2 [0] = (byte[])system.fpc_setlength_dynarr_generic (aByte2 [0], new byte[newSize], false, true);
}
/**
 * Copies count bytes starting at startOfs into a temporary array, converts that into li[0], then
 * releases the temporary copy.
 */
static final void ba_to_PLInt (byte[] ba, int startOfs, int count, TLInt[] li)
{
  byte[] lvar0 = ObnoRix.Base.SBStrUtils.sbCopy (ba, startOfs, count);
  TLInt[] lvar1 = { li [0] };
   ObnoRix.Base.SBUtils.pointerToLInt (lvar1, lvar0);
  li [0] = lvar1 [0];
  byte[][] lvar2 = new byte[1][];
   system.fpc_initialize_array_dynarr (lvar2, 0);
  lvar2 [0] = lvar0;
   ObnoRix.Base.SBUtils.releaseArray (lvar2);
  lvar0 = lvar2 [0];
}
/**
 * Writes the number into a fixed 0x20-byte window of ba, from requiredCapacity to requiredCapacity
 * + 31, right-aligned and zero-padded on the left. The value goes through its digit string:
 * byteSize is half the string length, and stringToBinary may update it.
 */
static final void plInt_to_BA (TLInt TLInt, byte[] ba, int requiredCapacity, int maxInt)
{
  String hexStr = ObnoRix.Base.SBMath.lToStr (TLInt);
  int strLen = (hexStr != null) ? hexStr.length () : 0;
  int byteSize = strLen >>> 1;
  byte[] buf = ObnoRix.Base.SBUtils.emptyArray ();
  {
    byte[][] lvar0 = new byte[1][];
     system.fpc_initialize_array_dynarr (lvar0, 0);
    lvar0 [0] = buf;
     setLength_BA (lvar0, byteSize);
    buf = lvar0 [0];
  }
  {
    int[] lvar0 = { byteSize };
     ObnoRix.Base.SBUtils.stringToBinary (hexStr, buf, lvar0);
    byteSize = lvar0 [0];
  }
  int inpOfs = 0;
  // bufOfs is the last padding index. With requiredCapacity 0, maxInt 32 and byteSize 30, the pad
  // is 2 and bufOfs is 1, so ba[0] and ba[1] become zero. When byteSize is at least maxInt there
  // is no pad, bufOfs is requiredCapacity - 1, and the zero loop is skipped.
  int bufOfs = ((maxInt <= byteSize) ? 0 : maxInt - byteSize) + requiredCapacity - 1;
  if (bufOfs >= requiredCapacity)
  {
    int z = requiredCapacity - 1;
    do
    {
      z ++;
      ba [z] = (byte)0;
    }
    while (!(bufOfs == z));
  }
  bufOfs = bufOfs + 1;
  // Copies buf from index 0 into the rest of the window. In the example above, ba[2..31] receive
  // buf[0..29].
  if ((requiredCapacity + 0x20 - 1) >= bufOfs)
  {
    int z = bufOfs - 1;
    do
    {
      z ++;
      ba [z] = buf [inpOfs];
      inpOfs = inpOfs + 1;
    }
    while (!((requiredCapacity + 0x20 - 1) == z));
  }
}
/**
 * dst[0] = a^b mod c, delegated to lmModPower with a fresh progress callback and no callback data.
 */
static final void lModPower (TLInt a, TLInt b, TLInt c, TLInt[] dst)
{
  TLInt[] lvar0 = { dst [0] };
   ObnoRix.Base.SBMath.lmModPower (a, b, c, lvar0, (TSBMathProgressFunc) new TSBMathProgressFunc (), null, true);
  dst [0] = lvar0 [0];
}
/**
 * Converts a big number to an int through its digit string, which gets a "$" prefix before
 * strToInt. More than 8 digits throw, so "1F" becomes "$1F" and then 31, while a 9-digit string is
 * rejected.
 */
static final int bigNum_to_Int (TLInt n) throws EElMathException
{
  String s = ObnoRix.Base.SBMath.lToStr (n);
  if (((s != null) ? s.length () : 0) > 8)
    throw new EElMathException ("Number too large");
  String[] lvar0 = new String[1];
   system.fpc_initialize_array_unicodestring (lvar0, 0);
  lvar0[0] = "";
   system.fpc_unicodestr_concat (lvar0, "$", s);
  s = lvar0[0];
  return ObnoRix.Base.SBStrUtils.strToInt (s); 
}
/**
 * x0 and c are one-element holders, so the caller gets the replacement values. For maxBit 16,
 * maxInt is 65536: x0 = 0 or x0 = 70000 is regenerated, and c = 4 is regenerated for being even.
 */
static final void check_X0_C (int maxBit, long[] x0, long[] c)
{
  long maxInt = 1L << maxBit;
  // x0 has to be non-zero with its low 32 bits not above 2^maxBit
  while (x0 [0] == 0L || Long.compareUnsigned (x0 [0] & 0xFFFFFFFFL, maxInt) > 0)
    x0 [0] = ObnoRix.Base.SBRandom.sbRndGenerate ((int)((maxInt))) & 0xFFFFFFFFL;
  // c has the same bounds and must also be odd
  while (c [0] == 0L || Long.compareUnsigned (c [0] & 0xFFFFFFFFL, maxInt) > 0 || (c [0] & 0x0000000000000001L) == 0x0000000000000000L)
    c [0] = ObnoRix.Base.SBRandom.sbRndGenerate ((int)((maxInt))) & 0xFFFFFFFFL;
}
/**
 * Returns the cached number for expt, creating it on first use by shifting a new number left by
 * expt bits; callers treat it as 2^expt. The array grows to expt + 1 with the new slots set to
 * null, so the null check finds uncached entries. Repeated calls return the same object, so
 * callers pass it only as an input and never as a destination.
 */
public static final TLInt $procedure_A$341$pow2 ($SBGOST341094$$_fpc_nestedvars$269 nv, int expt)
{
  int oldSize = (nv.aPow2 != null) ? nv.aPow2.length : 0;
  if (oldSize <= expt)
  {
    nv.aPow2 = (TLInt[])system.fpc_setlength_dynarr_generic (nv.aPow2, new TLInt[expt + 1], false, true);
    if (expt >= oldSize)
    {
      int z = oldSize - 1;
      do
      {
        z ++;
        nv.aPow2 [z] = null;
      }
      while (!(expt == z));
    }
  }
  if (nv.aPow2 [expt] == null)
  {
    TLInt[] lvar0 = new TLInt[ 1];
     ObnoRix.Base.SBMath.lCreate (lvar0);
    nv.aPow2 [expt] = lvar0 [0];
    {
      TLInt[] lvar2 = { nv.aPow2 [expt] };
       ObnoRix.Base.SBMath.lShlEx (lvar2, expt);
      nv.aPow2 [expt] = lvar2 [0];
    }
  }
  return nv.aPow2 [expt];
}
/**
 * Builds a chain of numbers whose bit lengths halve from m down to below 32 or 16 bits, and works
 * back up from a fixed start. It writes the m-length result to A[0], the next-shorter one to B[0],
 * and returns the last sequence word so a caller can continue the same sequence. x0 and c may be
 * replaced by check_X0_C before use.
 */
static final int procedure_A (int ml, int m, long[] x0, long[] c, TLInt[] A, TLInt[] B)
{
  int result;
  // nv holds the power cache used by the pow2 helper; the local aPow2 is a separate array that
  // holds the sequence words y0..yz.
  $SBGOST341094$$_fpc_nestedvars$269 nv = new $SBGOST341094$$_fpc_nestedvars$269 ();
  nv.$hiddenaPow2 = new TLInt[ 0];
  TLInt[] aPow2 = new TLInt[ 0];
  TLInt[] arr = new TLInt[ 0];
  int[] difftau = new int[ 0];
   ObnoRix.Base.SBUtils.intCheckA ();
  {
    long[] lvar0 = { x0 [0] };
    long[] lvar1 = { c [0] };
     check_X0_C (ml, lvar0, lvar1);
    x0 [0] = lvar0 [0];
    c [0] = lvar1 [0];
  }
  TLInt[] lvar0 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar0);
  TLInt b = lvar0 [0];
  TLInt[] lvar1 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar1);
  TLInt p = lvar1 [0];
  TLInt[] lvar2 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar2);
  TLInt q = lvar2 [0];
  TLInt[] lvar3 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar3);
  TLInt a = lvar3 [0];
  TLInt[] lvar4 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar4);
  TLInt u1 = lvar4 [0];
  TLInt[] lvar5 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar5);
  TLInt u2 = lvar5 [0];
  TLInt[] lvar6 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar6);
  TLInt r = lvar6 [0];
  TLInt[] lvar7 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar7);
  TLInt r0 = lvar7 [0];
  TLInt[] lvar8 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar8);
  TLInt d = lvar8 [0];
  TLInt[] lvar9 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar9);
  TLInt d0 = lvar9 [0];
  TLInt[] lvar10 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar10);
  TLInt u3 = lvar10 [0];
  try
  {
    // The modulus 2^ml that keeps each sequence word within ml bits.
    TLInt qmod = $procedure_A$341$pow2 (nv, ml);
    {
      TLInt[] lvar17 = { a };
       ObnoRix.Base.SBMath.lInit (lvar17, "2");
      a = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { b };
       // b is the sequence increment, taken from the low 32 bits of c as 8 hex digits.
       ObnoRix.Base.SBMath.lInit (lvar17, ObnoRix.Base.SBUtils.intToHex ((int) (c [0]), 8));
      b = lvar17 [0];
    }
    if (ml != 16)
    {
      TLInt[] lvar17 = { p };
       // p is the sequence multiplier; the 16-bit variant uses a different constant written with 4
       // digits.
       ObnoRix.Base.SBMath.lInit (lvar17, ObnoRix.Base.SBUtils.intToHex (0x05D405B5, 8));
      p = lvar17 [0];
    }
    else 
    {
      TLInt[] lvar17 = { p };
       ObnoRix.Base.SBMath.lInit (lvar17, ObnoRix.Base.SBUtils.intToHex (0x00004bB5, 4));
      p = lvar17 [0];
    }
    {
      difftau = (int[])system.fpc_setlength_dynarr_generic (difftau, new int[1], false, true);
    }
    {
      TLInt[][] lvar17 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar17, 0);
      lvar17 [0] = aPow2;
       setLength_BI (lvar17, 1);
      aPow2 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { aPow2 [0] };
       // The seed x0 becomes sequence word y0.
       ObnoRix.Base.SBMath.lInit (lvar17, ObnoRix.Base.SBUtils.intToHex ((int) (x0 [0]), 8));
      aPow2 [0] = lvar17 [0];
    }
    difftau [0] = m;
    // v is the length threshold that ends the halving: 33 for ml = 32 style runs and 17 for ml =
    // 16.
    int v = ml != 16 ? 33 : 17;
    int diff0_ml = -1;
    // halve the bit length until it drops below v
    do
    {
      // For m = 256 and v = 33, difftau becomes [256, 128, 64, 32], and the loop stops because 32
      // < 33, so k = 3. For m = 512 it becomes [512, 256, 128, 64, 32] with k = 4. The 99999 cap
      // only bounds the loop.
      diff0_ml ++;
      if (difftau [diff0_ml] < v)
        break;
      difftau = (int[])system.fpc_setlength_dynarr_generic (difftau, new int[((difftau != null) ? difftau.length : 0) + 1], false, true);
      difftau [diff0_ml + 1] = difftau [diff0_ml] >>> 1;
    }
    while (diff0_ml < 99999);
    // k indexes the shortest length, and arr[k] holds its fixed starting value.
    int k = ((difftau != null) ? difftau.length : 0) - 1;
    {
      TLInt[][] lvar17 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar17, 0);
      lvar17 [0] = arr;
       // arr[i] will hold the candidate with bit length difftau[i]; setLength_BI creates every
       // slot.
       setLength_BI (lvar17, k + 1);
      arr = lvar17 [0];
    }
    if (ml != 16)
    {
      TLInt[] lvar17 = { arr [k] };
       ObnoRix.Base.SBMath.lInit (lvar17, "8000000B");
      arr [k] = lvar17 [0];
    }
    else 
    {
      TLInt[] lvar17 = { arr [k] };
       ObnoRix.Base.SBMath.lInit (lvar17, "8003");
      arr [k] = lvar17 [0];
    }
    // lambda walks down from k - 1 to 0, and each arr[lambda] is derived from arr[lambda + 1],
    // called Q below.
    int lambda = k - 1;
    search:
    while (true)
    {
      // z is the number of ml-bit sequence words that fill difftau[lambda] bits. For a length of
      // 64 and ml of 32, z is 2, and words y0..y2 are produced.
      int z = (difftau [lambda]) / ml;
      {
        TLInt[][] lvar17 = new TLInt[1][];
         system.fpc_initialize_array_dynarr (lvar17, 0);
        lvar17 [0] = aPow2;
         // Grows the sequence array to z + 1; existing words, including the carried seed in slot
         // 0, are kept.
         setLength_BI (lvar17, z + 1);
        aPow2 = lvar17 [0];
      }
      // While searching is true, a rejected too-large candidate makes a new sequence for the same
      // lambda.
      boolean searching = true;
      while (searching)
      {
        {
          TLInt[] lvar17 = { d0 };
           ObnoRix.Base.SBMath.lZero (lvar17);
          d0 = lvar17 [0];
        }
        // y[i + 1] = (y[i] * p + c) mod 2^ml
        if (z - 1 >= 0)
        {
          int b1 = -1;
          do
          {
            b1 ++;
            {
              TLInt[] lvar17 = { u1 };
               ObnoRix.Base.SBMath.lMult (aPow2 [b1], p, lvar17);
              u1 = lvar17 [0];
            }
            {
              TLInt[] lvar17 = { u2 };
               ObnoRix.Base.SBMath.lAdd (u1, b, lvar17);
              u2 = lvar17 [0];
            }
            {
              TLInt[] lvar17 = { aPow2 [b1 + 1] };
               ObnoRix.Base.SBMath.lMod (u2, qmod, lvar17);
              aPow2 [b1 + 1] = lvar17 [0];
            }
          }
          while (z - 1 > b1);
        }
        // d0 = sum of y[i] * 2^(ml * i)
        if (z - 1 >= 0)
        {
          int b1 = -1;
          do
          {
            b1 ++;
            {
              TLInt[] lvar17 = { u1 };
               ObnoRix.Base.SBMath.lMult (aPow2 [b1], $procedure_A$341$pow2 (nv, ml * b1), lvar17);
              u1 = lvar17 [0];
            }
            {
              TLInt[] lvar17 = { u2 };
               ObnoRix.Base.SBMath.lAdd (d0, u1, lvar17);
              u2 = lvar17 [0];
            }
            {
              TLInt[] lvar17 = { d0 };
               ObnoRix.Base.SBMath.lCopy (lvar17, u2);
              d0 = lvar17 [0];
            }
          }
          while (z - 1 > b1);
        }
        {
          // The last word becomes the new y0, so the next sequence or the next lambda continues
          // the same stream instead of restarting.
          TLInt[] lvar17 = { aPow2 [0] };
           ObnoRix.Base.SBMath.lCopy (lvar17, aPow2 [z]);
          aPow2 [0] = lvar17 [0];
        }
        {
          // u1 = floor(2^(t-1) / Q), where t = difftau[lambda]. The remainder lands in u2 and is
          // discarded by the next step.
          TLInt[] lvar17 = { u1 };
          TLInt[] lvar18 = { u2 };
           ObnoRix.Base.SBMath.lDiv ($procedure_A$341$pow2 (nv, difftau [lambda] - 1), arr [lambda + 1], lvar17, lvar18);
          u1 = lvar17 [0];
          u2 = lvar18 [0];
        }
        {
          // Together with the next two steps, this computes r0 = floor(2^(t-1) * d0 / (Q *
          // 2^(ml*z))), a random offset below 2^(t-1)/Q taken from the sequence sum.
          TLInt[] lvar17 = { u2 };
           ObnoRix.Base.SBMath.lMult ($procedure_A$341$pow2 (nv, difftau [lambda] - 1), d0, lvar17);
          u2 = lvar17 [0];
        }
        {
          TLInt[] lvar17 = { r };
           ObnoRix.Base.SBMath.lMult ($procedure_A$341$pow2 (nv, ml * z), arr [lambda + 1], lvar17);
          r = lvar17 [0];
        }
        {
          TLInt[] lvar17 = { r0 };
          TLInt[] lvar18 = { d };
           ObnoRix.Base.SBMath.lDiv (u2, r, lvar17, lvar18);
          r0 = lvar17 [0];
          d = lvar18 [0];
        }
        {
          TLInt[] lvar17 = { u3 };
           ObnoRix.Base.SBMath.lAdd (u1, r0, lvar17);
          u3 = lvar17 [0];
        }
        // Forcing u3 even, and stepping st by 2, keeps every multiplier k even, so the candidate
        // Q*k + 1 is always odd.
        if (!ObnoRix.Base.SBMath.lEven (u3))
        {
          TLInt[] lvar17 = { u3 };
           ObnoRix.Base.SBMath.lAdd (u3, 1, lvar17);
          u3 = lvar17 [0];
        }
        int st = 0;
        while (true)
        {
          {
            TLInt[] lvar17 = { u1 };
             ObnoRix.Base.SBMath.lAdd (u3, st, lvar17);
            u1 = lvar17 [0];
          }
          {
            TLInt[] lvar17 = { u2 };
             // u2 = Q*k, which is candidate minus one, and arr[lambda] = Q*k + 1 is the candidate.
             ObnoRix.Base.SBMath.lMult (arr [lambda + 1], u1, lvar17);
            u2 = lvar17 [0];
          }
          {
            TLInt[] lvar17 = { arr [lambda] };
             ObnoRix.Base.SBMath.lAdd (u2, 1, lvar17);
            arr [lambda] = lvar17 [0];
          }
          // candidate too large: generate a new sequence
          if (ObnoRix.Base.SBMath.lGreater (arr [lambda], $procedure_A$341$pow2 (nv, difftau [lambda])))
            break;
          {
            TLInt[] lvar17 = { r };
             // r = 2^(N-1) mod N and r0 = 2^k mod N. The candidate is kept only when r equals q
             // and r0 differs from q; otherwise k grows by 2.
             lModPower (a, u2, arr [lambda], lvar17);
            r = lvar17 [0];
          }
          {
            TLInt[] lvar17 = { r0 };
             lModPower (a, u1, arr [lambda], lvar17);
            r0 = lvar17 [0];
          }
          if (!ObnoRix.Base.SBMath.lEqual (r, q) || ObnoRix.Base.SBMath.lEqual (r0, q))
          {
            st = st + 2;
            continue;
          }
          // Accepted: move to the next longer length, or finish once arr[0] is done.
          lambda = lambda - 1;
          if (lambda < 0)
          {
            {
              String[] lvar17 = new String[1];
               system.fpc_initialize_array_unicodestring (lvar17, 0);
              lvar17[0] = "";
               system.fpc_unicodestr_concat (lvar17, "$", ObnoRix.Base.SBMath.lToStr (aPow2 [0]));
              // The returned value is the current y0 read back through its hex string. procedure_B
              // uses it as the seed for its second call.
              result = ObnoRix.Base.SBStrUtils.strToInt (lvar17[0]);
            }
            {
              TLInt[] lvar17 = { A [0] };
               // A and B receive copies, so they survive the destruction of arr in the finally
               // block.
               ObnoRix.Base.SBMath.lCopy (lvar17, arr [0]);
              A [0] = lvar17 [0];
            }
            {
              TLInt[] lvar17 = { B [0] };
               ObnoRix.Base.SBMath.lCopy (lvar17, arr [1]);
              B [0] = lvar17 [0];
            }
            break search;
          }
          // Ends this lambda's search; the outer loop recomputes z for the new, longer length.
          searching = false;
          break;
        }
      }
    }
  }
  finally
  {
    {
      // Shrinking to 0 destroys every element, including the cached powers in nv.aPow2, so no
      // returned pow2 object may be used after this point.
      TLInt[][] lvar17 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar17, 0);
      lvar17 [0] = aPow2;
       setLength_BI (lvar17, 0);
      aPow2 = lvar17 [0];
    }
    {
      TLInt[][] lvar17 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar17, 0);
      lvar17 [0] = arr;
       setLength_BI (lvar17, 0);
      arr = lvar17 [0];
    }
    {
      TLInt[][] lvar17 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar17, 0);
      lvar17 [0] = nv.aPow2;
       setLength_BI (lvar17, 0);
      nv.aPow2 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { b };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      b = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { p };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      p = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { q };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      q = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { a };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      a = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { u1 };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      u1 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { u2 };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      u2 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { r };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      r = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { r0 };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      r0 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { d };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      d = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { d0 };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      d0 = lvar17 [0];
    }
    {
      TLInt[] lvar17 = { u3 };
       ObnoRix.Base.SBMath.lDestroy (lvar17);
      u3 = lvar17 [0];
    }
  }
  return result; 
}
/**
 * Same lazy power cache as the procedure_A helper, but it holds procedure_B's own nested
 * variables, so the two caches are never shared.
 */
public static final TLInt $procedure_B$388$pow2 ($SBGOST341094$$_fpc_nestedvars$393 nv, int expt)
{
  int oldSize = (nv.aPow2 != null) ? nv.aPow2.length : 0;
  if (oldSize <= expt)
  {
    nv.aPow2 = (TLInt[])system.fpc_setlength_dynarr_generic (nv.aPow2, new TLInt[expt + 1], false, true);
    if (expt >= oldSize)
    {
      int z = oldSize - 1;
      do
      {
        z ++;
        nv.aPow2 [z] = null;
      }
      while (!(expt == z));
    }
  }
  if (nv.aPow2 [expt] == null)
  {
    TLInt[] lvar0 = new TLInt[ 1];
     ObnoRix.Base.SBMath.lCreate (lvar0);
    nv.aPow2 [expt] = lvar0 [0];
    {
      TLInt[] lvar2 = { nv.aPow2 [expt] };
       ObnoRix.Base.SBMath.lShlEx (lvar2, expt);
      nv.aPow2 [expt] = lvar2 [0];
    }
  }
  return nv.aPow2 [expt];
}
/**
 * Runs procedure_A for lengths 256 and 512, then searches for A[0] = Q*q*k + 1 below 2^1024 using
 * a 1024-bit sum of sequence words. B[0] receives the 256-length result. c is passed by reference
 * to both inner calls and can be replaced there. x0 is updated only by the first call.
 */
static final void procedure_B (int ml, long[] x0, long[] c, TLInt[] A, TLInt[] B)
{
  $SBGOST341094$$_fpc_nestedvars$393 nv = new $SBGOST341094$$_fpc_nestedvars$393 ();
  nv.$hiddenaPow2 = new TLInt[ 0];
  TLInt[] aPow2 = new TLInt[ 0];
  TLInt[] arr = new TLInt[ 0];
   ObnoRix.Base.SBUtils.intCheckA ();
  {
    long[] lvar0 = { x0 [0] };
    long[] lvar1 = { c [0] };
     check_X0_C (ml, lvar0, lvar1);
    x0 [0] = lvar0 [0];
    c [0] = lvar1 [0];
  }
  TLInt[] lvar0 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar0);
  TLInt b = lvar0 [0];
  TLInt[] lvar1 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar1);
  TLInt p = lvar1 [0];
  TLInt[] lvar2 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar2);
  TLInt q = lvar2 [0];
  TLInt[] lvar3 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar3);
  TLInt r = lvar3 [0];
  TLInt[] lvar4 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar4);
  TLInt a = lvar4 [0];
  TLInt[] lvar5 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar5);
  TLInt u1 = lvar5 [0];
  TLInt[] lvar6 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar6);
  TLInt u2 = lvar6 [0];
  TLInt[] lvar7 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar7);
  TLInt u3 = lvar7 [0];
  TLInt[] lvar8 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar8);
  TLInt u4 = lvar8 [0];
  TLInt[] lvar9 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar9);
  TLInt u5 = lvar9 [0];
  TLInt[] lvar10 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar10);
  TLInt d0 = lvar10 [0];
  TLInt[] lvar11 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar11);
  TLInt d = lvar11 [0];
  TLInt[] lvar12 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar12);
  TLInt r0 = lvar12 [0];
  TLInt[] lvar13 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar13);
  TLInt u6 = lvar13 [0];
  TLInt[] lvar14 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar14);
  TLInt pm1r0 = lvar14 [0];
  TLInt[] lvar15 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar15);
  TLInt p2m1 = lvar15 [0];
  try
  {
    int last;
    if (ml != 16)
    {
      TLInt[] lvar16 = { p };
       ObnoRix.Base.SBMath.lInit (lvar16, ObnoRix.Base.SBUtils.intToHex (0x05D405B5, 8));
      p = lvar16 [0];
      // last + 1 words of ml bits make 1024 bits: 32 words of 32 bits, or 64 words of 16 bits.
      last = 31;
    }
    else 
    {
      TLInt[] lvar16 = { p };
       ObnoRix.Base.SBMath.lInit (lvar16, ObnoRix.Base.SBUtils.intToHex (0x00004bB5, 4));
      p = lvar16 [0];
      last = 63;
    }
    {
      TLInt[] lvar16 = { q };
       // q = 0 serves as the remainder comparison below, and r = 1 is the expected power result.
       ObnoRix.Base.SBMath.lInit (lvar16, "0");
      q = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { r };
       ObnoRix.Base.SBMath.lInit (lvar16, "1");
      r = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { a };
       ObnoRix.Base.SBMath.lInit (lvar16, "2");
      a = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { b };
       ObnoRix.Base.SBMath.lInit (lvar16, ObnoRix.Base.SBUtils.intToHex ((int) (c [0]), 8));
      b = lvar16 [0];
    }
    int seed1;
    {
      long[] lvar17 = { x0 [0] };
      long[] lvar18 = { c [0] };
      TLInt[] lvar19 = { B [0] };
      TLInt[] lvar20 = { u1 };
      // The first call fills B[0] with the 256-length result. u1 receives the shorter result,
      // which is overwritten later. seed1 continues the sequence.
      seed1 = procedure_A (ml, 256, lvar17, lvar18, lvar19, lvar20);
      x0 [0] = lvar17 [0];
      c [0] = lvar18 [0];
      B [0] = lvar19 [0];
      u1 = lvar20 [0];
    }
    int procedureA_0;
    {
      long[] lvar17 = { seed1 };
      long[] lvar18 = { c [0] };
      TLInt[] lvar19 = { r0 };
      TLInt[] lvar20 = { u1 };
      // The second call is seeded with seed1 and yields the 512-length result in r0. Its x0 output
      // is left in a temporary holder.
      procedureA_0 = procedure_A (ml, 512, lvar17, lvar18, lvar19, lvar20);
      c [0] = lvar18 [0];
      r0 = lvar19 [0];
      u1 = lvar20 [0];
    }
    {
      TLInt[] lvar16 = { u6 };
       // u6 is the product of the two results, and every candidate has the form u6*k + 1.
       ObnoRix.Base.SBMath.lMult (B [0], r0, lvar16);
      u6 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { pm1r0 };
      TLInt[] lvar17 = { u1 };
       // pm1r0 = ceil(2^1023 / u6): the floor is incremented whenever the remainder is above zero.
       ObnoRix.Base.SBMath.lDiv ($procedure_B$388$pow2 (nv, 1023), u6, lvar16, lvar17);
      pm1r0 = lvar16 [0];
      u1 = lvar17 [0];
    }
    // round the quotient up
    if (ObnoRix.Base.SBMath.lGreater (u1, q))
    {
      TLInt[] lvar16 = { pm1r0 };
       ObnoRix.Base.SBMath.lAdd (pm1r0, 1, lvar16);
      pm1r0 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { p2m1 };
       // p2m1 = u6 * 2^1024, the divisor that scales the random sum in each round.
       ObnoRix.Base.SBMath.lMult (u6, $procedure_B$388$pow2 (nv, 1024), lvar16);
      p2m1 = lvar16 [0];
    }
    {
      TLInt[][] lvar16 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar16, 0);
      lvar16 [0] = aPow2;
       // 65 slots cover the largest case, 64 words plus the carried seed.
       setLength_BI (lvar16, 65);
      aPow2 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { aPow2 [0] };
       ObnoRix.Base.SBMath.lInit (lvar16, ObnoRix.Base.SBUtils.intToHex (procedureA_0, 8));
      aPow2 [0] = lvar16 [0];
    }
    regenerate:
    while (true)
    {
      // y[i + 1] = (y[i] * p + c) mod 2^ml
      if (last >= 0)
      {
        int b1 = -1;
        do
        {
          b1 ++;
          {
            TLInt[] lvar16 = { u1 };
             ObnoRix.Base.SBMath.lMult (aPow2 [b1], p, lvar16);
            u1 = lvar16 [0];
          }
          {
            TLInt[] lvar16 = { u2 };
             ObnoRix.Base.SBMath.lAdd (u1, b, lvar16);
            u2 = lvar16 [0];
          }
          {
            TLInt[] lvar16 = { aPow2 [b1 + 1] };
             ObnoRix.Base.SBMath.lMod (u2, $procedure_B$388$pow2 (nv, ml), lvar16);
            aPow2 [b1 + 1] = lvar16 [0];
          }
        }
        while (last > b1);
      }
      {
        TLInt[] lvar16 = { d0 };
         ObnoRix.Base.SBMath.lZero (lvar16);
        d0 = lvar16 [0];
      }
      // d0 = sum of y[i] * 2^(ml * i)
      if (last >= 0)
      {
        int b1 = -1;
        do
        {
          b1 ++;
          {
            TLInt[] lvar16 = { u1 };
             ObnoRix.Base.SBMath.lMult (aPow2 [b1], $procedure_B$388$pow2 (nv, ml * b1), lvar16);
            u1 = lvar16 [0];
          }
          {
            TLInt[] lvar16 = { u2 };
             ObnoRix.Base.SBMath.lAdd (d0, u1, lvar16);
            u2 = lvar16 [0];
          }
          {
            TLInt[] lvar16 = { d0 };
             ObnoRix.Base.SBMath.lCopy (lvar16, u2);
            d0 = lvar16 [0];
          }
        }
        while (last > b1);
      }
      {
        // Carries the last word forward so each regeneration uses new sequence values.
        TLInt[] lvar16 = { aPow2 [0] };
         ObnoRix.Base.SBMath.lCopy (lvar16, aPow2 [last + 1]);
        aPow2 [0] = lvar16 [0];
      }
      {
        TLInt[] lvar16 = { u1 };
         // d = ceil(2^1023/u6) + floor(2^1023 * d0 / (u6 * 2^1024)), made even below so that u6*d
         // + 1 is odd.
         ObnoRix.Base.SBMath.lMult ($procedure_B$388$pow2 (nv, 1023), d0, lvar16);
        u1 = lvar16 [0];
      }
      {
        TLInt[] lvar16 = { u2 };
        TLInt[] lvar17 = { u3 };
         ObnoRix.Base.SBMath.lDiv (u1, p2m1, lvar16, lvar17);
        u2 = lvar16 [0];
        u3 = lvar17 [0];
      }
      {
        TLInt[] lvar16 = { d };
         ObnoRix.Base.SBMath.lAdd (pm1r0, u2, lvar16);
        d = lvar16 [0];
      }
      if (!ObnoRix.Base.SBMath.lEven (d))
      {
        TLInt[] lvar16 = { d };
         ObnoRix.Base.SBMath.lAdd (d, 1, lvar16);
        d = lvar16 [0];
      }
      int st = 0;
      while (true)
      {
        {
          TLInt[] lvar16 = { u1 };
           ObnoRix.Base.SBMath.lAdd (d, st, lvar16);
          u1 = lvar16 [0];
        }
        {
          TLInt[] lvar16 = { u2 };
           ObnoRix.Base.SBMath.lMult (u6, u1, lvar16);
          u2 = lvar16 [0];
        }
        {
          // A[0] = u6*(d + st) + 1; u2 holds A[0] - 1 for the power test.
          TLInt[] lvar16 = { A [0] };
           ObnoRix.Base.SBMath.lAdd (u2, 1, lvar16);
          A [0] = lvar16 [0];
        }
        // candidate too large: generate a new sequence
        if (ObnoRix.Base.SBMath.lGreater (A [0], $procedure_B$388$pow2 (nv, 1024)))
          continue regenerate;
        {
          TLInt[] lvar16 = { u3 };
           // Accepts A[0] when 2^(A-1) mod A is 1 and 2^((d+st)*B) mod A is not 1; otherwise st
           // grows by 2 and the next candidate is tried.
           lModPower (a, u2, A [0], lvar16);
          u3 = lvar16 [0];
        }
        {
          TLInt[] lvar16 = { u4 };
           ObnoRix.Base.SBMath.lMult (u1, B [0], lvar16);
          u4 = lvar16 [0];
        }
        {
          TLInt[] lvar16 = { u5 };
           lModPower (a, u4, A [0], lvar16);
          u5 = lvar16 [0];
        }
        if (!ObnoRix.Base.SBMath.lEqual (u3, r) || ObnoRix.Base.SBMath.lEqual (u5, r))
        {
          st = st + 2;
          continue;
        }
        // A[0] already holds the accepted value; the finally block still releases all temporaries.
        return;
      }
    }
  }
  finally
  {
    {
      TLInt[][] lvar16 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar16, 0);
      lvar16 [0] = aPow2;
       setLength_BI (lvar16, 0);
      aPow2 = lvar16 [0];
    }
    {
      TLInt[][] lvar16 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar16, 0);
      lvar16 [0] = arr;
       setLength_BI (lvar16, 0);
      arr = lvar16 [0];
    }
    {
      TLInt[][] lvar16 = new TLInt[1][];
       system.fpc_initialize_array_dynarr (lvar16, 0);
      lvar16 [0] = nv.aPow2;
       setLength_BI (lvar16, 0);
      nv.aPow2 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { b };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      b = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { p };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      p = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { r };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      r = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { a };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      a = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u1 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u1 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u2 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u2 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u3 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u3 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u4 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u4 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u5 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u5 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { d0 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      d0 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { d };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      d = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { r0 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      r0 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { u6 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      u6 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { pm1r0 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      pm1r0 = lvar16 [0];
    }
    {
      TLInt[] lvar16 = { p2m1 };
       ObnoRix.Base.SBMath.lDestroy (lvar16);
      p2m1 = lvar16 [0];
    }
  }
}
/**
 * Sets aTLInt1[0] = g^((q-1)/p) mod q for a random g, retrying until the result differs from the
 * value held in one. The loop has no retry limit.
 */
static final void procedure_C (TLInt q, TLInt p, TLInt[] aTLInt1)
{
   ObnoRix.Base.SBUtils.intCheckA ();
  TLInt[] lvar0 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar0);
  TLInt pm1 = lvar0 [0];
  TLInt[] lvar1 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar1);
  TLInt pf = lvar1 [0];
  TLInt[] lvar2 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar2);
  TLInt g = lvar2 [0];
  TLInt[] lvar3 = new TLInt[ 1];
   ObnoRix.Base.SBMath.lCreate (lvar3);
  TLInt one = lvar3 [0];
  try
  {
    {
      TLInt[] lvar4 = { pm1 };
       ObnoRix.Base.SBMath.lSub (q, 1, lvar4);
      pm1 = lvar4 [0];
    }
    {
      TLInt[] lvar4 = { pf };
      TLInt[] lvar5 = { g };
       // pf = (q - 1) / p. The remainder goes into g and is overwritten by the first random draw.
       ObnoRix.Base.SBMath.lDiv (pm1, p, lvar4, lvar5);
      pf = lvar4 [0];
      g = lvar5 [0];
    }
    do
    {
      {
        TLInt[] lvar4 = { g };
         // Draws g with the same Length as q.
         ObnoRix.Base.SBMath.lGenerate (lvar4, q.Length);
        g = lvar4 [0];
      }
      // Equivalent to g > one and g < pm1; draws outside that range are skipped without computing
      // a power.
      if ((((ObnoRix.Base.SBMath.lGreater (g, one)) ? (1 == 1) : (1 == 0))) ? ((ObnoRix.Base.SBMath.lGreater (pm1, g)) ? (1 == 1) : (1 == 0)) : (1 == 0))
      {
        {
          TLInt[] lvar4 = { aTLInt1 [0] };
           lModPower (g, pf, q, lvar4);
          aTLInt1 [0] = lvar4 [0];
        }
        if (!((ObnoRix.Base.SBMath.lEqual (aTLInt1 [0], one)) ? (1 == 1) : (1 == 0)))
          break;
      }
    }
    while (true);
  }
  finally
  {
    {
      TLInt[] lvar4 = { pm1 };
       ObnoRix.Base.SBMath.lDestroy (lvar4);
      pm1 = lvar4 [0];
    }
    {
      TLInt[] lvar4 = { pf };
       ObnoRix.Base.SBMath.lDestroy (lvar4);
      pf = lvar4 [0];
    }
    {
      TLInt[] lvar4 = { g };
       ObnoRix.Base.SBMath.lDestroy (lvar4);
      g = lvar4 [0];
    }
    {
      TLInt[] lvar4 = { one };
       ObnoRix.Base.SBMath.lDestroy (lvar4);
      one = lvar4 [0];
    }
  }
}

}

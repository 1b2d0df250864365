/*
 * Computes SHA-1 digests, either in one call over a byte array or step by step through a
 * TSHA1Context. initializeSHA1 loads the five starting words and clears the pending buffer. The
 * hashSHA1 update overloads keep partial input in the context and pass each full 64-byte block to
 * processBlockSHA1. finalizeSHA1 appends the padding and the bit length, then returns the digest.
 * The context carries the chaining words, a total byte count and up to 63 pending bytes between
 * calls, so the order is initialize, any number of updates, then finalize. internalSHA1 runs the
 * 80 rounds over a schedule that is already expanded, updating the five words in single-element
 * arrays in place.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBSHA {
   /**
    * Reads 64 bytes at BufferOffset into the first 16 entries of Context.LChunk, expands them to
    * 80 words, runs four 20-round stages on copies of the chaining words and adds the results
    * back; LChunk must hold at least 80 ints.
    */
   final static void processBlockSHA1(byte[] Buffer, int BufferOffset, TSHA1Context Context)
  {
    int i;
    int A;
    int B;
    int C;
    int D;
    int E;
    int P;
    int T1;
    SBUtils.intCheckB();
    T1 = 0;
    A = Context.A;
    B = Context.B;
    C = Context.C;
    D = Context.D;
    E = Context.E;
    i = -1;
    do
    {
      i+= 1;
      // big-endian word from the block
      P = BufferOffset + (i << 2);
      // The four bytes occupy disjoint bit ranges, so XOR here gives the same result as OR.
      Context.LChunk[i] = ((Buffer[P] & 0xFF) << 24) ^ ((Buffer[P + 1] & 0xFF) << 16) ^ ((Buffer[P + 2] & 0xFF) << 8) ^ (Buffer[P + 3] & 0xFF);
    }
    while (!((i + 0) >= 15));
    i = 15;
    do
    {
      i+= 1;
      // Each later schedule word is the XOR of the words 3, 8, 14 and 16 positions back, then
      // rotated left by one bit.
      T1 = Context.LChunk[i - 8] ^ Context.LChunk[i - 3] ^ Context.LChunk[i - 14] ^ Context.LChunk[i - 16];
      Context.LChunk[i] = (T1 << 1) ^ (T1 >>> 31);
    }
    while (!((i + 0) >= 79));
    i = -1;
    do
    {
      i+= 1;
      // Rounds 0 to 19 use the choose function (B selects between C and D); later stages use
      // parity and then majority, each with its own 32-bit constant written as a signed int.
      T1 = E + ((A << 5) | (A >>> 27)) + Context.LChunk[i] + (D ^ (B & (C ^ D))) + 1518500249;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = T1;
    }
    while (!((i + 0) >= 19));
    i = 19;
    do
    {
      i+= 1;
      T1 = E + ((A << 5) | (A >>> 27)) + Context.LChunk[i] + (B ^ C ^ D) + 1859775393;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = T1;
    }
    while (!((i + 0) >= 39));
    i = 39;
    do
    {
      i+= 1;
      T1 = E + ((A << 5) | (A >>> 27)) + Context.LChunk[i] + ((B & C) | (B & D) | (C & D)) - 1894007588;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = T1;
    }
    while (!((i + 0) >= 59));
    i = 59;
    do
    {
      i+= 1;
      T1 = E + ((A << 5) | (A >>> 27)) + Context.LChunk[i] + (B ^ C ^ D) - 899497514;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = T1;
    }
    while (!((i + 0) >= 79));
    // Adding the round output to the incoming state is what chains blocks together; int overflow
    // wraps modulo 2^32 as SHA-1 requires.
    Context.A+= A;
    Context.B+= B;
    Context.C+= C;
    Context.D+= D;
    Context.E+= E;
  }

  
   /**
    * Does not expand the schedule itself: C must already hold 80 words. The five state words are
    * passed as single-element arrays and hold the new chaining values on return.
    */
   public final static void internalSHA1(/*const*/ int[] C, int[] A, int[] B, int[] CC, int[] D, int[] E)
  {
    int T;
    int i;
    int aa;
    int bb;
    int cc;
    int dd;
    int ee;
    int t;
    int temp;
    SBUtils.intCheckB();
    aa = A[0];
    bb = B[0];
    cc = CC[0];
    dd = D[0];
    ee = E[0];
    i = -1;
    do
    {
      i+= 1;
      T = E[0] + ((A[0] << 5) | (A[0] >>> 27)) + C[i] + (D[0] ^ (B[0] & (CC[0] ^ D[0]))) + 1518500249;
      E[0] = D[0];
      D[0] = CC[0];
      CC[0] = (B[0] << 30) | (B[0] >>> 2);
      B[0] = A[0];
      A[0] = T;
    }
    while (!((i + 0) >= 19));
    temp = 19;
    do
    {
      temp+= 1;
      t = E[0] + ((A[0] << 5) | (A[0] >>> 27)) + C[temp] + (B[0] ^ CC[0] ^ D[0]) + 1859775393;
      E[0] = D[0];
      D[0] = CC[0];
      CC[0] = (B[0] << 30) | (B[0] >>> 2);
      B[0] = A[0];
      A[0] = t;
    }
    while (!((temp + 0) >= 39));
    temp = 39;
    do
    {
      temp+= 1;
      t = E[0] + ((A[0] << 5) | (A[0] >>> 27)) + C[temp] + ((B[0] & CC[0]) | (B[0] & D[0]) | (CC[0] & D[0])) - 1894007588;
      E[0] = D[0];
      D[0] = CC[0];
      CC[0] = (B[0] << 30) | (B[0] >>> 2);
      B[0] = A[0];
      A[0] = t;
    }
    while (!((temp + 0) >= 59));
    temp = 59;
    do
    {
      temp+= 1;
      t = E[0] + ((A[0] << 5) | (A[0] >>> 27)) + C[temp] + (B[0] ^ CC[0] ^ D[0]) - 899497514;
      E[0] = D[0];
      D[0] = CC[0];
      CC[0] = (B[0] << 30) | (B[0] >>> 2);
      B[0] = A[0];
      A[0] = t;
    }
    while (!((temp + 0) >= 79));
    // aa to ee hold the state from before the rounds, so this performs the same feed-forward as
    // processBlockSHA1.
    A[0]+= aa;
    B[0]+= bb;
    CC[0]+= cc;
    D[0]+= dd;
    E[0]+= ee;
  }

  
   public final static TMessageDigest160 hashSHA1(byte[] Buffer, int Count)
  {
    TMessageDigest160 result = new TMessageDigest160();
    TSHA1Context Context = new TSHA1Context();
    initializeSHA1(Context);
    hashSHA1(Context, Buffer, 0, Count);
    result = finalizeSHA1(Context);
    return result;
  }

  
   public final static TMessageDigest160 hashSHA1(byte[] Buffer)
  {
    TMessageDigest160 result = new TMessageDigest160();
    // A null buffer is hashed as empty input rather than failing.
    result = hashSHA1(Buffer, (Buffer != null ? Buffer.length : 0));
    return result;
  }

  
   public final static void initializeSHA1(TSHA1Context Context)
  {
    SBUtils.intCheckA();
    Context.Size = 0;
    SBUtils.zeroMemory(Context.Buffer);
    Context.BufSize = 0;
    // These are the standard SHA-1 initial chaining values, stored as signed ints.
    Context.A = 1732584193;
    Context.B = -271733879;
    Context.C = -1732584194;
    Context.D = 271733878;
    Context.E = -1009589776;
  }

  
   public final static void hashSHA1(TSHA1Context Context, byte[] Buffer, int Count)
  {
    hashSHA1(Context, Buffer, 0, Count);
  }

 
   public final static void hashSHA1(TSHA1Context Context, byte[] Buffer,int BufferOffset, int Count)
  {
    int i;
    if (Count != 0)
    {
      // Count is widened as unsigned so the running byte total in the long Size cannot be driven
      // down by a negative int.
      Context.Size += Count & 0xFFFFFFFFL;
      // sizes are compared as unsigned values
      if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)
      {
        // i is the room left in the pending block. For example, with BufSize 60 and Count 10, i is
        // 4: four bytes complete the block, it is processed, and 6 bytes go on to the code below.
        i = (64) - Context.BufSize;
        // If the input still fits without filling the block, it is only appended; input that
        // exactly fills the block takes the else branch and is processed at once.
        if ((Count ^ 0x80000000) < (i ^ 0x80000000))
        {
          SBUtils.sbMove(Buffer, BufferOffset, Context.Buffer, Context.BufSize, Count);
          Context.BufSize+= Count;
          return;
        }
        else
        {
          SBUtils.sbMove(Buffer, BufferOffset, Context.Buffer, Context.BufSize, i);
          BufferOffset+= i;
          Count = Count - i;
          processBlockSHA1((byte[]) Context.Buffer, 0, Context);
          Context.BufSize = 0;
        }
      }
      i = 0;
      // This is an unsigned test for Count >= 64, so each full block is hashed straight from the
      // caller's array without copying.
      while (!((Count ^ 0x80000000) < -2147483584))
      {
        processBlockSHA1(Buffer, BufferOffset + i, Context);
        i+= 64;
        Count = Count - 64;
      }
      if ((Count ^ 0x80000000) > Integer.MIN_VALUE)
      {
        // The tail of fewer than 64 bytes goes to the start of the buffer, which is empty at this
        // point.
        SBUtils.sbMove(Buffer, BufferOffset + i, Context.Buffer, 0, Count);
        Context.BufSize = Count;
      }
    }
  }

  
   public final static void hashSHA1(TSHA1Context Context, byte[] Buffer)
  {
    hashSHA1(Context, Buffer, (Buffer != null ? Buffer.length : 0));
  }

  
   /**
    * Processes the final blocks into Context's chaining words, so the context must be
    * reinitialized before it is used again.
    */
   public final static TMessageDigest160 finalizeSHA1(TSHA1Context Context)
  {
    TMessageDigest160 result = new TMessageDigest160();
    byte[] Finalizer = new byte[0];
    long Size;
    int PadCount;
    int i;
    int I1;
    int I2;

    SBUtils.intCheckA();
    Finalizer = (byte[]) system.fpc_setlength_dynarr_generic(Finalizer, new byte[128], false, true);
    SBUtils.zeroMemory(Finalizer);
    // SHA-1 encodes the message length in bits, hence bytes times 8.
    Size = Context.Size << 3;
    PadCount = 0;
    // PadCount brings the data to 56 mod 64. With BufSize 10 it is 46, giving one 64-byte block;
    // with BufSize 56 it is 64, since 56 - 56 is not positive, giving 120 bytes plus 8 length
    // bytes in two blocks.
    if (56 - Context.BufSize > 0)
    {
      PadCount = 56 - Context.BufSize;
    }
    else
    {
      PadCount = 120 - Context.BufSize;
    }
    if ((Context.BufSize ^ 0x80000000) > Integer.MIN_VALUE)
    {
      SBUtils.sbMove(Context.Buffer, 0, Finalizer, 0, Context.BufSize);
    }
    // The high 32 bits of the bit length go into the first four length bytes, most significant
    // first; the low 32 bits follow.
    i = (int)(Size >>> 32);
    Finalizer[Context.BufSize + PadCount + 3] = (byte) (i & 0xFF);
    I1 = (((int)i >>> 8) & 0xFF) & 0xFF;
    Finalizer[Context.BufSize + PadCount + 2] = (byte) I1;
    I2 = (((int)i >>> 16) & 0xFF) & 0xFF;
    Finalizer[Context.BufSize + PadCount + 1] = (byte) I2;
    Finalizer[Context.BufSize + PadCount + 0] = (byte) (((i >>> 24) & 0xFF));
    i = (int) Size;

    Finalizer[Context.BufSize + PadCount + 7] = (byte) (i & 0xFF);
    I1 = (((int)i >>> 8) & 0xFF) & 0xFF;
    Finalizer[Context.BufSize + PadCount + 6] = (byte) I1;
    I2 = (((int)i >>> 16) & 0xFF) & 0xFF;
    Finalizer[Context.BufSize + PadCount + 5] = (byte) I2;
    Finalizer[Context.BufSize + PadCount + 4] = (byte) (((i >>> 24) & 0xFF));
    // The 0x80 marker lands just after the data, never on a length byte, because PadCount is at
    // least 1.
    Finalizer[Context.BufSize] = (byte) 128;
    // i is the padded total, either 64 or 128.
    i = Context.BufSize + PadCount + 8;
    processBlockSHA1((byte[]) Finalizer, 0, Context);
    // a second block is needed when the padding spills past 64 bytes
    if ((i ^ 0x80000000) > -2147483584)
    {
        processBlockSHA1((byte[]) Finalizer, 64, Context);
    }
    // Reverses the bytes of each word, so 0x11223344 becomes 0x44332211.
    result.A = (Context.A & 0xFF000000) >>> 24 | (Context.A & 0xFF00) << 8 | (Context.A & 0xFF) << 24 | (Context.A & 0xFF0000) >>> 8;
    result.B = (Context.B & 0xFF000000) >>> 24 | (Context.B & 0xFF00) << 8 | (Context.B & 0xFF) << 24 | (Context.B & 0xFF0000) >>> 8;
    result.C = (Context.C & 0xFF000000) >>> 24 | (Context.C & 0xFF00) << 8 | (Context.C & 0xFF) << 24 | (Context.C & 0xFF0000) >>> 8;
    result.D = (Context.D & 0xFF000000) >>> 24 | (Context.D & 0xFF00) << 8 | (Context.D & 0xFF) << 24 | (Context.D & 0xFF0000) >>> 8;
    result.E = (Context.E & 0xFF000000) >>> 24 | (Context.E & 0xFF00) << 8 | (Context.E & 0xFF) << 24 | (Context.E & 0xFF0000) >>> 8;
    return result;
  }

  
}

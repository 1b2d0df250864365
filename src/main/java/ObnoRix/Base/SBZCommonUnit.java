/*
 * Holds the shared constants and small helpers of a zlib-style compression unit: result codes,
 * flush modes, table sizes, the version string, memory helpers and the Adler-32 checksum. adler32
 * splits its input into chunks of at most NMAX bytes and sums each chunk in 16-byte blocks plus a
 * remainder, reducing both sums modulo BASE after every chunk. The 16-byte block is unrolled
 * through a chain of small frame objects whose parent links all lead back to one Adler32Frame,
 * which holds the running sums and position. cCheck turns negative result codes into exceptions,
 * and a static initializer fills the pointer table and the version bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

final public class SBZCommonUnit {

	final public static short LITERALS = 256;
	final public static byte Z_BUF_ERROR = -5;
	final public static byte Z_DATA_ERROR = -3;
	final public static byte Z_NEED_DICT = 2;
	final public static byte Z_MEM_ERROR = -4;
	final public static byte Z_STREAM_ERROR = -2;
	final public static byte Z_OK = 0;
	final public static byte Z_VERSION_ERROR = -6;
	final public static byte Z_STREAM_END = 1;
	final public static byte Z_NO_FLUSH = 0;
	final public static byte Z_FINISH = 4;
	final public static byte Z_SYNC_FLUSH = 2;
	final public static byte Z_FULL_FLUSH = 3;
	final public static byte Z_DEFLATED = 8;
	final public static byte MAX_WBITS = 16;
	final public static byte Z_PARTIAL_FLUSH = 1;
	final public static byte Z_FIXED = 4;
	final public static byte Z_BLOCK = 5;
	final public static byte Z_RLE = 3;
	final public static byte PRESET_DICT = 32;
	final public static byte D_CODES = 30;
	final public static short HEAP_SIZE = 573;
	final public static short MAXD = 592;
	final public static byte MAX_BITS = 15;
	final public static byte MAX_PTR = 10;
	final public static byte LENGTH_CODES = 29;
	final public static short L_CODES = 286;
	final public static byte BL_CODES = 19;
	final public static short ZLIB_VERNUM = 4640;
	final public static Object Z_NULL = null;

	final public static short ENOUGH = 2048;

	/**
	 * Set once in the static initializer.
	 */
	public static byte[] ZLIB_VERSION;

	public static final byte[] zlibVersion() {
		// Returns the static array itself, not a copy, so a caller that writes into it changes the
		// version for every later caller.
		return ZLIB_VERSION;
	}
	
	public static final void zlibMemCpy(byte[] dest, byte[] src, int count) {
		// Parameters are ordered destination first, unlike sbMove, and the copy always starts at
		// index 0 of both arrays.
		SBUtils.sbMove(src, 0, dest, 0, count);
	}
	
	// 65521, the largest prime below 65536, stored as an unsigned 16-bit value
	final static short BASE = (short) 65521;
	// largest block that can be summed before s1 and s2 must be reduced modulo BASE
	final static short NMAX = 5552;

	/**
	 * Sums from index 0 of buf.
	 */
	public static final int adler32(int adler, byte[] buf, int len) {
		return adler32(adler, buf, 0, len);
	}

	/**
	 * Holds the running state shared by every helper below: the two sums, the read position and
	 * the bytes still left in the current chunk.
	 */
	private static class Adler32Frame {
		int hiddenS1;
		int hiddenS2;
		int hiddenBufIndex;
		
		int s1;
		int s2;
		int bufIndex;
		
		byte[] buf;
		
		int chunk;
	}
	

	/**
	 * The frames only link upward, so Add4 → Add8 → Add16 → Block16 → Adler32Frame takes four
	 * parent steps from an Add4 frame.
	 */
	private static class Adler32Add16Frame {
		Adler32Block16Frame parent;
		
	}
	
	private static class Adler32Add4Frame {
		Adler32Add8Frame parent;
		
	}

	private static class Adler32Add8Frame {
		Adler32Add16Frame parent;
		
	}

	private static class Adler32Block16Frame {
		Adler32Frame parent;
		
	}

	// Adds the byte at bufIndex + val; bufIndex itself is advanced by the caller
	private static void adler32Add1(Adler32Add4Frame ref, byte val) {
  // val is an offset within the 16-byte block, masked to 0..255, and bufIndex is not moved here;
  // each byte adds to s1 and then adds the new s1 to s2.
  ref.parent.parent.parent.parent.s1 +=
      (ref.parent.parent.parent.parent.buf[ref.parent.parent.parent.parent.bufIndex + (val & 0xff)] & 0xff);
  ref.parent.parent.parent.parent.s2 =
        (ref.parent.parent.parent.parent.s1 + ref.parent.parent.parent.parent.s2) & 0xffffffff;

}


	/**
	 * Adds bytes at offsets val and val + 1; Add4 and Add8 double this the same way, so the
	 * offsets 0, 8 passed by adler32Block16 cover 0 to 15.
	 */
	private static void adler32Add2(Adler32Add8Frame savePoint, byte val) {
		Adler32Add4Frame ref = new Adler32Add4Frame();
		byte bt = (byte) (val & 0xff);

		ref.parent = savePoint;
		
		adler32Add1(ref, (byte)(bt & 0xff));
		adler32Add1(ref,  (byte)((bt+1) & 0xff));
		
		}

private static void adler32Add4(Adler32Add16Frame savePoint, byte val)
{
	
	Adler32Add8Frame ref = new Adler32Add8Frame();
	byte bt = (byte) (val & 0xff);

	ref.parent = savePoint;

	adler32Add2(ref, (byte) (bt & 0xff));
	adler32Add2(ref,  (byte)((bt+2) & 0xff));
		

}


private static void adler32Add8(Adler32Block16Frame savePoint, byte val)
{
	Adler32Add16Frame ref = new Adler32Add16Frame();
    byte bt = (byte) (val & 0xff);
    
    ref.parent = savePoint;
    
    adler32Add4(ref, (byte)(bt & 0xff));
    adler32Add4(ref, (byte)((bt + 4) & 0xff));
     
}


// Sums the 16 bytes starting at bufIndex
private static void adler32Block16(Adler32Frame savePoint)
{
	Adler32Block16Frame ref = new Adler32Block16Frame();
	ref.parent = savePoint;
		
	adler32Add8(ref, (byte)0);
	adler32Add8(ref, (byte)8);
}

public static final int adler32(int adler, byte[] buf, int bufIndex, int len) {
	
	Adler32Frame ref = new Adler32Frame();
	
	ref.hiddenS1 =
      0;
  
  ref.hiddenS2 =
      0;
  
  ref.hiddenBufIndex = 0;
  ref.buf = buf;
  ref.s1 =
      (int)(adler & 0xFFFF);
  
  // The incoming checksum is split into s1 (low 16 bits) and s2 (high 16 bits).
  ref.s2 =
      (int)(((int)(adler >>>16)) & 0xFFFF);
  
  // A null buffer always returns 1, whatever adler and len are.
  if (ref.buf == null)
  {
	  return
      1;
  }
  // Reading starts at the caller's bufIndex.
  ref.bufIndex =
      bufIndex;
  
  // lengths and sums are treated as unsigned values
  for (;;)
    {
      if (len == 0)
        {
    	  break;
        }
      
      // Example: len = 6000 gives a chunk of 5552 first, then a chunk of 448.
      if (Integer.compareUnsigned(len, NMAX) >= 0)
        {
          ref.chunk =
              NMAX;
          
          len -=
              NMAX;
          
        }
      else
        {
          ref.chunk =
              len;
          
          len -=
              ref.chunk;
          
        }
      // Full 16-byte blocks are summed first; bufIndex and chunk are advanced here, not inside the
      // helpers.
      for (;;)
        {
          if (Integer.compareUnsigned(ref.chunk, 16) < 0)
            {
              break;
            }
          
          adler32Block16(ref);
          
          ref.bufIndex +=
              16;
          
          ref.chunk -=
              16;
          
        }
      if (((int)(ref.chunk))!= 0)
        {
  // Sums the remaining 0 to 15 bytes one at a time; the guard above keeps this loop from running
  // with chunk 0.
  do
    {
  
  ref.s1 +=
      (ref.buf[ref.bufIndex] & 0xff);
  
  ref.bufIndex++;
  
  ref.s2 += ref.s1;
  
      ref.chunk--;
    }
while((ref.chunk)!= 0);

        }
      
      // Both sums are reduced as unsigned values after every chunk, which is why chunks are capped
      // at NMAX.
      ref.s1 =
          (int)((ref.s1 & 0xffffffffL) % (BASE & 0xffff));
      
      ref.s2 =
          (int)((ref.s2 & 0xffffffffL) % (BASE & 0xffff));
      
    }
  
			// Example: adler = 1 and the single byte 97 give s1 = 98 and s2 = 98, returning
			// 0x00620062.
			return ref.s2 <<16 | ref.s1;

	
}

	/**
	 * Returns a fresh zeroed array of items × size bytes; opaque is not read.
	 */
	public static final byte[] zlibAllocMem(byte[] opaque, int items, int size) {
		byte[] result = null, b;
		b = new byte[0];
		b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[items * size], false, true);
		result = b;
		return result;

	}

	/**
	 * Has no body; released arrays are left to the garbage collector.
	 */
	public static final void zlibFreeMem(byte[] opaque, byte[] address) {
	}

	/**
	 * All 11 entries are filled by the static initializer, so no slot is null once the class has
	 * loaded.
	 */
	public static ptr_table_s[] table = new ptr_table_s[11];

	public static final int cCheck(int code) throws Exception {
		int result = code;
		// Non-negative codes such as Z_OK, Z_STREAM_END and Z_NEED_DICT pass through; a negative
		// one such as Z_BUF_ERROR throws "Compression error -5".
		if (code >= 0)
			return result;
		throw new Exception("Compression error " + Integer.valueOf(code).toString());
	}

	private static void finalizeImplicit() {
	}
	static  {
		for (int i = 0; i < table.length; i++) {
			table[i] = new ptr_table_s();
		}
		ZLIB_VERSION = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("1.2.3", (short) 0));
		
	}
}

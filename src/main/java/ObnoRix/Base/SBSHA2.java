/*
 * Computes SHA-2 family digests (224, 256, 384 and 512-bit variants) over byte ranges through a
 * caller-owned streaming context. An initialize method loads eight chaining words and empties the
 * block buffer. Hash methods feed byte ranges and compress each full block as it fills. A finalize
 * method pads the pending tail, runs the last one or two compressions and packs the chaining words
 * into a digest object. The 224 and 384 variants reuse the 256 and 512 code and differ only in
 * starting words and in how many result words they keep; calls must go initialize, hash any number
 * of times, then finalize.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Has only static members; every piece of per-hash state lives in the context the caller passes
 * in.
 */
public final class SBSHA2
{
	// ***** Implementation ******************************************************
	
	static int[] SHA256K = new int[64];
	
	/**
	 * Round constants for blockSHA512, one per round, indexed by the round counter; SHA256K above
	 * plays the same role for the 64 rounds of blockSHA256.
	 */
	static long[] SHA512K = new long[80];
	
	/**
	 * Runs when the class loads, so both tables are filled before any hash method reads them; each
	 * runtime helper unpacks its string into the given array from index 0 for the given count, 64
	 * words and 80 words.
	 */
	static
	{
		system.fpc_tcon_cardinal_array_from_string("\u428a\u2f98\u7137\u4491\ub5c0\ufbcf\ue9b5\udba5\u3956\uc25b\u59f1\u11f1\u923f\u82a4\uab1c\u5ed5\ud807\uaa98\u1283\u5b01\u2431\u85be\u550c\u7dc3\u72be\u5d74\u80de\ub1fe\u9bdc\u06a7\uc19b\uf174\ue49b\u69c1\uefbe\u4786\u0fc1\u9dc6\u240c\ua1cc\u2de9\u2c6f\u4a74\u84aa\u5cb0\ua9dc\u76f9\u88da\u983e\u5152\ua831\uc66d\ub003\u27c8\ubf59\u7fc7\uc6e0\u0bf3\ud5a7\u9147\u06ca\u6351\u1429\u2967\u27b7\u0a85\u2e1b\u2138\u4d2c\u6dfc\u5338\u0d13\u650a\u7354\u766a\u0abb\u81c2\uc92e\u9272\u2c85\ua2bf\ue8a1\ua81a\u664b\uc24b\u8b70\uc76c\u51a3\ud192\ue819\ud699\u0624\uf40e\u3585\u106a\ua070\u19a4\uc116\u1e37\u6c08\u2748\u774c\u34b0\ubcb5\u391c\u0cb3\u4ed8\uaa4a\u5b9c\uca4f\u682e\u6ff3\u748f\u82ee\u78a5\u636f\u84c8\u7814\u8cc7\u0208\u90be\ufffa\ua450\u6ceb\ubef9\ua3f7\uc671\u78f2",
		 	SHA256K, 0, 64);
			
		system.fpc_tcon_qword_array_from_string("\u428a\u2f98\ud728\uae22\u7137\u4491\u23ef\u65cd\ub5c0\ufbcf\uec4d\u3b2f\ue9b5\udba5\u8189\udbbc\u3956\uc25b\uf348\ub538\u59f1\u11f1\ub605\ud019\u923f\u82a4\uaf19\u4f9b\uab1c\u5ed5\uda6d\u8118\ud807\uaa98\ua303\u0242\u1283\u5b01\u4570\u6fbe\u2431\u85be\u4ee4\ub28c\u550c\u7dc3\ud5ff\ub4e2\u72be\u5d74\uf27b\u896f\u80de\ub1fe\u3b16\u96b1\u9bdc\u06a7\u25c7\u1235\uc19b\uf174\ucf69\u2694\ue49b\u69c1\u9ef1\u4ad2\uefbe\u4786\u384f\u25e3\u0fc1\u9dc6\u8b8c\ud5b5\u240c\ua1cc\u77ac\u9c65\u2de9\u2c6f\u592b\u0275\u4a74\u84aa\u6ea6\ue483\u5cb0\ua9dc\ubd41\ufbd4\u76f9\u88da\u8311\u53b5\u983e\u5152\uee66\udfab\ua831\uc66d\u2db4\u3210\ub003\u27c8\u98fb\u213f\ubf59\u7fc7\ubeef\u0ee4\uc6e0\u0bf3\u3da8\u8fc2\ud5a7\u9147\u930a\ua725\u06ca\u6351\ue003\u826f\u1429\u2967\u0a0e\u6e70\u27b7\u0a85\u46d2\u2ffc\u2e1b\u2138\u5c26\uc926\u4d2c\u6dfc\u5ac4\u2aed\u5338\u0d13\u9d95\ub3df\u650a\u7354\u8baf\u63de\u766a\u0abb\u3c77\ub2a8\u81c2\uc92e\u47ed\uaee6\u9272\u2c85\u1482\u353b\ua2bf\ue8a1\u4cf1\u0364\ua81a\u664b\ubc42\u3001\uc24b\u8b70\ud0f8\u9791\uc76c\u51a3\u0654\ube30\ud192\ue819\ud6ef\u5218\ud699\u0624\u5565\ua910\uf40e\u3585\u5771\u202a\u106a\ua070\u32bb\ud1b8\u19a4\uc116\ub8d2\ud0c8\u1e37\u6c08\u5141\uab53\u2748\u774c\udf8e\ueb99\u34b0\ubcb5\ue19b\u48a8\u391c\u0cb3\uc5c9\u5a63\u4ed8\uaa4a\ue341\u8acb\u5b9c\uca4f\u7763\ue373\u682e\u6ff3\ud6b2\ub8a3\u748f\u82ee\u5def\ub2fc\u78a5\u636f\u4317\u2f60\u84c8\u7814\ua1f0\uab72\u8cc7\u0208\u1a64\u39ec\u90be\ufffa\u2363\u1e28\ua450\u6ceb\ude82\ubde9\ubef9\ua3f7\ub2c6\u7915\uc671\u78f2\ue372\u532b\uca27\u3ece\uea26\u619c\ud186\ub8c7\u21c0\uc207\ueada\u7dd6\ucde0\ueb1e\uf57d\u4f7f\uee6e\ud178\u06f0\u67aa\u7217\u6fba\u0a63\u7dc5\ua2c8\u98a6\u113f\u9804\ubef9\u0dae\u1b71\u0b35\u131c\u471b\u28db\u77f5\u2304\u7d84\u32ca\uab7b\u40c7\u2493\u3c9e\ube0a\u15c9\ubebc\u431d\u67c4\u9c10\u0d4c\u4cc5\ud4be\ucb3e\u42b6\u597f\u299c\ufc65\u7e2a\u5fcb\u6fab\u3ad6\ufaec\u6c44\u198c\u4a47\u5817",
		 	SHA512K, 0, 80);			
	}
	
	/**
	 * Copies the first seven words of a 256-bit digest in the order A1, B1, C1, D1, A2, B2, C2 and
	 * drops D2.
	 */
	final static TMessageDigest224 shaDigest256To224(TMessageDigest256 digest)
	{
		TMessageDigest224 result = new TMessageDigest224();
		result.A1 = digest.A1;
		result.B1 = digest.B1;
		result.C1 = digest.C1;
		result.D1 = digest.D1;
		
		result.A2 = digest.A2;
		result.B2 = digest.B2;
		result.C2 = digest.C2;
		return result;
	}

	// ***** SHA-224 ***************************************************************
	
	public final static void initializeSHA224(TSHA256Context context)
	{
		// Resets the byte count so finalize sees only data fed after this call.
		context.Size = 0;
		// An existing 64-byte buffer is reused and cleared; a missing or differently sized one is
		// replaced through the runtime helper, so one context object can serve many hashes.
		if(((context.Buffer != null ? context.Buffer.length: 0) == 64))
		{
			SBUtils.zeroMemory(context.Buffer);
		}
		else 
		{
			context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[64] , false, true);	
		}
		
		// No bytes are pending yet, so the first hash call starts a fresh block.
		context.BufSize = 0;

		// Starting chaining words for the 224-bit variant; apart from the trimmed output in
		// finalizeSHA224, these values are all that separate it from initializeSHA256.
		context.A = -1056596264;
		context.B = 914150663;
		context.C = 812702999;
		context.D = -150054599;
		context.E = -4191439;
		context.F = 1750603025;
		context.G = 1694076839;
		context.H = -1090891868;
	}	

	/**
	 * Feeding data works exactly as for the 256-bit variant; the context set up by
	 * initializeSHA224 carries the difference.
	 */
	public final static void hashSHA224(TSHA256Context context, byte[] buffer,
			int offset, int bufSize)
	{
		hashSHA256(context, buffer, offset, bufSize);
	}

	/**
	 * One-shot form: a fresh context, a single feed of bufSize bytes from offset, then finalize.
	 */
	public final static TMessageDigest224 hashSHA224(byte[] buffer,
			int offset, int bufSize)
	{
		TMessageDigest224 result = new TMessageDigest224();
		TSHA256Context context = new TSHA256Context();
	
		initializeSHA224(context);
		hashSHA224(context, buffer, offset, bufSize);
		result = finalizeSHA224(context);
	
		return result;
	}
	
	/**
	 * Runs the full 256-bit finalization on the context and keeps its first seven words.
	 */
	public final static TMessageDigest224 finalizeSHA224(TSHA256Context context)
	{
		TMessageDigest224 result = new TMessageDigest224();
		TMessageDigest256 res256 = new TMessageDigest256();
	
		res256 = finalizeSHA256(context);
	
		result = shaDigest256To224(res256);
	
		return result;
	}

	// ***** SHA-256 ***************************************************************
	
	public final static void initializeSHA256(TSHA256Context context)
	{
		context.Size = 0;

		// Same buffer reset as initializeSHA224; only the chaining words loaded below differ.
		if(((context.Buffer != null ? context.Buffer.length: 0) == 64))
		{
			SBUtils.zeroMemory(context.Buffer);
		}
		else 
		{
			context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[64] , false, true);	
		}		
		
		context.BufSize = 0;

		// Starting chaining words for the 256-bit variant, loaded into A..H before the first block
		// is compressed.
		context.A = 1779033703;
		context.B = -1150833019;
		context.C = 1013904242;
		context.D = -1521486534;
		context.E = 1359893119;
		context.F = -1694144372;
		context.G = 528734635;
		context.H = 1541459225;
	}	
	
	/**
	 * Compresses one 64-byte block starting at offset into the context's eight chaining words;
	 * localData is caller-supplied scratch of at least 64 ints, so a loop of calls reuses one
	 * array.
	 */
	final static void blockSHA256(byte[] block, int offset, TSHA256Context context, int[] localData)
	{
		int A, B, C, D, E, F, G, H;

		/* Copy and expand the message block */
		for(int I = 0; I < 16; I++) {
			// Words 0..15 come from successive 4-byte groups of the block through
			// SBUtils.swapUInt32; I << 2 is the byte offset, e.g. word 3 starts at offset + 12.
			localData[I] = SBUtils.swapUInt32(block, offset + (I << 2));	
		}	
		
		// Expands to 64 words. A left rotation by 32 - n is a right rotation by n, so the 25 and
		// 14 terms rotate right by 7 and 18 and the 15 and 13 terms rotate right by 17 and 19; >>>
		// fills with zeros, and int additions wrap modulo 2^32.
		for(int I = 16; I < 64; I++) {
		  localData[I] = localData[I - 16] +
			 (Integer.rotateLeft(localData[I - 15], 25) ^
			  Integer.rotateLeft(localData[I - 15], 14) ^
			  (localData[I - 15] >>> 3)) + localData[I - 7] +
			  (Integer.rotateLeft(localData[I - 2], 15) ^
			  Integer.rotateLeft(localData[I - 2], 13) ^
			  (localData[I - 2] >>> 10));
		}

		/* Initialize the working variables with the context hash value */
		A = context.A;	B = context.B; C = context.C; D = context.D;
		// Working copies let the rounds mix freely while the context keeps the values that are
		// added back at the end.
		E = context.E;	F = context.F; G = context.G; H = context.H;

		/* Process the message block */
		for(int I = 0; I < 64; I++) {
			// E is rotated right by 6, 11 and 25; G ^ (E & (F ^ G)) takes each bit from F where E
			// is 1 and from G where E is 0, e.g. E=1100, F=1010, G=0110 gives 1010.
			int T = H +
			 (Integer.rotateLeft(E, 26) ^ Integer.rotateLeft(E, 21) ^ Integer.rotateLeft(E, 7)) +
			 (G ^ (E & (F ^ G))) + SHA256K[I] + localData[I];
			// T goes into both D and the new H, which the shuffle then moves to E and A; A is
			// rotated right by 2, 13 and 22, and the last term is the bitwise majority of A, B and
			// C.
			D += T; H = T + (Integer.rotateLeft(A, 30) ^
			 Integer.rotateLeft(A, 19) ^ Integer.rotateLeft(A, 10)) +
			 ((A & B) ^ (A & C) ^ (B & C));

			/* shuffle the working variables */
			T = H; H = G; G = F; F = E; E = D; D = C; C = B; B = A; A = T;
		}

		/* Update hash value */
		context.A += A; context.B += B; context.C += C; context.D += D;
		// The block result is added to the chaining words rather than stored over them, so every
		// earlier block keeps its effect on the state.
		context.E += E; context.F += F; context.G += G; context.H += H;
	}	
	
	/**
	 * Streams bufSize bytes from buffer at offset into the context; a partial block waits in
	 * context.Buffer with BufSize bytes pending, which stays below 64 after each call, and each
	 * full block is compressed as soon as it is complete.
	 */
	public final static void hashSHA256(TSHA256Context context, byte[] buffer,
			int offset, int bufSize)
	{
		int I; /* integer */
		int localBufSize; /* integer */
		// Schedule scratch shared by every blockSHA256 call made during this invocation.
		int[] localData = new int[64]; /* local data storage */

		// An empty feed changes nothing, not even Size.
		if (bufSize == 0)
			return;

		/* Update total size (sizes are treated as unsigned) */
		context.Size += bufSize & 0xffffffffL;

		// Pending bytes are topped up first, so blocks line up with the whole stream rather than
		// with this call's offset.
		if (context.BufSize != 0) {
			I = 64 - context.BufSize;
			// Too few bytes to finish the block: e.g. 40 pending and 10 arriving gives I = 24, so
			// all 10 are appended, BufSize becomes 50 and nothing is compressed.
			if (Integer.compareUnsigned(bufSize, I) < 0) 
			{
				SBUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, bufSize);
				context.BufSize += bufSize;
				return;
			}
			else 
			{
				SBUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, I);
				blockSHA256(context.Buffer, 0, context, localData);
				context.BufSize = 0;
				offset += I;
				bufSize -= I;
			}			
		}		
		
		// Whole blocks are compressed straight from the caller's array, with the count compared as
		// unsigned; with 76 bytes left this runs once and leaves 12.
		for(localBufSize = bufSize; Integer.compareUnsigned(localBufSize, 64) >= 0; localBufSize -= 64) {
			blockSHA256(buffer, offset, context, localData);
			offset += 64;
		}	
		
		// The remainder, under 64 bytes, moves to the start of the buffer for the next feed or for
		// finalize.
		context.BufSize = localBufSize;
		SBUtils.sbMove(buffer, offset, context.Buffer, 0, localBufSize);
	}

	public final static TMessageDigest256 hashSHA256(byte[] buffer,
			int offset, int bufSize)
	{
		TMessageDigest256 result = new TMessageDigest256();
		TSHA256Context context = new TSHA256Context();

		initializeSHA256(context);
		hashSHA256(context, buffer, offset, bufSize);
		result = finalizeSHA256(context);

		return result;
	}	
	
	/**
	 * Pads the pending bytes into one or two 64-byte blocks in localBuf, compresses them into the
	 * context, then packs A..H into the digest; the context's chaining words change, so it needs
	 * initializing again before another hash.
	 */
	public final static TMessageDigest256 finalizeSHA256(TSHA256Context context)
	{
		TMessageDigest256 result = new TMessageDigest256();
		int I; /* integer */
		int hashEndLen; /* length value */
		long messageLen; /* 64-bit integer */
		int[] localData = new int[64]; /* local data storage */
		byte[] localBuf = new byte[0];
		// 128 bytes leaves room for padding that spills into a second block.
		localBuf = (byte[])system.fpc_setlength_dynarr_generic(localBuf, new byte[128] , false, true);
		byte[] tmpArray = new byte[0];
		tmpArray = (byte[])system.fpc_setlength_dynarr_generic(tmpArray, new byte[4] , false, true);
		
		SBUtils.zeroMemory(localBuf);

		// Size counts bytes; shifting left by 3 gives bits, e.g. 3 bytes gives 24.
		messageLen = (context.Size << 3); /* length in bits */

		// hashEndLen is the gap from the pending data to the 8-byte length field. BufSize 10 gives
		// 46, placing the field at 56 in the first block; BufSize 56 or more wraps to the second
		// block, e.g. BufSize 60 gives 60 and the field starts at 120.
		if(56 - context.BufSize > 0) {
			hashEndLen = 56 - context.BufSize;
		}	
		else {
			hashEndLen = 56 + 64 - context.BufSize;
		}	

		// Pending bytes go first; the rest of localBuf is still zero and supplies the zero
		// padding.
		if (context.BufSize != 0)
			SBUtils.sbMove(context.Buffer, 0, localBuf, 0, context.BufSize);

		// High 32 bits of the bit length split into bytes, with tmpArray[3] the most significant.
		tmpArray[3] = (byte)(((int)(messageLen >>> 32)) >>> 24 & 0xFF);
		tmpArray[2] = (byte)(((int)(messageLen >>> 32)) >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(((int)(messageLen >>> 32)) >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(((int)(messageLen >>> 32)) & 0xFF & 0xFF);	
		
		/* append the bit length in big-endian order */
		I = -1;
		// Writes tmpArray[3], [2], [1], [0] to four consecutive positions, most significant byte
		// first; the byte cast only wraps I, which stays within 0..3.
		do 
		{
			I = (byte)(I+ 1);
			localBuf[context.BufSize + hashEndLen + I] =
			 tmpArray[3 - I];
		}		
		while(!(I == 3));	
		
		// Same split for the low 32 bits, written right after the high half at +4.
		tmpArray[3] = (byte)(((int)(messageLen)) >>> 24 & 0xFF);
		tmpArray[2] = (byte)(((int)(messageLen)) >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(((int)(messageLen)) >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(((int)(messageLen)) & 0xFF & 0xFF);	
		
		I = -1;
		do 
		{
			I = (byte)(I+ 1);
			localBuf[context.BufSize + hashEndLen + 4 + I] =
			 tmpArray[3 - I];
		}		
		while(!(I == 3));
		
		// The 0x80 marker (-128 as a signed byte) directly follows the data; it cannot collide
		// with the length field, which starts at least one byte past BufSize.
		localBuf[context.BufSize] = -128;
		// hashEndLen now holds the padded total, 64 when BufSize is below 56 and 128 otherwise.
		hashEndLen = hashEndLen + context.BufSize + 8;

		blockSHA256(localBuf, 0, context, localData);

		// E.g. BufSize 10 gives 64 and one compression; BufSize 56 gives 128 and a second
		// compression at offset 64.
		if(Integer.compareUnsigned(hashEndLen, 64) > 0) {
			blockSHA256(localBuf, 64, context, localData);
		}	

		// Each chaining word is split with tmpArray[3] as its top byte and rebuilt with
		// tmpArray[0] at the top, so A1 holds context.A in reversed byte order, e.g. 0x11223344
		// becomes 0x44332211; B through H repeat this.
		tmpArray[3] = (byte)(context.A >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.A >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.A >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.A & 0xFF & 0xFF);
		
		result.A1 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
				        ((tmpArray[2] & 0xFF) <<  8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.B >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.B >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.B >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.B & 0xFF & 0xFF);
		
		result.B1 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.C >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.C >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.C >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.C & 0xFF & 0xFF);
		
		result.C1 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.D >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.D >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.D >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.D & 0xFF & 0xFF);
		
		result.D1 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		// E through H fill the second group of fields, A2 through D2.
		tmpArray[3] = (byte)(context.E >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.E >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.E >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.E & 0xFF & 0xFF);
		
		result.A2 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.F >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.F >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.F >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.F & 0xFF & 0xFF);
		
		result.B2 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.G >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.G >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.G >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.G & 0xFF & 0xFF);
		
		result.C2 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		tmpArray[3] = (byte)(context.H >>> 24 & 0xFF);
		tmpArray[2] = (byte)(context.H >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.H >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.H & 0xFF & 0xFF);
		
		result.D2 = (int)(((tmpArray[1] & 0xFF) << 16) | ((tmpArray[0] & 0xFF) << 24) |
		        ((tmpArray[2] & 0xFF) << 8) | (tmpArray[3] & 0xFF));

		return result;
	}

	// ***** SHA-512 ***************************************************************
	
	public final static void initializeSHA512(TSHA512Context context)
	{
		context.Size = 0;
		
		// Same reset as the 256-bit initializers but with a 128-byte buffer to match the 128-byte
		// block.
		if(((context.Buffer != null ? context.Buffer.length: 0) == 128))
		{
			SBUtils.zeroMemory(context.Buffer);
		}
		else 
		{
			context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[128] , false, true);	
		}
		
		context.BufSize = 0;

		// Starting chaining words for the 512-bit variant.
		context.A = 7640891576956012808L;
		context.B = -4942790177534073029L;
		context.C = 4354685564936845355L;
		context.D = -6534734903238641935L;
		context.E = 5840696475078001361L;
		context.F = -7276294671716946913L;
		context.G = 2270897969802886507L;
		context.H = 6620516959819538809L;
	}
	
	/**
	 * Compresses one 128-byte block at offset into the 64-bit chaining words; localData must hold
	 * at least 80 longs.
	 */
	final static void blockSHA512(byte[] block, int offset, TSHA512Context context, long[] localData)
	{
		long A, B, C, D, E, F, G, H;

		/* Copy and expand the message block */
		for(int I = 0; I < 16; I++) {
			// Words come from successive 8-byte groups through SBUtils.swapInt64; I << 3 is the
			// byte offset, e.g. word 2 starts at offset + 16.
			localData[I] = SBUtils.swapInt64(block, offset + (I << 3));
		}	
		
		// Schedule for 80 rounds; a left rotation by 64 - n is a right rotation by n, so 63 and 56
		// mean right 1 and 8, 45 and 3 mean right 19 and 61, and the shifts are logical.
		for(int I = 16; I < 80; I++) {
		  localData[I] = localData[I - 16] +
			 (Long.rotateLeft(localData[I - 15], 63) ^
			  Long.rotateLeft(localData[I - 15], 56) ^
			  (localData[I - 15] >>> 7)) + localData[I - 7] +
			  (Long.rotateLeft(localData[I - 2], 45) ^
			  Long.rotateLeft(localData[I - 2], 3) ^
			  (localData[I - 2] >>> 6));
		}

		/* Initialize the working variables with the context hash value */
		A = context.A;	B = context.B; C = context.C; D = context.D;
		E = context.E;	F = context.F; G = context.G; H = context.H;

		/* Process the message block */
		for(int I = 0; I < 80; I++) {
			// E is rotated right by 14, 18 and 41, then the same F-or-G bit choice as the 256-bit
			// rounds and this round's constant are added.
			long T = H +
			 (Long.rotateLeft(E, 50) ^ Long.rotateLeft(E, 46) ^ Long.rotateLeft(E, 23)) +
			 (G ^ (E & (F ^ G))) + SHA512K[I] + localData[I];
			// A is rotated right by 28, 39 and 34 before the majority of A, B and C is added.
			D += T; H = T + (Long.rotateLeft(A, 36) ^
			 Long.rotateLeft(A, 25) ^ Long.rotateLeft(A, 30)) +
			 ((A & B) ^ (A & C) ^ (B & C));

			/* shuffle the working variables */
			T = H; H = G; G = F; F = E; E = D; D = C; C = B; B = A; A = T;
		}

		/* Update hash value */
		context.A += A; context.B += B; context.C += C; context.D += D;
		context.E += E; context.F += F; context.G += G; context.H += H;
	}	
	
	/**
	 * Same buffering scheme as hashSHA256 with 128-byte blocks; pending bytes stay below 128 after
	 * each call.
	 */
	public final static void hashSHA512(TSHA512Context context, byte[] buffer,
			int offset, int bufSize)
	{
		int I; /* integer */
		int localBufSize; /* integer */
		long[] localData = new long[80]; /* local data storage */

		if (bufSize == 0)
			return;

		/* Update total size (sizes are treated as unsigned) */
		context.Size += bufSize & 0xffffffffL;

		// E.g. 100 pending and 50 arriving gives I = 28: the buffer is completed and compressed,
		// offset moves by 28 and 22 bytes remain to be buffered below.
		if (context.BufSize != 0) {
			I = 128 - context.BufSize;
			if (Integer.compareUnsigned(bufSize, I) < 0) 
			{
				SBUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, bufSize);
				context.BufSize += bufSize;
				return;
			}
			else 
			{
				SBUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, I);
				blockSHA512(context.Buffer, 0, context, localData);
				context.BufSize = 0;
				offset += I;
				bufSize -= I;
			}			
		}		
		
		for (localBufSize = bufSize; Integer.compareUnsigned(localBufSize, 128) >= 0; localBufSize -= 128) {
			blockSHA512(buffer, offset, context, localData);
			offset += 128;
		}	
		
		context.BufSize = localBufSize;
		SBUtils.sbMove(buffer, offset, context.Buffer, 0, localBufSize);
	}	
	
	/**
	 * One-shot form: a fresh context, a single feed, then finalize.
	 */
	public final static TMessageDigest512 hashSHA512(byte[] buffer,
			int offset, int bufSize)
	{
		TMessageDigest512 result = new TMessageDigest512();
		TSHA512Context context = new TSHA512Context();

		initializeSHA512(context);
		hashSHA512(context, buffer, offset, bufSize);
		result = finalizeSHA512(context);

		return result;
	}	
	
	/**
	 * Pads into one or two 128-byte blocks ending in a 16-byte length field, of which only the low
	 * 8 bytes are written.
	 */
	public final static TMessageDigest512 finalizeSHA512(TSHA512Context context)
	{
		TMessageDigest512 result = new TMessageDigest512();
		int I; /* integer */
		int hashEndLen; /* length value */
		long messageLen; /* 64-bit integer */
		long[] localData = new long[80]; /* local data storage */
		byte[] localBuf = new byte[0];
		// 256 bytes covers the two-block case.
		localBuf = (byte[])system.fpc_setlength_dynarr_generic(localBuf, new byte[256] , false, true);
		byte[] tmpArray = new byte[0];
		tmpArray = (byte[])system.fpc_setlength_dynarr_generic(tmpArray, new byte[16] , false, true);

		SBUtils.zeroMemory(localBuf);

		messageLen = (context.Size << 3); /* length in bits */

		// Here the length field begins 112 bytes into a block: BufSize 100 gives hashEndLen 12 and
		// one block, while BufSize 112 gives 128 and places the field at 240.
		if(112 - context.BufSize > 0) {
			hashEndLen = 112 - context.BufSize;
		}	
		else {
			hashEndLen = 112 + 128 - context.BufSize;
		}	

		if (context.BufSize != 0)
			SBUtils.sbMove(context.Buffer, 0, localBuf, 0, context.BufSize);

		// Bit length split into bytes with tmpArray[7] the most significant; only entries 0..7 of
		// the 16 are used.
		tmpArray[7] = (byte)(((int)(messageLen >>> 56)) & 0xFF);
		tmpArray[6] = (byte)(((int)(messageLen >>> 48)) & 0xFF & 0xFF);
		tmpArray[5] = (byte)(((int)(messageLen >>> 40)) & 0xFF & 0xFF);
		tmpArray[4] = (byte)(((int)(messageLen >>> 32)) & 0xFF & 0xFF);
		tmpArray[3] = (byte)(((int)(messageLen >>> 24)) & 0xFF & 0xFF);
		tmpArray[2] = (byte)(((int)(messageLen >>> 16)) & 0xFF & 0xFF);
		tmpArray[1] = (byte)(((int)(messageLen >>> 8)) & 0xFF & 0xFF);
		tmpArray[0] = (byte)(((int)(messageLen)) & 0xFF & 0xFF);

		/* append the bit length in big-endian order (upper 64 bits stay zero) */
		I = -1;
		// Writes the 8 bytes most significant first, starting 8 bytes into the field; the field's
		// first 8 bytes stay zero from zeroMemory.
		do {
			I = (byte)(I+ 1);
			localBuf[context.BufSize + hashEndLen + 8 + I] = tmpArray[7 - I];
		} while(!(I == 7));
		
		localBuf[context.BufSize] = -128;
		// hashEndLen becomes the padded total, 128 or 256, which decides whether the second block
		// is compressed.
		hashEndLen = hashEndLen + context.BufSize + 16;

		blockSHA512(localBuf, 0, context, localData);

		if (Integer.compareUnsigned(hashEndLen, 128) > 0) {
			blockSHA512(localBuf, 128, context, localData);
		}

		// Same byte-reversing repack as finalizeSHA256 over 8 bytes: tmpArray[7] takes the top
		// byte and tmpArray[0] is placed at bit 56, so A1 is context.A with its eight bytes
		// reversed.
		tmpArray[7] = (byte)(context.A >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.A >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.A >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.A >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.A >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.A >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.A >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.A & 0xFF & 0xFF);
		
		result.A1 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.B >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.B >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.B >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.B >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.B >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.B >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.B >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.B & 0xFF & 0xFF);
				
		result.B1 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.C >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.C >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.C >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.C >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.C >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.C >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.C >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.C & 0xFF & 0xFF);
		
		result.C1 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.D >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.D >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.D >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.D >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.D >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.D >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.D >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.D & 0xFF & 0xFF);
		
		result.D1 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.E >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.E >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.E >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.E >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.E >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.E >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.E >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.E & 0xFF & 0xFF);
		
		result.A2 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.F >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.F >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.F >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.F >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.F >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.F >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.F >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.F & 0xFF & 0xFF);
		
		result.B2 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.G >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.G >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.G >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.G >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.G >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.G >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.G >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.G & 0xFF & 0xFF);
		
		result.C2 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		tmpArray[7] = (byte)(context.H >>> 56 & 0xFF);
		tmpArray[6] = (byte)(context.H >>> 48 & 0xFF & 0xFF);
		tmpArray[5] = (byte)(context.H >>> 40 & 0xFF & 0xFF);
		tmpArray[4] = (byte)(context.H >>> 32 & 0xFF & 0xFF);
		tmpArray[3] = (byte)(context.H >>> 24 & 0xFF & 0xFF);
		tmpArray[2] = (byte)(context.H >>> 16 & 0xFF & 0xFF);
		tmpArray[1] = (byte)(context.H >>> 8 & 0xFF & 0xFF);
		tmpArray[0] = (byte)(context.H & 0xFF & 0xFF);
		
		result.D2 = (((long)((long)tmpArray[1] & 0xFF) << 48) |
				        ((long)((long)tmpArray[0] & 0xFF) << 56) |
				        ((long)((long)tmpArray[2] & 0xFF) << 40) |
				        ((long)((long)tmpArray[3] & 0xFF) << 32) |
				        ((long)((long)tmpArray[4] & 0xFF) << 24) |
				        ((long)((long)tmpArray[5] & 0xFF) << 16) |
				        ((long)((long)tmpArray[6] & 0xFF) <<  8) |
				         ((long)((long)tmpArray[7] & 0xFF)));

		return result;
	}	

	// ***** SHA-384 ***************************************************************
	
	public final static void initializeSHA384(TSHA512Context context)
	{
		context.Size = 0;
		
		if(((context.Buffer != null ? context.Buffer.length: 0) == 128))
		{
			SBUtils.zeroMemory(context.Buffer);
		}
		else 
		{
			context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[128] , false, true);	
		}
		
		context.BufSize = 0;

		// Starting chaining words for the 384-bit variant; block compression and padding are
		// shared with the 512-bit code.
		context.A = -3766243637369397544L;
		context.B = 7105036623409894663L;
		context.C = -7973340178411365097L;
		context.D = 1526699215303891257L;
		context.E = 7436329637833083697L;
		context.F = -8163818279084223215L;
		context.G = -2662702644619276377L;
		context.H = 5167115440072839076L;
	}
	
	/**
	 * Feeding is identical to hashSHA512; the context carries the difference.
	 */
	public final static void hashSHA384(TSHA512Context context, byte[] buffer,
			int offset, int bufSize)
	{
		hashSHA512(context, buffer, offset, bufSize);
	}	
	
	public final static TMessageDigest384 hashSHA384(byte[] buffer,
			int offset, int bufSize)
	{
		TMessageDigest384 result = new TMessageDigest384();
		TSHA512Context context = new TSHA512Context();
	
		initializeSHA384(context);
		hashSHA384(context, buffer, offset, bufSize);
		result = finalizeSHA384(context);
	
		return result;
	}	
	
	/**
	 * Runs the full 512-bit finalization and keeps six of its eight words, A1 through B2, dropping
	 * C2 and D2.
	 */
	public final static TMessageDigest384 finalizeSHA384(TSHA512Context context)
	{
		TMessageDigest384 result = new TMessageDigest384();
		TMessageDigest512 res512 = new TMessageDigest512();
	
		res512 = finalizeSHA512(context);
		
		result.A = res512.A1;
		result.B = res512.B1;
		result.C = res512.C1;
		result.D = res512.D1;
		result.E = res512.A2;
		result.F = res512.B2;
	
		return result;
	}		
}

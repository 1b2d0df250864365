/*
 * Implements the stream-level bzip2 compress and decompress entry points over caller-owned byte
 * buffers described by a bz_stream. Compression is init, then repeated bz2_bzCompress calls with
 * action 0 (run), 1 (flush) or 2 (finish), then bz2_bzCompressEnd. Input bytes are run-length
 * folded into an EState block; when the block fills, or a flush or finish has taken all expected
 * input, SBBzip2Common.bz2_compressBlock encodes it and its bytes are copied out through next_out.
 * Decompression is init, then bz2_bzDecompress until it returns 4, then bz2_bzDecompressEnd:
 * SBBzip2Common.bz2_decompress parses each block into a DState, and the unRLE routines here expand
 * runs and accumulate the CRCs that are checked per block and for the stream. Each call rejects a
 * stream whose state object points back at a different stream.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBBzlib
{
  /**
   * Indexed by the negated return code: entry 1 names the -1 returned for calls out of sequence,
   * entry 2 the -2 for bad arguments, and so on up to entry 9 for -9; entries 10 to 15 have no
   * name.
   */
  static String[] bzerrorstrings;
  
  static
  {
    String[] errorStrings = new String[16];
    system.fpc_initialize_array_unicodestring(errorStrings, 0);
    bzerrorstrings = errorStrings;
    errorStrings[0] = "OK"; errorStrings[1] = "SEQUENCE_ERROR"; errorStrings[2] = "PARAM_ERROR"; errorStrings[3] = "MEM_ERROR"; errorStrings[4] = "DATA_ERROR"; errorStrings[5] = "DATA_ERROR_MAGIC"; errorStrings[6] = "IO_ERROR"; errorStrings[7] = "UNEXPECTED_EOF"; errorStrings[8] = "OUTBUFF_FULL"; errorStrings[9] = "CONFIG_ERROR"; errorStrings[10] = "???"; errorStrings[11] = "???"; errorStrings[12] = "???"; errorStrings[13] = "???"; errorStrings[14] = "???"; errorStrings[15] = "???";
  }
  
  /**
   * Returns true unconditionally, so the -9 branches in the two init functions are not taken.
   */
  static final boolean bz_config_ok()
  {
    return 1 != 0;
  }
  
  /**
   * The body is empty, so the condition and the code passed in have no effect.
   */
  public static final void assertH(boolean condition, int errcode) {}
  
  public static final void assertD(boolean condition, String msg) {}
  
  /**
   * Big-endian table-driven CRC-32 step, with the running CRC passed in and out through element 0:
   * the top byte of the CRC is XORed with the input byte to pick a table entry, which is XORed
   * into the CRC shifted left by 8.
   */
  static final void bz_UPDATE_CRC(int[] crcVar_OUTREF, byte cha)
  {
    int[] crcTable = SBBzip2BaseTypes.BZ2_crc32Table; crcVar_OUTREF[0] = (crcVar_OUTREF[0] << 8 ^ crcTable[(cha & 0xFF ^ crcVar_OUTREF[0] >>> 24)]);
  }
  
  /**
   * Resets the per-block counters before any byte of a new block is added; compressInit calls it
   * once, so the first block gets blockNo 1.
   */
  static final void prepare_new_block(EState s)
  {
    s.nblock = 0;
    s.numZ = 0;
    s.state_out_pos = 0;
    // All ones is the CRC start value; the result is complemented once the block is complete.
    s.blockCRC = -1;
    // i runs 0 through 255, clearing the used flag of every byte value.
    int i = -1;
    do
    {
      i++; s.inUse[i] = false;
    } while (254 >= i);
    s.blockNo += 1;
  }
  
  /**
   * No run is pending after this call; 256 lies outside the byte range 0..255, so it cannot equal
   * any input byte.
   */
  static final void init_RL(EState s)
  {
    s.state_in_ch = 256;
    s.state_in_len = 0;
  }
  
  static final boolean isempty_RL(EState s)
  {
    // The XOR with 0x80000000 turns the signed compare into an unsigned one, so the first term is
    // true when state_in_ch is 256 or above, meaning no byte is pending; the second term is true
    // when the run length is zero or below.
    return ((s.state_in_ch ^ 0x80000000) >= -2147483392) | (0 >= s.state_in_len);
  }
  
  /**
   * Validates the arguments, allocates the block buffers and per-table arrays, and leaves the
   * stream in running mode with an empty block; returns 0, -2 for a null stream, a block size
   * outside 1..9 or a work factor outside 0..250, or -3 when an allocation is reported missing.
   */
  public static final int bz2_bzCompressInit(bz_stream strm, int blockSize100k, int verbosity, int workFactor)
  {
    if (!bz_config_ok()) {
      return -9;
    }
    if ((strm == null) || (1 > blockSize100k) || (blockSize100k > 9) || (0 > workFactor) || (workFactor > 250)) {
      return -2;
    }
    // Zero asks for the default work factor of 30.
    if (workFactor == 0) {
      workFactor = 30;
    }
    EState s = new EState();
    
    s.strm = strm;
    s.arr1 = null;
    s.arr2 = null;
    s.ftab = null;
    s.zbits = null;
    // The block size is counted in units of 100000 bytes, e.g. blockSize100k 9 gives n = 900000
    // words for arr1 and 900034 for arr2.
    int n = 100000 * blockSize100k;
    s.arr2 = new TSBUInt32Array(n + 34);
    s.arr1 = new TSBUInt32Array(n);
    s.ftab = new TSBUInt32Array(65537);
    // zbits, and block further down, are byte views over arr2, and mtfv and ptr are views over
    // arr1, so the input block, the sort work and the compressed output share these two
    // allocations.
    s.zbits = new TSBByteonUInt32Array(s.arr2, "s.arr2");
    if ((s.arr1 == null) || (s.arr2 == null) || (s.ftab == null) || (s.zbits == null))
    {
      if (s.arr1 != null) {
        s.arr1.Free();
      }
      if (s.arr2 != null) {
        s.arr2.Free();
      }
      if (s.ftab != null) {
        s.ftab.Free();
      }
      if (s.zbits != null) {
        s.zbits.Free();
      }
      Object[] obj = { s }; SBUtils.freeAndNil(obj);s = ((EState)obj[0]);
      return -3;
    }
    // Clears the coding tables at indices 0 through 6 first, so the failure path below never sees
    // a stale reference.
    int i = -1; do { i++; s.len[i] = null;s.code[i] = null;s.rfreq[i] = null; } while (i < 6);
    
    int t = -1;
    do
    {
      t++;
      
      // Each table holds 258 entries, one per symbol of the block's coding alphabet.
      s.len[t] = new TSBByteArray(258);
      s.code[t] = new TSBInt32Array(258);
      s.rfreq[t] = new TSBInt32Array(258);
      if ((s.len[t] == null) || (s.code[t] == null) || (s.rfreq[t] == null))
      {
        if (s.arr1 != null) {
          s.arr1.Free();
        }
        if (s.arr2 != null) {
          s.arr2.Free();
        }
        if (s.ftab != null) {
          s.ftab.Free();
        }
        Object[] obj = { s }; SBUtils.freeAndNil(obj);s = ((EState)obj[0]);
        return -3;
      }
    } while (t < 6);
    
    s.blockNo = 0;
    // state 2 means the block is accepting input (state 1 means compressed bytes are waiting to be
    // copied out); mode 2 means running, 3 flushing, 4 finishing and 1 finished.
    s.state = 2;
    s.mode = 2;
    s.combinedCRC = 0;
    s.blockSize100k = blockSize100k;
    // The limit stays 19 below the block's byte capacity because input stops only once nblock
    // reaches this value, and a pending run flushed afterwards can still append up to five bytes,
    // e.g. 899981 for blockSize100k 9.
    s.nblockMAX = (100000 * blockSize100k - 19);
    s.verbosity = verbosity;
    s.workFactor = workFactor;
    
    // These views are built over arr1 and arr2 only after the failure checks above, so the early
    // returns never leave them half built.
    s.block = new TSBByteonUInt32Array(s.arr2, "s.arr2");
    s.mtfv = new TSBUInt16onUInt32Array(s.arr1, "s.arr1");
    s.ptr = new TSBUInt32ArrayPointer(s.arr1, "s.arr1");
    
    // Links stream and state both ways; later calls compare s.strm with the stream passed in and
    // reject a mismatch.
    strm.state_e = s;
    strm.total_in_lo32 = 0;
    strm.total_in_hi32 = 0;
    strm.total_out_lo32 = 0;
    strm.total_out_hi32 = 0;
    // Order matters: init_RL marks no byte as pending before prepare_new_block starts block 1.
    init_RL(s);
    prepare_new_block(s);
    return 0;
  }
  
  /**
   * Writes the pending run of state_in_len copies of state_in_ch into the block: lengths 1 to 3
   * are written literally, and 4 or more become four copies followed by a count byte of length
   * minus 4, e.g. a run of 7 'a' becomes "aaaa" then byte 3. The block CRC is updated once per
   * original byte, so it covers the data before run folding.
   */
  static final void add_pair_to_block(EState s)
  {
    int ch = 0xFF & s.state_in_ch;
    int i = -1;
    int lastIndex = s.state_in_len - 1;
    // Runs the CRC update exactly state_in_len times; a length of zero or less skips it.
    if (lastIndex >= 0) {
      do
      {
        i++; int[] crc = { s.blockCRC }; bz_UPDATE_CRC(crc, (byte)ch);s.blockCRC = crc[0];
      } while (lastIndex > i);
    }
    s.inUse[s.state_in_ch] = true;
    switch (s.state_in_len)
    {
    case 1: 
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      return;
    
    case 2: 
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      return;
    
    case 3: 
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      s.block.setData((byte)ch, s.nblock);
      s.nblock += 1;
      return;
    }
    // The count byte is itself a block symbol, so its value is flagged as used too; state_in_len
    // is at most 255 here, so the count fits 0..251.
    s.inUse[(s.state_in_len - 4)] = true;
    s.block.setData((byte)ch, s.nblock);
    s.nblock += 1;
    s.block.setData((byte)ch, s.nblock);
    s.nblock += 1;
    s.block.setData((byte)ch, s.nblock);
    s.nblock += 1;
    s.block.setData((byte)ch, s.nblock);
    s.nblock += 1;
    s.block.setData((byte)(s.state_in_len - 4 & 0xFF), s.nblock);
    s.nblock += 1;
  }
  
  /**
   * Moves any pending run into the block, then marks nothing pending; called before the last block
   * of a flush or finish is compressed.
   */
  static final void flush_RL(EState s)
  {
    if ((s.state_in_ch ^ 0x80000000) < -2147483392) {
      add_pair_to_block(s);
    }
    init_RL(s);
  }
  
  /**
   * Feeds one input byte into the run-length state. If the byte differs from a pending run of one,
   * the old byte is written at once and the new byte becomes the pending run of one; a matching
   * byte extends the run up to 255; in every other case the old run, if any, is written by
   * add_pair_to_block and a new run of one starts. On the first byte state_in_ch is 256, so the
   * last branch runs and writes nothing.
   */
  static final void add_CHAR_TO_BLOCK(EState s, byte zchh0)
  {
    int zchh = zchh0 & 0xFF;
    if ((zchh != s.state_in_ch) && (s.state_in_len == 1))
    {
      int ch = 0xFF & s.state_in_ch;
      int[] crc = { s.blockCRC }; byte b = (byte)ch;bz_UPDATE_CRC(crc, b);s.blockCRC = crc[0];
      s.inUse[s.state_in_ch] = true;
      s.block.setData(b, s.nblock);
      s.nblock += 1;
      s.state_in_ch = zchh;
    }
    else if ((zchh == s.state_in_ch) && (s.state_in_len != 255))
    {
      // A run is capped at 255 so its count byte, length minus 4, still fits in a byte.
      s.state_in_len += 1;
    }
    else
    {
      // The unsigned compare skips the write when state_in_ch is 256, i.e. no byte is pending.
      if ((s.state_in_ch ^ 0x80000000) < -2147483392) {
        add_pair_to_block(s);
      }
      s.state_in_ch = zchh;
      s.state_in_len = 1;
    }
  }
  
  /**
   * Pulls bytes from next_in into the block until the block reaches nblockMAX or the caller's
   * input runs out; in flush and finish modes it also stops after exactly the avail_in_expect
   * bytes recorded when that mode began. Returns whether at least one byte was consumed.
   */
  static final boolean copy_input_until_stop(EState s)
  {
    boolean progress_in = 0 != 0;
    if (s.mode == 2) {
      while (((s.nblockMAX > s.nblock ? 1 : 0) & (s.strm.avail_in != 0 ? 1 : 0)) != 0)
      {
        add_CHAR_TO_BLOCK(s, (byte)(0xFF & s.strm.next_in.getAtPtr_2()));
        s.strm.next_in.incOffset(1);
        s.strm.avail_in -= 1;
        s.strm.total_in_lo32 += 1;
        // total_in is kept as two 32-bit halves; when the low half wraps to 0 the high half takes
        // the carry.
        if (s.strm.total_in_lo32 == 0) {
          s.strm.total_in_hi32 += 1;
        }
        progress_in = 1 != 0;
      }
    } else {
      while (((s.nblockMAX > s.nblock ? 1 : 0) & (s.strm.avail_in != 0 ? 1 : 0) & (s.avail_in_expect != 0 ? 1 : 0)) != 0)
      {
        add_CHAR_TO_BLOCK(s, (byte)(0xFF & s.strm.next_in.getAtPtr_2()));
        s.strm.next_in.incOffset(1);
        s.strm.avail_in -= 1;
        s.strm.total_in_lo32 += 1;
        if (s.strm.total_in_lo32 == 0) {
          s.strm.total_in_hi32 += 1;
        }
        s.avail_in_expect -= 1;
        progress_in = 1 != 0;
      }
    }
    return progress_in;
  }
  
  /**
   * Copies compressed bytes from zbits, between state_out_pos and numZ, to next_out until either
   * is exhausted, carrying the 64-bit total_out the same way as total_in; returns whether any byte
   * moved.
   */
  static final boolean copy_output_until_stop(EState s)
  {
    boolean progress_out = 0 != 0;
    while (((s.strm.avail_out != 0 ? 1 : 0) & (s.numZ > s.state_out_pos ? 1 : 0)) != 0) {
      s.strm.next_out.setAtPtr(0xFF & s.zbits.getData(s.state_out_pos));
      s.state_out_pos += 1;
      s.strm.avail_out -= 1;
      s.strm.next_out.incOffset(1);
      s.strm.total_out_lo32 += 1;
      if (s.strm.total_out_lo32 == 0) {
        s.strm.total_out_hi32 += 1;
      }
      progress_out = 1 != 0;
    }
    return progress_out;
  }
  
  /**
   * Alternates between copying compressed output (state 1) and gathering input (state 2) until
   * neither can go further. It stops when output space runs out with bytes still pending, when a
   * finish has written everything, when a flush has drained all expected input, or when running
   * mode has used all input without filling a block. Returns whether any input was taken or output
   * written.
   */
  static final boolean handle_compress(bz_stream strm)
  {
    boolean progress_in = 0 != 0;
    boolean progress_out = 0 != 0;
    EState s = strm.state_e;
    for (;;)
    {
      if (s.state == 1)
      {
        boolean outMoved = copy_output_until_stop(s);progress_out = outMoved | progress_out;
        // Leave if the caller's buffer filled with compressed bytes still waiting, or if finishing
        // and all of the last block has been written.
        if ((s.numZ > s.state_out_pos) || ((s.mode == 4) && (s.avail_in_expect == 0) && (isempty_RL(s)))) {
          break;
        }
        // The previous block is fully written out, so its buffers can be reused for the next one.
        prepare_new_block(s);
        s.state = 2;
        // A flush ends here once all its input is taken and written, without compressing an empty
        // block.
        if ((s.mode == 3) && (s.avail_in_expect == 0) && (isempty_RL(s))) {
          break;
        }
      }
      if (s.state == 2)
      {
        boolean inMoved = copy_input_until_stop(s);progress_in = inMoved | progress_in;
        if ((s.mode == 2) || (s.avail_in_expect != 0))
        {
          // A full block is compressed as a non-final block and the loop switches to writing it
          // out.
          if (s.nblockMAX <= s.nblock)
          {
            SBBzip2Common.bz2_compressBlock(s, false);
            s.state = 1;
          }
          else if (s.strm.avail_in == 0)
          {
            break;
          }
        }
        else
        {
          // Flush or finish with all expected input consumed: the pending run must go into the
          // block before it is compressed, or its bytes would be lost.
          flush_RL(s);
          

          // The final-block flag is set only when finishing, which writes the stream trailer; a
          // flush produces an ordinary block and keeps the stream open.
          SBBzip2Common.bz2_compressBlock(s, s.mode == 4);
          
          s.state = 1;
        }
      }
    }
    return progress_in || progress_out;
  }
  
  /**
   * Drives compression for one call. action 0 compresses what it can and returns 1, or -2 when
   * nothing moved; action 1 flushes and returns 2 until done, then 1; action 2 finishes and
   * returns 3 until done, then 4. Once a flush or finish has started, every later call must repeat
   * that action with avail_in unchanged from the expected count, or -1 is returned.
   */
  public static final int bz2_bzCompress(bz_stream bzStream, int action)
  {
    if (bzStream == null) {
      return -2;
    }
    EState s = bzStream.state_e;
    if ((s == null) || (s.strm != bzStream)) {
      return -2;
    }
    for (;;)
    {
      // Mode values below 1 fall out of the loop and return 0.
      int mode = s.mode; if (mode < 1) {
        break;
      }
      if (mode == 1) {
        return -1;
      }
      if (mode == 2)
      {
        switch (action)
        {
        case 2: 
          // Records how much input the finish must consume, then loops again so the mode 4 branch
          // below does the work in this same call.
          s.avail_in_expect = bzStream.avail_in;
          s.mode = 4;
          break;
        
        case 1: 
          s.avail_in_expect = bzStream.avail_in;
          s.mode = 3;
          break;
        
        case 0: 
          // Running mode: 1 when any input was taken or output produced, otherwise -2.
          return SBBzip2Utils.ifThenInt(handle_compress(bzStream), 1, -2);
          
        default: 
          return -2;
        }
      }
      else if (mode == 3)
      {
        // During a flush the caller must keep asking to flush and must not change avail_in, since
        // avail_in_expect counts down with it.
        if ((action != 1) || (s.avail_in_expect != s.strm.avail_in)) {
          return -1;
        }
        handle_compress(bzStream);
        // Flush still in progress while expected input, a pending run or unwritten compressed
        // bytes remain; the caller repeats with more output space.
        if ((s.avail_in_expect != 0) || (!isempty_RL(s)) || (s.numZ > s.state_out_pos)) {
          return 2;
        }
        // Flush complete: back to running mode so normal input can follow.
        s.mode = 2;
        return 1;
      }
      else if (mode == 4)
      {
        // A finishing call that moves nothing is reported as -1 as well.
        if ((action != 2) || (s.avail_in_expect != s.strm.avail_in) || (!handle_compress(bzStream))) {
          return -1;
        }
        if ((s.avail_in_expect != 0) || (!isempty_RL(s)) || (s.numZ > s.state_out_pos)) {
          return 3;
        }
        // Mode 1 makes every later compress call return -1; only bz2_bzCompressEnd remains.
        s.mode = 1;
        return 4;
      }
      else
      {
        break;
      }
    }
    return 0;
  }
  
  /**
   * Releases every buffer and view owned by the compressor state and detaches it from the stream;
   * returns -2 for a null stream or one whose state is missing or belongs to another stream.
   */
  public static final int bz2_bzCompressEnd(bz_stream bzStream)
  {
    if (bzStream == null) {
      return -2;
    }
    EState s = bzStream.state_e;
    if ((s == null) || (s.strm != bzStream)) {
      return -2;
    }
    if (s.arr1 != null) {
      s.arr1.Free();
    }
    if (s.arr2 != null) {
      s.arr2.Free();
    }
    if (s.ftab != null) {
      s.ftab.Free();
    }
    if (s.zbits != null) {
      s.zbits.Free();
    }
    int n = -1;
    do
    {
      n++; if (s.len[n] != null) {
        s.len[n].Free();
      }
      if (s.code[n] != null) {
        s.code[n].Free();
      }
      if (s.rfreq[n] != null) {
        s.rfreq[n].Free();
      }
    } while (n < 6);
    if (s.block != null) {
      s.block.Free();
    }
    if (s.mtfv != null) {
      s.mtfv.Free();
    }
    if (s.ptr != null) {
      s.ptr.Free();
    }
    // Clearing state_e makes any further compress call on this stream return -2.
    s.Free();bzStream.state_e = null;
    return 0;
  }
  
  /**
   * Creates the decompressor state with empty bit buffer and CRCs and allocates the per-table
   * arrays at indices 0 through 6; the block arrays tt, ll16 and ll4 stay null here. small selects
   * the lower-memory output path; verbosity must be 0..4.
   */
  public static final int bz2_bzDecompressInit(bz_stream strm, int verbosity, boolean small)
  {
    if (!bz_config_ok()) {
      return -9;
    }
    if ((strm == null) || (0 > verbosity) || (verbosity > 4)) {
      return -2;
    }
    DState s = new DState();
    
    s.strm = strm;
    strm.state_d = s;
    // State 10 is within the range of 10 and above that bz2_bzDecompress hands to
    // SBBzip2Common.bz2_decompress, which starts by reading the stream header.
    s.state = 10;
    s.bsLive = 0;
    s.bsBuff = 0;
    s.calculatedCombinedCRC = 0;
    strm.total_in_lo32 = 0;
    strm.total_in_hi32 = 0;
    strm.total_out_lo32 = 0;
    strm.total_out_hi32 = 0;
    s.smallDecompress = small;
    s.ll4 = null;
    s.ll16 = null;
    s.tt = null;
    s.currBlockNo = 0;
    s.verbosity = verbosity;
    int i = -1; do { i++; s.len[i] = null;s.limit[i] = null;s.base[i] = null;s.perm[i] = null; } while (i < 6);
    

    int t = -1;
    do
    {
      t++;
      s.len[t] = new TSBByteArray(258);
      s.limit[t] = new TSBInt32Array(258);
      s.base[t] = new TSBInt32Array(258);
      s.perm[t] = new TSBInt32Array(258);
      if ((s.len[t] == null) || (s.limit[t] == null) || (s.base[t] == null) || (s.perm[t] == null))
      {
        if (s.len[t] != null) {
          s.len[t].Free();
        }
        if (s.limit[t] != null) {
          s.limit[t].Free();
        }
        if (s.base[t] != null) {
          s.base[t].Free();
        }
        if (s.perm[t] != null) {
          s.perm[t].Free();
        }
        Object[] obj = { s }; SBUtils.freeAndNil(obj);s = ((DState)obj[0]);
        return -3;
      }
    } while (t < 6);
    return 0;
  }
  
  /**
   * Reads the next byte of the block in fast mode: each tt entry keeps the output byte in its low
   * 8 bits and the next position in the upper 24, e.g. 0x00012361 yields byte 0x61 and next
   * position 0x123. Returns true, leaving 0 in chOUT, when tPos is not below the block capacity,
   * which the callers treat as corrupt data.
   */
  public static final boolean $unRLE_obuf_to_output_FAST$193$bz_GET_FAST($SBBzlib$$_fpc_nestedvars$109 vars, int[] chOUT)
  {
    boolean gotCh = 0 != 0;
    chOUT[0] = 0;
    // Unsigned compare via the sign-bit XOR, so a position that wrapped negative also counts as
    // out of range.
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.s.tPos ^ 0x80000000))
    {
      vars.s.tPos = vars.s.tt.getData(vars.s.tPos);
      chOUT[0] = (0xFF & vars.s.tPos);
      vars.s.tPos >>>= 8;
    }
    else
    {
      gotCh = 1 != 0;
    }
    return gotCh;
  }
  
  public static final boolean $unRLE_obuf_to_output_FAST$193$bz_GET_FAST2($SBBzlib$$_fpc_nestedvars$109 vars, byte[] chOUT)
  {
    boolean gotCh = 0 != 0;
    chOUT[0] = 0;
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.s.tPos ^ 0x80000000))
    {
      vars.s.tPos = vars.s.tt.getData(vars.s.tPos);
      byte val = (byte)(0xFF & vars.s.tPos);
      chOUT[0] = val;
      vars.s.tPos >>>= 8;
    }
    else
    {
      gotCh = 1 != 0;
    }
    return gotCh;
  }
  
  /**
   * Same step as bz_GET_FAST, but over the local tt pointer and position in vars, which the
   * non-randomised fast path writes back to the state only when it stops.
   */
  public static final boolean $unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C($SBBzlib$$_fpc_nestedvars$109 vars, int[] chOUT)
  {
    boolean gotCh = 0 != 0;
    chOUT[0] = 0;
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.c_tPos ^ 0x80000000))
    {
      vars.c_tPos = vars.c_tt.getData_2(vars.c_tPos);
      chOUT[0] = (0xFF & vars.c_tPos);
      vars.c_tPos >>>= 8;
    }
    else
    {
      gotCh = 1 != 0;
    }
    return gotCh;
  }
  
  public static final boolean $unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C2($SBBzlib$$_fpc_nestedvars$109 vars, byte[] chOUT)
  {
    boolean gotCh = 0 != 0;
    chOUT[0] = 0;
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.c_tPos ^ 0x80000000))
    {
      vars.c_tPos = vars.c_tt.getData_2(vars.c_tPos);
      byte val = (byte)(0xFF & vars.c_tPos);
      chOUT[0] = val;
      vars.c_tPos >>>= 8;
    }
    else
    {
      gotCh = 1 != 0;
    }
    return gotCh;
  }
  
  /**
   * Advances the derandomisation counter: when it reaches zero it reloads from BZ2_rNums, cycling
   * rTPos through that table's 512 entries, then decrements. Callers XOR the current byte with 1
   * exactly when the counter is 1 after this call.
   */
  public static final void $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK($SBBzlib$$_fpc_nestedvars$109 vars)
  {
    if (vars.s.rNToGo == 0)
    {
      vars.s.rNToGo = SBBzip2BaseTypes.BZ2_rNums[vars.s.rTPos];
      vars.s.rTPos += 1;
      if (vars.s.rTPos == 512) {
        vars.s.rTPos = 0;
      }
    }
    vars.s.rNToGo -= 1;
  }
  
  /**
   * Expands the decoded block into next_out, undoing the first run-length step: after four equal
   * bytes the next byte is an extra repeat count, so "aaaa" followed by byte 3 gives seven 'a'. A
   * run that does not fit is kept in state_out_ch and state_out_len for the next call. Returns
   * true only for corrupt data (a position out of range or nblock_used past save_nblock + 1), and
   * false when the output space fills or the block ends.
   */
  static final boolean unRLE_obuf_to_output_FAST(DState s)
  {
    $SBBzlib$$_fpc_nestedvars$109 StateVIEWVars = new $SBBzlib$$_fpc_nestedvars$109();
    StateVIEWVars.$hiddenc_tt = null;
    StateVIEWVars.$hiddenc_tPos = 0;
    StateVIEWVars.s = s;
    boolean gotCh0 = 0 != 0;
    // Randomised blocks run one byte at a time on the state fields, XORing each byte read with the
    // mask from bz_RAND_UPD_MASK.
    if (TSBBoolean.assign(StateVIEWVars.s.blockRandomised))
    {
      for (;;)
      {
        if (StateVIEWVars.s.strm.avail_out == 0) {
          return gotCh0;
        }
        if (StateVIEWVars.s.state_out_len != 0)
        {
          StateVIEWVars.s.strm.next_out.setAtPtr(0xFF & StateVIEWVars.s.state_out_ch);
          int[] crc = { StateVIEWVars.s.calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)(0xFF & StateVIEWVars.s.state_out_ch));StateVIEWVars.s.calculatedBlockCRC = crc[0];
          
          StateVIEWVars.s.state_out_len -= 1;
          StateVIEWVars.s.strm.next_out.incOffset(1);
          StateVIEWVars.s.strm.avail_out -= 1;
          StateVIEWVars.s.strm.total_out_lo32 += 1;
          if (StateVIEWVars.s.strm.total_out_lo32 == 0) {
            StateVIEWVars.s.strm.total_out_hi32 += 1;
          }
        }
        else
        {
          // nblock_used reaching save_nblock + 1 means every byte of the block has been read;
          // beyond it the data is inconsistent.
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            return gotCh0;
          }
          if (StateVIEWVars.s.save_nblock + 1 < StateVIEWVars.s.nblock_used) {
            return 1 != 0;
          }
          // k0 holds the byte read ahead; it becomes at least one output copy, and each further
          // equal byte raises the run length, up to 3.
          StateVIEWVars.s.state_out_len = 1;
          StateVIEWVars.s.state_out_ch = (byte)(0xFF & StateVIEWVars.s.k0);
          
          byte[] chRef = new byte[1];
          if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST2(StateVIEWVars, chRef)) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK(StateVIEWVars);
          // The mask is 1 on the byte where the counter is 1 after the update, and 0 on every
          // other.
          int k1 = ((chRef[0] & 0xFF) ^ SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          // A second equal byte makes a run of two; a different byte becomes the new read-ahead
          // and the run of one is written next pass.
          StateVIEWVars.s.state_out_len = 2;
          if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST2(StateVIEWVars, chRef)) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = ((chRef[0] & 0xFF) ^ SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          StateVIEWVars.s.state_out_len = 3;
          if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST2(StateVIEWVars, chRef)) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = ((chRef[0] & 0xFF) ^ SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST2(StateVIEWVars, chRef)) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = ((chRef[0] & 0xFF) ^ SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          // Four equal bytes were seen, so this byte is the extra count: 4 plus 0..255 copies.
          StateVIEWVars.s.state_out_len = k1 + 4;
          
          int[] k0Ref = new int[1];
          boolean failed = $unRLE_obuf_to_output_FAST$193$bz_GET_FAST(StateVIEWVars, k0Ref);
          StateVIEWVars.s.k0 = k0Ref[0];
          if (failed) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_FAST$193$bz_RAND_UPD_MASK(StateVIEWVars);
          // The byte after a count starts the next run and needs its mask applied as well.
          StateVIEWVars.s.k0 = SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ StateVIEWVars.s.k0;
          StateVIEWVars.s.nblock_used += 1;
        }
      }
    } else {
      // work on local copies of the state, written back when the output is full or the block ends
      int calculatedBlockCRC = StateVIEWVars.s.calculatedBlockCRC;
      int outCh = StateVIEWVars.s.state_out_ch & 0xFF;
      int outLen = StateVIEWVars.s.state_out_len;
      int nblockUsed = StateVIEWVars.s.nblock_used;
      int k0 = StateVIEWVars.s.k0;
      // The stream's output pointer is copied into nextOut so writes go straight into the caller's
      // array; the offset and counters are stored back only when the loop exits normally.
      StateVIEWVars.c_tt = new TSBUInt32ArrayPointer(StateVIEWVars.s.tt, "s.tt");
      StateVIEWVars.c_tPos = StateVIEWVars.s.tPos;
      TSBByteArrayPointer nextOut = new TSBByteArrayPointer(StateVIEWVars.s.strm.next_out.Base_Array, "s.strm.next_out.Base_Array");
      nextOut.setOffset(StateVIEWVars.s.strm.next_out.Offset);
      int availOutInit = StateVIEWVars.s.strm.avail_out;
      // Comparing with save_nblock + 1 marks the end of the block, as in the randomised path.
      int saveNblockPP = StateVIEWVars.s.save_nblock + 1;
      int availOut = availOutInit;
      byte[] chRef = new byte[1];
      
      outer:
      for (;;)
      {
        // finish the pending run
        if (outLen > 0)
        {
          for (;;)
          {
            // Output space ran out mid-run; the remaining length is saved in state_out_len for the
            // next call.
            if (availOut == 0) {
              break outer;
            }
            if (outLen == 1) {
              break;
            }
            nextOut.setAtPtr(outCh);
            int[] crc = { calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)outCh);calculatedBlockCRC = crc[0];
            outLen--;
            nextOut.incOffset(1);
            availOut--;
          }
          nextOut.setAtPtr(outCh);
          int[] crc = { calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)outCh);calculatedBlockCRC = crc[0];
          nextOut.incOffset(1);
          availOut--;
        }
        
        // single characters are written directly until a run of at least two starts
        for (;;)
        {
          if (saveNblockPP < nblockUsed) {
            return 1 != 0;
          }
          if (saveNblockPP == nblockUsed)
          {
            outLen = 0;
            break outer;
          }
          outCh = k0 & 0xFF;
          if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C2(StateVIEWVars, chRef)) {
            return 1 != 0;
          }
          int k1 = chRef[0] & 0xFF;
          nblockUsed++;
          // Two equal bytes start a run unless the second was the last in the block, in which case
          // it is written singly.
          if ((k1 == k0) && (saveNblockPP != nblockUsed)) {
            break;
          }
          k0 = k1;
          if (availOut == 0)
          {
            outLen = 1;
            break outer;
          }
          nextOut.setAtPtr(outCh);
          int[] crc = { calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)outCh);calculatedBlockCRC = crc[0];
          nextOut.incOffset(1);
          availOut--;
        }
        
        // Runs that reach this point have at least two bytes, and the pending-run code above
        // writes outLen copies on the next pass of the outer loop.
        outLen = 2;
        if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C2(StateVIEWVars, chRef)) {
          return 1 != 0;
        }
        int k1 = chRef[0] & 0xFF;
        nblockUsed++;
        if (saveNblockPP == nblockUsed) {
          continue;
        }
        if (k1 != k0)
        {
          k0 = k1;
          continue;
        }
        
        outLen = 3;
        if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C2(StateVIEWVars, chRef)) {
          return 1 != 0;
        }
        k1 = chRef[0] & 0xFF;
        nblockUsed++;
        if (saveNblockPP == nblockUsed) {
          continue;
        }
        if (k1 != k0)
        {
          k0 = k1;
          continue;
        }
        
        if ($unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C2(StateVIEWVars, chRef)) {
          return 1 != 0;
        }
        k1 = chRef[0] & 0xFF;
        nblockUsed++;
        // After four equal bytes this byte is the count, giving a run of 4 to 259 copies, written
        // at the top of the next pass.
        outLen = k1 + 4;
        int[] k0Ref = new int[1];
        boolean failed = $unRLE_obuf_to_output_FAST$193$bz_GET_FAST_C(StateVIEWVars, k0Ref);
        k0 = k0Ref[0];
        if (failed) {
          return 1 != 0;
        }
        nblockUsed++;
      }
      
      int totalOutLo32Old = StateVIEWVars.s.strm.total_out_lo32;
      // Output was counted only locally, so total_out is advanced once by the bytes written; the
      // unsigned compare detects a wrap of the low half, e.g. old 0xFFFFFFF0 plus 0x20 gives 0x10,
      // which is smaller, so the high half takes the carry.
      StateVIEWVars.s.strm.total_out_lo32 += availOutInit - availOut;
      if ((totalOutLo32Old ^ 0x80000000) > (StateVIEWVars.s.strm.total_out_lo32 ^ 0x80000000)) {
        StateVIEWVars.s.strm.total_out_hi32 += 1;
      }
      StateVIEWVars.s.calculatedBlockCRC = calculatedBlockCRC;
      StateVIEWVars.s.state_out_ch = (byte)outCh;
      StateVIEWVars.s.state_out_len = outLen;
      StateVIEWVars.s.nblock_used = nblockUsed;
      StateVIEWVars.s.k0 = k0;
      // Writes the local copies back so the next call resumes exactly where this one stopped,
      // including a partly written run.
      StateVIEWVars.s.tPos = StateVIEWVars.c_tPos;
      StateVIEWVars.s.strm.next_out.setOffset(nextOut.Offset);
      StateVIEWVars.s.strm.avail_out = availOut;
      if (StateVIEWVars.c_tt != null)
      {
        Object[] ttRef = { StateVIEWVars.c_tt }; SBUtils.freeAndNil(ttRef);StateVIEWVars.c_tt = ((TSBUInt32ArrayPointer)ttRef[0]);
      }
      Object[] outRef = { nextOut }; SBUtils.freeAndNil(outRef);nextOut = ((TSBByteArrayPointer)outRef[0]);
      return gotCh0;
    }
  }
  
  /**
   * Binary search for the byte whose range in cftab contains indx: keeps cftab[nb] <= indx <
   * cftab[na] while narrowing [0, 256) until the two differ by one, and returns nb. e.g. with
   * cftab[97] = 10 and cftab[98] = 15, indx 12 returns 97. Only entries 0..255 are read, and indx
   * must be at least cftab[0].
   */
  public static final int bz2_indexIntoF(int indx, int[] cftab)
  {
    int nb = 0;
    int na = 256;
    int diff;
    do
    {
      // mid is always strictly between nb and na, so the range shrinks on every pass and the loop
      // ends.
      int mid = nb + na >>> 1;
      if (cftab[mid] > indx)
      {
        na = mid;
      }
      else
      {
        nb = mid;
      }
      diff = na - nb;
    } while (1 != diff);
    return nb;
  }
  
  /**
   * Reads the next byte in small mode, where no byte is stored per position: the byte is found by
   * searching cftab for tPos. Returns true when tPos is out of range, and otherwise false with the
   * byte in chOUT.
   */
  public static final boolean $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL($SBBzlib$$_fpc_nestedvars$152 vars, int[] chOUT)
  {
    boolean gotCh = 1 != 0;
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.s.tPos ^ 0x80000000))
    {
      chOUT[0] = bz2_indexIntoF(vars.s.tPos, vars.s.cftab);
      // The next position has 20 bits: four from a nibble of ll4 (two nibbles per byte, the low
      // nibble for even tPos and the high nibble for odd) as bits 16..19, and sixteen from ll16 as
      // the low bits, e.g. tPos 5 reads the high nibble of ll4 byte 2.
      vars.s.tPos = (((vars.s.ll4.getData(vars.s.tPos >>> 1) & 0xFF) >>> (vars.s.tPos << 2 & 0x4) & 0xF) << 16 | vars.s.ll16.getData(vars.s.tPos) & 0xFFFF);
      gotCh = 0 != 0;
    }
    return gotCh;
  }
  
  public static final boolean $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2($SBBzlib$$_fpc_nestedvars$152 vars, byte[] chOUT)
  {
    boolean gotCh = 1 != 0;
    if ((vars.s.blockSize100k * 100000 ^ 0x80000000) > (vars.s.tPos ^ 0x80000000))
    {
      chOUT[0] = ((byte)(bz2_indexIntoF(vars.s.tPos, vars.s.cftab) & 0xFF));
      vars.s.tPos = (((vars.s.ll4.getData(vars.s.tPos >>> 1) & 0xFF) >>> (vars.s.tPos << 2 & 0x4) & 0xF) << 16 | vars.s.ll16.getData(vars.s.tPos) & 0xFFFF);
      gotCh = 0 != 0;
    }
    return gotCh;
  }
  
  /**
   * Same derandomisation counter step as the fast path's, over the small-mode nested state.
   */
  public static final void $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK($SBBzlib$$_fpc_nestedvars$152 vars)
  {
    if (vars.s.rNToGo == 0)
    {
      vars.s.rNToGo = SBBzip2BaseTypes.BZ2_rNums[vars.s.rTPos];
      vars.s.rTPos += 1;
      if (vars.s.rTPos == 512) {
        vars.s.rTPos = 0;
      }
    }
    vars.s.rNToGo -= 1;
  }
  
  /**
   * Small-mode version of the run expansion: the same run rules, resumable state and return
   * meaning as unRLE_obuf_to_output_FAST, but each byte comes from bz_GET_SMALL2 and every step
   * works on the state fields directly, with total_out counted per byte.
   */
  static final boolean unRLE_obuf_to_output_SMALL(DState s)
  {
    $SBBzlib$$_fpc_nestedvars$152 StateVIEWVars = new $SBBzlib$$_fpc_nestedvars$152();
    StateVIEWVars.s = s;
    byte[] chRef = new byte[1];
    if (TSBBoolean.assign(StateVIEWVars.s.blockRandomised)) {
      for (;;)
      {
        if (StateVIEWVars.s.strm.avail_out == 0) {
          return false;
        }
        if (StateVIEWVars.s.state_out_len != 0)
        {
          StateVIEWVars.s.strm.next_out.setAtPtr(0xFF & StateVIEWVars.s.state_out_ch);
          int[] crc = { StateVIEWVars.s.calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)(0xFF & StateVIEWVars.s.state_out_ch));StateVIEWVars.s.calculatedBlockCRC = crc[0];
          
          StateVIEWVars.s.state_out_len -= 1;
          StateVIEWVars.s.strm.next_out.incOffset(1);
          StateVIEWVars.s.strm.avail_out -= 1;
          StateVIEWVars.s.strm.total_out_lo32 += 1;
          if (StateVIEWVars.s.strm.total_out_lo32 == 0) {
            StateVIEWVars.s.strm.total_out_hi32 += 1;
          }
        }
        else
        {
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            return false;
          }
          if (StateVIEWVars.s.save_nblock + 1 < StateVIEWVars.s.nblock_used) {
            return 1 != 0;
          }
          StateVIEWVars.s.state_out_ch = (byte)(0xFF & StateVIEWVars.s.k0);
          StateVIEWVars.s.state_out_len = 1;
          
          // A true result means the position was out of range and is reported as corrupt data.
          boolean gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
          if (gotCh0) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK(StateVIEWVars);
          int k1 = (SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ (chRef[0] & 0xFF)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          StateVIEWVars.s.state_out_len = 2;
          gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
          if (gotCh0) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = (SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ (chRef[0] & 0xFF)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          StateVIEWVars.s.state_out_len = 3;
          gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
          if (gotCh0) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = (SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ (chRef[0] & 0xFF)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
            continue;
          }
          if (StateVIEWVars.s.k0 != k1)
          {
            StateVIEWVars.s.k0 = k1;
            continue;
          }
          
          gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
          if (gotCh0) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK(StateVIEWVars);
          k1 = (SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ (chRef[0] & 0xFF)) & 0xFF;
          StateVIEWVars.s.nblock_used += 1;
          StateVIEWVars.s.state_out_len = k1 + 4;
          
          int[] k0Ref = { StateVIEWVars.s.k0 }; gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL(StateVIEWVars, k0Ref);StateVIEWVars.s.k0 = k0Ref[0];
          if (gotCh0) {
            return 1 != 0;
          }
          $unRLE_obuf_to_output_SMALL$259$bz_RAND_UPD_MASK(StateVIEWVars);
          StateVIEWVars.s.k0 = SBBzip2Utils.ifThenInt(StateVIEWVars.s.rNToGo == 1, 1, 0) ^ StateVIEWVars.s.k0;
          StateVIEWVars.s.nblock_used += 1;
        }
      }
    }
    // Non-randomised blocks continue here: the same steps as the randomised loop above, with no
    // mask applied.
    for (;;)
    {
      if (StateVIEWVars.s.strm.avail_out == 0) {
        return false;
      }
      if (StateVIEWVars.s.state_out_len != 0)
      {
        StateVIEWVars.s.strm.next_out.setAtPtr(0xFF & StateVIEWVars.s.state_out_ch);
        int[] crc = { StateVIEWVars.s.calculatedBlockCRC }; bz_UPDATE_CRC(crc, (byte)(0xFF & StateVIEWVars.s.state_out_ch));StateVIEWVars.s.calculatedBlockCRC = crc[0];
        StateVIEWVars.s.state_out_len -= 1;
        StateVIEWVars.s.strm.next_out.incOffset(1);
        StateVIEWVars.s.strm.avail_out -= 1;
        StateVIEWVars.s.strm.total_out_lo32 += 1;
        if (StateVIEWVars.s.strm.total_out_lo32 == 0) {
          StateVIEWVars.s.strm.total_out_hi32 += 1;
        }
      }
      else
      {
        if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
          return false;
        }
        if (StateVIEWVars.s.save_nblock + 1 < StateVIEWVars.s.nblock_used) {
          return 1 != 0;
        }
        StateVIEWVars.s.state_out_ch = (byte)(0xFF & StateVIEWVars.s.k0);
        StateVIEWVars.s.state_out_len = 1;
        
        boolean gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
        if (gotCh0) {
          return 1 != 0;
        }
        // With no randomisation the byte is used as read.
        int k1 = chRef[0] & 0xFF;
        StateVIEWVars.s.nblock_used += 1;
        if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
          continue;
        }
        if (StateVIEWVars.s.k0 != k1)
        {
          StateVIEWVars.s.k0 = k1;
          continue;
        }
        
        StateVIEWVars.s.state_out_len = 2;
        gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
        if (gotCh0) {
          return 1 != 0;
        }
        k1 = chRef[0] & 0xFF;
        StateVIEWVars.s.nblock_used += 1;
        if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
          continue;
        }
        if (StateVIEWVars.s.k0 != k1)
        {
          StateVIEWVars.s.k0 = k1;
          continue;
        }
        
        StateVIEWVars.s.state_out_len = 3;
        gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
        if (gotCh0) {
          return 1 != 0;
        }
        k1 = chRef[0] & 0xFF;
        StateVIEWVars.s.nblock_used += 1;
        if (StateVIEWVars.s.save_nblock + 1 == StateVIEWVars.s.nblock_used) {
          continue;
        }
        if (StateVIEWVars.s.k0 != k1)
        {
          StateVIEWVars.s.k0 = k1;
          continue;
        }
        
        gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL2(StateVIEWVars, chRef);
        if (gotCh0) {
          return 1 != 0;
        }
        k1 = chRef[0] & 0xFF;
        StateVIEWVars.s.nblock_used += 1;
        StateVIEWVars.s.state_out_len = k1 + 4;
        
        int[] k0Ref = { StateVIEWVars.s.k0 }; gotCh0 = $unRLE_obuf_to_output_SMALL$259$bz_GET_SMALL(StateVIEWVars, k0Ref);StateVIEWVars.s.k0 = k0Ref[0];
        if (gotCh0) {
          return 1 != 0;
        }
        StateVIEWVars.s.nblock_used += 1;
      }
    }
  }
  
  /**
   * Runs the decoder until it needs more input or output space, reaches the stream end, or finds
   * an error. In state 2 a block is being written out; once it is fully written its CRC is checked
   * and folded into the stream CRC, and state 14 hands control back to bz2_decompress. Returns 0
   * when it must be called again, 4 at the stream end once the combined CRC matches, -4 on corrupt
   * data or a CRC mismatch, and -1 when in state 1.
   */
  public static final int bz2_bzDecompress(bz_stream bzStream)
  {
    if (bzStream == null) {
      return -2;
    }
    DState s = bzStream.state_d;
    if ((s == null) || (s.strm != bzStream)) {
      return -2;
    }
    for (;;)
    {
      if (s.state == 1) {
        return -1;
      }
      if (s.state == 2)
      {
        // The FAST and SMALL routines return true only for corrupt data, so true maps to -4.
        boolean corrupt = !s.smallDecompress ? unRLE_obuf_to_output_FAST(s) : unRLE_obuf_to_output_SMALL(s);
        if (corrupt) {
          return -4;
        }
        // Output space filled before the block finished; the caller drains next_out and calls
        // again.
        if ((s.save_nblock + 1 != s.nblock_used) || (s.state_out_len != 0)) {
          return 0;
        }
        // The per-block CRC starts from all ones and is complemented at the end, matching the
        // compressor's block CRC.
        s.calculatedBlockCRC ^= 0xFFFFFFFF;
        if (s.storedBlockCRC != s.calculatedBlockCRC) {
          return -4;
        }
        // The combined CRC is rotated left by one bit before each block CRC is XORed in, e.g.
        // 0x80000001 becomes 0x00000003.
        s.calculatedCombinedCRC = (s.calculatedCombinedCRC << 1 | s.calculatedCombinedCRC >>> 31);
        
        s.calculatedCombinedCRC ^= s.calculatedBlockCRC;
        s.state = 14;
      }
      // States 10 and above mean headers or compressed block data are being parsed; that code sets
      // state 2 when a block is ready to write out.
      if (s.state >= 10)
      {
        int ret = SBBzip2Common.bz2_decompress(s);
        if (ret == 4)
        {
          // At the stream end, the combined CRC stored in the stream trailer must match the one
          // built from all blocks.
          if (s.storedCombinedCRC != s.calculatedCombinedCRC) {
            return -4;
          }
          return ret;
        }
        // bz2_decompress returned without a block ready, e.g. because input ran out, so its code
        // goes to the caller; otherwise the loop writes out the new block.
        if (s.state != 2) {
          return ret;
        }
      }
    }
  }
  
  /**
   * Frees the block arrays and the coding tables and detaches the state from the stream; returns
   * -2 for a null stream or one whose state is missing or belongs to another stream.
   */
  public static final int bz2_bzDecompressEnd(bz_stream bzStream)
  {
    if (bzStream == null) {
      return -2;
    }
    DState s = bzStream.state_d;
    if ((s == null) || (s.strm != bzStream)) {
      return -2;
    }
    if (s.tt != null) {
      s.tt.Free();
    }
    if (s.ll16 != null) {
      s.ll16.Free();
    }
    if (s.ll4 != null) {
      s.ll4.Free();
    }
    int n = -1;
    do
    {
      n++;
      if (s.len[n] != null) {
        s.len[n].Free();
      }
      if (s.base[n] != null) {
        s.base[n].Free();
      }
      if (s.limit[n] != null) {
        s.limit[n].Free();
      }
      if (s.perm[n] != null) {
        s.perm[n].Free();
      }
    } while (n < 6);
    s.Free();bzStream.state_d = null;
    return 0;
  }
  
  /**
   * Compresses source into dest in one pass: destLen holds dest's capacity on entry and the
   * compressed size on success. Returns 0, -8 when dest is too small, or the error from init or
   * compress, and in each case frees the stream state when init had succeeded.
   */
  public static final int bz2_bzBuffToBuffCompress(TSBByteArray dest, int[] destLen_INOUTREF, TSBByteArray source, int sourceLen, int blockSize100k, int verbosity, int workFactor)
  {
    if ((dest == null) || (source == null) || (1 > blockSize100k) || (blockSize100k > 9) || (0 > verbosity) || (verbosity > 4) || (0 > workFactor) || (workFactor > 250)) {
      return -2;
    }
    if (workFactor == 0) {
      workFactor = 30;
    }
    bz_stream strm = new bz_stream();
    int ret = bz2_bzCompressInit(strm, blockSize100k, verbosity, workFactor);
    if (ret != 0) {
      return ret;
    }
    strm.next_in = new TSBByteArrayPointer(source, "source");
    strm.next_out = new TSBByteArrayPointer(dest, "dest");
    strm.avail_in = sourceLen;
    strm.avail_out = destLen_INOUTREF[0];
    // A single finish call: it returns 4 only if the whole stream fit, and 3 when output space ran
    // out first.
    ret = bz2_bzCompress(strm, 2);
    switch (ret)
    {
    case 3: 
      bz2_bzCompressEnd(strm);
      return -8;
    
    case 4: 
      // Bytes written is capacity minus remaining space, e.g. 1000 minus 400 left gives 600.
      destLen_INOUTREF[0] -= strm.avail_out;
      bz2_bzCompressEnd(strm);
      return 0;
    }
    bz2_bzCompressEnd(strm);
    return ret;
  }
  
  /**
   * Decompresses a complete stream from source into dest in one call; destLen is dest's capacity
   * on entry and the decompressed size on success. Returns 0, -8 when dest is too small, -7 when
   * the input ends before the stream does, or another error code.
   */
  public static final int bz2_bzBuffToBuffDecompress(TSBByteArray dest, int[] destLen_INOUTREF, TSBByteArray source, int sourceLen, boolean smallDecompress, int verbosity)
  {
    if ((dest == null) || (source == null) || (0 > verbosity) || (verbosity > 4)) {
      return -2;
    }
    bz_stream strm = new bz_stream();
    int ret = bz2_bzDecompressInit(strm, verbosity, smallDecompress);
    if (ret != 0) {
      return ret;
    }
    strm.next_in = new TSBByteArrayPointer(source, "source");
    strm.next_out = new TSBByteArrayPointer(dest, "dest");
    strm.avail_in = sourceLen;
    strm.avail_out = destLen_INOUTREF[0];
    ret = bz2_bzDecompress(strm);
    switch (ret)
    {
    case 0: 
      bz2_bzDecompressEnd(strm);
      // A 0 result means the stream did not end: with no output space left dest was too small
      // (-8), otherwise the input ran out (-7).
      return strm.avail_out <= 0 ? -8 : -7;
    
    case 4: 
      // Only the stream end (4) counts as success; destLen becomes the number of bytes written.
      destLen_INOUTREF[0] -= strm.avail_out;
      bz2_bzDecompressEnd(strm);
      return 0;
    }
    bz2_bzDecompressEnd(strm);
    return ret;
  }
}

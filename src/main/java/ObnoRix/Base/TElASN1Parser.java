/*
 * Decodes a BER-encoded ASN.1 stream by pulling bytes through overridable callbacks and reporting
 * each element through others: subclasses supply input by overriding onRead and onSkip, and
 * receive results through onTagHeader, onTag and the onData family. parse calls decodeField
 * repeatedly, and each call reads one identifier byte, the length octets, and then either the
 * primitive content or, for a definite-length constructed element, its children by recursion.
 * FReadSize counts the bytes consumed within the current call. FCurrDepth tracks nesting;
 * indefinite-length elements raise it and end-of-contents markers lower it, across separate calls.
 * The length limit, the skipping of long primitives and the async chunked mode are read during
 * parsing, so they must be set before parse.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1Parser extends TSBBaseObject {
   /**
    * Nesting level of the element being decoded. It is checked against SBASN1.SB_MAX_ASN1_DEPTH on
    * each decodeField entry, raised around recursive calls and by indefinite-length constructed
    * elements, and lowered by end-of-contents markers.
    */
   protected int FCurrDepth;
   /**
    * Upper bound on a declared content length; negative or larger lengths raise error 514. The
    * constructor leaves it at 0, so any element with content is rejected until setMaxDataLength is
    * called.
    */
   protected long FMaxDataLength;
   /**
    * When nonzero, synchronous primitive contents longer than this are skipped through onSkip and
    * reported with empty data. Tags numbered 2 are read regardless.
    */
   protected int FMaxSimpleTagLength;
   /**
    * When true, end-of-contents markers are passed to onTag with tag class 4.
    */
   protected boolean FRaiseOnEOC;
   /**
    * Bytes consumed by the current decodeField call. It starts at 1 for the identifier byte and
    * grows with asn1Read, asn1ReadByte and asn1Skip.
    */
   protected long FReadSize;
   /**
    * Four-byte little-endian buffer for a high-form tag number, which limits such tag numbers to
    * 32 bits.
    */
   protected byte[] FIntBufLongTag;
   protected byte[] FIntBufByte;
   /**
    * Eight-byte buffer for long-form length octets, which is why more than 8 length bytes are
    * refused.
    */
   protected byte[] FIntBufLen;
   /**
    * When true, nonempty primitive contents are offered through onDataAvailable and streamed in
    * blocks instead of being read whole into tag_data.
    */
   protected boolean FAsyncDataMode;
   protected byte[] FIntBufData;
   /**
    * Size of each async chunk. It takes effect the next time content is streamed, through
    * adjustDataBufferIfNeeded.
    */
   protected int FDataBlockSize;
   protected boolean FBusy;
   /**
    * When true, parse stops once one top-level element is complete.
    */
   protected boolean FSingleLoad;

   static {
      fpc_init_typed_consts_helper();
   }

   public TElASN1Parser()  {
      // The fixed-size scratch buffers are allocated once here and reused by later reads.
      this.FIntBufLongTag = (byte[]) system.fpc_setlength_dynarr_generic(this.FIntBufLongTag, new byte[4], false, true);
      this.FIntBufByte = (byte[]) system.fpc_setlength_dynarr_generic(this.FIntBufByte, new byte[1], false, true);
      this.FIntBufLen = (byte[]) system.fpc_setlength_dynarr_generic(this.FIntBufLen, new byte[8], false, true);
      this.FAsyncDataMode = false;
      this.FIntBufData = SBUtils.emptyArray();
      this.FDataBlockSize = SBASN1.SB_DEF_ASN1_DATA_BLOCK_SIZE;
      this.FBusy = false;
      this.FSingleLoad = false;
   }

   @Override
   public void Destroy() {
      // Each buffer is wrapped in a one-element array so SBUtils.releaseArray can replace the
      // reference, which is written back to the field before the base destructor runs.
      byte[][] longTag = new byte[1][];
      system.fpc_initialize_array_dynarr(longTag, 0);
      longTag[0] = this.FIntBufLongTag;
      SBUtils.releaseArray(longTag);
      this.FIntBufLongTag = longTag[0];
      byte[][] oneByte = new byte[1][];
      system.fpc_initialize_array_dynarr(oneByte, 0);
      oneByte[0] = this.FIntBufByte;
      SBUtils.releaseArray(oneByte);
      this.FIntBufByte = oneByte[0];
      byte[][] len = new byte[1][];
      system.fpc_initialize_array_dynarr(len, 0);
      len[0] = this.FIntBufLen;
      SBUtils.releaseArray(len);
      this.FIntBufLen = len[0];
      byte[][] data = new byte[1][];
      system.fpc_initialize_array_dynarr(data, 0);
      data[0] = this.FIntBufData;
      SBUtils.releaseArray(data);
      this.FIntBufData = data[0];
      super.Destroy();
   }

   /**
    * Ignores cls and builds a plain TElASN1Parser.
    */
   public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls) {
      return new TElASN1Parser();
   }

   /**
    * buf and count are one-element arrays so the onRead handler can substitute a buffer and report
    * how many bytes it actually delivered.
    */
   protected final void doRead(byte[][] buf, int[] count) {
      this.onRead(this, buf, count);
   }

   /**
    * Returns the delivered count instead of throwing and leaves FReadSize unchanged, so
    * decodeField can treat a zero count at an element boundary as a clean end of input. value is
    * written only when at least one byte arrived.
    */
   protected final int doReadByte(byte[] value) {
      int result = 0;
      byte[][] buf = new byte[1][];
      system.fpc_initialize_array_dynarr(buf, 0);
      buf[0] = this.FIntBufByte;
      int[] ___tmp_0_ = new int[1];
      ___tmp_0_[0] = (int)(1);
      this.onRead(this, buf, ___tmp_0_);
      this.FIntBufByte = buf[0];
      result = ___tmp_0_[0];
      if (result > 0) {
         value[0] = (byte)(this.FIntBufByte[0] & 0xff);
      }
      return result;
   }

   protected final void doTag(short tagClass, boolean constr, int tagNumber, long len, byte[] data, int offset, TSBBoolean cancel) {
      this.onTag(this, tagClass, constr, tagNumber, len, data, offset, cancel);
   }

   /**
    * Any shortfall from the requested count raises error 513, so callers never continue with
    * partial data. Delivered bytes count toward FReadSize.
    */
   protected final void asn1Read(byte[][] buf, int count, int offset) {
      int[] ___tmp_0_ = new int[1];
      ___tmp_0_[0] = (int)(count);
      this.doRead(buf, ___tmp_0_);
      if (count != ___tmp_0_[0]) {
         throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
      }
      this.FReadSize += ___tmp_0_[0];
   }

   /**
    * Used for bytes inside an element, where running out of input is error 513 and the byte counts
    * toward FReadSize.
    */
   protected final byte asn1ReadByte() {
      byte result = 0;
      int res = 0;
      byte[][] buf = new byte[1][];
      system.fpc_initialize_array_dynarr(buf, 0);
      buf[0] = this.FIntBufByte;
      int[] ___tmp_0_ = new int[1];
      ___tmp_0_[0] = (int)(1);
      this.doRead(buf, ___tmp_0_);
      this.FIntBufByte = buf[0];
      res = ___tmp_0_[0];
      if (res != 1) {
         throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
      }
      result = (byte)(this.FIntBufByte[0] & 0xff);
      this.FReadSize += res;
      return result;
   }

   /**
    * The onSkip handler must leave count unchanged to confirm that everything was skipped; any
    * other value raises error 513.
    */
   protected final void asn1Skip(long[] count) {
      long res = 0;
      res = count[0];
      this.onSkip(this, count);
      if (count[0] != res) {
         throw new EElASN1ReadError(513, "Invalid ASN1 sequence");
      }
      this.FReadSize += res;
   }

   // Reads count bytes and stores them in reverse order
   protected final void readRevertBytes(byte[][] buf, int count) {
      // Example: count 2 with input 01 02 leaves buf[0][0]=02 and buf[0][1]=01, turning big-endian
      // input into little-endian order. buf[0] must hold at least count bytes.
      int i = 0;
      i = count - 1;
      while (count > 0) {
         buf[0][i] = this.asn1ReadByte();
         count--;
         i--;
      }
   }

   // Decodes a base-128 value (7 bits per byte, high bit set on all but the last byte)
   protected final void readRepackedBits(byte[] buf, TSBInteger resSize, int maxSize, boolean realRevertNeeded) {
      int shift = 0;
      int i = 0;
      int j = 0;
      int k = 0;
      byte[] buf2 = new byte[0];
      byte[] tmp = new byte[0];
      int oc = 0;
      // packed collects the 7-bit groups left-aligned into bytes, most significant first. i counts
      // the used packed bytes and j indexes the last one.
      byte[] packed = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[maxSize], false, true);
      // shift is the number of free low bits in packed[j]. Starting at 8 makes the first group
      // land shifted left by 1.
      shift = 8;
      j = 0;
      i = 1;
      do {
         buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[1], false, true);
         byte[][] readBuf = new byte[1][];
         system.fpc_initialize_array_dynarr(readBuf, 0);
         readBuf[0] = buf2;
         this.asn1Read(readBuf, 1, 0);
         buf2 = readBuf[0];
         oc = buf2[0] & 0xff;
         // Once 7 bits no longer fit, the top bits of the new group complete packed[j] and the
         // rest start the next byte. Needing more than maxSize bytes raises error 514.
         if (shift >= 7) {
            shift -= 7;
         } else {
            packed[j] = (byte)(((packed[j] & 0xff) | ((oc & 127) >>> (7 - shift))) & 255);
            i++;
            j++;
            if (maxSize < i) {
               throw new EElASN1Error(514, "Tag size too large");
            }
            shift++;
         }
         shift &= 255;
         packed[j] = (byte)(((oc & 127) << shift) & 255);
      } while ((oc & 128) != 0);
      // With realRevertNeeded the result is built directly in buf; otherwise it is built in a
      // scratch array and resSize bytes are copied into buf at the end.
      if (!realRevertNeeded) {
         tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[maxSize], false, true);
      } else {
         tmp = buf;
      }
      TSBInteger.assign(1).fpcDeepCopy(resSize);
      // This pass walks packed back from its last byte, shifting each right by the final shift and
      // borrowing low bits from the byte before, so tmp ends up little-endian. Example: input 81
      // 00 gives packed 02 00 with shift 2, then tmp[0]=80 and tmp[1]=00.
      k = 0;
      if (i >= 1) {
         int n = 0;
         do {
            n++;
            if (TSBInteger.greater(resSize, maxSize)) {
               throw new EElASN1Error(514, "Tag size too large");
            }
            tmp[k] = (byte)(((packed[j] & 0xff) >>> shift) & 255);
            if (i > n) {
               j--;
               tmp[k] = (byte)(((tmp[k] & 0xff) | ((packed[j] & 0xff) << (8 - shift))) & 255);
            }
            TSBInteger.plus(resSize, 1).fpcDeepCopy(resSize);
            k++;
         } while (i > n);
      }
      // High zero bytes are trimmed, keeping at least one, so resSize becomes the count of
      // significant bytes. For 81 00 it ends at 1, and a single byte 05 yields tmp[0]=05 with
      // resSize 1.
      k--;
      TSBInteger.minus(resSize, 1).fpcDeepCopy(resSize);
      while (k > 0 && (tmp[k] & 0xff) == 0) {
         k--;
         TSBInteger.minus(resSize, 1).fpcDeepCopy(resSize);
      }
      if (!realRevertNeeded) {
         SBUtils.sbMove(tmp, 0, buf, 0, TSBInteger.assign(resSize));
      }
      byte[][] packedRelease = new byte[1][];
      system.fpc_initialize_array_dynarr(packedRelease, 0);
      packedRelease[0] = packed;
      SBUtils.releaseArray(packedRelease);
      byte[][] buf2Release = new byte[1][];
      system.fpc_initialize_array_dynarr(buf2Release, 0);
      buf2Release[0] = buf2;
      SBUtils.releaseArray(buf2Release);
   }

   /**
    * Returns the bytes consumed by one element, header and all nested content included. It returns
    * -1 when no identifier byte could be read and 2 for an end-of-contents marker. Example: 04 03
    * 41 42 43 returns 5, and 30 03 02 01 05 returns 2 for its own header plus 3 from the recursive
    * call for its child.
    */
   protected final long decodeField(TSBBoolean tagHandled) {
      TSBBoolean lockHandled = new TSBBoolean();
      TSBInteger tag_num_size = new TSBInteger();
      TSBBoolean dataHandled = new TSBBoolean();
      TSBObject userData = new TSBObject();
      long result = 0;
      // The caller's flag is copied into a local, so an onTag handler that clears it affects only
      // this element and its children.
      tagHandled.fpcDeepCopy(lockHandled);
      if (this.FCurrDepth > SBASN1.SB_MAX_ASN1_DEPTH) {
         throw new EElASN1Error(515, "Maximal ASN.1 tag depth exceeded");
      }
      boolean eoc = false;
      TSBInteger.assign(0).fpcDeepCopy(tag_num_size);
      byte[] tag_data = new byte[0];
      // Starts at 1 because doReadByte does not add the identifier byte to the count.
      this.FReadSize = 1;
      try {
         byte[] ocBuf = {(byte) 0};
         int readCount = this.doReadByte(ocBuf);
         int oc_res = ocBuf[0] & 0xff;
         if (readCount == 1) {
            if (oc_res != 0) {
               // Bit 0x20 marks a constructed element, the top two bits give the class and the low
               // five bits the tag number. For example, 0x30 is universal, constructed, tag 16.
               boolean is_constructed = (oc_res & 32) != 0;
               short tag_class = (short)(oc_res >>> 6);
               int tag_num = oc_res & 31 & 255;
               if (tag_num != 31) {
                  TSBInteger.assign(1).fpcDeepCopy(tag_num_size);
               } else {
                  // high tag number form
                  this.readRepackedBits(this.FIntBufLongTag, tag_num_size, 4, SBASN1.asn1RevertTagBytes);
                  tag_num = SBUtils.getDWordLEFromByteArray(this.FIntBufLongTag, 0, TSBInteger.assign(tag_num_size));
               }
               int lenByte = this.asn1ReadByte() & 0xff;
               long cnt = 0;
               long res = 0;
               int res_size = 0;
               // Values 0 to 127 are the short form and need only the one length byte, so res_size
               // 2 covers the identifier and length bytes.
               if (lenByte <= 128) {
                  if (lenByte != 128) {
                     res = lenByte;
                     res_size = 2;
                  } else {
                     // indefinite length is only allowed for constructed tags
                     if (!is_constructed) {
                        throw new EElASN1Error(513, "Invalid ASN1 sequence");
                     }
                     res = 0;
                     res_size = 2;
                     eoc = true;
                  }
               } else {
                  // Long form: the low seven bits give how many big-endian length bytes follow.
                  int b = lenByte & 127 & 255;
                  if (b > 8) {
                     throw new EElASN1Error(514, "Block size too large");
                  }
                  // The buffer is zeroed so that positions beyond b stay 0, and the bytes are read
                  // reversed so index 0 is least significant. Example: 82 01 00 gives b=2,
                  // FIntBufLen[0]=00 and FIntBufLen[1]=01, so res=256 and res_size=4.
                  system.fillchar(this.FIntBufLen, (this.FIntBufLen != null) ? this.FIntBufLen.length : 0, (byte)(0));
                  byte[][] lenBuf = new byte[1][];
                  system.fpc_initialize_array_dynarr(lenBuf, 0);
                  lenBuf[0] = this.FIntBufLen;
                  this.readRevertBytes(lenBuf, b);
                  this.FIntBufLen = lenBuf[0];
                  byte[] len = this.FIntBufLen;
                  res = (long)(len[7] & 0xff) << 56
                        | (long)(len[6] & 0xff) << 48
                        | (long)(len[5] & 0xff) << 40
                        | (long)(len[4] & 0xff) << 32
                        | (long)(len[3] & 0xff) << 24
                        | (long)(len[2] & 0xff) << 16
                        | (long)(len[1] & 0xff) << 8
                        | (len[0] & 0xff);
                  res_size = b + 1 + 1;
                  eoc = false;
               }
               int skipped = 0;
               if (!SBASN1.isUniType(tag_class, tag_num, (byte)3) || is_constructed) {
                  skipped = 0;
               } else {
                  // leading byte of a primitive bit string
                  --res;
                  skipped = this.asn1ReadByte() & 0xff;
               }
               // Eight length bytes with the top bit set make res negative, and this check rejects
               // that as well as anything above FMaxDataLength.
               if (res < 0 || this.FMaxDataLength < res) {
                  throw new EElASN1ReadError(514, "Invalid size");
               }
               byte tagByte = (byte) oc_res;
               // The header is reported before any content is read. The last argument is true only
               // for an indefinite length.
               this.onTagHeader(this, tagByte, res, res_size, eoc);
               // Universal INTEGER contents are stored least significant byte first when
               // SBASN1.asn1RevertReadInts is set.
               boolean dataRevertBytes = SBASN1.isUniType(tag_class, tag_num, (byte)2) && SBASN1.asn1RevertReadInts;
               if (!this.FAsyncDataMode && res > 0 && !is_constructed) {
                  // Content is read here only in synchronous mode for nonempty primitives.
                  // Primitives longer than FMaxSimpleTagLength are skipped and reported as empty,
                  // and the int check keeps the size within an array length.
                  if ((this.FMaxSimpleTagLength == 0) || (this.FMaxSimpleTagLength >= res) || (tag_num == 2)) {
                     if (res > Integer.MAX_VALUE) {
                        throw new EElASN1ReadError(514, "Invalid size");
                     }
                     int size = (int)(res);
                     tag_data = (byte[]) system.fpc_setlength_dynarr_generic(tag_data, new byte[size], false, true);
                     byte[][] dataBuf = new byte[1][];
                     system.fpc_initialize_array_dynarr(dataBuf, 0);
                     dataBuf[0] = tag_data;
                     if (!dataRevertBytes) {
                        this.asn1Read(dataBuf, size, 0);
                     } else {
                        this.readRevertBytes(dataBuf, size);
                     }
                     tag_data = dataBuf[0];
                  } else {
                     tag_data = new byte[0];
                     long[] skip = {res};
                     this.asn1Skip(skip);
                     res = skip[0];
                  }
               } else if (this.FAsyncDataMode) {
                  // In async mode onTag sees empty data, and the content follows through
                  // onDataAvailable and onData.
                  tag_data = new byte[0];
               }
               // onTag is called only while the flag is set. The handler may clear it, and a
               // constructed element's content is then skipped.
               if (TSBBoolean.assign(lockHandled)) {
                  this.doTag(tag_class, is_constructed, tag_num, res, tag_data, skipped, lockHandled);
               }
               // onDataAvailable must set its flag to accept the content; otherwise the content is
               // skipped whole. userData starts as null and is passed to every onData call and to
               // onDataCompleted.
               if (this.FAsyncDataMode && (res > 0) && !is_constructed) {
                  TSBBoolean.assign(false).fpcDeepCopy(dataHandled);
                  TSBObject.assign((Object) null).fpcDeepCopy(userData);
                  this.onDataAvailable(this, tagByte, res, dataHandled, userData);
                  if (TSBBoolean.assign(dataHandled)) {
                     this.adjustDataBufferIfNeeded();
                     long remaining = res;
                     while (remaining > 0) {
                        // Each chunk is at most the buffer length. For example, res 10000 with a
                        // 4096-byte block gives chunks of 4096, 4096 and 1808. A positive block
                        // size is needed for remaining to shrink.
                        int chunk = (int) SBUtils.min(remaining, (this.FIntBufData != null) ? this.FIntBufData.length : 0);
                        byte[][] dataBuf = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataBuf, 0);
                        dataBuf[0] = this.FIntBufData;
                        this.asn1Read(dataBuf, chunk, 0);
                        this.FIntBufData = dataBuf[0];
                        TSBBoolean.assign(false).fpcDeepCopy(dataHandled);
                        this.onData(this, userData, this.FIntBufData, 0, chunk, dataHandled);
                        remaining -= chunk;
                        // When onData sets the flag, delivery stops and the unread rest is
                        // skipped, which keeps the stream aligned on the next element.
                        // onDataCompleted still runs.
                        if (TSBBoolean.assign(dataHandled)) {
                           break;
                        }
                     }
                     if (remaining > 0) {
                        this.asn1Skip(new long[]{remaining});
                     }
                     this.onDataCompleted(this, userData);
                  } else {
                     long[] skip = {res};
                     this.asn1Skip(skip);
                     res = skip[0];
                  }
               }
               // The header and primitive content bytes are saved now, because each nested
               // decodeField resets FReadSize to 1.
               long m = this.FReadSize;
               if (is_constructed && res > 0) {
                  // When the flag is cleared, the children are skipped unread and their whole
                  // length counts as consumed.
                  if (!TSBBoolean.assign(lockHandled)) {
                     long[] skip = {res};
                     this.asn1Skip(skip);
                     cnt = skip[0];
                  } else {
                     cnt = 0;
                     // decode nested fields until the declared content length is consumed
                     while (true) {
                        if (res > 0) {
                           // Reaching exactly the declared length ends the element, and onTag then
                           // gets an all-zero call marking the close of the constructed element.
                           if (res == cnt) {
                              if (TSBBoolean.assign(lockHandled)) {
                                 this.doTag((short) 0, false, 0, 0, null, 0, lockHandled);
                              }
                              break;
                           }
                           // Children running past the declared length mean the data is malformed,
                           // which raises error 516.
                           if (res < cnt) {
                              throw new EElASN1Error(516, "Invalid stream data");
                           }
                        }
                        // Depth is raised around the recursive call and restored even if the call
                        // throws.
                        this.FCurrDepth++;
                        long tmp;
                        try {
                           tmp = this.decodeField(lockHandled);
                        } catch (Throwable fpcExceptObject) {
                           --this.FCurrDepth;
                           throw fpcExceptObject;
                        }
                        --this.FCurrDepth;
                        if (tmp < 0 && res != cnt) {
                           throw new EElASN1Error(517, "Unexpected stream end");
                        }
                        if (tmp > 0) {
                           cnt += tmp;
                        }
                        if ((tmp == 0) && (res <= 0)) {
                           if (TSBBoolean.assign(lockHandled)) {
                              this.doTag((short) 0, false, 0, 0, null, 0, lockHandled);
                           }
                           break;
                        }
                     }
                  }
               } else if (is_constructed && eoc) {
                  // Indefinite-length content is not decoded here. Raising the depth lets the
                  // caller's later decodeField calls read the children until an end-of-contents
                  // marker lowers it again.
                  this.FCurrDepth++;
               }
               // For skipped constructed content cnt equals res, so the result still covers the
               // whole element.
               result = m + cnt;
            } else {
               // end-of-contents marker: the length byte must be zero as well
               if ((this.asn1ReadByte() & 0xff) != 0) {
                  throw new EElASN1Error(513, "Invalid ASN1 Sequence");
               }
               if (this.FRaiseOnEOC) {
                  // This report ignores the onTag flag. The tag number passed is the identifier
                  // byte, which is 0 here.
                  this.doTag((short) 4, false, oc_res, 0, null, 0, lockHandled);
               }
               // Balances the increment made when the indefinite-length element was opened. The
               // result of 2 counts the two marker bytes.
               this.FCurrDepth--;
               result = 2;
            }
         } else {
            // parse stops on -1, which means input ended before an element began.
            result = -1;
         }
      } finally {
         // tag_data is released on every exit, errors included, after onTag has returned.
         byte[][] dataRelease = new byte[1][];
         system.fpc_initialize_array_dynarr(dataRelease, 0);
         dataRelease[0] = tag_data;
         SBUtils.releaseArray(dataRelease);
      }
      return result;
   }

   /**
    * Resizes only when the length differs, so a new FDataBlockSize takes effect the next time
    * async content is streamed.
    */
   protected final void adjustDataBufferIfNeeded() {
      int length = (this.FIntBufData != null) ? this.FIntBufData.length : 0;
      if (length != this.FDataBlockSize) {
         this.FIntBufData = (byte[]) system.fpc_setlength_dynarr_generic(this.FIntBufData, new byte[this.FDataBlockSize], false, true);
      }
   }

   /**
    * Binds the method named createInstance__fpcvirtualclassmethod__ for cls through
    * FpcBaseProcVarType and casts what it returns.
    */
   public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls) {
      CreateInstanceProcVar result = new CreateInstanceProcVar();
      new CreateInstanceProcVar(cls, "createInstance__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(result);
      return result.invoke();
   }

   private static final class CreateInstanceProcVar extends FpcBaseProcVarType {
      public CreateInstanceProcVar()  {}

      public CreateInstanceProcVar(Object self, String name, Class[] paramTypes)  {
         super(self, name, paramTypes);
      }

      public CreateInstanceProcVar(TMethod data)  {
         super(data);
      }

      public final TElASN1Parser invoke() {
         return (TElASN1Parser)this.invokeObjectFunc(new Object[]{});
      }
   }

   public boolean getAsyncDataMode() {
      return this.FAsyncDataMode;
   }

   public int getCurrDepth() {
      return this.FCurrDepth;
   }

   public int getDataBlockSize() {
      return this.FDataBlockSize;
   }

   public long getMaxDataLength() {
      return this.FMaxDataLength;
   }

   public int getMaxSimpleTagLength() {
      return this.FMaxSimpleTagLength;
   }

   public boolean getRaiseOnEOC() {
      return this.FRaiseOnEOC;
   }

   public boolean getSingleLoad() {
      return this.FSingleLoad;
   }

   /**
    * Setting factor to true accepts the content for chunked delivery. userData can carry state to
    * onData and onDataCompleted.
    */
   @SuppressWarnings("unused")
   public void onDataAvailable(TObject sender, byte tag, long size, TSBBoolean factor, TSBObject userData) {
   }

   /**
    * Subclasses supply input here by filling buf[0] with up to count[0] bytes and setting count[0]
    * to the number delivered. With this empty default, count stays as requested.
    */
   @SuppressWarnings("unused")
   public void onRead(TObject sender, byte[][] buf, int[] count) {
   }

   /**
    * Overrides must advance the input by count[0] bytes and leave the value unchanged.
    */
   @SuppressWarnings("unused")
   public void onSkip(TObject sender, long[] count) {
   }

   /**
    * data holds the primitive content, and is empty for constructed, skipped or async elements.
    * offset receives the bit string's leading byte, and clearing factor skips a constructed
    * element's children.
    */
   @SuppressWarnings("unused")
   public void onTag(TObject sender, short tagClass, boolean constr, int tagNumber, long Size, byte[] data, int offset, TSBBoolean factor) {
   }

   @SuppressWarnings("unused")
   public void onTagHeader(TObject sender, byte tagID, long tagSize, int headerSize, boolean constr) {
   }

   /**
    * The default never sets factor, so every chunk of accepted content is delivered.
    */
   public void onData(TObject sender, TSBObject userData, byte[] data, int offset, int count, TSBBoolean factor) {
      userData.fpcDeepCopy(new TSBObject());
   }

   public void onDataCompleted(TObject sender, TSBObject userData) {
      userData.fpcDeepCopy(new TSBObject());
   }

   /**
    * Without FSingleLoad, elements are decoded until input ends. With it, parsing stops after any
    * field that leaves FCurrDepth at 0, so an indefinite-length element continues until its
    * end-of-contents marker.
    */
   public final void parse() {
      this.FCurrDepth = 0;
      if (!this.FSingleLoad) {
         while (true) {
            if (!(this.decodeField(TSBBoolean.assign(true)) >= 0)) {
               break;
            }
         }
      } else {
         long tmp = 0;
         do {
            tmp = this.decodeField(TSBBoolean.assign(true));
         } while (tmp >= 0 && this.FCurrDepth != 0);
      }
   }

   /**
    * Restores the read counter, depth and option flags to their defaults but leaves FMaxDataLength
    * and FDataBlockSize as they are.
    */
   public final void reset() {
      this.FReadSize = 0;
      this.FRaiseOnEOC = false;
      this.FMaxSimpleTagLength = 0;
      this.FAsyncDataMode = false;
      this.FSingleLoad = false;
      this.FMaxSimpleTagLength = 0;
      this.FCurrDepth = 0;
   }

   public void setAsyncDataMode(boolean value) {
      this.FAsyncDataMode = value;
   }

   public void setDataBlockSize(int value) {
      this.FDataBlockSize = value;
   }

   public void setMaxDataLength(long value) {
      this.FMaxDataLength = value;
   }

   public void setMaxSimpleTagLength(int value) {
      this.FMaxSimpleTagLength = value;
   }

   public void setRaiseOnEOC(boolean value) {
      this.FRaiseOnEOC = value;
   }

   public void setSingleLoad(boolean value) {
      this.FSingleLoad = value;
   }

   public static void fpc_init_typed_consts_helper() {
   }
}

/*
 * Implements ECDSA signing and verification on top of TElBuiltInPublicKeyCrypto, driven as init,
 * update and final call sequences. Input is either fed into a TElBuiltInHashFunction chosen from
 * FHashAlgorithm or FOID, or, when FInputIsHash is set, collected raw in FSpool and used as the
 * digest itself. The final step combines that digest with curve properties read from the key
 * material and calls SBECDSA. A signature is either R and S passed through SBDSA's encoder or,
 * with FPlainECDSA, R and S simply concatenated. The instance owns the hash function object, and
 * init must come before update because update feeds the object that init creates.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Holds the state of one ECDSA operation between its init and final calls; instances come from the
 * constructors or from the static create overloads, which dispatch by name against a given class.
 */
public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{

  /**
   * Digest under construction when FInputIsHash is false; created by signInit or verifyInit,
   * finished and freed by the matching final call, and also freed by reset and Destroy.
   */
  protected TElBuiltInHashFunction FHashFunction;

  /**
   * Signature handed to verifyInit, in the encoded or plain layout selected by FPlainECDSA; when
   * it is empty, verifyFinal reports failure (1).
   */
  protected byte[] FSignature;

  /**
   * Accumulates raw input when FInputIsHash is true, and that concatenation is used unchanged as
   * the digest; signInit and verifyInit clear it and verifyFinal empties it again.
   */
  protected byte[] FSpool;

  /**
   * Hash algorithm code; the value 32767, set by reset, tells getUsedHashFunction to derive the
   * code from FOID instead.
   */
  protected int FHashAlgorithm;

  /**
   * Selects the signature layout: false routes R and S through encodeSignature and
   * decodeSignature, true uses R followed by S with no framing. The constructors set it false
   * whatever the OID is.
   */
  protected boolean FPlainECDSA;

  /**
   * Set from the OID constructor's argument through SBUtils.cloneArray; empty after reset and in
   * the other constructors.
   */
  protected byte[] FOID;
  @Override
  public void Destroy()
  {
    if ( FHashFunction != null )
    {
      Object[] __TempObject0 = { FHashFunction };
      SBUtils.freeAndNil(__TempObject0);
      FHashFunction = (TElBuiltInHashFunction)__TempObject0[0];
    }

    super.Destroy();
  }

  /**
   * Resolves the hash code used to build a new TElBuiltInHashFunction. Any fixed FHashAlgorithm is
   * returned as is; 32767 maps the OID to a code, e.g. the SHA-256 or plain SHA-256 OID gives
   * 28932. An unlisted OID, including the empty FOID left by the int and default constructors,
   * yields 32767 again.
   */
  protected final int getUsedHashFunction()
  {
    int Result;

    Result = FHashAlgorithm;
    // 32767 means that the hash algorithm is taken from the OID
    if ( Result == 32767 )
    {
      if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) )
        Result = 28929;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) )
        Result = 28935;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) )
        Result = 28932;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) )
        Result = 28933;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) )
        Result = 28934;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) )
      {
        // The recommended OID picks the hash from the key size, so it needs key material; without
        // any, the method returns 32767 at once.
        if ( FKeyMaterial == null )
          return 32767;
        int Bits;
        Bits = ((TElBuiltInECCryptoKey)FKeyMaterial).getBits();
        // The first bound not exceeded wins: a 256-bit key gives 28932 and a 384-bit key gives
        // 28933, while a 521-bit key, being above 512, falls through to 32767.
        if ( Bits <= 160 )
          Result = 28929;
        else if ( Bits <= 224 )
          Result = 28935;
        else if ( Bits <= 256 )
          Result = 28932;
        else if ( Bits <= 384 )
          Result = 28933;
        else if ( Bits <= 512 )
          Result = 28934;
        else
          Result = 32767;
      }
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) )
        Result = 28929;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) )
        Result = 28935;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) )
        Result = 28932;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) )
        Result = 28933;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) )
        Result = 28934;
      else if ( SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)) )
        Result = 28937;
      else
        Result = 32767;
    }
    return Result;
  }
  @Override
  public void setKeyMaterial(TElCustomCryptoKey value)
  {
    // Accepts only keys whose algorithm code is 29701, 29702 or 29705 and throws 88070 for any
    // other before storing anything. value must be non-null because getAlgorithm is called on it.
    if ( (value.getAlgorithm() == 29701) || (value.getAlgorithm() == 29702) || (value.getAlgorithm() == 29705) )
      FKeyMaterial = value;
    else
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
  }

  /**
   * Accepts exactly the twelve OIDs that getUsedHashFunction maps. An OID added to one list must
   * also be added to the other, or construction and hash selection will disagree.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, byte[] AOID)
  {
    return SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) || SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160));
  }
  /**
   * Adds nothing to the inherited behaviour; signFinal calls it once with the finished signature.
   */
  @Override
  protected void writeToOutput(byte[] buffer, int offset, int size)
  {
    super.writeToOutput(buffer, offset, size);
  }
  /**
   * The inherited reset runs first. Then this class's state returns to its defaults: hash code
   * taken from the OID, no OID, input treated as data to hash, and any pending hash function
   * freed.
   */
  @Override
  protected void reset()
  {
    super.reset();
    // With FOID now empty, getUsedHashFunction returns 32767 unless a constructor or
    // setHashAlgorithm supplies a code.
    FHashAlgorithm = 32767;
    FOID = SBUtils.emptyArray();
    FInputIsHash = false;
    if ( FHashFunction != null )
    {
      Object[] __TempObject0 = { FHashFunction };
      SBUtils.freeAndNil(__TempObject0);
      FHashFunction = (TElBuiltInHashFunction)__TempObject0[0];
    }
  }

  /**
   * Leaves FHashAlgorithm at 32767 from reset, so the hash follows the OID. The support check runs
   * after FOID is stored and goes through the base isAlgorithmSupported with getClass(); an
   * unsupported OID throws 88081 with the OID rendered as text.
   */
  public TElBuiltInECDSAPublicKeyCrypto(byte[] AOID) throws ClassNotFoundException
  {
    super();
    reset();
    FOID = SBUtils.cloneArray( AOID );
    FPlainECDSA = false;
    if ( !isAlgorithmSupported(getClass(), AOID) )
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(AOID));
  }

  /**
   * Sets FHashAlgorithm to 28929 and FPlainECDSA to false. It then checks AHashAlgorithm through
   * the base isAlgorithmSupported for getClass() and throws 88081, with the number in the message,
   * when the code is not accepted.
   */
  public TElBuiltInECDSAPublicKeyCrypto(int AHashAlgorithm)
  {
    super();
    reset();
    FHashAlgorithm = 28929;
    FPlainECDSA = false;
    if ( !isAlgorithmSupported(getClass(), AHashAlgorithm) )
      throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", AHashAlgorithm);
  }

  /**
   * Default state is hash code 28929 and an empty OID; FPlainECDSA keeps Java's default of false.
   */
  public TElBuiltInECDSAPublicKeyCrypto()
  {
    super();
    reset();
    FHashAlgorithm = 28929;
  }


  /**
   * Encodes R (RC bytes at RO) and S (SC bytes at SO) with SBDSA.encodeSignature into PV0[0] at
   * PO0. CV0[0] is in/out: it holds the capacity on entry and the encoder's reported length on
   * exit. signFinal calls this twice, first with capacity 0 to learn the size, then with a buffer
   * of that size.
   */
  public final void encodeSignature(byte[] RV, int RO, int RC, byte[] SV, int SO, int SC, byte[][] PV0, int PO0, int[] CV0)
  {
    byte[] EncRV = new byte[0];
    byte[] EncSV = new byte[0];
    byte[] EncP = new byte[0];

    try
    {
      EncRV = SBStrUtils.copy( RV, RO, RC);
      EncSV = SBStrUtils.copy( SV, SO, SC);
      // Scratch buffer sized to the caller's capacity; the encoder may replace it, so the result
      // is read back from the holder array.
      EncP = new byte[CV0[0]];
      byte[][] __TempValue0 = { EncP };
      int[] __TempValue1 = { CV0[0] };
      SBDSA.encodeSignature( EncRV, EncSV, __TempValue0, __TempValue1);
      EncP = __TempValue0[0];
      // When the capacity is too small nothing is copied, yet CV0[0] still receives the required
      // length, so the caller can resize and retry.
      if ( CV0[0] >= __TempValue1[0] )
        SBUtils.sbMove( EncP, 0, PV0[0], PO0, __TempValue1[0]);
      CV0[0] = __TempValue1[0];
    }
    finally
    {
      // The scratch arrays are released on every path, including when the encoder throws.
      byte[][] __TempValue2 = { EncRV };
      SBUtils.releaseArray( __TempValue2);
      EncRV = __TempValue2[0];
      byte[][] __TempValue3 = { EncSV };
      SBUtils.releaseArray( __TempValue3);
      EncSV = __TempValue3[0];
      byte[][] __TempValue4 = { EncP };
      SBUtils.releaseArray( __TempValue4);
      EncP = __TempValue4[0];
    }
  }

  /**
   * Inverse of encodeSignature: splits CV0 bytes at PO0 of EncP into R and S via
   * SBDSA.decodeSignature. RC[0] and SC[0] hold capacities on entry and the decoded lengths on
   * exit. Both outputs are copied only if both capacities suffice, so one large and one small
   * buffer yields neither.
   */
  public final void decodeSignature(byte[] EncP, int PO0, int CV0, byte[][] RV, int RO, int[] RC, byte[][] SV, int SO, int[] SC)
  {
    byte[] X = new byte[0];
    byte[] Y = new byte[0];
    byte[] P = new byte[0];

    try
    {
      P = SBStrUtils.copy( EncP, PO0, CV0);
      X = new byte[RC[0]];
      Y = new byte[SC[0]];
      byte[][] __TempValue8 = { X };
      int[] __TempValue9 = { RC[0] };
      byte[][] __TempValue10 = { Y };
      int[] __TempValue11 = { SC[0] };
      SBDSA.decodeSignature( P, __TempValue8, __TempValue9, __TempValue10, __TempValue11);
      X = __TempValue8[0];
      Y = __TempValue10[0];
      if ( (RC[0] >= __TempValue9[0]) && (SC[0] >= __TempValue11[0]) )
      {
        SBUtils.sbMove( X, 0, RV[0], RO, __TempValue9[0]);
        SBUtils.sbMove( Y, 0, SV[0], SO, __TempValue11[0]);
      }
      RC[0] = __TempValue9[0];
      SC[0] = __TempValue11[0];
    }
    finally
    {
      byte[][] __TempValue12 = { X };
      SBUtils.releaseArray( __TempValue12);
      X = __TempValue12[0];
      byte[][] __TempValue13 = { Y };
      SBUtils.releaseArray( __TempValue13);
      Y = __TempValue13[0];
      byte[][] __TempValue14 = { P };
      SBUtils.releaseArray( __TempValue14);
      P = __TempValue14[0];
    }
  }
  /**
   * Starts signing and requires key material that reports a secret part, otherwise it throws
   * 88070. It clears the spool and, unless the input is already a digest, creates the hash
   * function from getUsedHashFunction, so FHashAlgorithm or the OID must be settled before this
   * call.
   */
  @Override
  public void signInit(boolean passedExternalHash)
  {
    if ( (FKeyMaterial == null) || (!FKeyMaterial.getIsSecret()) )
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    FSpool = new byte[0];
    if ( !FInputIsHash )
      FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
  }
  /**
   * Must follow signInit, because it feeds the hash function that signInit created. With
   * FInputIsHash the bytes are appended to FSpool instead: a 20-byte spool plus a 12-byte chunk is
   * resized to 32 and the chunk is copied in at index 20.
   */
  @Override
  public void signUpdate(byte[] Buffer, int Offset, int Size)
  {
    int SpoolLen;

    if ( !FInputIsHash )
      FHashFunction.update( Buffer, Offset, Size);
    else
    {
      SpoolLen = 0;
      if ( FSpool != null )
        SpoolLen = FSpool.length;
      FSpool = (byte[]) system.fpc_setlength_dynarr_generic( FSpool, new byte[SpoolLen + Size], false, true);
      SBUtils.sbMove( Buffer, Offset, FSpool, SpoolLen, Size);
    }
  }
  /**
   * Produces the signature only while FFinished is false, then reports it through Buffer. A later
   * call after success skips signing and only copies the stored output, which allows asking for
   * the size with an empty buffer first and fetching the bytes afterwards.
   */
  @Override
  public void signFinal(byte[][] Buffer, int Offset, int[] Size)
  {
    int __TempValue0;

    byte[] B = new byte[0];
    byte[] R = new byte[0];
    byte[] S = new byte[0];
    byte[] Sig = new byte[0];
    byte[] N = new byte[0];
    byte[] P = new byte[0];
    byte[] D = new byte[0];
    byte[] AV = new byte[0];
    byte[] BV = new byte[0];
    byte[] GX = new byte[0];
    byte[] GY = new byte[0];

    try
    {
      if ( !FFinished )
      {
        // The spooled bytes become the digest verbatim; otherwise the hash is finished here and
        // its object freed.
        if ( FInputIsHash )
        {
          __TempValue0 = 0;
          if ( FSpool != null )
            __TempValue0 = FSpool.length;
          B = new byte[__TempValue0];
          SBUtils.sbMove( FSpool, 0, B, 0, B.length);
        }
        else
        {
          B = FHashFunction.finish();
          Object[] __TempObject0 = { FHashFunction };
          SBUtils.freeAndNil(__TempObject0);
          FHashFunction = (TElBuiltInHashFunction)__TempObject0[0];
        }
        // Reads the key properties that signEx takes; the two integer properties are decoded with
        // getIntegerPropFromBuffer.
        N = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
        P = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
        D = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
        AV = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
        BV = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
        GX = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
        GY = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
        int FieldCode = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
        int FieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
        int PlainFormat = FPlainECDSA ? 1 : 0;
        // Every byte-array property must be non-empty; a missing one is reported as 88070 instead
        // of being passed to signEx.
        if ( ((N == null ? 0 : N.length) == 0) || ((D == null ? 0 : D.length) == 0) || ((AV == null ? 0 : AV.length) == 0) || ((BV == null ? 0 : BV.length) == 0) || ((GX == null ? 0 : GX.length) == 0) || ((GY == null ? 0 : GY.length) == 0) || ((P == null ? 0 : P.length) == 0) )
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        // first call with empty buffers to get the needed sizes
        byte[][] __TempValue1 = { R };
        int[] __TempValue2 = { 0 };
        byte[][] __TempValue3 = { S };
        int[] __TempValue4 = { 0 };
        // RC and SC start at 0, so this pass only reports how large R and S must be; a zero length
        // for either is treated as a signing failure.
        SBECDSA.signEx( B, D, AV, BV, GX, GY, N, P, FieldType, FieldCode, PlainFormat, __TempValue1, __TempValue2, __TempValue3, __TempValue4);
        R = __TempValue1[0];
        int RC = __TempValue2[0];
        S = __TempValue3[0];
        int SC = __TempValue4[0];
        if ( (RC == 0) || (SC == 0) )
          throw new EElBuiltInCryptoProviderError("Signing failed");
        // The buffers are sized to the reported lengths and the second signEx fills them, with its
        // boolean result deciding success.
        R = (byte[]) system.fpc_setlength_dynarr_generic( R, new byte[RC], false, true);
        S = (byte[]) system.fpc_setlength_dynarr_generic( S, new byte[SC], false, true);
        byte[][] __TempValue5 = { R };
        int[] __TempValue6 = { RC };
        byte[][] __TempValue7 = { S };
        int[] __TempValue8 = { SC };
        boolean Signed = SBECDSA.signEx( B, D, AV, BV, GX, GY, N, P, FieldType, FieldCode, PlainFormat, __TempValue5, __TempValue6, __TempValue7, __TempValue8);
        R = __TempValue5[0];
        RC = __TempValue6[0];
        S = __TempValue7[0];
        SC = __TempValue8[0];
        if ( !Signed )
          throw new EElBuiltInCryptoProviderError("Signing failed");
        int SigLen;
        // The encoded form repeats the size-query pattern: capacity 0 returns the length, then a
        // buffer of that length is filled.
        if ( !FPlainECDSA )
        {
          byte[][] __TempValue9 = { Sig };
          int[] __TempValue10 = { 0 };
          encodeSignature(R, 0, RC, S, 0, SC, __TempValue9, 0, __TempValue10);
          Sig = __TempValue9[0];
          SigLen = __TempValue10[0];
          Sig = (byte[]) system.fpc_setlength_dynarr_generic( Sig, new byte[SigLen], false, true);
          byte[][] __TempValue11 = { Sig };
          int[] __TempValue12 = { SigLen };
          encodeSignature(R, 0, RC, S, 0, SC, __TempValue11, 0, __TempValue12);
          Sig = __TempValue11[0];
          SigLen = __TempValue12[0];
        }
        else
        {
          // The plain form is R then S back to back, e.g. a 32-byte R and a 32-byte S give a
          // 64-byte signature with S starting at index 32.
          SigLen = RC + SC;
          Sig = (byte[]) system.fpc_setlength_dynarr_generic( Sig, new byte[SigLen], false, true);
          SBUtils.sbMove( R, 0, Sig, 0, RC);
          SBUtils.sbMove( S, 0, Sig, RC, SC);
        }
        // Only a non-empty signature marks the operation finished; on error FFinished stays false.
        if ( SigLen != 0 )
        {
          writeToOutput(Sig, 0, SigLen);
          FFinished = true;
        }
        else
          throw new EElBuiltInCryptoProviderError("Signing failed");
      }
      // When output goes to a stream nothing is copied here. A null or empty Buffer[0] only
      // reports the output length in Size[0]. Otherwise Size[0] must be at least that length or
      // 88080 is thrown, and on success it is set to the exact length.
      if ( !FOutputIsStream )
      {
        __TempValue0 = 0;
        if ( Buffer[0] != null )
          __TempValue0 = Buffer[0].length;
        if ( __TempValue0 != 0 )
        {
          __TempValue0 = 0;
          if ( FOutput != null )
            __TempValue0 = FOutput.length;
          if ( __TempValue0 > Size[0] )
            throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
          __TempValue0 = 0;
          if ( FOutput != null )
            __TempValue0 = FOutput.length;
          Size[0] = __TempValue0;
          SBUtils.sbMove( FOutput, 0, Buffer[0], Offset, Size[0]);
        }
        else
        {
          __TempValue0 = 0;
          if ( FOutput != null )
            __TempValue0 = FOutput.length;
          Size[0] = __TempValue0;
        }
      }
    }
    finally
    {
      // Releases the scratch arrays, including the D value, on every exit, including when signing
      // throws.
      byte[][] __TempValue13 = { R };
      SBUtils.releaseArray( __TempValue13);
      R = __TempValue13[0];
      byte[][] __TempValue14 = { S };
      SBUtils.releaseArray( __TempValue14);
      S = __TempValue14[0];
      byte[][] __TempValue15 = { Sig };
      SBUtils.releaseArray( __TempValue15);
      Sig = __TempValue15[0];
      byte[][] __TempValue16 = { N };
      SBUtils.releaseArray( __TempValue16);
      N = __TempValue16[0];
      byte[][] __TempValue17 = { D };
      SBUtils.releaseArray( __TempValue17);
      D = __TempValue17[0];
      byte[][] __TempValue18 = { AV };
      SBUtils.releaseArray( __TempValue18);
      AV = __TempValue18[0];
      byte[][] __TempValue19 = { BV };
      SBUtils.releaseArray( __TempValue19);
      BV = __TempValue19[0];
      byte[][] __TempValue20 = { P };
      SBUtils.releaseArray( __TempValue20);
      P = __TempValue20[0];
      byte[][] __TempValue21 = { GX };
      SBUtils.releaseArray( __TempValue21);
      GX = __TempValue21[0];
      byte[][] __TempValue22 = { GY };
      SBUtils.releaseArray( __TempValue22);
      GY = __TempValue22[0];
    }
  }
  /**
   * Starts verification and requires key material with a public part, otherwise it throws 88070.
   * It stores Size bytes of SignatureBuffer from Offset into FSignature through a temporary,
   * clears the spool, and creates the hash function unless the input is already a digest.
   */
  @Override
  public void verifyInit(boolean isOID, byte[] SignatureBuffer, int Offset, int Size)
  {
    byte[] tmp = new byte[0];

    if ( (FKeyMaterial == null) || (!FKeyMaterial.getIsPublic()) )
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    try
    {
      FSpool = new byte[0];
      tmp = (byte[]) system.fpc_setlength_dynarr_generic( tmp, new byte[Size], false, true);
      SBUtils.sbMove( SignatureBuffer, Offset, tmp, 0, Size);
      FSignature = (byte[]) system.fpc_setlength_dynarr_generic( FSignature, new byte[Size], false, true);
      SBUtils.sbMove( tmp, 0, FSignature, 0, Size);
      if ( !FInputIsHash )
        FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
    }
    finally
    {
      byte[][] __TempValue0 = { tmp };
      SBUtils.releaseArray( __TempValue0);
      tmp = __TempValue0[0];
    }
  }
  /**
   * Same accumulation as signUpdate: it feeds the hash function from verifyInit, or appends to
   * FSpool when the input is a digest.
   */
  @Override
  public void verifyUpdate(byte[] Buffer, int Offset, int Size)
  {
    int SpoolLen;

    if ( !FInputIsHash )
      FHashFunction.update( Buffer, Offset, Size);
    else
    {
      SpoolLen = 0;
      if ( FSpool != null )
        SpoolLen = FSpool.length;
      FSpool = (byte[]) system.fpc_setlength_dynarr_generic( FSpool, new byte[SpoolLen + Size], false, true);
      SBUtils.sbMove( Buffer, Offset, FSpool, SpoolLen, Size);
    }
  }
  /**
   * Returns 0 when the signature verifies and 1 otherwise. An empty stored signature or one that
   * cannot be decoded also yields 1, while missing key properties throw 88070. The key material
   * must be non-null and public.
   */
  @Override
  public int verifyFinal()
  {
    int Result;

    int __TempValue0;

    byte[] B = new byte[0];
    byte[] R = new byte[0];
    byte[] S = new byte[0];
    byte[] N = new byte[0];
    byte[] QX = new byte[0];
    byte[] QY = new byte[0];
    byte[] AV = new byte[0];
    byte[] BV = new byte[0];
    byte[] P = new byte[0];
    byte[] GX = new byte[0];
    byte[] GY = new byte[0];

    if ( !FKeyMaterial.getIsPublic() )
      throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
    try
    {
      // Either way the accumulated input is consumed: the spool is copied and emptied, or the hash
      // is finished and its object freed.
      if ( FInputIsHash )
      {
        __TempValue0 = 0;
        if ( FSpool != null )
          __TempValue0 = FSpool.length;
        B = new byte[__TempValue0];
        SBUtils.sbMove( FSpool, 0, B, 0, __TempValue0);
        FSpool = new byte[0];
      }
      else
      {
        B = FHashFunction.finish();
        Object[] __TempObject0 = { FHashFunction };
        SBUtils.freeAndNil(__TempObject0);
        FHashFunction = (TElBuiltInHashFunction)__TempObject0[0];
      }
      __TempValue0 = 0;
      if ( FSignature != null )
        __TempValue0 = FSignature.length;
      if ( __TempValue0 > 0 )
      {
        int PlainFormat;
        if ( !FPlainECDSA )
        {
          // first call with empty buffers to get the needed sizes
          byte[][] __TempValue1 = { R };
          int[] __TempValue2 = { 0 };
          byte[][] __TempValue3 = { S };
          int[] __TempValue4 = { 0 };
          decodeSignature(FSignature, 0, __TempValue0, __TempValue1, 0, __TempValue2, __TempValue3, 0, __TempValue4);
          R = __TempValue1[0];
          int RC = __TempValue2[0];
          S = __TempValue3[0];
          int SC = __TempValue4[0];
          // When decoding gives a non-positive length for R or S, the result is a failed
          // verification rather than an exception; returning here still runs the finally block.
          if ( (RC <= 0) || (SC <= 0) )
          {
            Result = 1;
            return Result;
          }
          // The second pass decodes into buffers of the lengths just reported.
          R = (byte[]) system.fpc_setlength_dynarr_generic( R, new byte[RC], false, true);
          S = (byte[]) system.fpc_setlength_dynarr_generic( S, new byte[SC], false, true);
          byte[][] __TempValue5 = { R };
          int[] __TempValue6 = { RC };
          byte[][] __TempValue7 = { S };
          int[] __TempValue8 = { SC };
          decodeSignature(FSignature, 0, __TempValue0, __TempValue5, 0, __TempValue6, __TempValue7, 0, __TempValue8);
          R = __TempValue5[0];
          RC = __TempValue6[0];
          S = __TempValue7[0];
          SC = __TempValue8[0];
          if ( (RC <= 0) || (SC <= 0) )
          {
            Result = 1;
            return Result;
          }
          // Sizes R and S to the lengths reported by the second decode before they reach verifyEx.
          R = (byte[]) system.fpc_setlength_dynarr_generic( R, new byte[RC], false, true);
          S = (byte[]) system.fpc_setlength_dynarr_generic( S, new byte[SC], false, true);
          PlainFormat = 0;
        }
        else
        {
          // plain format: R and S are the two halves of the signature
          int RC = __TempValue0 >>> 1;
          // RC is half the length rounded down, so an odd length gives S the extra byte: 65 bytes
          // split into 32 and 33.
          int SC = __TempValue0 - RC;
          R = (byte[]) system.fpc_setlength_dynarr_generic( R, new byte[RC], false, true);
          S = (byte[]) system.fpc_setlength_dynarr_generic( S, new byte[SC], false, true);
          SBUtils.sbMove( FSignature, 0, R, 0, RC);
          SBUtils.sbMove( FSignature, RC, S, 0, SC);
          PlainFormat = 1;
        }
        // QX and QY take the place of D from the set of properties read for signing.
        N = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
        P = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
        AV = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
        BV = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
        GX = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
        GY = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
        QX = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
        QY = FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
        int Field = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
        int FieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
        if ( ((QX == null ? 0 : QX.length) == 0) || ((QY == null ? 0 : QY.length) == 0) || ((N == null ? 0 : N.length) == 0) || ((AV == null ? 0 : AV.length) == 0) || ((BV == null ? 0 : BV.length) == 0) || ((GX == null ? 0 : GX.length) == 0) || ((GY == null ? 0 : GY.length) == 0) || ((P == null ? 0 : P.length) == 0) )
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        // A true from verifyEx maps to 0 and a false to 1.
        Result = !SBECDSA.verifyEx( B, QX, QY, R, S, AV, BV, GX, GY, N, P, FieldType, Field, PlainFormat) ? 1 : 0;
      }
      else
        Result = 1;
    }
    finally
    {
      byte[][] __TempValue43 = { R };
      SBUtils.releaseArray( __TempValue43);
      R = __TempValue43[0];
      byte[][] __TempValue44 = { S };
      SBUtils.releaseArray( __TempValue44);
      S = __TempValue44[0];
      byte[][] __TempValue45 = { B };
      SBUtils.releaseArray( __TempValue45);
      B = __TempValue45[0];
      byte[][] __TempValue46 = { N };
      SBUtils.releaseArray( __TempValue46);
      N = __TempValue46[0];
      byte[][] __TempValue47 = { QX };
      SBUtils.releaseArray( __TempValue47);
      QX = __TempValue47[0];
      byte[][] __TempValue48 = { QY };
      SBUtils.releaseArray( __TempValue48);
      QY = __TempValue48[0];
      byte[][] __TempValue49 = { AV };
      SBUtils.releaseArray( __TempValue49);
      AV = __TempValue49[0];
      byte[][] __TempValue50 = { BV };
      SBUtils.releaseArray( __TempValue50);
      BV = __TempValue50[0];
      byte[][] __TempValue51 = { P };
      SBUtils.releaseArray( __TempValue51);
      P = __TempValue51[0];
      byte[][] __TempValue52 = { GX };
      SBUtils.releaseArray( __TempValue52);
      GX = __TempValue52[0];
      byte[][] __TempValue53 = { GY };
      SBUtils.releaseArray( __TempValue53);
      GY = __TempValue53[0];
    }
    return Result;
  }
  /**
   * Ordinals 0 and 1 are rejected with 88067, ordinal 4 returns 0 without touching the key, and
   * ordinal 2 needs a secret key. For the others the estimate is twice the N property's length
   * plus 16, e.g. a 32-byte N gives 80; an absent N gives 0.
   */
  @Override
  public long estimateOutputSize(byte[] buffer, long offset, long size, TSBBuiltInPublicKeyOperation operation)
  {
    long Result;

      Result = 0;
      if ( (operation.fpcOrdinal() >= 0) && (operation.fpcOrdinal() < 2) )
        throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
      if ( operation.fpcOrdinal() != 4 )
      {
        if ( (operation.fpcOrdinal() == 2) && !FKeyMaterial.getIsSecret() )
          throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        long PSize;
        byte[] N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
        PSize = (N != null ? N.length : 0);
        if (PSize > 0)
          Result = PSize * 2 + 16;
        else
          Result = PSize;
      }
    return Result;
  }

  // dispatches to create__fpcvirtualclassmethod__ of the given class
  public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    // The proc is built against aClass rather than this class, using the method name and explicit
    // parameter types. It is then deep-copied into __TempProc0 and invoked.
    CreateProc __TempProc0 = new CreateProc();
    new CreateProc(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(__TempProc0);
    return __TempProc0.invoke();
  }

  /**
   * Same dispatch, with the hash code forwarded as the int argument.
   */
  public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, int AHashAlgorithm)
  {
    CreateWithAlgorithmProc __TempProc0 = new CreateWithAlgorithmProc();
    new CreateWithAlgorithmProc(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class }).fpcDeepCopy(__TempProc0);
    return __TempProc0.invoke(AHashAlgorithm);
  }

  /**
   * Same dispatch for OIDs; Class.forName("[B") names the byte[] parameter type, which is why
   * ClassNotFoundException is declared.
   */
  public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, byte[] AOID) throws ClassNotFoundException
  {
    CreateWithOidProc __TempProc0 = new CreateWithOidProc();
    new CreateWithOidProc(aClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B") }).fpcDeepCopy(__TempProc0);
    return __TempProc0.invoke(AOID);
  }

  /**
   * Each of these default factories constructs this class directly, ignores aClass and mirrors one
   * public constructor.
   */
  public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    TElBuiltInECDSAPublicKeyCrypto Result;

    Result = new TElBuiltInECDSAPublicKeyCrypto();
    return Result;
  }

  public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, int AHashAlgorithm)
  {
    TElBuiltInECDSAPublicKeyCrypto Result;

    Result = new TElBuiltInECDSAPublicKeyCrypto(AHashAlgorithm);
    return Result;
  }

  public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, byte[] AOID) throws ClassNotFoundException
  {
    TElBuiltInECDSAPublicKeyCrypto Result;

    Result = new TElBuiltInECDSAPublicKeyCrypto(AOID);
    return Result;
  }
  /**
   * Runs the typed-constant helper once, when the class is loaded.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Delegates to the base class with aClass; this class's literal text sits in the
   * __fpcvirtualclassmethod__ variant below.
   */
  protected static String getDescription(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    String Result;

    Result = TElBuiltInPublicKeyCrypto.getDescription(aClass);
    return Result;
  }

  protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    String Result;

    Result = "Implements ECDSA signing functionality";
    return Result;
  }

  /**
   * Delegates to the base class with aClass, like getDescription; the literal name sits in the
   * variant below.
   */
  protected static String getName(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    String Result;

    Result = TElBuiltInPublicKeyCrypto.getName(aClass);
    return Result;
  }

  protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass)
  {
    String Result;

    Result = "ECDSA";
    return Result;
  }

  /**
   * Both support checks delegate to the base class with aClass; the constructors reach them
   * through getClass().
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, int AHashAlgorithm)
  {
    boolean Result;

    Result = TElBuiltInPublicKeyCrypto.isAlgorithmSupported(aClass, AHashAlgorithm);
    return Result;
  }

  protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, byte[] AOID) throws ClassNotFoundException
  {
    boolean Result;

    Result = TElBuiltInPublicKeyCrypto.isAlgorithmSupported(aClass, AOID);
    return Result;
  }

  /**
   * Accepts only the code 29702.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInECDSAPublicKeyCrypto> aClass, int AHashAlgorithm)
  {
    boolean Result;

    Result = AHashAlgorithm == 29702;
    return Result;
  }

  /**
   * Returns the stored code, which may be 32767; getUsedHashFunction gives the resolved value.
   */
  public int getHashAlgorithm()
  {
    return FHashAlgorithm;
  }

  public boolean getPlainECDSA()
  {
    return FPlainECDSA;
  }
  /**
   * Encryption is never offered by this class.
   */
  @Override
  public boolean getSupportsEncryption()
  {
    return false;
  }
  @Override
  public boolean getSupportsSigning()
  {
    return true;
  }

  /**
   * Takes effect at the next signInit or verifyInit, where the hash function is created; 32767
   * makes the choice follow FOID.
   */
  public void setHashAlgorithm(int value)
  {
    FHashAlgorithm = value;
  }

  /**
   * Read by signFinal and verifyFinal, so signer and verifier must use the same setting; changing
   * it leaves FOID untouched.
   */
  public void setPlainECDSA(boolean value)
  {
    FPlainECDSA = value;
  }

  /**
   * Typed wrapper over FpcBaseProcVarType for the OID factory: invoke passes the array as the
   * single argument and casts the returned object.
   */
  private static final class CreateWithOidProc extends FpcBaseProcVarType
  {
    public CreateWithOidProc()
    {
    }

    public CreateWithOidProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateWithOidProc(TMethod method)
    {
      super(method);
    }

    public final TElBuiltInECDSAPublicKeyCrypto invoke(byte[] AOID)
    {
      return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { AOID });
    }
  }

  /**
   * Counterpart for the int factory; the int is boxed into the argument array.
   */
  private static final class CreateWithAlgorithmProc extends FpcBaseProcVarType
  {
    public CreateWithAlgorithmProc()
    {
    }

    public CreateWithAlgorithmProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateWithAlgorithmProc(TMethod method)
    {
      super(method);
    }

    public final TElBuiltInECDSAPublicKeyCrypto invoke(int AHashAlgorithm)
    {
      return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { AHashAlgorithm });
    }
  }

  /**
   * Counterpart with no arguments, used by create(aClass).
   */
  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc()
    {
    }

    public CreateProc(Object target, String methodName, Class[] paramTypes)
    {
      super(target, methodName, paramTypes);
    }

    public CreateProc(TMethod method)
    {
      super(method);
    }

    public final TElBuiltInECDSAPublicKeyCrypto invoke()
    {
      return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[0]);
    }
  }
}

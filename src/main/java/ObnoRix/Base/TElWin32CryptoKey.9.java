package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Key whose properties are set one by one by name through setKeyProp; it holds Win32 provider
 * handles, PINs and the DSA and EC material given so far.
 */
class TElWin32CryptoKey extends TElCustomCryptoKey
{
    protected JNI.Pointer FCertContext;
    protected long FProv;
    protected long FCachedProv;
    protected long FCachedAESProv;
    protected long FCNGKeyHandle;
    protected byte[] FSignaturePIN;
    protected byte[] FKeyExchangePIN;
    protected String FUserContName;
    protected String FUserProvName;
    protected boolean FRawPublicKey;
    protected int FHashAlgorithm;
    protected byte[] FECD;
    protected byte[] FECQ;
    protected byte[] FECQX;
    protected byte[] FECQY;
    protected boolean FECSecretKey;
    protected boolean FECPublicKey;
    protected TElECDomainParameters FECDomainParameters;
    protected boolean FECCompressPoints;
    protected boolean FECHybridPoints;
    protected byte[] FDSAG;
    protected byte[] FDSAP;
    protected byte[] FDSAY;
    protected byte[] FDSAQ;

    /**
     * Matches PropName by content against each known name in turn; a name that matches none leaves
     * the key unchanged without error.
     */
    @Override
    public void setKeyProp(final byte[] PropName, final byte[] PropValue)
    {
        // Empty starting arrays for the base point branch; the other branches never touch them.
        byte[] BasePointX = new byte[0];
        byte[] BasePointY = new byte[0];
        try {
if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT)))
        FCertContext = JNI.Pointer.getInstance(SBCryptoProvUtils.getPointerFromBuffer(PropValue),
					new JNI.CERT_CONTEXT().getSize());
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
        FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME)))
        FUserContName = SBStrUtils.utf8ToStr(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_PROVIDERNAME)))
        FUserProvName = SBStrUtils.utf8ToStr(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN)))
        {
        // The PIN is pushed to providers only when it differs from the stored one, so repeating
        // the same value makes no provider calls.
        if (!SBUtils.compareContent(FKeyExchangePIN, PropValue))
        {
		  	  FKeyExchangePIN = SBUtils.cloneArray(PropValue);
        // 32: key exchange PIN provider parameter
        if (FProv != 0)
            setProvPIN(FProv, 32, PropValue);

        // Every non-zero handle gets the same PIN, keeping the cached providers in step with
        // FProv; zero handles are skipped.
        if (FCachedProv != 0)
            setProvPIN(FCachedProv, 32, PropValue);

        if (FCachedAESProv != 0)
            setProvPIN(FCachedAESProv, 32, PropValue);
        }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN)))
        {
        // Same rule as the key exchange PIN: only a changed value is stored and pushed to each
        // non-zero handle.
        if (!SBUtils.compareContent(FSignaturePIN, PropValue))
        {
		  	  FSignaturePIN = SBUtils.cloneArray(PropValue);
        // 33: signature PIN provider parameter
        if (FProv != 0)
            setProvPIN(FProv, 33, PropValue);

        if (FCachedProv != 0)
            setProvPIN(FCachedProv, 33, PropValue);

        if (FCachedAESProv != 0)
            setProvPIN(FCachedAESProv, 33, PropValue);
        }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_KEY_HANDLE)))
        FCNGKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(PropValue,  0);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_PROV_HANDLE)))
        FProv = SBUtils.getInt64BEFromByteArray(PropValue,  0);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
        {
          FDSAP = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        // Runs after each of P, Q, G and Y, so it sees whatever subset of the four has been set so
        // far.
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
        {
          FDSAQ = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
        {
          FDSAG = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
        {
          FDSAY = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
        FECDomainParameters.setCurveOID(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
        FECDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
        {
// Only the custom field OID is accepted here; any other value throws 88069.
if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM)))
        // 24832: custom field
        FECDomainParameters.setField(24832);
else
        throw new EElWin32CryptoProviderError(88069,
            "Unknown elliptic curve field");
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
        FECDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
        {
// Only the prime and binary field type OIDs are accepted; anything else throws 88069.
if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP)))
        // 24577: prime field type
        FECDomainParameters.setFieldType(24577);
else if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M)))
        // 24578: binary field type
        FECDomainParameters.setFieldType(24578);
else
        throw new EElWin32CryptoProviderError(88069,
            "Unknown elliptic curve field");
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
        FECDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
        FECDomainParameters.setP(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
        FECDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
        FECDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
        FECDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
        FECDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
        FECDomainParameters.setA(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
        FECDomainParameters.setB(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
        FECDomainParameters.setN(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
        FECDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
        FECDomainParameters.setX(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
        FECDomainParameters.setY(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
        FECDomainParameters.setSeed(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
        {
        // first call with zero sizes only reports the needed coordinate sizes
        byte[][] BPX = new byte[][]{ BasePointX };
        int[] BPXSize = new int[]{ 0 };
        byte[][] BPY = new byte[][]{ BasePointY };
        int[] BPYSize = new int[]{ 0 };
        // Parsing uses the current domain parameters, so the curve and field properties should be
        // set before the base point.
        SBECCommon.bufferToPoint(PropValue, FECDomainParameters, BPX, BPXSize, BPY, BPYSize);
        // A zero size after the sizing pass means the value could not be read as a point; nothing
        // has been stored yet.
        if ((BPXSize[0] == 0) || (BPYSize[0] == 0))
            throw new EElWin32CryptoProviderError(88069,
                "Unsupported property value (%s)", "EC point");
        BPX[0] = (byte[]) system.fpc_setlength_dynarr_generic(BPX[0], new byte[BPXSize[0]], false, true);
        BPY[0] = (byte[]) system.fpc_setlength_dynarr_generic(BPY[0], new byte[BPYSize[0]], false, true);
        // Second pass fills the buffers allocated from the reported sizes.
        SBECCommon.bufferToPoint(PropValue, FECDomainParameters, BPX, BPXSize, BPY, BPYSize);
        // Trimmed to the sizes reported by the second pass, which may differ from the first.
        FECDomainParameters.setX((byte[]) system.fpc_setlength_dynarr_generic(BPX[0], new byte[BPXSize[0]], false, true));
        FECDomainParameters.setY((byte[]) system.fpc_setlength_dynarr_generic(BPY[0], new byte[BPYSize[0]], false, true));
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
        {
        FECQX = SBUtils.cloneArray(PropValue);
// The public key flag is set only while both coordinates are non-empty; clearing either one clears
// it.
if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
    FECPublicKey = true;
else
    FECPublicKey = false;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
        {
        FECQY = SBUtils.cloneArray(PropValue);
if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
    FECPublicKey = true;
else
    FECPublicKey = false;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
        {
        // A null or empty value is ignored and leaves every EC field as it was.
        if ((PropValue != null ? PropValue.length : 0) >= 1)
            {
               // leading byte holds the point conversion form
               int PCI = PropValue[0] & 0xff;

               // first call with zero sizes only reports the needed coordinate sizes
               byte[][] QX = new byte[][]{ FECQX };
               int[] QXSize = new int[]{ 0 };
               byte[][] QY = new byte[][]{ FECQY };
               int[] QYSize = new int[]{ 0 };
               SBECCommon.bufferToPoint(PropValue, FECDomainParameters, QX, QXSize, QY, QYSize);
               // Keeps whatever arrays the sizing pass left in the holders.
               FECQX = QX[0];
               FECQY = QY[0];

               // Throwing here leaves FECQ and the point flags unchanged, though FECQX and FECQY
               // may already hold the sizing pass results.
               if ((QXSize[0] == 0) || (QYSize[0] == 0))
                  throw new EElWin32CryptoProviderError(88069,
                      "Unsupported property value (%s)", "EC point");

               FECQX = (byte[]) system.fpc_setlength_dynarr_generic(FECQX, new byte[QXSize[0]], false, true);
               FECQY = (byte[]) system.fpc_setlength_dynarr_generic(FECQY, new byte[QYSize[0]], false, true);

               // The resized arrays must go back into the holders, or the second pass would write
               // into the old ones.
               QX[0] = FECQX;
               QY[0] = FECQY;
               SBECCommon.bufferToPoint(PropValue, FECDomainParameters, QX, QXSize, QY, QYSize);
               FECQX = (byte[]) system.fpc_setlength_dynarr_generic(QX[0], new byte[QXSize[0]], false, true);
               FECQY = (byte[]) system.fpc_setlength_dynarr_generic(QY[0], new byte[QYSize[0]], false, true);

if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
        FECPublicKey = true;
else
        FECPublicKey = false;

        // FECQ keeps the whole encoded point as given, leading form byte included; for example, a
        // 65-byte value starting with 4 is stored as all 65 bytes.
        FECQ = (byte[]) system.fpc_setlength_dynarr_generic(FECQ, new byte[PropValue != null ? PropValue.length : 0], false, true);
        SBUtils.sbMove(PropValue, 0, FECQ, 0, PropValue != null ? PropValue.length : 0);
        // 2, 3: compressed point; 6, 7: hybrid point
if ((PCI == 2) || (PCI == 3))
        {
          // Forms 2 and 3 leave FECHybridPoints at its previous value; only forms 6 and 7 set it,
          // and the other forms clear both flags.
          FECCompressPoints = true;
        }
else if ((PCI == 6) || (PCI == 7))
        {
          FECCompressPoints = true;
          FECHybridPoints = true;
        }
else
        {
          FECCompressPoints = false;
          FECHybridPoints = false;
        }
            }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
        {
          FECD = SBUtils.cloneArray(PropValue);
// The secret key flag follows D: a null or empty value clears it, and any non-empty value sets it.
if ((FECD != null ? FECD.length : 0) <= 0)
          FECSecretKey = false;
else
          FECSecretKey = true;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
          FECCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
          FECHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
          FHashAlgorithm = SBConstants.getHashAlgorithmByOID(PropValue);
        }
	catch (Throwable Error) {
		// Every throwable, including the provider errors raised above, leaves through rethrow$.
		throw rethrow$(Error);
	}
    }

}

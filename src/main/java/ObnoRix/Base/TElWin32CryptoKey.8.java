package ObnoRix.Base;
import org.freepascal.rtl.system;

class TElWin32CryptoKey extends TElCustomCryptoKey
{
	@Override
	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		int i = 0;
		byte[] bFirst;
		byte[] bSecond;
		byte[] bThird;
		byte[] result;

		// Starting from an empty array means an EC property with no data yields a zero-length
		// array rather than defaultValue; only the name, RSA_D and unknown-id paths fall back to
		// defaultValue.
		result = new byte[(int)(0)];
		bFirst = new byte[(int)(0)];
		bSecond = new byte[(int)(0)];
		bThird = new byte[(int)(0)];

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT)))
		{
			result = SBCryptoProvUtils.getBufferFromPointer(FCertContext.getValue());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME)))
		{
			// FContName wins over FUserContName; null and empty are treated alike, and with both
			// empty defaultValue is returned.
			if ((FContName == null ? 0 : FContName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FContName);
				return result;
			}

			if ((FUserContName == null ? 0 : FUserContName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FUserContName);
				return result;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_PROVIDERNAME)))
		{
			// Same precedence as the container name: FProvName first, then FUserProvName.
			if ((FProvName == null ? 0 : FProvName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FProvName);
				return result;
			}

			if ((FUserProvName == null ? 0 : FUserProvName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FUserProvName);
				return result;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN)))
		{
			// The stored array itself is returned, so the caller shares it with this key; the RSA
			// and DSA parts below are cloned instead.
			result = FKeyExchangePIN;
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN)))
		{
			result = FSignaturePIN;
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_KEY_HANDLE)))
		{
			result = SBCryptoProvUtils.getBufferFromInt64(FCNGKeyHandle);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_PROV_HANDLE)))
		{
			// The provider handle goes through a different helper than the CNG key handle, so
			// readers must decode each with its matching routine.
			result = SBUtils.getByteArrayFromInt64BE(FProv);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M)))
		{
			result = SBUtils.cloneArray(FRSAM);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E)))
		{
			result = SBUtils.cloneArray(FRSAE);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D)))
		{
			// The private part is read only from an exportable key; otherwise defaultValue is
			// returned.
			if (getIsExportable())
			{
				byte[][] firstHolder = new byte[][]{bFirst};
				int[] firstSize = new int[]{0};
				byte[][] secondHolder = new byte[][]{bSecond};
				int[] secondSize = new int[]{0};
				byte[][] thirdHolder = new byte[][]{bThird};
				int[] thirdSize = new int[]{0};

				// the first call only reports the sizes of the key parts
				SBRSA.decodePrivateKey(FPrivateKeyBlob, firstHolder, firstSize, secondHolder, secondSize, thirdHolder, thirdSize);
				// All three sizes must be positive; otherwise the blob gives nothing usable and
				// defaultValue is returned.
				if (firstSize[0] > 0 && secondSize[0] > 0 && thirdSize[0] > 0)
				{
					bFirst = (byte[])(system.fpc_setlength_dynarr_generic(firstHolder[0], new byte[(int)(firstSize[0])], false, true));
					bSecond = (byte[])(system.fpc_setlength_dynarr_generic(secondHolder[0], new byte[(int)(secondSize[0])], false, true));
					bThird = (byte[])(system.fpc_setlength_dynarr_generic(thirdHolder[0], new byte[(int)(thirdSize[0])], false, true));

					// The resized buffers must go back into the holders before the second call, or
					// it would fill the old empty arrays.
					firstHolder[0] = bFirst;
					secondHolder[0] = bSecond;
					thirdHolder[0] = bThird;
					SBRSA.decodePrivateKey(FPrivateKeyBlob, firstHolder, firstSize, secondHolder, secondSize, thirdHolder, thirdSize);

					// Only the third part is returned, trimmed to the length the second call
					// reported.
					result = (byte[])(system.fpc_setlength_dynarr_generic(thirdHolder[0], new byte[(int)(thirdSize[0])], false, true));
					return result;
				}
				else
					return defaultValue;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
		{
			result = SBUtils.cloneArray(FDSAP);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
		{
			result = SBUtils.cloneArray(FDSAQ);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
		{
			result = SBUtils.cloneArray(FDSAG);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
		{
			result = SBUtils.cloneArray(FDSAY);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS)))
		{
			// The bit count is Q's byte length times 8, e.g. a 20-byte Q gives 160; a null Q gives
			// 0.
			result = SBCryptoProvUtils.getBufferFromInteger((FDSAQ == null ? 0 : FDSAQ.length) << 3);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
		{
			// This format is reported whatever the key type is.
			result = TByteArrayConst.assign(SBCryptoProvWin32.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
		{
			result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
		{
			result = SBUtils.cloneArray(FECDomainParameters.getCurveOID());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
		{
			// 24832: custom field
			if (FECDomainParameters.getField() == 24832)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
				return result;
			}
			// Any other field value gives an empty array.
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
		{
			// 24577: prime field, 24578: binary field
			if (FECDomainParameters.getFieldType() == 24577)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
				return result;
			}
			else if (FECDomainParameters.getFieldType() == 24578)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
				return result;
			}
			// A field type that is neither value gives an empty array.
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
		{
			// A null or empty P gives an empty array; A, B, N, X and Y below follow the same rule.
			if ((FECDomainParameters.getP() == null ? 0 : FECDomainParameters.getP().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getP());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
		{
			if ((FECDomainParameters.getA() == null ? 0 : FECDomainParameters.getA().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getA());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
		{
			if ((FECDomainParameters.getB() == null ? 0 : FECDomainParameters.getB().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getB());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
		{
			if ((FECDomainParameters.getN() == null ? 0 : FECDomainParameters.getN().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getN());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
		{
			if ((FECDomainParameters.getX() == null ? 0 : FECDomainParameters.getX().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getX());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
		{
			if ((FECDomainParameters.getY() == null ? 0 : FECDomainParameters.getY().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getY());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
		{
			// Both coordinates must be non-empty; otherwise the result stays an empty array.
			if ((FECDomainParameters.getX() == null ? 0 : FECDomainParameters.getX().length) > 0 && (FECDomainParameters.getY() == null ? 0 : FECDomainParameters.getY().length) > 0)
			{
				byte[][] pointHolder = new byte[][]{result};
				int[] pointSize = new int[]{0};
				// the first call only reports the needed buffer size
				SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
				result = pointHolder[0];
				i = pointSize[0];
				if (i != 0)
				{
					pointHolder[0] = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[(int)(i)], false, true));

					SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);

					// Trimmed to the size the second call reported, which may be smaller than the
					// buffer.
					result = (byte[])(system.fpc_setlength_dynarr_generic(pointHolder[0], new byte[(int)(pointSize[0])], false, true));
				}
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
		{
			// The public coordinates are returned only when FECPublicKey is set, even if FECQX
			// holds data.
			if (FECPublicKey && (FECQX == null ? 0 : FECQX.length) > 0)
			{
				result = SBUtils.cloneArray(FECQX);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
		{
			if (FECPublicKey && (FECQY == null ? 0 : FECQY.length) > 0)
			{
				result = SBUtils.cloneArray(FECQY);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
		{
			if (FECPublicKey && (FECQX == null ? 0 : FECQX.length) > 0 && (FECQY == null ? 0 : FECQY.length) > 0)
			{
				// FECQ caches the encoded public point and, once filled, is returned as a copy
				// without re-encoding. Anything that changes FECQX, FECQY or the point flags must
				// empty FECQ first, or the old encoding comes back.
				if (FECQ != null && FECQ.length > 0)
				{
					result = new byte[(int)(FECQ.length)];
					SBUtils.sbMove(FECQ, 0, result, 0, (FECQ == null ? 0 : FECQ.length));
					return result;
				}
				else
				{
					byte[][] pointHolder = new byte[][]{result};
					int[] pointSize = new int[]{0};
					// the first call only reports the needed buffer size
					SBECCommon.pointToBuffer(FECQX, FECQY, FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
					result = pointHolder[0];
					i = pointSize[0];
					// A zero size leaves nothing to encode; whatever the first call put in the
					// holder is returned and FECQ stays unfilled.
					if (i == 0)
						return result;

					pointHolder[0] = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[(int)(i)], false, true));

					SBECCommon.pointToBuffer(FECQX, FECQY, FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
					i = pointSize[0];

					result = (byte[])(system.fpc_setlength_dynarr_generic(pointHolder[0], new byte[(int)(i)], false, true));
					// The cache gets its own copy, so a caller changing the returned array leaves
					// FECQ intact.
					FECQ = (byte[])(system.fpc_setlength_dynarr_generic(FECQ, new byte[(int)(i)], false, true));
					SBUtils.sbMove(result, 0, FECQ, 0, i);

					return result;
				}
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
		{
			// D is returned only when FECSecretKey is set and FECD is non-empty.
			if (FECSecretKey && (FECD == null ? 0 : FECD.length) > 0)
			{
				result = SBUtils.cloneArray(FECD);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
		{
			result = SBUtils.cloneArray(FECDomainParameters.getSeed());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
			return result;
		}

		// An unrecognised id returns defaultValue unchanged.
		return defaultValue;
	}
	protected JNI.Pointer FCertContext;
	protected long FProv;
	protected long FCNGKeyHandle;
	protected String FContName;
	protected String FProvName;
	protected String FUserContName;
	protected String FUserProvName;
	protected byte[] FKeyExchangePIN;
	protected byte[] FSignaturePIN;
	protected byte[] FRSAM;
	protected byte[] FRSAE;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;
	protected int FHashAlgorithm;
	protected TElECDomainParameters FECDomainParameters;
	protected byte[] FECQX;
	protected byte[] FECQY;
	/**
	 * Cache of the encoded public point, filled on the first EC_Q request.
	 */
	protected byte[] FECQ;
	protected byte[] FECD;
	protected boolean FECCompressPoints;
	protected boolean FECHybridPoints;
	protected boolean FECPublicKey;
	protected boolean FECSecretKey;
	protected boolean FRawPublicKey;
	/**
	 * Input to SBRSA.decodePrivateKey when the RSA_D property is requested.
	 */
	protected byte[] FPrivateKeyBlob;

}

/*
 * Sets up RSA operations for a scheme and keeps the crypto type and the inherited FAlgorithm in
 * step. parameters() passes the prefix flag, hash OID and salt size to the provider. Each setter
 * clears the inherited FLastInput and FLastOutput, so a result stored under old settings is
 * dropped.
 */
package ObnoRix.Base;

/**
 * RSA public-key operations: PKCS#1 v1.5 (with or without the DigestInfo prefix), OAEP or PSS.
 */
public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	protected TSBRSAPublicKeyCryptoType FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
	protected boolean FUseAlgorithmPrefix = true;
	protected byte[] FHashFuncOID = new byte[0];
	protected int FSaltSize;

	public TElRSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(SBConstants.SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION, manager, provider);
	}

	public TElRSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(algorithm, manager, provider);
		// Any algorithm other than PSS or OAEP keeps the PKCS#1 type.
		if (algorithm == SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS)
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
		else if (algorithm == SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP)
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		// A key of another type is refused with error 88070 before the base class stores it.
		if (!(value instanceof TElRSAKeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		super.setKeyMaterial(value);
	}

	public void setCryptoType(TSBRSAPublicKeyCryptoType value)
	{
		FCryptoType = value;
		FLastInput = null;
		FLastOutput = null;
		switch (value)
		{
			case rsapktPSS : FAlgorithm = SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS; break;
			case rsapktOAEP : FAlgorithm = SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP; break;
			// Going back to PKCS#1 resets FAlgorithm only from the PSS or OAEP IDs, so another RSA
			// ID given at construction is kept.
			default :
				if (FAlgorithm == SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS || FAlgorithm == SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP)
					FAlgorithm = SBConstants.SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION;
		}
	}

	public TSBRSAPublicKeyCryptoType getCryptoType() { return FCryptoType; }
	public void setUseAlgorithmPrefix(boolean value) { FUseAlgorithmPrefix = value; FLastInput = null; FLastOutput = null; }
	public void setHashFuncOID(byte[] value) { FHashFuncOID = SBUtils.cloneArray(value); FLastInput = null; FLastOutput = null; }
	public void setSaltSize(int value) { FSaltSize = value; FLastInput = null; FLastOutput = null; }

	@Override
	protected TElCPParameters parameters()
	{
		TElCPParameters p = super.parameters();
		p.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix), (byte) 0);
		// An empty hash OID, or a salt size of 0 or less, is not passed to the provider at all.
		if (FHashFuncOID.length > 0)
			p.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), FHashFuncOID, (byte) 0);
		if (FSaltSize > 0)
			p.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize), (byte) 0);
		return p;
	}
}

package ObnoRix.Base;

/**
 * An EC key pair held as an EC key of a crypto provider: the curve's domain parameters, the public
 * point Q and the private scalar d. The public key loads from its X9.62 point encoding.
 */
public class TElECKeyMaterial extends TElPublicKeyMaterial
{
	public TElECKeyMaterial()
	{
		this(null, null);
	}

	public TElECKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		createKey(SBConstants.SB_ALGORITHM_PK_EC, manager, provider);
	}

	public byte[] getD() { return prop(SBCryptoProv.SB_KEYPROP_EC_D); }

	TElECDomainParameters domain()
	{
		TElECDomainParameters d = new TElECDomainParameters();
		d.setFieldType(SBECCommon.SB_EC_FLD_TYPE_FP);
		d.setP(prop(SBCryptoProv.SB_KEYPROP_EC_P));
		d.setA(prop(SBCryptoProv.SB_KEYPROP_EC_A));
		d.setB(prop(SBCryptoProv.SB_KEYPROP_EC_B));
		return d;
	}

	/** Loads Q from its point encoding, on the curve the key already has. */
	@Override
	public void loadPublic(byte[] buffer, int offset, int size)
	{
		byte[][] x = {null}, y = {null};
		int[] xs = {Integer.MAX_VALUE}, ys = {Integer.MAX_VALUE};
		SBECCommon.bufferToPoint(SBUtils.cloneArray(buffer, offset, size), domain(), x, xs, y, ys);
		if (xs[0] == 0 || ys[0] == 0)
			throw new EElBuiltInCryptoProviderError(88085, "Invalid key format");
		setProp(SBCryptoProv.SB_KEYPROP_EC_QX, SBUtils.cloneArray(x[0], 0, xs[0]));
		setProp(SBCryptoProv.SB_KEYPROP_EC_QY, SBUtils.cloneArray(y[0], 0, ys[0]));
	}

	/** Puts the key's named curve into the identifier. */
	public void saveParameters(TElECAlgorithmIdentifier algorithm)
	{
		algorithm.setCurveOID(prop(SBCryptoProv.SB_KEYPROP_EC_CURVE));
	}

	/** Takes the named curve of an EC identifier. */
	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
		if (algorithm instanceof TElECAlgorithmIdentifier && ((TElECAlgorithmIdentifier) algorithm).getCurveOID().length > 0)
			setProp(SBCryptoProv.SB_KEYPROP_EC_CURVE, ((TElECAlgorithmIdentifier) algorithm).getCurveOID());
	}

	/** True when both keys have the same curve and public point (and, unless publicOnly, the same d). */
	public boolean equals(TElPublicKeyMaterial other, boolean publicOnly)
	{
		if (!(other instanceof TElECKeyMaterial))
			return false;
		TElECKeyMaterial o = (TElECKeyMaterial) other;
		TByteArrayConst[] ids = {SBCryptoProv.SB_KEYPROP_EC_P, SBCryptoProv.SB_KEYPROP_EC_A, SBCryptoProv.SB_KEYPROP_EC_B,
			SBCryptoProv.SB_KEYPROP_EC_N, SBCryptoProv.SB_KEYPROP_EC_QX, SBCryptoProv.SB_KEYPROP_EC_QY};
		for (TByteArrayConst id : ids)
			if (!SBUtils.compareContent(prop(id), o.prop(id)))
				return false;
		return publicOnly || SBUtils.compareContent(getD(), o.getD());
	}
}

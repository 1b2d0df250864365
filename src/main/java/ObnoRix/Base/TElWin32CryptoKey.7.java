package ObnoRix.Base;
import org.freepascal.rtl.system;

class TElWin32CryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;

	protected long FHandle;

	protected byte[] FPrivateKeyBlob;

	protected byte[] FECQX;

	protected byte[] FECQY;

	protected TElECDomainParameters FECDomainParameters;

	/**
	 * Only EC keys on the three curves checked below are accepted; any other key throws.
	 */
	public final byte[] saveCNGPublicKeyBlob()
	{
		byte[] result = new byte[0];

		int magic;

		if (!SBCryptoProvWin32.isECAlgorithm(FAlgorithm))
			throw new EElWin32CryptoProviderError((int)(88066),"Feature not available");

		int l0 = (FECQX != null) ? FECQX.length : 0;
		int l1 = (FECQY != null) ? FECQY.length : 0;

		// Null and empty coordinates are rejected alike.
		if ((l0 == 0) || (l1 == 0))
			throw new EElWin32CryptoProviderError((int)(88070),"Invalid key material");

		int ecalg = FECDomainParameters.getCurve();

		// CNG ECDSA public key blob magic values ("ECS1", "ECS3", "ECS5")
		if (ecalg == 25101)
			magic = 827540293;
		else if (ecalg == 25102)
			magic = 861094725;
		else if (ecalg == 25103)
			magic = 894649157;
		else
			throw new EElWin32CryptoProviderError((int)(88085),"Unsupported key material");

		byte[] qx;
		byte[] qy;
		int numberlength;

		// both coordinates are padded with leading zeros to the same length
		if (l1 > l0)
		{
			numberlength = l1;
			qy = SBUtils.cloneArray(FECQY);
			// The shorter coordinate gets leading zeros so both fill numberlength bytes.
			qx = SBUtils.prefixByteArray(FECQX, l1 - l0, (byte)(0));
		}
		else if (l0 > l1)
		{
			numberlength = l0;
			qx = SBUtils.cloneArray(FECQX);
			qy = SBUtils.prefixByteArray(FECQY, l0 - l1, (byte)(0));
		}
		else
		{
			numberlength = l0;
			qx = SBUtils.cloneArray(FECQX);
			qy = SBUtils.cloneArray(FECQY);
		}

		// Layout is the magic and the coordinate length as little-endian 32-bit words, then X,
		// then Y; 32-byte coordinates give 8+2*32 = 72 bytes.
		result = new byte[8+(2*numberlength)];
		SBUtils.sbMove(qx, 0, result, 8, numberlength);
		SBUtils.sbMove(qy, 0, result, 8+numberlength, numberlength);
		SBUtils.getByteArrayFromDWordLE(magic, result, 0);
		SBUtils.getByteArrayFromDWordLE(numberlength, result, 4);
		return result;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		return clone(parameters);
	}

	@Override
	public void clearPublic()
	{
		reset();
	}

	@Override
	public void clearSecret()
	{
		if (FHandle != 0)
		{
			SBWinCrypt.cryptDestroyKey(FHandle);
			// Zeroing the handle makes a repeated call skip the destroy.
			FHandle = 0;
		}
		FPrivateKeyBlob = new byte[0];
	}

}

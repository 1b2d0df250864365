/*
 * Whether the key is public depends on y being non-empty, and whether it is secret on x. generate
 * and importSecret replace all five values through SBDSA, and exportSecret writes them back
 * through SBDSA's encoder and putBuffer's size protocol. getKeyProp and setKeyProp reach each
 * value by property id. Destroy frees the token only when FReleaseToken is set.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A DSA key of the built-in provider: the domain parameters p, q, g, the public y and, for a
 * private key, x and its blob (SBDSA's SEQUENCE { 0, p, q, g, y, x }). A DSA-sign computation
 * token, when set, lets a signature use a k computed ahead of time.
 */
public class TElBuiltInDSACryptoKey extends TElCustomCryptoKey
{
	protected byte[] FP = new byte[0];
	protected byte[] FQ = new byte[0];
	protected byte[] FG = new byte[0];
	protected byte[] FY = new byte[0];
	protected byte[] FX = new byte[0];
	protected byte[] FHashAlgorithm = new byte[0];
	public TElPublicKeyComputationToken FToken;
	public boolean FReleaseToken;

	public TElBuiltInDSACryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
	}

	@Override
	public int getAlgorithm()
	{
		return SBConstants.SB_ALGORITHM_PK_DSA;
	}

	@Override
	public int getBits()
	{
		// The key size is the bit length of p; a 1024-bit p gives 1024.
		return SBRSA.num(FP).bitLength();
	}

	@Override
	public boolean getIsPublic()
	{
		// A key holding only the domain parameters is neither public nor secret.
		return FY.length > 0;
	}

	@Override
	public boolean getIsSecret()
	{
		return FX.length > 0;
	}

	@Override
	public boolean getIsExportable()
	{
		return true;
	}

	@Override
	public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		byte[][] p = {null}, q = {null}, g = {null}, y = {null}, x = {null}, blob = {null};
		int m = Integer.MAX_VALUE;
		int[] ps = {m}, qs = {m}, gs = {m}, ys = {m}, xs = {m}, bs = {m};
		// Every output size goes in as Integer.MAX_VALUE. On failure the call throws and the
		// fields keep their old values; on success all five are replaced.
		if (!SBDSA.generate(bits, p, ps, q, qs, g, gs, y, ys, x, xs, blob, bs, null, null))
			throw new EElBuiltInCryptoProviderError("Key generation failed");
		FP = p[0]; FQ = q[0]; FG = g[0]; FY = y[0]; FX = x[0];
	}

	@Override
	public void importSecret(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		byte[][] p = {null}, q = {null}, g = {null}, y = {null}, x = {null};
		int m = Integer.MAX_VALUE;
		int[] ps = {m}, qs = {m}, gs = {m}, ys = {m}, xs = {m};
		// The count bytes from startIndex are copied out before decoding; a decode failure throws
		// before any field changes.
		if (!SBDSA.decodePrivateKey(SBUtils.cloneArray(buffer, startIndex, count), p, ps, q, qs, g, gs, y, ys, x, xs))
			throw new EElBuiltInCryptoProviderError(88085, "Invalid key format");
		FP = p[0]; FQ = q[0]; FG = g[0]; FY = y[0]; FX = x[0];
	}

	@Override
	public void exportSecret(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		byte[] blob = new byte[0];
		// A key without x exports an empty blob instead of throwing.
		if (getIsSecret())
		{
			byte[][] b = {null};
			int[] s = {Integer.MAX_VALUE};
			SBDSA.encodePrivateKey(FP, FQ, FG, FY, FX, b, s);
			// The encoder's output is cut to the s[0] bytes it reports.
			blob = SBUtils.cloneArray(b[0], 0, s[0]);
		}
		TElBuiltInRSACryptoKey.putBuffer(blob, buffer, startIndex, size);
	}

	@Override
	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		// QBITS is derived rather than stored: a 160-bit q gives 160, encoded by
		// getBufferFromInteger.
		Object[][] props = {
			{SBCryptoProv.SB_KEYPROP_DSA_P, FP}, {SBCryptoProv.SB_KEYPROP_DSA_Q, FQ}, {SBCryptoProv.SB_KEYPROP_DSA_G, FG},
			{SBCryptoProv.SB_KEYPROP_DSA_Y, FY}, {SBCryptoProv.SB_KEYPROP_DSA_X, FX},
			{SBCryptoProv.SB_KEYPROP_DSA_QBITS, SBCryptoProvUtils.getBufferFromInteger(SBRSA.num(FQ).bitLength())}};
		// The first matching id wins, and a copy of its value is returned.
		for (Object[] p : props)
			if (SBUtils.compareContent(propId, TByteArrayConst.assign_2((TByteArrayConst) p[0])))
				return SBUtils.cloneArray((byte[]) p[1]);
		// The hash algorithm is returned only once set; otherwise, as for any unknown id,
		// defaultValue comes back.
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) && FHashAlgorithm.length > 0)
			return SBUtils.cloneArray(FHashAlgorithm);
		return defaultValue;
	}

	@Override
	public void setKeyProp(byte[] propId, byte[] value)
	{
		// The value is copied once before matching; an unknown id throws, naming the id, and
		// leaves the key unchanged.
		byte[] v = SBUtils.cloneArray(value);
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
			FP = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
			FQ = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
			FG = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
			FY = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X)))
			FX = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			FHashAlgorithm = v;
		else
			throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.stringOfBytes(propId));
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		TElBuiltInDSACryptoKey r = new TElBuiltInDSACryptoKey(FCryptoProvider);
		// The clone refers to the same arrays and is given no token. setKeyProp, clearSecret,
		// generate and importSecret all replace arrays instead of writing into them, so changing
		// one key that way leaves the other as it was.
		r.FP = FP; r.FQ = FQ; r.FG = FG; r.FY = FY; r.FX = FX; r.FHashAlgorithm = FHashAlgorithm;
		return r;
	}

	@Override
	public void clearSecret()
	{
		// Emptying x makes getIsSecret false, while y keeps the key public.
		FX = new byte[0];
	}

	@Override
	public void Destroy()
	{
		// The token is freed only when this key owns it, but the reference is dropped either way.
		if (FToken != null && FReleaseToken)
			FToken.Free();
		FToken = null;
		super.Destroy();
	}
}

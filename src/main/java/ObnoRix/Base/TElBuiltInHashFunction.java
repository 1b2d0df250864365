/*
 * Computes a hash with BouncyCastle digests or an HMAC. The constructor picks either one HMac
 * keyed from the key's value, or a list of digests for a plain algorithm; the other side is left
 * null or empty. update feeds every active primitive. finish concatenates their outputs, the MAC
 * output first and then the digests in list order.
 */
package ObnoRix.Base;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.freepascal.rtl.TObject;

/**
 * A hash function of the built-in provider, by algorithm id or OID; SSL3 is MD5 followed by SHA-1.
 * For an HMAC algorithm the key's value is the HMAC key. The digests are BouncyCastle's.
 */
public class TElBuiltInHashFunction extends TObject
{
	protected int FAlgorithm;
	protected Digest[] FDigests;
	protected HMac FMac;

	public TElBuiltInHashFunction(int algorithm, TElCPParameters parameters, TElCustomCryptoKey key)
	{
		super();
		FAlgorithm = algorithm;
		// For an HMAC id, the underlying hash id is looked up and only the first digest of that
		// algorithm's list is used.
		if (SBConstants.isMACAlgorithm(algorithm))
		{
			// A missing key fails with 88070 before any HMAC is built.
			if (key == null)
				throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
			FMac = new HMac(digests(SBConstants.getHashAlgorithmByHMACAlgorithm(algorithm))[0]);
			FMac.init(new KeyParameter(key.getValue()));
			// The empty array lets the digest loops in update, finish and reset do nothing on the
			// MAC path.
			FDigests = new Digest[0];
		}
		else
			FDigests = digests(algorithm);
	}

	public TElBuiltInHashFunction(byte[] oid, TElCPParameters parameters, TElCustomCryptoKey key)
	{
		// Whatever id the OID maps to goes through the same MAC test and digest switch, so an
		// unmapped hash ends in error 88081.
		this(SBConstants.getHashAlgorithmByOID(oid), parameters, key);
	}

	static Digest[] digests(int algorithm)
	{
		switch (algorithm)
		{
			case SBConstants.SB_ALGORITHM_DGST_SHA1 : return new Digest[]{new SHA1Digest()};
			case SBConstants.SB_ALGORITHM_DGST_MD5 : return new Digest[]{new MD5Digest()};
			case SBConstants.SB_ALGORITHM_DGST_MD2 : return new Digest[]{new MD2Digest()};
			case SBConstants.SB_ALGORITHM_DGST_SHA256 : return new Digest[]{new SHA256Digest()};
			case SBConstants.SB_ALGORITHM_DGST_SHA384 : return new Digest[]{new SHA384Digest()};
			case SBConstants.SB_ALGORITHM_DGST_SHA512 : return new Digest[]{new SHA512Digest()};
			case SBConstants.SB_ALGORITHM_DGST_SHA224 : return new Digest[]{new SHA224Digest()};
			case SBConstants.SB_ALGORITHM_DGST_MD4 : return new Digest[]{new MD4Digest()};
			case SBConstants.SB_ALGORITHM_DGST_RIPEMD160 : return new Digest[]{new RIPEMD160Digest()};
			// SSL3 runs two digests side by side; finish returns 16 MD5 bytes followed by 20 SHA-1
			// bytes, 36 in all.
			case SBConstants.SB_ALGORITHM_DGST_SSL3 : return new Digest[]{new MD5Digest(), new SHA1Digest()};
			default : throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public void update(byte[] buffer, int offset, int size)
	{
		if (FMac != null)
			FMac.update(buffer, offset, size);
		for (Digest d : FDigests)
			d.update(buffer, offset, size);
	}

	public void update(byte[] buffer)
	{
		// A null buffer becomes a zero-length update.
		update(buffer, 0, buffer != null ? buffer.length : 0);
	}

	/** The digest of all data given; the function starts over afterwards. */
	public byte[] finish()
	{
		// The result starts empty so each digest output can be appended to it. BouncyCastle's
		// doFinal also resets each primitive, which is why the function starts over.
		byte[] r = new byte[0];
		if (FMac != null)
		{
			r = new byte[FMac.getMacSize()];
			FMac.doFinal(r, 0);
		}
		for (Digest d : FDigests)
		{
			byte[] h = new byte[d.getDigestSize()];
			d.doFinal(h, 0);
			r = SBUtils.sbConcatArrays(r, h);
		}
		return r;
	}

	public void reset()
	{
		// Discards buffered data without producing output; the HMAC keeps its key.
		if (FMac != null)
			FMac.reset();
		for (Digest d : FDigests)
			d.reset();
	}
}

/*
 * Holds an RSA key as byte arrays: modulus, public exponent, private exponent and the private key
 * blob, plus padding settings (key format, hash, MGF, label, salt size, trailer field). generate
 * and the two import methods replace the key material and then call keyChanged, which rebuilds the
 * anti-timing state. Exports go through putBuffer, which only reports the needed size when the
 * caller's buffer is too small. Cloning shares the arrays and builds fresh anti-timing state for
 * the copy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An RSA key of the built-in provider: modulus and public exponent, and for a private key its
 * PKCS#1 RSAPrivateKey blob. Its format (PKCS#1, OAEP or PSS) and the OAEP/PSS settings are key
 * properties. Public keys travel as PKCS#1 RSAPublicKey or X.509 SubjectPublicKeyInfo.
 */
public class TElBuiltInRSACryptoKey extends TElCustomCryptoKey
{
	protected byte[] FM = new byte[0];
	protected byte[] FE = new byte[0];
	protected byte[] FD = new byte[0];
	/**
	 * Secret status depends on this blob, not on FD, so a key whose FD is set but whose blob is
	 * empty does not count as secret.
	 */
	protected byte[] FPrivateKeyBlob = new byte[0];
	protected byte[] FKeyFormat = TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
	protected byte[] FHashAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
	protected byte[] FMGFAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_MGF1);
	protected byte[] FStrLabel = new byte[0];
	/**
	 * 0 means unset: getKeyProp then returns the caller's default instead of a value.
	 */
	protected int FSaltSize;
	protected int FTrailerField = 1;
	/**
	 * Each instance owns its own anti-timing state; clone rebuilds it instead of sharing it.
	 */
	protected TElRSAAntiTimingParams FAntiTimingParams = new TElRSAAntiTimingParams();

	public TElBuiltInRSACryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
	}

	@Override
	public int getAlgorithm()
	{
		return SBConstants.SB_ALGORITHM_PK_RSA;
	}

	@Override
	public int getBits()
	{
		// Bit size comes from the modulus; for example, a 256-byte modulus with its top bit set
		// gives 2048.
		return SBRSA.num(FM).bitLength();
	}

	@Override
	public boolean getIsPublic()
	{
		return FM.length > 0;
	}

	@Override
	public boolean getIsSecret()
	{
		return FPrivateKeyBlob.length > 0;
	}

	@Override
	public boolean getIsExportable()
	{
		return true;
	}

	// Blinding is prepared for a private key when the provider's options ask for it.
	void keyChanged()
	{
		// The reset comes first so no state from an earlier key survives. Init then runs only for
		// a secret key whose provider options are the built-in type with timing-attack protection
		// on.
		FAntiTimingParams.reset();
		if (getIsSecret() && FCryptoProvider != null && FCryptoProvider.getOptions() instanceof TElBuiltInCryptoProviderOptions
			&& ((TElBuiltInCryptoProviderOptions) FCryptoProvider.getOptions()).getUseTimingAttackProtection())
			FAntiTimingParams.init(FM, FE);
	}

	@Override
	public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		byte[][] m = {null}, e = {null}, d = {null}, blob = {null};
		// Each result comes back through a one-element array, and each size slot starts at
		// Integer.MAX_VALUE before SBRSA.generate fills it.
		int[] ms = {Integer.MAX_VALUE}, es = {Integer.MAX_VALUE}, ds = {Integer.MAX_VALUE}, bs = {Integer.MAX_VALUE};
		// The progress callback is not passed on. Failure throws an error without a numeric code.
		if (!SBRSA.generate(bits, m, ms, e, es, d, ds, blob, bs, null, null))
			throw new EElBuiltInCryptoProviderError("Key generation failed");
		FM = m[0];
		FE = e[0];
		FD = d[0];
		FPrivateKeyBlob = blob[0];
		keyChanged();
	}

	@Override
	public void importPublic(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		// Only the slice from startIndex of length count is decoded.
		byte[] blob = SBUtils.cloneArray(buffer, startIndex, count);
		byte[][] m = {null}, e = {null}, alg = {null};
		int[] ms = {Integer.MAX_VALUE}, es = {Integer.MAX_VALUE};
		// The call with flag false runs only when the one with true fails. If both fail, error
		// 88085 is thrown.
		if (!SBRSA.decodePublicKey(blob, m, ms, e, es, alg, true) && !SBRSA.decodePublicKey(blob, m, ms, e, es, alg, false))
			throw new EElBuiltInCryptoProviderError(88085, "Invalid key format");
		FM = m[0];
		FE = e[0];
		// Importing a public key drops any earlier private parts, so getIsSecret becomes false,
		// and keyChanged then leaves the anti-timing state reset.
		FD = new byte[0];
		FPrivateKeyBlob = new byte[0];
		keyChanged();
	}

	@Override
	public void importSecret(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		byte[] blob = SBUtils.cloneArray(buffer, startIndex, count);
		byte[][] m = {null}, e = {null}, d = {null};
		int[] ms = {Integer.MAX_VALUE}, es = {Integer.MAX_VALUE}, ds = {Integer.MAX_VALUE};
		if (!SBRSA.decodePrivateKey(blob, m, ms, e, es, d, ds))
			throw new EElBuiltInCryptoProviderError(88085, "Invalid key format");
		FM = m[0];
		FE = e[0];
		FD = d[0];
		// The whole input slice is kept as the private blob, and that blob is what exportSecret
		// later returns.
		FPrivateKeyBlob = blob;
		keyChanged();
	}

	/** The public key as a PKCS#1 RSAPublicKey. */
	@Override
	public void exportPublic(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		byte[][] enc = {null};
		int[] encSize = {Integer.MAX_VALUE};
		// The encoder is told its output room is unlimited and reports the real length in encSize,
		// so the result is trimmed to that length.
		SBRSA.encodePublicKey(FM, FE, SBUtils.emptyArray(), enc, encSize, true);
		putBuffer(SBUtils.cloneArray(enc[0], 0, encSize[0]), buffer, startIndex, size);
	}

	/** The private key blob; size 0 for a public key. */
	@Override
	public void exportSecret(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		putBuffer(FPrivateKeyBlob, buffer, startIndex, size);
	}

	/**
	 * Two-call sizing: if the buffer is null, or too small by either the caller's size or the room
	 * left after startIndex, only size[0] is set. For example, a 270-byte value with size[0] = 256
	 * sets size[0] to 270 and copies nothing. Otherwise the value is copied and size[0] is set to
	 * its length.
	 */
	static void putBuffer(byte[] value, byte[][] buffer, int startIndex, int[] size)
	{
		if (buffer[0] == null || size[0] < value.length || buffer[0].length - startIndex < value.length)
		{
			size[0] = value.length;
			return;
		}
		SBUtils.sbMove(value, 0, buffer[0], startIndex, value.length);
		size[0] = value.length;
	}

	@Override
	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M)))
			return SBUtils.cloneArray(FM);
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E)))
			return SBUtils.cloneArray(FE);
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D)))
			return SBUtils.cloneArray(FD);
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
			return SBUtils.cloneArray(FKeyFormat);
		// An emptied hash or MGF setting, or a zero salt size, yields the caller's default. The
		// key format, label and trailer field are returned even when empty or at their initial
		// values.
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			return FHashAlgorithm.length > 0 ? SBUtils.cloneArray(FHashAlgorithm) : defaultValue;
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
			return FMGFAlgorithm.length > 0 ? SBUtils.cloneArray(FMGFAlgorithm) : defaultValue;
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL)))
			return SBUtils.cloneArray(FStrLabel);
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
			return FSaltSize > 0 ? SBCryptoProvUtils.getBufferFromInteger(FSaltSize) : defaultValue;
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
			return SBCryptoProvUtils.getBufferFromInteger(FTrailerField);
		return defaultValue;
	}

	@Override
	public void setKeyProp(byte[] propId, byte[] value)
	{
		// Only the format and padding settings can be set here. The modulus, exponents and any
		// other id throw 88083, so key material changes only through generate or import.
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
			FKeyFormat = SBUtils.cloneArray(value);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			FHashAlgorithm = SBUtils.cloneArray(value);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
			FMGFAlgorithm = SBUtils.cloneArray(value);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL)))
			FStrLabel = SBUtils.cloneArray(value);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
			FSaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
			FTrailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 1);
		else
			throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.stringOfBytes(propId));
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		TElBuiltInRSACryptoKey r = new TElBuiltInRSACryptoKey(FCryptoProvider);
		// Arrays are shared, which holds up because setters and clear methods replace arrays
		// rather than mutating them. keyChanged rebuilds the clone's own anti-timing state from
		// the copied key.
		r.FM = FM; r.FE = FE; r.FD = FD; r.FPrivateKeyBlob = FPrivateKeyBlob;
		r.FKeyFormat = FKeyFormat; r.FHashAlgorithm = FHashAlgorithm; r.FMGFAlgorithm = FMGFAlgorithm;
		r.FStrLabel = FStrLabel; r.FSaltSize = FSaltSize; r.FTrailerField = FTrailerField;
		r.keyChanged();
		return r;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		TElBuiltInRSACryptoKey r = (TElBuiltInRSACryptoKey) clone(parameters);
		r.clearSecret();
		return r;
	}

	@Override
	public boolean equals(TElCustomCryptoKey source, boolean publicOnly, TElCPParameters parameters)
	{
		if (!(source instanceof TElBuiltInRSACryptoKey))
			return false;
		TElBuiltInRSACryptoKey k = (TElBuiltInRSACryptoKey) source;
		// Two keys are equal when their modulus and exponent match and, unless publicOnly, their
		// private blobs match too. Any source that is not an RSA key is unequal.
		return SBUtils.compareContent(FM, k.FM) && SBUtils.compareContent(FE, k.FE)
			&& (publicOnly || SBUtils.compareContent(FPrivateKeyBlob, k.FPrivateKeyBlob));
	}

	@Override
	public void clearSecret()
	{
		// Emptying the blob is what makes getIsSecret false. The anti-timing state is reset with
		// it so no blinding stays prepared without a private key.
		FD = new byte[0];
		FPrivateKeyBlob = new byte[0];
		FAntiTimingParams.reset();
	}

	@Override
	public void clearPublic()
	{
		// The private blob is left in place, so a key can report itself as secret but not public.
		FM = new byte[0];
		FE = new byte[0];
	}

	@Override
	public void reset()
	{
		// Clears the private parts first and then the public ones, leaving only the padding
		// settings.
		clearSecret();
		clearPublic();
	}
}

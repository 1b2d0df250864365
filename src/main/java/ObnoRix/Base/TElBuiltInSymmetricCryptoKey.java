/*
 * Holds a symmetric key's algorithm, value, IV and mode in memory. Both the secret and the public
 * import and export paths go through the same blob helpers of the base class, so exporting
 * "public" also carries the key value. Getters and setters copy arrays, and a null input becomes
 * an empty array, so lengths can always be read.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A symmetric key of the built-in provider: algorithm, key value, IV and cipher mode. It is
 * exported and imported as the checked blob of TElCustomCryptoKey.internalExportPublic.
 */
public class TElBuiltInSymmetricCryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected byte[] FValue = new byte[0];
	protected byte[] FIV = new byte[0];
	protected int FMode;

	public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider provider, int algorithm)
	{
		super(provider);
		FAlgorithm = algorithm;
	}

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	@Override
	public void changeAlgorithm(int algorithm)
	{
		FAlgorithm = algorithm;
	}

	@Override
	public int getBits()
	{
		// For example, a 16-byte value reports 128 bits.
		return FValue.length * 8;
	}

	@Override
	public int getMode()
	{
		return FMode;
	}

	@Override
	public void setMode(int value)
	{
		FMode = value;
	}

	@Override
	public byte[] getValue()
	{
		return SBUtils.cloneArray(FValue);
	}

	@Override
	public void setValue(byte[] value)
	{
		FValue = value == null ? new byte[0] : SBUtils.cloneArray(value);
	}

	@Override
	public byte[] getIV()
	{
		return SBUtils.cloneArray(FIV);
	}

	@Override
	public void setIV(byte[] value)
	{
		FIV = value == null ? new byte[0] : SBUtils.cloneArray(value);
	}

	@Override
	public boolean getIsSecret()
	{
		// Secret status depends only on a non-empty value; the IV plays no part.
		return FValue.length > 0;
	}

	@Override
	public boolean getIsExportable()
	{
		return true;
	}

	/** A new random key of the given number of bits (a multiple of 8). */
	@Override
	public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// Zero, negative, or non-byte sizes such as 100 throw 88086. For example, 256 bits gives
		// 32 random bytes. The IV and mode are left unchanged.
		if (bits <= 0 || bits % 8 != 0)
			throw new EElCryptoKeyError(88086, "Invalid key size");
		byte[] v = new byte[bits / 8];
		SBRandom.G_Random.nextBytes(v);
		FValue = v;
	}

	@Override
	public void importSecret(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		int[] alg = {0};
		byte[][] value = {null}, iv = {null};
		// The blob's algorithm replaces the current one, and its value and IV are adopted; the
		// mode stays as it was.
		internalImportPublic(buffer, startIndex, count, alg, value, iv);
		FAlgorithm = alg[0];
		FValue = value[0];
		FIV = iv[0];
	}

	@Override
	public void importPublic(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		// The public import is the secret import, so it sets the key value too.
		importSecret(buffer, startIndex, count, parameters);
	}

	@Override
	public void exportSecret(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		internalExportPublic(FAlgorithm, FValue, FIV, buffer, startIndex, size);
	}

	@Override
	public void exportPublic(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		internalExportPublic(FAlgorithm, FValue, FIV, buffer, startIndex, size);
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		// Arrays are shared; this holds up because setValue, setIV and clearSecret replace arrays
		// instead of writing into them.
		TElBuiltInSymmetricCryptoKey r = new TElBuiltInSymmetricCryptoKey(FCryptoProvider, FAlgorithm);
		r.FValue = FValue;
		r.FIV = FIV;
		r.FMode = FMode;
		return r;
	}

	@Override
	public void clearSecret()
	{
		// Only the value is emptied; the IV, mode and algorithm remain.
		FValue = new byte[0];
	}
}

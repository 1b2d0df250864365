/*
 * Supplies the default state of a stepped crypto operation. Its getters return neutral values (the
 * unknown algorithm, zero sizes, the caller's default), its setters do nothing, and clone throws,
 * so a provider's context subclass overrides only what its operation has.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The state of one operation (encryption, signing, hashing...) a crypto provider runs in steps.
 * The provider's context classes override the properties their operations have.
 */
public class TElCustomCryptoContext extends TObject
{
	protected TElCustomCryptoProvider FProvider;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCryptoContext()
	{
		super();
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FProvider;
	}

	public int getAlgorithm()
	{
		return SBConstants.SB_ALGORITHM_UNKNOWN;
	}

	public int getAlgorithmClass()
	{
		return 0;
	}

	/**
	 * With no override, the output is assumed to be exactly as long as the input, so 100 bytes in
	 * gives 100 bytes out.
	 */
	public long estimateOutputSize(long inputSize)
	{
		return inputSize;
	}

	public int getKeySize()
	{
		return 0;
	}

	public void setKeySize(int value)
	{
	}

	public int getBlockSize()
	{
		return 0;
	}

	public void setBlockSize(int value)
	{
	}

	public int getDigestSize()
	{
		return 0;
	}

	public void setDigestSize(int value)
	{
	}

	public int getMode()
	{
		return 0;
	}

	public void setMode(int value)
	{
	}

	public int getPadding()
	{
		return 0;
	}

	public void setPadding(int value)
	{
	}

	public byte[] getContextProp(byte[] propId, byte[] defaultValue)
	{
		return defaultValue;
	}

	public void setContextProp(byte[] propId, byte[] value)
	{
	}

	public TElCustomCryptoContext clone(TElCPParameters parameters)
	{
		// Cloning fails with code 88067 unless a subclass overrides it, so callers must expect
		// EElCryptoKeyError here.
		throw new EElCryptoKeyError(88067, "Unsupported operation");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

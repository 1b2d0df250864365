/*
 * Pairs a provider key with the provider that serves it. The getters report an unknown algorithm,
 * zero bits or invalid when no key is held. generate and persistentiate call the key directly and
 * so need one to exist. load and save raise an error here and work only where a subclass overrides
 * them.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

/**
 * Key material: a key held by a crypto provider (FCryptoKey) and that provider. Subclasses for
 * symmetric and public keys load, save and generate it.
 */
public class TElKeyMaterial extends TObject
{
	protected TElCustomCryptoKey FCryptoKey;
	protected TElCustomCryptoProvider FProvider;

	static {fpc_init_typed_consts_helper();};

	public TElKeyMaterial()
	{
		super();
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FProvider;
	}

	public int getAlgorithm()
	{
		return FCryptoKey != null ? FCryptoKey.getAlgorithm() : SBConstants.SB_ALGORITHM_UNKNOWN;
	}

	public int getBits()
	{
		return FCryptoKey != null ? FCryptoKey.getBits() : 0;
	}

	public boolean getValid()
	{
		return FCryptoKey != null && FCryptoKey.getIsValid();
	}

	public void generate(int bits)
	{
		// bits goes straight to the provider key's generate, with no progress callback.
		FCryptoKey.generate(bits, null, new TSBProgressFunc(), null);
	}

	public void load(InputStream source, int count) throws IOException
	{
		throw new EElCryptoKeyError(88067, "Unsupported operation");
	}

	public void save(OutputStream dest) throws IOException
	{
		throw new EElCryptoKeyError(88067, "Unsupported operation");
	}

	public void persistentiate()
	{
		FCryptoKey.persistentiate(null);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

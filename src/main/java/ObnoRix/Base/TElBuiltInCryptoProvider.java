/*
 * createKey picks a key class by the normalized algorithm. Each *Init method builds a
 * TElBuiltInPublicKeyCrypto from the key's algorithm and the parameter list and wraps it in a
 * TElBuiltInCryptoContext, while hashInit wraps a TElBuiltInHashFunction instead. The update and
 * final methods unwrap the context through crypto or hash, which throw when the context carries
 * the other kind of operation. Public-key update calls only feed data in; encrypt and decrypt
 * output comes from the final call, handed out through takeOutput's size-query protocol.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The crypto provider built into the library: keys of its own (RSA, DSA, EC, symmetric), public-key
 * operations run by the built-in public-key cryptos, and hashing.
 */
public class TElBuiltInCryptoProvider extends TElCustomCryptoProvider
{
	static {fpc_init_typed_consts_helper();};

	public TElBuiltInCryptoProvider()
	{
		super();
	}

	public TElBuiltInCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super(options);
	}

	@Override
	protected TElCustomCryptoProviderOptions createOptions()
	{
		// Options of this provider are TElBuiltInCryptoProviderOptions, so the defaults set by its
		// init apply.
		return new TElBuiltInCryptoProviderOptions();
	}

	@Override
	public TElCustomCryptoProvider getDefaultInstance()
	{
		return SBCryptoProvBuiltIn.builtInCryptoProvider();
	}

	static boolean isSupportedSymmetric(int algorithm)
	{
		// These are the symmetric algorithms, after normalization, for which createKey builds a
		// symmetric key.
		switch (algorithm)
		{
			case SBConstants.SB_ALGORITHM_CNT_RC4 :
			case SBConstants.SB_ALGORITHM_CNT_DES :
			case SBConstants.SB_ALGORITHM_CNT_3DES :
			case SBConstants.SB_ALGORITHM_CNT_RC2 :
			case SBConstants.SB_ALGORITHM_CNT_AES128 :
			case SBConstants.SB_ALGORITHM_CNT_AES192 :
			case SBConstants.SB_ALGORITHM_CNT_AES256 :
			case SBConstants.SB_ALGORITHM_CNT_CHACHA20 :
			case SBConstants.SB_ALGORITHM_CNT_SYMMETRIC :
			case SBConstants.SB_ALGORITHM_CNT_GOST_28147_1989 :
				return true;
			default :
				return false;
		}
	}

	@Override
	public boolean isAlgorithmSupported(int algorithm, int mode)
	{
		// Normalizing first lets a specific variant be judged by its family.
		algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
		switch (algorithm)
		{
			case SBConstants.SB_ALGORITHM_PK_RSA :
			case SBConstants.SB_ALGORITHM_PK_DSA :
			case SBConstants.SB_ALGORITHM_PK_EC :
			case SBConstants.SB_ALGORITHM_PK_ECDSA :
				return true;
			default :
				// An HMAC counts as supported when its underlying hash is; an HMAC over SHA-256,
				// for example, is checked as SHA-256.
				if (SBConstants.isMACAlgorithm(algorithm))
					algorithm = SBConstants.getHashAlgorithmByHMACAlgorithm(algorithm);
				if (SBConstants.isHashAlgorithm(algorithm))
				{
					try
					{
						// The returned digest set is discarded; only whether the lookup throws
						// counts.
						TElBuiltInHashFunction.digests(algorithm);
						return true;
					}
					catch (EElBuiltInCryptoProviderError e)
					{
						return false;
					}
				}
				// An algorithm that is neither public-key nor hash falls through to the symmetric
				// list.
				return isSupportedSymmetric(algorithm);
		}
	}

	@Override
	public TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters parameters)
	{
		// EC and ECDSA both get the EC key class, which receives the normalized constant so it
		// knows which of the two it is; the error message reports the algorithm as passed in.
		int key = SBConstants.normalizeAlgorithmConstant(algorithm);
		switch (key)
		{
			case SBConstants.SB_ALGORITHM_PK_RSA :
				return new TElBuiltInRSACryptoKey(this);
			case SBConstants.SB_ALGORITHM_PK_DSA :
				return new TElBuiltInDSACryptoKey(this);
			case SBConstants.SB_ALGORITHM_PK_EC :
			case SBConstants.SB_ALGORITHM_PK_ECDSA :
				return new TElBuiltInECCryptoKey(this, key);
			default :
				if (isSupportedSymmetric(key))
					return new TElBuiltInSymmetricCryptoKey(this, key);
				throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}
	}

	/** The built-in public-key crypto for the algorithm and key, set up from the parameters. */
	protected TElBuiltInPublicKeyCrypto createPublicKeyCrypto(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		TElBuiltInPublicKeyCrypto crypto;
		// The crypto is chosen by the key's algorithm, not by the operation algorithm, so an RSA
		// key always gets an RSA crypto.
		switch (key.getAlgorithm())
		{
			case SBConstants.SB_ALGORITHM_PK_RSA :
				// Only operation algorithms 0 to 12, other than 4, 5 and 6, reach the RSA
				// constructor; any other value uses its default constructor.
				crypto = algorithm >= 0 && algorithm <= 12 && algorithm != 4 && algorithm != 5 && algorithm != 6
					? new TElBuiltInRSAPublicKeyCrypto(algorithm) : new TElBuiltInRSAPublicKeyCrypto();
				break;
			case SBConstants.SB_ALGORITHM_PK_DSA :
				crypto = new TElBuiltInDSAPublicKeyCrypto();
				break;
			case SBConstants.SB_ALGORITHM_PK_EC :
			case SBConstants.SB_ALGORITHM_PK_ECDSA :
				// EC keys of either constant get an ECDSA crypto.
				crypto = new TElBuiltInECDSAPublicKeyCrypto(SBConstants.SB_ALGORITHM_PK_ECDSA);
				break;
			default :
				throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}
		crypto.setCryptoProvider(this);
		crypto.setKeyMaterial(key);
		// The parameters are applied in order, so a later entry with the same id overrides an
		// earlier one; a null list is skipped, and ids the crypto type does not know are ignored.
		for (int i = 0; parameters != null && i < parameters.getCount(); i++)
		{
			byte[] id = parameters.getOID(i);
			byte[] value = parameters.getValue(i);
			// Input-is-hash applies to every crypto type; the remaining ids affect only RSA or
			// ECDSA, so a DSA crypto takes input-is-hash alone.
			if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
				crypto.setInputIsHash(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			else if (crypto instanceof TElBuiltInRSAPublicKeyCrypto)
			{
				TElBuiltInRSAPublicKeyCrypto rsa = (TElBuiltInRSAPublicKeyCrypto) crypto;
				if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
					rsa.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
				else if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
					rsa.setUseAlgorithmPrefix(SBCryptoProvUtils.getBoolFromBuffer(value, true));
				else if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
					rsa.setHashFuncOID(value);
				else if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
					rsa.setSaltSize(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
			}
			else if (crypto instanceof TElBuiltInECDSAPublicKeyCrypto)
			{
				TElBuiltInECDSAPublicKeyCrypto ec = (TElBuiltInECDSAPublicKeyCrypto) crypto;
				if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
					ec.setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
				else if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA)))
					ec.setPlainECDSA(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
		}
		return crypto;
	}

	static TElBuiltInPublicKeyCrypto crypto(TElCustomCryptoContext context)
	{
		// Throws when the context is not built-in or carries no public-key crypto, for example
		// when a context from hashInit is passed to encryptUpdate.
		if (!(context instanceof TElBuiltInCryptoContext) || ((TElBuiltInCryptoContext) context).FCrypto == null)
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		return ((TElBuiltInCryptoContext) context).FCrypto;
	}

	// Hands out the crypto's collected output: an empty buffer (or too small a size) asks for the size.
	static void takeOutput(TElBuiltInPublicKeyCrypto crypto, byte[][] buffer, int offset, int[] size)
	{
		byte[] out = crypto.FOutput;
		// size[0] comes in as the room the caller offers. With a null or empty buffer, or too
		// little room, it only reports the needed size and copies nothing: for 256 bytes of output
		// and size[0] of 100, size[0] becomes 256, and a second call offering 256 copies the
		// bytes.
		if (buffer[0] == null || buffer[0].length == 0 || size[0] < out.length)
		{
			size[0] = out.length;
			return;
		}
		SBUtils.sbMove(out, 0, buffer[0], offset, out.length);
		size[0] = out.length;
	}

	@Override
	public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = createPublicKeyCrypto(algorithm, key, parameters);
		c.encryptInit();
		// The context takes the crypto, and the context's Destroy destroys it.
		return new TElBuiltInCryptoContext(this, algorithm, c, null);
	}

	@Override
	public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = createPublicKeyCrypto(algorithm, key, parameters);
		c.decryptInit();
		return new TElBuiltInCryptoContext(this, algorithm, c, null);
	}

	@Override
	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = createPublicKeyCrypto(algorithm, key, parameters);
		c.signInit(detached);
		return new TElBuiltInCryptoContext(this, algorithm, c, null);
	}

	@Override
	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int sigOffset, int sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = createPublicKeyCrypto(algorithm, key, parameters);
		c.verifyInit(true, signature, sigOffset, sigSize);
		return new TElBuiltInCryptoContext(this, algorithm, c, null);
	}

	@Override
	public void encryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		crypto(context).encryptUpdate(inBuffer, inOffset, inSize);
		// The output size is zero because results appear only at the final call.
		outSize[0] = 0;
	}

	@Override
	public void decryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		crypto(context).decryptUpdate(inBuffer, inOffset, inSize);
		outSize[0] = 0;
	}

	@Override
	public void signUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		crypto(context).signUpdate(inBuffer, inOffset, inSize);
		outSize[0] = 0;
	}

	@Override
	public void verifyUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		crypto(context).verifyUpdate(inBuffer, inOffset, inSize);
		outSize[0] = 0;
	}

	@Override
	public void encryptFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = crypto(context);
		// The crypto is finished only once, so a size query followed by a copying call does not
		// run encryptFinal twice; the second call hands out the same FOutput.
		if (!c.FFinished)
		{
			c.encryptFinal();
			c.FFinished = true;
		}
		takeOutput(c, buffer, offset, size);
	}

	@Override
	public void decryptFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElBuiltInPublicKeyCrypto c = crypto(context);
		if (!c.FFinished)
		{
			c.decryptFinal();
			c.FFinished = true;
		}
		takeOutput(c, buffer, offset, size);
	}

	@Override
	public void signFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// Signing passes the caller's buffer and size straight to the crypto rather than through
		// takeOutput.
		crypto(context).signFinal(buffer, offset, size);
	}

	@Override
	public int verifyFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// The caller's buffer is not used; the signature was given at verifyInit, and the crypto's
		// result is returned as it stands.
		return crypto(context).verifyFinal();
	}

	@Override
	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// A hash context carries no public-key crypto; its hash function is built from the
		// algorithm, the parameters and the key.
		return new TElBuiltInCryptoContext(this, algorithm, null, new TElBuiltInHashFunction(algorithm, parameters, key));
	}

	static TElBuiltInHashFunction hash(TElCustomCryptoContext context)
	{
		// Throws when the context carries no hash, for example one made by signInit.
		if (!(context instanceof TElBuiltInCryptoContext) || ((TElBuiltInCryptoContext) context).FHash == null)
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		return ((TElBuiltInCryptoContext) context).FHash;
	}

	@Override
	public void hashUpdate(TElCustomCryptoContext context, byte[] buffer, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		hash(context).update(buffer, offset, size);
	}

	@Override
	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return hash(context).finish();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

/*
 * Runs sign, encrypt and decrypt through one helper that drives the provider's init, update and
 * final calls and remembers the last input and result. Since the caller asks first for the size
 * and then for the bytes, the second call gets the cached bytes instead of a new, possibly
 * different, result. The setters for key, input-is-hash and hash algorithm drop that cache,
 * because the result depends on them. Verification is not cached, and decryptKey builds a
 * symmetric key from the cached decryption.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Public-key operations (detached signing and verification, encryption, decryption) with a key
 * material, run by the key's crypto provider. The algorithm is a certificate algorithm id; with
 * input-is-hash the data given is the hash itself. Outputs follow the size rule: with outSize 0
 * the size needed is returned, otherwise the bytes written.
 */
public class TElPublicKeyCrypto extends TObject
{
	protected int FAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FInputIsHash;
	protected int FHashAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElCustomCryptoProvider FCryptoProvider;
	/**
	 * Operation code byte followed by a copy of the input bytes; FLastOutput is the result for
	 * exactly that input.
	 */
	protected byte[] FLastInput;
	protected byte[] FLastOutput;

	public TElPublicKeyCrypto()
	{
		super();
	}

	public TElPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		FAlgorithm = algorithm;
		FCryptoProviderManager = manager;
		FCryptoProvider = provider;
	}

	public TElPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		this(SBConstants.SB_ALGORITHM_UNKNOWN, manager, provider);
	}

	public TElPublicKeyMaterial getKeyMaterial() { return FKeyMaterial; }
	/**
	 * Each of these setters clears the cache, so a changed key or setting is never answered with
	 * an old result.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial value) { FKeyMaterial = value; FLastInput = null; FLastOutput = null; }
	public boolean getInputIsHash() { return FInputIsHash; }
	public void setInputIsHash(boolean value) { FInputIsHash = value; FLastInput = null; FLastOutput = null; }
	public int getHashAlgorithm() { return FHashAlgorithm; }
	public void setHashAlgorithm(int value) { FHashAlgorithm = value; FLastInput = null; FLastOutput = null; }

	/** Takes the algorithm parameters of the identifier (none for most algorithms). */
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
	}

	/** The operation parameters for the provider. */
	protected TElCPParameters parameters()
	{
		TElCPParameters p = new TElCPParameters();
		// Input-is-hash is always passed; the hash algorithm OID only when one was set.
		p.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(FInputIsHash), (byte) 0);
		if (FHashAlgorithm != SBConstants.SB_ALGORITHM_UNKNOWN)
			p.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlgorithm), (byte) 0);
		return p;
	}

	protected TElCustomCryptoKey key()
	{
		if (FKeyMaterial == null || FKeyMaterial.FCryptoKey == null)
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		return FKeyMaterial.FCryptoKey;
	}

	/**
	 * Returns the result length in both cases, copying only when outSize and the room after
	 * outOffset both suffice; for a 256-byte result, outSize 0 returns 256 and writes nothing,
	 * outSize 256 then copies it.
	 */
	static int output(byte[] result, byte[] out, int outOffset, int outSize)
	{
		if (outSize < result.length || out == null || out.length - outOffset < result.length)
			return result.length;
		SBUtils.sbMove(result, 0, out, outOffset, result.length);
		return result.length;
	}

	// Runs the operation once per input: the size query and the call that takes the bytes get the
	// same result (signatures are randomized).
	private byte[] cached(int op, byte[] in, int offset, int size)
	{
		// The leading operation byte keeps signing, encrypting and decrypting the same bytes apart
		// in the cache.
		byte[] input = SBUtils.sbConcatArrays((byte) op, SBUtils.cloneArray(in, offset, size));
		if (FLastInput != null && SBUtils.compareContent(FLastInput, input))
			return FLastOutput;
		TElCustomCryptoKey k = key();
		TElCustomCryptoProvider prov = k.getCryptoProvider();
		TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[1];
		byte[][] buf = {new byte[0]};
		int[] len = {0};
		try
		{
			if (op == 0)
			{
				ctx[0] = prov.signInit(FAlgorithm, k, true, parameters(), new TSBProgressFunc(), null);
				prov.signUpdate(ctx[0], in, offset, size, buf, 0, len, null, new TSBProgressFunc(), null);
				// Final is called twice: first with the empty buffer so the provider sets len to
				// the size needed, then with a buffer of that size to take the bytes.
				prov.signFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
				buf[0] = new byte[len[0]];
				prov.signFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
			}
			else
			{
				ctx[0] = op == 1 ? prov.encryptInit(FAlgorithm, 0, k, parameters(), new TSBProgressFunc(), null)
					: prov.decryptInit(FAlgorithm, 0, k, parameters(), new TSBProgressFunc(), null);
				if (op == 1)
					prov.encryptUpdate(ctx[0], in, offset, size, buf, 0, len, null, new TSBProgressFunc(), null);
				else
					prov.decryptUpdate(ctx[0], in, offset, size, buf, 0, len, null, new TSBProgressFunc(), null);
				if (op == 1)
					prov.encryptFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
				else
					prov.decryptFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
				buf[0] = new byte[len[0]];
				if (op == 1)
					prov.encryptFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
				else
					prov.decryptFinal(ctx[0], buf, 0, len, null, new TSBProgressFunc(), null);
			}
		}
		catch (IllegalAccessException | java.lang.reflect.InvocationTargetException | java.security.SignatureException e)
		{
			throw new EElBuiltInCryptoProviderError("Signing failed");
		}
		finally
		{
			// The context is released whether the operation succeeded or threw.
			if (ctx[0] != null)
				prov.releaseCryptoContext(ctx);
		}
		FLastInput = input;
		// Only the first len[0] bytes are the result.
		FLastOutput = SBUtils.cloneArray(buf[0], 0, len[0]);
		return FLastOutput;
	}

	public int signDetached(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		return output(cached(0, in, inOffset, inSize), out, outOffset, outSize);
	}

	public int encrypt(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		return output(cached(1, in, inOffset, inSize), out, outOffset, outSize);
	}

	public int decrypt(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		return output(cached(2, in, inOffset, inSize), out, outOffset, outSize);
	}

	public TSBPublicKeyVerificationResult verifyDetached(byte[] in, int inOffset, int inSize, byte[] signature, int sigOffset, int sigSize)
	{
		// Only a key whose public part is present can verify; otherwise key not found is returned
		// before key() could throw.
		if (FKeyMaterial == null || FKeyMaterial.FCryptoKey == null || !FKeyMaterial.FCryptoKey.getIsPublic())
			return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		TElCustomCryptoKey k = key();
		TElCustomCryptoProvider prov = k.getCryptoProvider();
		TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[1];
		try
		{
			ctx[0] = prov.verifyInit(FAlgorithm, k, signature, sigOffset, sigSize, parameters(), new TSBProgressFunc(), null);
			prov.verifyUpdate(ctx[0], in, inOffset, inSize, new byte[][]{new byte[0]}, 0, new int[]{0}, null, new TSBProgressFunc(), null);
			int r = prov.verifyFinal(ctx[0], new byte[][]{new byte[0]}, 0, new int[]{0}, null, new TSBProgressFunc(), null);
			// A zero from verifyFinal is a valid signature; any other value, or the provider's
			// invalid-signature exception, is an invalid one.
			return r == 0 ? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (EElCryptoProviderInvalidSignatureError e)
		{
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		finally
		{
			if (ctx[0] != null)
				prov.releaseCryptoContext(ctx);
		}
	}

	/**
	 * Decrypts an encrypted content key and returns it as a symmetric key material of the content
	 * algorithm, with the IV from the algorithm parameters.
	 */
	public TElKeyMaterial decryptKey(byte[] in, int inOffset, int inSize, byte[] algOID, byte[] algParams)
	{
		// Uses the same cache as decrypt, so decrypting the same bytes again reuses the stored key
		// bytes.
		byte[] value = cached(2, in, inOffset, inSize);
		TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(SBConstants.getAlgorithmByOID(algOID, false), FCryptoProviderManager, null);
		km.setKey(value);
		int[] bits = {0};
		byte[][] iv = {null};
		// The IV comes from the content algorithm's parameters.
		SBCryptoProvUtils.extractSymmetricCipherParams(algOID, algParams, bits, iv);
		km.setIV(iv[0]);
		return km;
	}
}

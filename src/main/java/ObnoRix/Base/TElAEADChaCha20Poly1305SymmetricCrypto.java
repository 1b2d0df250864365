/*
 * ChaCha20-Poly1305 decryption, with the stored AAD and tag passed to the javax.crypto cipher.
 * init clears FAADGiven, and giveAAD then passes the AAD once, before the first ciphertext or at
 * finalization. finalizeDecryption hands the stored tag to doFinal.
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * ChaCha20-Poly1305 (RFC 8439) by javax.crypto: the nonce is set on the crypto, the associated
 * data and, for decryption, the tag are given before the data.
 */
public class TElAEADChaCha20Poly1305SymmetricCrypto extends TElSymmetricCrypto
{
	protected byte[] FAAD = new byte[0];
	protected byte[] FTag = new byte[0];
	protected TSBPoly1305Mode FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	protected boolean FAADGiven;

	public TElAEADChaCha20Poly1305SymmetricCrypto()
	{
		super(SBConstants.SB_ALGORITHM_AEAD_CHACHA20_POLY1305, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
		FPadding = TSBSymmetricCipherPadding.cpNone;
	}

	public void setAAD(byte[] value) { FAAD = SBUtils.cloneArray(value); }
	public void setTag(byte[] value) { FTag = SBUtils.cloneArray(value); }
	public void setPoly1305Mode(TSBPoly1305Mode value) { FPoly1305Mode = value; }

	@Override
	protected String jceAlgorithm()
	{
		return "ChaCha20";
	}

	@Override
	protected String transformation()
	{
		return "ChaCha20-Poly1305";
	}

	@Override
	protected AlgorithmParameterSpec parameters()
	{
		// A nonce set on the crypto is used; without one, the key material's IV serves as the
		// nonce.
		return new IvParameterSpec(FNonce.length > 0 ? FNonce : FKeyMaterial.getIV());
	}

	@Override
	protected void init(int opMode)
	{
		// Cleared on each init so the freshly initialised cipher gets the AAD again;
		// Cipher.updateAAD must come before any data.
		FAADGiven = false;
		super.init(opMode);
	}

	private void giveAAD()
	{
		if (!FAADGiven && FAAD.length > 0)
			FCipher.updateAAD(FAAD);
		FAADGiven = true;
	}

	@Override
	public int decryptUpdate(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int outSize)
	{
		if (!FAssociatedData)
			giveAAD();
		return super.decryptUpdate(inBuffer, inOffset, inSize, outBuffer, outOffset, outSize);
	}

	/** Checks the tag and hands out the plaintext; a wrong tag raises EElSymmetricCryptoError. */
	@Override
	public int finalizeDecryption(byte[][] outBuffer, int outOffset, int outSize)
	{
		// Called here too, so the AAD reaches the cipher even when no data went through
		// decryptUpdate.
		giveAAD();
		try
		{
			// The cipher expects the tag after the ciphertext, so the stored tag is the last
			// input; doFinal checks it and returns the remaining plaintext.
			return put(FCipher.doFinal(FTag), outBuffer, outOffset);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError(e.getMessage());
		}
	}
}

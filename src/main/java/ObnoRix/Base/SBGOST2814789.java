package ObnoRix.Base;

import org.bouncycastle.crypto.engines.CryptoProWrapEngine;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithSBox;
import org.bouncycastle.crypto.params.ParametersWithUKM;

/**
 * GOST 28147-89 key wrapping with the CryptoPro algorithm (RFC 4357 6.3) and the CryptoPro-A
 * S-box: a 32-byte key wrapped under a 32-byte KEK and an 8-byte UKM gives 32 bytes and a 4-byte
 * MAC. The work is BouncyCastle's.
 */
public final class SBGOST2814789
{
	static CryptoProWrapEngine engine(boolean wrap, byte[] ukm, byte[] kek)
	{
		CryptoProWrapEngine e = new CryptoProWrapEngine();
		e.init(wrap, new ParametersWithUKM(new ParametersWithSBox(new KeyParameter(kek), GOST28147Engine.getSBox("E-A")), ukm));
		return e;
	}

	public static boolean keyWrapCryptoPro(byte[] ukm, byte[] cek, byte[] kek, byte[][] encKey, int[] encKeySize, byte[][] mac, int[] macSize)
	{
		byte[] w = engine(true, ukm, kek).wrap(cek, 0, cek.length);
		byte[][] out = {encKey[0], mac[0]};
		int[] sizes = {encKeySize[0], macSize[0]};
		boolean r = SBRSA.put(out, sizes, SBUtils.cloneArray(w, 0, 32), SBUtils.cloneArray(w, 32, 4));
		encKey[0] = out[0]; mac[0] = out[1];
		encKeySize[0] = sizes[0]; macSize[0] = sizes[1];
		return r;
	}

	/** Unwraps the key; false when the MAC does not match. */
	public static boolean keyUnwrapCryptoPro(byte[] ukm, byte[] encKey, byte[] kek, byte[] mac, byte[][] cek, int[] cekSize)
	{
		byte[] key;
		try
		{
			key = engine(false, ukm, kek).unwrap(SBUtils.sbConcatArrays(encKey, mac), 0, encKey.length + mac.length);
		}
		catch (org.bouncycastle.crypto.InvalidCipherTextException e)
		{
			return false;
		}
		cekSize[0] = Math.max(cekSize[0], key.length);
		return SBRSA.put(key, cek, 0, cekSize);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

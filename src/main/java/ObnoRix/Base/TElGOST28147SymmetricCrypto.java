/*
 * Decrypts GOST 28147-89 data as a stream. init builds a BouncyCastle CFB engine, either plain or
 * with key meshing, and keys it from FKeyMaterial's key and IV and from the S-box that sboxName
 * picks from FParamSet. decryptUpdate then feeds each chunk through that engine. The parameter set
 * and the meshing flag must be set before init, since init reads them only once.
 */
package ObnoRix.Base;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.StreamBlockCipher;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.GCFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithSBox;

/**
 * GOST 28147-89 in CFB mode with 64-bit feedback (RFC 4357), with the S-box of a parameter set
 * (CryptoPro A unless set) and, optionally, CryptoPro key meshing. The work is BouncyCastle's.
 */
public class TElGOST28147SymmetricCrypto extends TElSymmetricCrypto
{
	protected byte[] FParamSet = new byte[0];
	protected boolean FUseKeyMeshing;
	protected StreamBlockCipher FEngine;

	public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode mode)
	{
		super(SBConstants.SB_ALGORITHM_CNT_GOST_28147_1989, mode);
	}

	public void setParamSet(byte[] value) { FParamSet = SBUtils.cloneArray(value); }
	public void setUseKeyMeshing(boolean value) { FUseKeyMeshing = value; }

	/** The S-box name of the parameter set OID (RFC 4357 id-Gost28147-89-*-ParamSet). */
	static String sboxName(byte[] paramSet)
	{
		// The OID is matched as a dotted string, so "1.2.643.2.2.31.3" gives "E-C", and any OID
		// not listed here gives "E-A".
		switch (SBStrUtils.oidToStr(paramSet))
		{
			case "1.2.643.2.2.31.0" : return "E-TEST";
			case "1.2.643.2.2.31.2" : return "E-B";
			case "1.2.643.2.2.31.3" : return "E-C";
			case "1.2.643.2.2.31.4" : return "E-D";
			default : return "E-A";
		}
	}

	@Override
	protected void init(int opMode)
	{
		BlockCipher gost = new GOST28147Engine();
		// GCFBBlockCipher wraps the engine with CryptoPro key meshing; without meshing the engine
		// runs in CFB with 64-bit feedback, one full block.
		FEngine = FUseKeyMeshing ? new GCFBBlockCipher(gost) : new CFBBlockCipher(gost, 64);
		FEngine.init(opMode == javax.crypto.Cipher.ENCRYPT_MODE,
			new ParametersWithIV(new ParametersWithSBox(new KeyParameter(FKeyMaterial.getKey()), GOST28147Engine.getSBox(sboxName(FParamSet))), FKeyMaterial.getIV()));
	}

	@Override
	public int decryptUpdate(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int outSize)
	{
		// CFB works as a stream mode, so processBytes writes exactly inSize bytes and out can be
		// sized to the input.
		byte[] out = new byte[inSize];
		FEngine.processBytes(inBuffer, inOffset, inSize, out, 0);
		return put(out, outBuffer, outOffset);
	}

	@Override
	public int finalizeDecryption(byte[][] outBuffer, int outOffset, int outSize)
	{
		// No bytes are held back between decryptUpdate calls, so there is nothing left to flush
		// here.
		return 0;
	}
}

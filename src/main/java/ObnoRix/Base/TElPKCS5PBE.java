package ObnoRix.Base;

import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.freepascal.rtl.TObject;

/**
 * PKCS#5 password-based encryption (RFC 8018): derives keys from a password with PBKDF2, whose
 * pseudo-random function is an HMAC (HMAC-SHA1 unless set), over a salt and an iteration count.
 * The password is taken as UTF-8.
 */
public class TElPKCS5PBE extends TObject
{
	protected int FAlgorithm;
	protected int FHashAlgorithm;
	protected boolean FUseNewVersion;
	protected byte[] FSalt = new byte[0];
	protected int FIterationCount = 2048;
	protected int FPseudoRandomFunction = SBConstants.SB_ALGORITHM_MAC_HMACSHA1;

	public TElPKCS5PBE(int streamAlgorithm, int hashAlgorithm, boolean useNewVersion)
	{
		super();
		FAlgorithm = streamAlgorithm;
		FHashAlgorithm = hashAlgorithm;
		FUseNewVersion = useNewVersion;
	}

	public byte[] getSalt()
	{
		return SBUtils.cloneArray(FSalt);
	}

	public void setSalt(byte[] value)
	{
		FSalt = value == null ? new byte[0] : SBUtils.cloneArray(value);
	}

	public int getIterationCount()
	{
		return FIterationCount;
	}

	public void setIterationCount(int value)
	{
		FIterationCount = value;
	}

	public int getPseudoRandomFunction()
	{
		return FPseudoRandomFunction;
	}

	public void setPseudoRandomFunction(int value)
	{
		FPseudoRandomFunction = value;
	}

	/** A key of keyBits bits (a multiple of 8) derived from the password. */
	public byte[] deriveKey(String password, int keyBits)
	{
		int hash = SBConstants.getHashAlgorithmByHMACAlgorithm(FPseudoRandomFunction);
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(TElBuiltInHashFunction.digests(hash)[0]);
		gen.init(SBStrUtils.strToUTF8(password), FSalt, FIterationCount);
		return ((KeyParameter) gen.generateDerivedMacParameters(keyBits)).getKey();
	}
}

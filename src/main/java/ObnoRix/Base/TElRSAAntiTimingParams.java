package ObnoRix.Base;

import java.math.BigInteger;

import org.freepascal.rtl.TObject;

/**
 * Blinding values for an RSA private key (a random r with r^e mod n and its inverse), which hide
 * the timing of private-key operations. Ready once init has run for the key.
 */
public class TElRSAAntiTimingParams extends TObject
{
	protected boolean FInitialized;
	protected BigInteger FVI;
	protected BigInteger FVF;

	public TElRSAAntiTimingParams()
	{
		super();
	}

	public void init(byte[] modulus, byte[] pubExp)
	{
		BigInteger n = SBRSA.num(modulus);
		BigInteger r;
		do
			r = new BigInteger(n.bitLength() - 1, SBRandom.G_Random);
		while (r.signum() == 0 || !r.gcd(n).equals(BigInteger.ONE));
		FVI = r.modPow(SBRSA.num(pubExp), n);
		FVF = r.modInverse(n);
		FInitialized = true;
	}

	public void reset()
	{
		FVI = null;
		FVF = null;
		FInitialized = false;
	}

	public boolean getInitialized()
	{
		return FInitialized;
	}
}

package ObnoRix.Base;

import java.math.BigInteger;

import org.freepascal.rtl.TObject;

/**
 * Completes public-key operations whose expensive part a computation token ran ahead of time.
 */
public class TElPublicKeyAsyncCalculator extends TObject
{
	public TElPublicKeyAsyncCalculator()
	{
		super();
	}

	/**
	 * Ends a DSA signature begun by a DSA-sign token (which holds k, p, q, g and r = (g^k mod p)
	 * mod q): s = k^-1 (H + x r) mod q, H being the leftmost bits of the hash (FIPS 186).
	 */
	public void endDSASigning(TElPublicKeyComputationToken token, TLInt x, byte[] hash, int offset, int size, TLInt r, TLInt s)
	{
		if (token.FTokenType != TSBPublicKeyComputationTokenType.pctDSASign || !token.waitFor())
			throw new EElPublicKeyAsyncCalculatorError("Invalid computation token");
		BigInteger q = SBMath.toBig(token.FDSAQ);
		BigInteger k = SBMath.toBig(token.FDSAK).mod(q);
		BigInteger rv = SBMath.toBig(token.FDSAR);
		byte[] h = SBUtils.cloneArray(hash, offset, Math.min(size, (q.bitLength() + 7) / 8));
		BigInteger hv = new BigInteger(1, h);
		if (h.length * 8 > q.bitLength())
			hv = hv.shiftRight(h.length * 8 - q.bitLength());
		BigInteger sv = k.modInverse(q).multiply(hv.add(SBMath.toBig(x).multiply(rv))).mod(q);
		SBMath.setBig(new TLInt[]{r}, rv);
		SBMath.setBig(new TLInt[]{s}, sv);
	}
}

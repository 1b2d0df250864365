/*
 * Keeps the DSA domain parameters p, q and g as unsigned big-endian bytes. loadParameters fills
 * them from a parameter sequence and writeParameters encodes them back; assign and the setters
 * pass arrays through SBUtils.cloneArray.
 */
package ObnoRix.Base;

import java.math.BigInteger;

/**
 * The identifier of DSA keys and signatures; the key identifier may carry the domain parameters
 * Dss-Parms SEQUENCE { p, q, g }.
 */
public class TElDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected byte[] FP = new byte[0];
	protected byte[] FQ = new byte[0];
	protected byte[] FG = new byte[0];

	public TElDSAAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
	}

	public byte[] getP() { return FP; }
	public void setP(byte[] value) { FP = SBUtils.cloneArray(value); }
	public byte[] getQ() { return FQ; }
	public void setQ(byte[] value) { FQ = SBUtils.cloneArray(value); }
	public byte[] getG() { return FG; }
	public void setG(byte[] value) { FG = SBUtils.cloneArray(value); }

	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		super.assign(source);
		if (source instanceof TElDSAAlgorithmIdentifier)
		{
			TElDSAAlgorithmIdentifier s = (TElDSAAlgorithmIdentifier) source;
			FP = SBUtils.cloneArray(s.FP);
			FQ = SBUtils.cloneArray(s.FQ);
			FG = SBUtils.cloneArray(s.FG);
		}
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		FP = FQ = FG = new byte[0];
		BigInteger[] v = params != null && params.checkType((byte) 48, true) ? SBRSA.integers(params.saveToBuffer()) : null;
		// Only a sequence that yields exactly three integers is taken. Two or four integers, a
		// non-sequence tag or null leave all three parameters empty.
		if (v != null && v.length == 3)
		{
			FP = SBRSA.unsigned(v[0]);
			FQ = SBRSA.unsigned(v[1]);
			FG = SBRSA.unsigned(v[2]);
		}
	}

	@Override
	public byte[] writeParameters()
	{
		// An empty p means the identifier carries no parameters, so nothing is written. Otherwise
		// BigInteger(1, ...) reads each array as unsigned, so a leading high bit does not make the
		// value negative.
		if (FP.length == 0)
			return new byte[0];
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		SBRSA.integer(seq, new BigInteger(1, FP));
		SBRSA.integer(seq, new BigInteger(1, FQ));
		SBRSA.integer(seq, new BigInteger(1, FG));
		return seq.saveToBuffer();
	}
}

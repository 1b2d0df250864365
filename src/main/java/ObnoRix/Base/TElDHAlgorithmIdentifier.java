/*
 * Holds the X9.42 Diffie-Hellman domain parameters p, g and q as unsigned big-endian bytes.
 * loadParameters fills them after the base class's own loadParameters has run; any failed check
 * leaves all three empty.
 */
package ObnoRix.Base;

import java.math.BigInteger;

/**
 * The identifier of Diffie-Hellman public keys (X9.42 dhpublicnumber) with the domain
 * parameters SEQUENCE { p, g, q, ... }.
 */
public class TElDHAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected byte[] FP = new byte[0];
	protected byte[] FG = new byte[0];
	protected byte[] FQ = new byte[0];

	public TElDHAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_DH));
	}

	public byte[] getP() { return FP; }
	public byte[] getG() { return FG; }
	public byte[] getQ() { return FQ; }

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		super.loadParameters(params);
		FP = FG = FQ = new byte[0];
		if (params == null || !params.checkType((byte) 48, true))
			return;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) params;
		byte[][] v = new byte[3][];
		// Fields are read by position as p, g, q. A missing field, or one that is not an INTEGER,
		// leaves that value empty, so a two-field sequence gives an empty q.
		for (int i = 0; i < 3; i++)
			v[i] = i < seq.getCount() && seq.getField(i).checkType((byte) 2, false)
				? SBRSA.unsigned(new BigInteger(((TElASN1SimpleTag) seq.getField(i)).getContent())) : new byte[0];
		FP = v[0];
		FG = v[1];
		FQ = v[2];
	}
}

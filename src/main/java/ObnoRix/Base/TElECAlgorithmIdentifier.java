/*
 * Carries an EC key algorithm identifier whose only kept parameter is the named curve, read from
 * and written as a bare OBJECT IDENTIFIER.
 */
package ObnoRix.Base;

/**
 * The identifier of EC public keys (RFC 5480): id-ecPublicKey with the named curve's OID as its
 * parameters.
 */
public class TElECAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected byte[] FCurveOID = new byte[0];

	public TElECAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_KEY));
	}

	public byte[] getCurveOID() { return FCurveOID; }
	public void setCurveOID(byte[] value) { FCurveOID = SBUtils.cloneArray(value); }

	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		super.assign(source);
		if (source instanceof TElECAlgorithmIdentifier)
			FCurveOID = SBUtils.cloneArray(((TElECAlgorithmIdentifier) source).FCurveOID);
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		super.loadParameters(params);
		// Only an OID parameter (tag 6) is kept; absent parameters or any other form leave the
		// curve OID empty instead of keeping an old value.
		FCurveOID = params != null && params.checkType((byte) 6, false) ? ((TElASN1SimpleTag) params).getContent() : new byte[0];
	}

	@Override
	public byte[] writeParameters()
	{
		// With no curve set, the base class's parameter encoding is used instead.
		if (FCurveOID.length == 0)
			return super.writeParameters();
		return SBRSA.wrap((byte) 6, FCurveOID);
	}
}

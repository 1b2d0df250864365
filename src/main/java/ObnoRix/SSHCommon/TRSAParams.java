/*
 * Record holding an RSA modulus and public and private exponents as TLInt values.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TLInt;

import org.freepascal.rtl.FpcBaseRecordType;

// Class representing RSA algorithm parameters.
public final class TRSAParams extends FpcBaseRecordType
{
	public TLInt Modulus;
	public TLInt PublicExponent;
	public TLInt PrivateExponent;
	
	/**
	 * Copies the three references into dst, which must be a TRSAParams; both records then share
	 * the same TLInt objects.
	 */
	public final void fpcDeepCopy(FpcBaseRecordType _dst)
	{
		TRSAParams dst = (TRSAParams)(_dst);
		dst.Modulus = Modulus;
		dst.PublicExponent = PublicExponent;
		dst.PrivateExponent = PrivateExponent;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TRSAParams()
	{
	}
	
}

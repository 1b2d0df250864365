/*
 * Holds the two dates that bound a certificate's validity. fpcDeepCopy copies both Date references
 * into another TValidity, so the two records then share the same Date objects.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A certificate's validity period.
 */
public final class TValidity extends FpcBaseRecordType
{
	public java.util.Date NotBefore = SBUtils.emptyDateTime();
	public java.util.Date NotAfter = SBUtils.emptyDateTime();

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TValidity Dest = (TValidity) _Dest;
		Dest.NotBefore = NotBefore;
		Dest.NotAfter = NotAfter;
	}
}

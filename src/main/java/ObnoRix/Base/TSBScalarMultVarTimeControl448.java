/*
 * Package-private record of two int fields, Power and AddEnd, with a deep copy that writes both
 * values into another record of the same type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final  class TSBScalarMultVarTimeControl448 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int Power ;
	public int AddEnd ;
	public TSBScalarMultVarTimeControl448()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TSBScalarMultVarTimeControl448 Dest = (TSBScalarMultVarTimeControl448) _Dest;
		Dest.Power = Power;
		Dest.AddEnd = AddEnd;
	}

}

package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * One state of the Rabbit stream cipher (SBRabbit): the eight state words X, the eight counter
 * words C, the counter carry bit (Carry) and the key as eight 16-bit words (K).
 */
public final  class Rabbit_Instance extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int[] X = new int[8] ;
	public int[] C = new int[8] ;
	public int Carry ;
	public int[] K = new int[8] ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		Rabbit_Instance Dest = (Rabbit_Instance) _Dest;
		system.fpc_copy_shallow_array(X, Dest.X, -1, -1);
		system.fpc_copy_shallow_array(C, Dest.C, -1, -1);
		Dest.Carry = Carry;
		system.fpc_copy_shallow_array(K, Dest.K, -1, -1);
	}

}

package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A Rabbit stream cipher context (SBRabbit): the working state (Rabbit) and the state right after
 * the key set-up (Rabbit_Master), from which each IV set-up starts.
 */
public final  class Rabbit_Context extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public Rabbit_Instance Rabbit = new Rabbit_Instance() ;
	public Rabbit_Instance Rabbit_Master = new Rabbit_Instance() ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		Rabbit_Context Dest = (Rabbit_Context) _Dest;
		Rabbit.fpcDeepCopy(Dest.Rabbit);
		Rabbit_Master.fpcDeepCopy(Dest.Rabbit_Master);
	}

}

package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * The working buffer of the CAST-128 key schedule (SBCAST128.expandKey): 32 bytes as eight
 * big-endian 32-bit words, the key words x in Buf[0..3] and z in Buf[4..7].
 */
public final  class ExpandKeyState extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int[] Buf = new int[8] ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		ExpandKeyState Dest = (ExpandKeyState) _Dest;
		system.fpc_copy_shallow_array(Buf, Dest.Buf, -1, -1);
	}

}

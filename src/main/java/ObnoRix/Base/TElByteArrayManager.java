package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The shared manager object of a unit's byte buffers (SBSSHCommon keeps one, registered as a
 * global object). Its buffers are plain byte arrays, which the JVM allocates and reclaims.
 */
public class TElByteArrayManager extends TObject
{
	static {fpc_init_typed_consts_helper();};

	public  TElByteArrayManager()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

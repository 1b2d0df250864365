package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The common base of ObnoRix's classes.
 */
public class TSBBaseObject extends TObject
{
	static {fpc_init_typed_consts_helper();};

	public  TSBBaseObject()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

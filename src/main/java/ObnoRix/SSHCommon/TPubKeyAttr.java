/*
 * Holds one public key attribute: name, value and mandatory flag, with no methods of its own.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

class TPubKeyAttr extends TObject
{
	protected boolean FMandatory;
	protected String FName;
	protected String FValue;
	
	
	protected static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TPubKeyAttr()
	{
	}
	
}

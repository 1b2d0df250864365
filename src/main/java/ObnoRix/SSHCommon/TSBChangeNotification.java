/*
 * Holds one terminal change event, set fresh by the constructor; TElTerminalInfo frees these items
 * when it clears its notification list.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

public class TSBChangeNotification extends TObject
{
	public TSBTerminalChangeNotificationEvent E;
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TSBChangeNotification()
	{
		super();
		E = new TSBTerminalChangeNotificationEvent();
	}
	
}

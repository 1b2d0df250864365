/*
 * Wraps a void callback that receives a sender, a host name, an int port and a TSBBoolean named
 * Cancel. invoke boxes the port as an Integer, and int.class in the constructor's class list
 * matches the primitive Callback parameter.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSocksConnectEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbSocksConnectEventCallback(TObject Sender, String Host, int Port, TSBBoolean Cancel);
	}

	public final void invoke(TObject Sender, String Host, int Port, TSBBoolean Cancel)
	{
		invokeObjectFunc(new Object[]{Sender, Host, Port, Cancel});
	}

	public TSBSocksConnectEvent(Callback aCallback)
	{
        new FpcBaseProcVarType(aCallback,"tsbSocksConnectEventCallback", new Class[]{TObject.class,String.class,int.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSocksConnectEvent()
	{
		super();
	}

	public TSBSocksConnectEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSocksConnectEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}

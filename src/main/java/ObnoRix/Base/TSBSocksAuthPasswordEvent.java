/*
 * Wraps a void callback that receives a sender, a user name, a password string and a TSBBoolean
 * named Cancel. invoke passes them in that order through invokeObjectFunc; any cancel decision
 * comes back through the Cancel object the caller still holds.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBSocksAuthPasswordEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbSocksAuthPasswordEventCallback(TObject Sender, String User, String Password, TSBBoolean Cancel);
	}

	public final void invoke(TObject Sender, String User, String Password, TSBBoolean Cancel)
	{
		invokeObjectFunc(new Object[]{Sender, User, Password, Cancel});
	}

	public TSBSocksAuthPasswordEvent(Callback aCallback)
	{
        new FpcBaseProcVarType(aCallback,"tsbSocksAuthPasswordEventCallback", new Class[]{TObject.class,String.class,String.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSocksAuthPasswordEvent()
	{
		super();
	}

	public TSBSocksAuthPasswordEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSocksAuthPasswordEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}

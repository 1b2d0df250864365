/*
 * Wraps a void callback given a sender, suggested and chosen int arrays and a cancel flag. invoke
 * hands the callback a copy of Suggested but the caller's own Chosen array, so the callback's
 * writes reach Chosen and never the caller's Suggested.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final  class TSBSocksAuthMethodChooseEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbSocksAuthMethodChooseEventCallback(TObject Sender, int[] Suggested, int[] Chosen, TSBBoolean Cancel);
	}

	public final void invoke(TObject Sender, int[] Suggested, int[] Chosen, TSBBoolean Cancel)
	{
    // Sizes the copy at zero when Suggested is null.
    int[] __Suggested = new int[Suggested != null ? Suggested.length : 0];
    system.fpc_copy_shallow_array(Suggested, __Suggested, -1, -1);
		invokeObjectFunc(new Object[]{Sender, __Suggested, Chosen, Cancel});
	}

	public TSBSocksAuthMethodChooseEvent(Callback aCallback) throws ClassNotFoundException
	{
        // "[I" resolves to int[].class, used for both array parameters.
        new FpcBaseProcVarType(aCallback,"tsbSocksAuthMethodChooseEventCallback", new Class[]{TObject.class,Class.forName("[I"),Class.forName("[I"),TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBSocksAuthMethodChooseEvent()
	{
		super();
	}

	public TSBSocksAuthMethodChooseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSocksAuthMethodChooseEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}

/*
 * Wraps a void callback that receives a sender, public key material and a TSBBoolean named
 * Validate. invoke passes the three in that order and ignores what invokeObjectFunc returns; any
 * outcome travels back through the Validate object, which the caller still holds.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBRawPublicKeyValidateEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbRawPublicKeyValidateEventCallback(TObject Sender, TElPublicKeyMaterial KeyMaterial, TSBBoolean Validate);
	}

	public final void invoke(TObject Sender, TElPublicKeyMaterial KeyMaterial, TSBBoolean Validate)
	{
		invokeObjectFunc(new Object[]{Sender, KeyMaterial, Validate});
	}

	public TSBRawPublicKeyValidateEvent(Callback aCallback)
	{
        // Parameter classes follow the same order as the Callback signature.
        new FpcBaseProcVarType(aCallback,"tsbRawPublicKeyValidateEventCallback", new Class[]{TObject.class,TElPublicKeyMaterial.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBRawPublicKeyValidateEvent()
	{
		super();
	}

	public TSBRawPublicKeyValidateEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBRawPublicKeyValidateEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}

/*
 * Wraps a void callback that receives a key byte array with its size, a two-dimensional byte array
 * of input data with its size, and a further data size. invoke passes the arrays themselves, so
 * the callback can overwrite the caller's key and data in place, including an inner array of
 * InData.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final  class TSBSymmetricCryptoProcessingFunction extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbSymmetricCryptoProcessingFunctionCallback(byte[] Key, int KeySize, byte[][] InData, int InDataSize, int DataSize);
	}

	public final void invoke(byte[] Key, int KeySize, byte[][] InData, int InDataSize, int DataSize)
	{
		invokeObjectFunc(new Object[]{Key, KeySize, InData, InDataSize, DataSize});
	}

	public TSBSymmetricCryptoProcessingFunction(Callback aCallback) throws ClassNotFoundException
	{
        // "[B" and "[[B" resolve to byte[].class and byte[][].class; Class.forName's checked
        // ClassNotFoundException is why this constructor declares it.
        new FpcBaseProcVarType(aCallback,"tsbSymmetricCryptoProcessingFunctionCallback", new Class[]{Class.forName("[B"),int.class,Class.forName("[[B"),int.class,int.class}).method.fpcDeepCopy(method);
	}

	public TSBSymmetricCryptoProcessingFunction()
	{
		super();
	}

	public TSBSymmetricCryptoProcessingFunction(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSymmetricCryptoProcessingFunction(TMethod aMethod)
	{
		super(aMethod);
	}

}

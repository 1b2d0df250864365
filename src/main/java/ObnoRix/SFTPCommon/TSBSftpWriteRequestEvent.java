/*
 * Wraps a handler that receives a sender, a byte-array handle, a byte-array algorithm, an int hash
 * size, a long offset, an int length and a text flag, and returns an int that invoke unboxes.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpWriteRequestEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		int
		tsbSftpWriteRequestEventCallback(TObject sender, byte[] handle, byte[] algorithm, int hash_size, long offset, int length, boolean is_text_data);
	}

	public final int
	invoke(TObject sender, byte[] handle, byte[] algorithm, int hash_size, long offset, int length, boolean is_text_data)
	{
		// The seven values go in Callback order: the offset is autoboxed to Long while the ints
		// and the flag are boxed explicitly, and each slot must agree with the matching argTypes
		// entry.
		Object[] args = new Object[] {sender, handle, algorithm, Integer.valueOf(hash_size), offset, Integer.valueOf(length), Boolean.valueOf(is_text_data)};
		int result = ((Integer)invokeObjectFunc(args)).intValue();
		return result;
	}

	public TSBSftpWriteRequestEvent()
	{
		super();
	}

	public TSBSftpWriteRequestEvent(Callback fpcDeepCopy)
		throws ClassNotFoundException
	{
		Class<?>[] argTypes = {TObject.class, Class.forName("[B"), Class.forName("[B"), int.class, long.class, int.class, boolean.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpWriteRequestEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpWriteRequestEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpWriteRequestEvent(TMethod _m)
	{
		super(_m);
	}
}

package org.freepascal.rtl;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves: TMethod, a
 * method pointer. code is the resolved java.lang.reflect.Method (null while the pointer is
 * unassigned), data the object (or, for class methods, the Class) it is called on.
 */
public class TMethod
{
	public Object code;
	public Object data;

	public TMethod()
	{
	}

	// Copies this pointer into the given destination.
	public void fpcDeepCopy(TMethod dst)
	{
		dst.code = code;
		dst.data = data;
	}
}

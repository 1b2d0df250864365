package org.freepascal.rtl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves:
 * FpcBaseProcVarType, the base of procedural (event) types. It holds a method pointer: the target
 * object and the method of its class with exactly the given name and parameter types, found by
 * reflection. For a class method the target is the Class itself and the method is static, with the
 * class as its first parameter; the class is passed in front of the call's arguments.
 */
public class FpcBaseProcVarType
{
	public TMethod method = new TMethod();

	public FpcBaseProcVarType()
	{
	}

	public FpcBaseProcVarType(TMethod aMethod)
	{
		aMethod.fpcDeepCopy(method);
	}

	public FpcBaseProcVarType(Object target, String methodName, Class[] paramTypes)
	{
		Class<?> start = target instanceof Class ? (Class<?>) target : target.getClass();
		Method m = find(start, methodName, paramTypes);
		if (m == null)
			throw new IllegalArgumentException("no method " + methodName + " in " + start.getName());
		try
		{
			m.setAccessible(true);
		}
		catch (RuntimeException e)
		{
			// public methods of public types need no access override
		}
		method.code = m;
		method.data = target;
	}

	private static Method find(Class<?> start, String name, Class[] paramTypes)
	{
		for (Class<?> c = start; c != null; c = c.getSuperclass())
		{
			try
			{
				return c.getDeclaredMethod(name, paramTypes);
			}
			catch (NoSuchMethodException e)
			{
				// look further up
			}
		}
		try
		{
			return start.getMethod(name, paramTypes);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	// Copies this method pointer into dst.
	public void fpcDeepCopy(FpcBaseProcVarType dst)
	{
		method.fpcDeepCopy(dst.method);
	}

	// Calls the method on its target; exceptions it raises pass through unchanged.
	public Object invokeObjectFunc(Object[] args)
	{
		Method m = (Method) method.code;
		if (m == null)
			throw new NullPointerException("procedural variable not assigned");
		Object target = method.data;
		if (Modifier.isStatic(m.getModifiers()) && target instanceof Class && m.getParameterCount() == args.length + 1)
		{
			Object[] all = new Object[args.length + 1];
			all[0] = target;
			System.arraycopy(args, 0, all, 1, args.length);
			args = all;
		}
		try
		{
			return m.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw FpcBaseProcVarType.<RuntimeException>sneaky(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneaky(Throwable t) throws T
	{
		throw (T) t;
	}
}

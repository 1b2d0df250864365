package org.freepascal.rtl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves:
 * FpcBaseRecordType, the base of Pascal records. A record has value semantics: clone gives a copy,
 * fpcDeepCopy copies this record's fields into another record of the same type (records nested in
 * it are copied too). Records override both where their fields need more.
 */
public abstract class FpcBaseRecordType
{
	public FpcBaseRecordType()
	{
	}

	// A new record of the same type (made with its no-argument constructor) holding a copy of
	// this one.
	@Override
	public Object clone()
	{
		try
		{
			java.lang.reflect.Constructor<? extends FpcBaseRecordType> ctor = getClass().getDeclaredConstructor();
			ctor.setAccessible(true);
			FpcBaseRecordType copy = ctor.newInstance();
			fpcDeepCopy(copy);
			return copy;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// Copies this record's fields into dst.
	public void fpcDeepCopy(FpcBaseRecordType dst)
	{
		try
		{
			for (Class<?> c = getClass(); c != FpcBaseRecordType.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
				{
					if (Modifier.isStatic(f.getModifiers()))
						continue;
					f.setAccessible(true);
					Object v = f.get(this);
					if (v instanceof FpcBaseRecordType)
						v = ((FpcBaseRecordType) v).clone();
					f.set(dst, v);
				}
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

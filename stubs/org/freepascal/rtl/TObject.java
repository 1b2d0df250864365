package org.freepascal.rtl;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves: TObject,
 * the root of every Pascal class. Destroy is the virtual destructor; Free disposes of the object by
 * calling it.
 */
public class TObject
{
	public TObject()
	{
	}

	public void Destroy()
	{
	}

	public void Free()
	{
		Destroy();
	}
}

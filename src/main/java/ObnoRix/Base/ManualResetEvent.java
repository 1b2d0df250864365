package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An event that stays signaled from set() until reset(); waitOne returns at once while it is
 * signaled and otherwise waits for set().
 */
public class ManualResetEvent extends TObject
{
	protected boolean FSignaled;

	public ManualResetEvent(boolean initialState)
	{
		super();
		FSignaled = initialState;
	}

	public synchronized void set()
	{
		FSignaled = true;
		notifyAll();
	}

	public synchronized void reset()
	{
		FSignaled = false;
	}

	/**
	 * An interrupt ends the wait early and stays set on the thread.
	 */
	public synchronized void waitOne()
	{
		try
		{
			while (!FSignaled)
				wait();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits at most timeout milliseconds; true when the event was signaled.
	 */
	public synchronized boolean waitOne(int timeout)
	{
		long deadline = System.currentTimeMillis() + timeout;
		try
		{
			while (!FSignaled)
			{
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					break;
				wait(left);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return FSignaled;
	}
}

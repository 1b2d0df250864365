package ObnoRix.Base;

/**
 * Threading helpers.
 */
public final class SBThreading
{
	static {fpc_init_typed_consts_helper();};

	// Suspends the calling thread for the given milliseconds; 0 only yields. An interrupt ends the
	// wait early and stays set on the thread.
	public static void sleep(int milliseconds)
	{
		try
		{
			if (milliseconds <= 0)
				Thread.yield();
			else
				Thread.sleep(milliseconds);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}

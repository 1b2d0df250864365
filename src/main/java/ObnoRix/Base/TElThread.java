package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A thread running execute() on a java.lang.Thread. Created suspended, it starts on resume();
 * terminate() only asks execute to stop, which it sees through getTerminated().
 */
public class TElThread extends TObject
{
	protected final Thread FThread;
	protected volatile boolean FTerminated;
	protected boolean FFreeOnTerminate;
	protected boolean FStarted;

	public TElThread()
	{
		this(false);
	}

	public TElThread(boolean createSuspended)
	{
		super();
		FThread = new Thread(this::run);
		FThread.setDaemon(true);
		if (!createSuspended)
			resume();
	}

	private void run()
	{
		try
		{
			execute();
		}
		finally
		{
			if (FFreeOnTerminate)
				Free();
		}
	}

	protected void execute()
	{
	}

	public synchronized void resume()
	{
		if (!FStarted)
		{
			FStarted = true;
			FThread.start();
		}
	}

	public void terminate()
	{
		FTerminated = true;
	}

	public boolean getTerminated()
	{
		return FTerminated;
	}

	public void setFreeOnTerminate(boolean value)
	{
		FFreeOnTerminate = value;
	}

	/** Waits until execute has returned. */
	public void waitFor()
	{
		try
		{
			if (FStarted)
				FThread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}

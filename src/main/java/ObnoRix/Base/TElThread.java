package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A thread of the library (Pascal's TThread) over a java.lang.Thread: execute runs on it once it
 * is started. Created suspended, it starts with resume(); created running, it starts at the end of
 * this constructor, before a subclass constructor has run, so subclasses that set fields first
 * create it suspended. terminate() only asks execute to stop: execute polls getTerminated().
 * waitFor waits for execute to return. With FreeOnTerminate set, the thread frees the object when
 * execute ends; otherwise Destroy asks it to stop and waits for it. The thread is a daemon, so it
 * does not keep the process alive.
 */
public abstract class TElThread extends TObject
{
	static {fpc_init_typed_consts_helper();};

	// Methods handed to synchronize run one at a time under this lock.
	static final Object G_SynchronizeLock = new Object();

	final Thread FThread;
	volatile boolean FTerminated;
	volatile boolean FFreeOnTerminate;
	boolean FStarted;

	public TElThread()
	{
		this(true);
	}

	public TElThread(boolean createSuspended)
	{
		FThread = new Thread(this::run, getClass().getSimpleName());
		FThread.setDaemon(true);
		if (!createSuspended)
			resume();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// The thread's work.
	protected abstract void execute();

	final void run()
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

	// Starts the thread; once started, nothing more happens.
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

	// Runs method while no other thread runs one handed to synchronize.
	protected void synchronize(TThreadMethod method)
	{
		synchronized (G_SynchronizeLock)
		{
			method.invoke();
		}
	}

	// Waits until execute has returned (at once when the thread never started, or on itself).
	public void waitFor()
	{
		boolean started;
		synchronized (this)
		{
			started = FStarted;
		}
		if (started && Thread.currentThread() != FThread)
		{
			try
			{
				FThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	// Asks a running thread to stop and waits for it.
	@Override
	public void Destroy()
	{
		terminate();
		waitFor();
		super.Destroy();
	}

}

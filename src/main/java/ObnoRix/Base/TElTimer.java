package ObnoRix.Base;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.freepascal.rtl.TObject;

/**
 * Calls OnTimer every Interval milliseconds on a timer thread while enabled. An interval of 0
 * fires nothing. With RecreateThreads the thread ends whenever the timer is disabled and a new
 * one starts when it is enabled again; otherwise one thread serves until Destroy.
 */
public class TElTimer extends TObject
{
	protected int FInterval;
	protected boolean FEnabled;
	protected boolean FRecreateThreads;
	protected TNotifyEvent FOnTimer = new TNotifyEvent();
	protected ScheduledExecutorService FThread;
	protected ScheduledFuture<?> FTask;

	public TElTimer()
	{
		super();
	}

	public synchronized boolean getEnabled()
	{
		return FEnabled;
	}

	public synchronized void setEnabled(boolean value)
	{
		if (value == FEnabled)
			return;
		FEnabled = value;
		if (value)
			start();
		else
			stop();
	}

	public synchronized void setInterval(int value)
	{
		FInterval = value;
		if (FEnabled)
		{
			stop();
			start();
		}
	}

	public synchronized void setRecreateThreads(boolean value)
	{
		FRecreateThreads = value;
	}

	public void setOnTimer(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnTimer);
	}

	protected void start()
	{
		if (FInterval <= 0)
			return;
		if (FThread == null)
			FThread = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "TElTimer");
				t.setDaemon(true);
				return t;
			});
		FTask = FThread.scheduleWithFixedDelay(this::tick, FInterval, FInterval, TimeUnit.MILLISECONDS);
	}

	protected void stop()
	{
		if (FTask != null)
			FTask.cancel(false);
		FTask = null;
		if (FRecreateThreads && FThread != null)
		{
			FThread.shutdown();
			FThread = null;
		}
	}

	protected void tick()
	{
		if (FOnTimer.method.code != null)
			FOnTimer.invoke(this);
	}

	@Override
	public void Destroy()
	{
		synchronized (this)
		{
			FEnabled = false;
			stop();
			if (FThread != null)
				FThread.shutdown();
			FThread = null;
		}
		super.Destroy();
	}
}

package ObnoRix.Base;

import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.TObject;

/**
 * A lock one thread holds at a time, over a ReentrantLock: acquire waits for it, release gives
 * it back; the holding thread may acquire it again and then releases it as often.
 */
public class TElCriticalSection extends TObject
{
	protected final ReentrantLock FLock = new ReentrantLock();

	public TElCriticalSection()
	{
		super();
	}

	public void acquire()
	{
		FLock.lock();
	}

	public void release()
	{
		FLock.unlock();
	}
}

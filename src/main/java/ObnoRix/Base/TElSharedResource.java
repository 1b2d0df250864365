package ObnoRix.Base;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.TObject;

/**
 * A many-readers/one-writer lock. waitToRead and waitToWrite take it shared or exclusive, done
 * releases the one the calling thread took last; both nest within a thread, and a writer may
 * also read. While disabled (setEnabled(false)) nothing is locked.
 */
public class TElSharedResource extends TObject
{
	protected final ReentrantReadWriteLock FLock = new ReentrantReadWriteLock();
	// What each thread took, innermost last: the lock taken, or null when disabled at the time.
	protected final ThreadLocal<ArrayDeque<Object>> FTaken = ThreadLocal.withInitial(ArrayDeque::new);
	protected volatile boolean FEnabled = true;

	public TElSharedResource()
	{
		super();
	}

	public void waitToRead()
	{
		take(FLock.readLock());
	}

	public void waitToWrite()
	{
		take(FLock.writeLock());
	}

	protected void take(java.util.concurrent.locks.Lock lock)
	{
		if (FEnabled)
		{
			lock.lock();
			FTaken.get().push(lock);
		}
		else
			FTaken.get().push(this);
	}

	public void done()
	{
		Object taken = FTaken.get().pop();
		if (taken != this)
			((java.util.concurrent.locks.Lock)taken).unlock();
	}

	public boolean getEnabled()
	{
		return FEnabled;
	}

	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
}

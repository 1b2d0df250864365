package ObnoRix.Base;

import java.util.HashMap;
import java.util.Map;

import org.freepascal.rtl.TObject;

/**
 * Shares CNG storage provider handles: a provider opened by name is opened once and counted, and
 * its handle is freed when the last user frees it.
 */
public class TElCNGCryptoProviderHandleManager extends TObject
{
	protected final Map<String, Long> FHandles = new HashMap<>();
	protected final Map<Long, Integer> FRefCounts = new HashMap<>();

	/** Opens (or shares) the storage provider; the status is 0 on success, as NCrypt reports. */
	public synchronized int openCNGStorageProvider(ULONG_PTR_Ref handle, String providerName, int flags)
	{
		Long h = FHandles.get(providerName);
		if (h != null)
		{
			FRefCounts.merge(h, 1, Integer::sum);
			handle.Value = h;
			return 0;
		}
		long[] ph = {0};
		int status = SBWinCrypt.nCryptOpenStorageProvider(ph, providerName, flags);
		if (status == 0)
		{
			FHandles.put(providerName, ph[0]);
			FRefCounts.put(ph[0], 1);
			handle.Value = ph[0];
		}
		return status;
	}

	public synchronized void cngStorageProviderAddRef(long handle)
	{
		if (FRefCounts.containsKey(handle))
			FRefCounts.merge(handle, 1, Integer::sum);
	}

	public synchronized void freeCNGStorageProvider(long handle)
	{
		Integer count = FRefCounts.get(handle);
		if (count == null)
			return;
		if (count > 1)
		{
			FRefCounts.put(handle, count - 1);
			return;
		}
		FRefCounts.remove(handle);
		FHandles.values().remove(handle);
		SBWinCrypt.nCryptFreeObject(handle);
	}
}

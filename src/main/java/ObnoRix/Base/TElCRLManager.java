package ObnoRix.Base;

/**
 * The shared CRL cache and the kinds of CRL retrievers a validator can use: for a location, a new
 * retriever of the first kind that serves it is made.
 */
public class TElCRLManager extends TSBBaseObject
{
	protected TElMemoryCRLStorage FCRLCache = new TElMemoryCRLStorage();
	protected java.util.ArrayList<Class<? extends TElCustomCRLRetriever>> FRetrieverClasses = new java.util.ArrayList<Class<? extends TElCustomCRLRetriever>>();

	static {fpc_init_typed_consts_helper();};

	public TElCRLManager()
	{
		super();
	}

	public TElCustomCRLStorage getCRLCache()
	{
		return FCRLCache;
	}

	/** Drops the cached CRLs whose next update is past. */
	public synchronized void purgeExpiredCRLs()
	{
		java.util.Date now = SBUtils.utcNow();
		for (int i = FCRLCache.getCount() - 1; i >= 0; i--)
		{
			java.util.Date next = FCRLCache.getCRL(i).getNextUpdate();
			if (!SBUtils.isEmptyDateTime(next) && next.compareTo(now) < 0)
				FCRLCache.FCRLs.removeAt(i);
		}
	}

	/** A new retriever (the caller frees it) serving the location, or null when no kind does. */
	public TElCustomCRLRetriever findCRLRetriever(TSBGeneralName nameType, String location, TElX509CertificateValidator validator)
	{
		for (Class<? extends TElCustomCRLRetriever> c : FRetrieverClasses)
		{
			TElCustomCRLRetriever r;
			try
			{
				r = c.getConstructor(TElX509CertificateValidator.class).newInstance(validator);
			}
			catch (ReflectiveOperationException e)
			{
				continue;
			}
			if (r.supports(nameType, location))
				return r;
			r.Free();
		}
		return null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

package ObnoRix.Base;

/**
 * The kinds of certificate retrievers a validator can use: for a location, a new retriever of the
 * first kind that serves it is made.
 */
public class TElCertificateRetrieverManager extends TSBBaseObject
{
	protected java.util.ArrayList<Class<? extends TElCustomCertificateRetriever>> FRetrieverClasses = new java.util.ArrayList<Class<? extends TElCustomCertificateRetriever>>();

	static {fpc_init_typed_consts_helper();};

	public TElCertificateRetrieverManager()
	{
		super();
	}

	/** A new retriever (the caller frees it) serving the location, or null when no kind does. */
	public TElCustomCertificateRetriever findCertificateRetrieverByLocation(TSBGeneralName nameType, String location, TElX509CertificateValidator validator)
	{
		for (Class<? extends TElCustomCertificateRetriever> c : FRetrieverClasses)
		{
			TElCustomCertificateRetriever r;
			try
			{
				r = c.getConstructor(TElX509CertificateValidator.class).newInstance(validator);
			}
			catch (ReflectiveOperationException e)
			{
				continue;
			}
			if (r.supportsLocation(nameType, location))
				return r;
			r.Free();
		}
		return null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

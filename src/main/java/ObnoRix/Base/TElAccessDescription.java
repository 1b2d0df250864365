package ObnoRix.Base;

/**
 * One AccessDescription of an authority information access extension: the access method OID and
 * where to find it.
 */
public class TElAccessDescription extends TSBBaseObject
{
	protected byte[] FAccessMethod = new byte[0];
	protected TElGeneralName FAccessLocation = new TElGeneralName();

	static {fpc_init_typed_consts_helper();};

	public TElAccessDescription()
	{
		super();
	}

	public byte[] getAccessMethod()
	{
		return FAccessMethod;
	}

	public TElGeneralName getAccessLocation()
	{
		return FAccessLocation;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

package ObnoRix.Base;

/**
 * A user of a server-side component; subclasses carry the user's data.
 */
public class TElCustomUser extends TSBBaseObject
{
	static {fpc_init_typed_consts_helper();};

	public TElCustomUser()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

package ObnoRix.Base;

/**
 * A user account of a server's user list; TSBOnCreateNewUserEvent hands back a new one.
 */
public class TElCustomUser extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCustomUser()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The root of the certificate storages; a certificate refers to the storage it belongs to by it.
 */
public class TElBaseCertStorage extends TSBBaseObject
{
	protected TObject FOwner;

	static {fpc_init_typed_consts_helper();};

	public TElBaseCertStorage()
	{
		super();
	}

	public TElBaseCertStorage(TObject owner)
	{
		super();
		FOwner = owner;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The settings view of a TElSocket, handed to users so that they can configure the socket a
 * component owns.
 */
public class TElSocketSettings extends TObject
{
	protected TElSocket FOwner;

	public TElSocketSettings(TElSocket owner)
	{
		super();
		FOwner = owner;
	}
}

package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Settings of the secure DNS resolution a socket may use instead of the system resolver.
 */
public class TElDNSSettings extends TObject
{
	protected boolean FEnabled;

	public TElDNSSettings()
	{
		super();
	}

	public void assign(TElDNSSettings source)
	{
		FEnabled = source.FEnabled;
	}

	public void setEnabled(boolean value)
	{
		FEnabled = value;
	}
}
